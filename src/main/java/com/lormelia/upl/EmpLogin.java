/*
 * Runs a two-step employee login on one screen. Camera preview frames go to a ZBar scanner, and
 * the first decoded ID is sent to the UserAuthentication SOAP operation. A reply of "1" swaps the
 * preview for a PIN keypad, and five digits trigger submitPin, which sends the ID and PIN to
 * UserLogin. A "1" from that call stores a session and opens MiddleLayer. Both nested AsyncTasks
 * read the static UserId and newcode, so those are assigned on the UI thread before each
 * execute(). A rejected step shows Try Again, which restarts the preview. Without a network,
 * either step releases the camera and returns to MainActivity.
 */
package com.lormelia.upl;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.text.DateFormat;
import java.util.Date;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class EmpLogin extends ActionBarActivity {
    /**
     * Held from initControls until releaseCamera sets it to null, so a null value means the camera
     * is already released.
     */
    private Camera mCamera;
    private CameraPreview mPreview;
    private Handler autoFocusHandler;
    private Button TryAgainButton;
    private ImageScanner scanner;
    /**
     * Arms the Try Again handler. checkLoginResult sets it false, and the first tap sets it true
     * and restarts the preview, so further taps do nothing until the next failure.
     */
    private boolean barcodeScanned = false;
    /**
     * doAutoFocus requests focus only while this is true. Clearing it when a code is decoded or
     * the camera is released ends the one-second autofocus loop.
     */
    private boolean previewing = true;
    String scanResult, newresult, Pcode,loginResult;
    public static int Re;
    /**
     * White with zero alpha; animated from opaque white, the prompt text fades in and out rather
     * than changing hue.
     */
    private static final int TRANSPARENT_WHITE = 0x00ffffff;
    /**
     * A field rather than a local so that the authentication callback inside previewCb can dismiss
     * it. In submitPin a local variable of the same name hides it.
     */
    ProgressDialog progressDialog;
    /**
     * These are static because the static UserLoginTask and UserAuthenticationTask read them when
     * building the SOAP request. They must be set before execute() is called.
     */
    static String UserId, newcode;
    /**
     * Set to the formatted time of a successful PIN login.
     */
    static public String currentDateTimeString;


    /**
     * Called from the PIN TextWatcher when the field holds five characters. It checks connectivity
     * first, rejects an empty PIN with a toast, and otherwise sends UserId and this PIN to
     * UserLoginTask. The reply is handled on the UI thread.
     */
    public void submitPin() {

        // This dialog covers only the connectivity check and is dismissed right after it.
        ProgressDialog progressDialog = ProgressDialog.show(EmpLogin.this, "loading..", "Please wait..", true);
        Boolean check = isNetworkConnected();
        progressDialog.dismiss();
        if (check == false) {
            releaseCamera();
            Toast.makeText(getApplicationContext(), "No internet connection..", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(EmpLogin.this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
            finish();
            return;
        }
        final EditText ed1 = (EditText) findViewById(R.id.PinCode);
        Pcode = ed1.getText().toString();
        // newcode is the static copy that UserLoginTask reads on its background thread, so it is
        // set before execute().
        newcode = Pcode;
        try {
            if (newcode.equals("")) {
                Toast.makeText(this, "Please Enter code", Toast.LENGTH_SHORT).show();

            } else {

                // Clearing the field fires onTextChanged with length 0, which is below five, so
                // submitPin is not entered again. A rejected PIN also starts from an empty field.
                ed1.setText(null);
                final ProgressDialog progressDialog1 = ProgressDialog.show(EmpLogin.this, "Authenticating..", " Please wait..", true);
                new UserLoginTask(new UserLoginTask.AsyncResponse() {
                    @Override
                    public void processFinish(String output) {
                        progressDialog1.dismiss();
                        loginResult = output;
                        // Only "1" counts as success. Any other reply, including the "0" that
                        // UserLoginTask returns when the call throws, shows "Invalid Code".
                        if (loginResult.equals("1")) {
                            SessionStorage sh = new SessionStorage(getApplicationContext());
                            String DateTime = DateFormat.getDateTimeInstance().format(new Date());
                            // The session stores the scanned ID in newresult, the PIN and the
                            // login time. MainActivity later reads them back to offer Continue.
                            sh.createLoginSession(newresult, newcode, DateTime);
                            currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());
                            checkLoginResult();

                        } else {

                            Toast.makeText(EmpLogin.this, "Invalid Code", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).execute();


            }
        } catch (Exception e) {
            // Only the local dialog from the top of this method is dismissed here.
            Toast.makeText(this, "Enter Valid code", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }
    }


    /**
     * Returns null when Camera.open throws, for example when the camera is held elsewhere or
     * access is denied. Callers then pass null on to CameraPreview.
     */
    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
        }
        return c;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_scanner);
        Toolbar toolBar = (Toolbar) findViewById(R.id.titlebar);
        setSupportActionBar(toolBar);
        initControls();
        // Builds an App Indexing client. This code makes no other use of it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

    }


    private GoogleApiClient client;

    private void initControls() {

        // Portrait is fixed so that rotation does not recreate the activity, since each onCreate
        // opens the camera again through initControls.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        autoFocusHandler = new Handler();
        mCamera = getCameraInstance();

        /* Instance barcode scanner */
        scanner = new ImageScanner();
        // A density of 3 makes ZBar scan every third pixel column and row, which makes each frame
        // faster to scan at some cost in reliability.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);

        // previewCb and autoFocusCB are field initializers. They run while the activity is
        // constructed, before onCreate, so they are non-null here.
        mPreview = new CameraPreview(EmpLogin.this, mCamera, previewCb, autoFocusCB);
        FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
        preview.addView(mPreview);

        TextView textAnim = (TextView) findViewById(R.id.textview);
        textAnim.setText("SCAN YOUR ID CARD");

        // The text colour moves between opaque white and transparent white. ArgbEvaluator blends
        // each channel separately, so the text fades instead of jumping through unrelated colours.
        // With a 450 ms duration and REVERSE repeat, the text blinks about once every 900 ms,
        // indefinitely.
        ValueAnimator colorAnim = ObjectAnimator.ofInt(textAnim, "textColor", Color.WHITE, TRANSPARENT_WHITE);
        colorAnim.setDuration(450);
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.setRepeatCount(ValueAnimator.INFINITE);
        colorAnim.setRepeatMode(ValueAnimator.REVERSE);
        colorAnim.start();
        LinearLayout Llayout = (LinearLayout) findViewById(R.id.linearlayout);
        // The PIN area and Try Again stay hidden until authentication has a result.
        Llayout.setVisibility(View.GONE);
        TryAgainButton = (Button) findViewById(R.id.TryAgainButton);
        TryAgainButton.setVisibility(View.GONE);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back releases the camera before MainActivity starts. The event still reaches super, so
        // the default back handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            releaseCamera();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // releaseCamera does nothing when mCamera is already null, so a release on an earlier path
        // does no harm here.
        releaseCamera();
        super.onDestroy();
    }

    private void releaseCamera() {

        if (mCamera != null) {
            previewing = false;
            // The preview callback is cleared before stopPreview and release, so no frame reaches
            // previewCb on a released camera. Setting mCamera to null makes later calls no-ops.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        // Each frame is wrapped as a Y800 greyscale image of preview size. The camera's default
        // NV21 format begins with the luminance plane, which is what Y800 reads. scanImage returns
        // the number of symbols found, so 0 leaves the preview running for the next frame.
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            int result = scanner.scanImage(barcode);

            if (result != 0) {
                // Callbacks and preview stop so that no further frames are decoded while the
                // request is pending. Try Again restarts them.
                previewing = false;
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();

                SymbolSet syms = scanner.getResults();

                // Only the first symbol found starts a request; the loop ends after it, so that
                // one request and one progress dialog run at a time.
                for (Symbol sym : syms) {
                    // The decoded text is trimmed, because stray whitespace would make the ID sent
                    // to the service differ from the printed one.
                    scanResult = sym.getData().trim();
                    newresult = scanResult;
                    Boolean check = isNetworkConnected();

                    if (check == false) {
                        releaseCamera();

                        Toast.makeText(getApplicationContext(), "No internet connection..", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(EmpLogin.this, MainActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
                        finish();
                        // finish() has been requested, so the loop stops without sending a
                        // request.
                        break;
                    }

                    // UserAuthenticationTask reads this static field on its background thread, so
                    // it is assigned before execute().
                    UserId = newresult;
                    progressDialog = ProgressDialog.show(EmpLogin.this, "Authenticating..", "Please wait..", true);
                        new UserAuthenticationTask(new UserAuthenticationTask.AsyncResponse() {

                        @Override
                        public void processFinish(String output) {
                            progressDialog.dismiss();
                            // The reply goes to handleAuthentication on the UI thread, because
                            // onPostExecute runs there.
                            handleAuthentication(output);
                        }
                    }).execute();
                    break;
                }
            }
        }
    };

    /**
     * Handles the UserAuthentication reply. "1" shows the scanned ID and the PIN keypad. Anything
     * else sets loginResult to "0", and checkLoginResult then offers Try Again.
     */
    void handleAuthentication(String output) {
        if (output.equals("1")) {

        TextView et = (TextView) findViewById(R.id.edittext);
        // The scanned ID is shown above the keypad.
        et.setText(" " + scanResult);
        FrameLayout fl = (FrameLayout) findViewById(R.id.cameraPreview);
        // The preview frame is hidden but the camera stays open, so Try Again can restart it.
        fl.setVisibility(View.GONE);
        LinearLayout Llayout = (LinearLayout) findViewById(R.id.linearlayout);
        Llayout.setVisibility(View.VISIBLE);
        TryAgainButton = (Button) findViewById(R.id.TryAgainButton);
        TryAgainButton.setVisibility(View.GONE);
        TextView textAnim = (TextView) findViewById(R.id.textview);
        textAnim.setText(null);
        textAnim.setText("ENTER PIN CODE");
        LinearLayout L2 = (LinearLayout) findViewById(R.id.layout2);
        L2.setVisibility(View.VISIBLE);
        final EditText ed = (EditText) findViewById(R.id.PinCode);
        Button B0 = (Button) findViewById(R.id.b0);
        // Each digit button appends one character. The TextWatcher below counts these, so the
        // fifth digit submits the PIN.
        B0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ed.append("0");
            }
        });
        Button B1 = (Button) findViewById(R.id.b1);
        B1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ed.append("1");
            }
        });
        Button B2 = (Button) findViewById(R.id.b2);
        B2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ed.append("2");
            }
        });
        Button B3 = (Button) findViewById(R.id.b3);
        B3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ed.append("3");
            }
        });
        Button B4 = (Button) findViewById(R.id.b4);
        B4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ed.append("4");
            }
        });
        Button B5 = (Button) findViewById(R.id.b5);
        B5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ed.append("5");
            }
        });
        Button B6 = (Button) findViewById(R.id.b6);
        B6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ed.append("6");
            }
        });
        Button B7 = (Button) findViewById(R.id.b7);
        B7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ed.append("7");
            }
        });
        Button B8 = (Button) findViewById(R.id.b8);
        B8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ed.append("8");
            }
        });
        Button B9 = (Button) findViewById(R.id.b9);
        B9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ed.append("9");
            }
        });
        final Button BDel = (Button) findViewById(R.id.bDel);
        BDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The long-press listener is set inside the click handler, so holding Delete
                // clears the field only after Delete has been tapped once.
                BDel.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ed.setText("");
                        return false;
                    }
                });
                int length = ed.getText().length();
                // The length check keeps a tap on an empty field from calling delete(-1, 0). For
                // "123", delete(2, 3) leaves "12".
                if (length > 0)
                    ed.getText().delete(length - 1, length);
            }
        });

        ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String pin = ed.getText().toString();
                // The check runs on every edit, including programmatic ones. Typing a fifth digit
                // into "1234" submits, and the later clear to length 0 does not.
                if (pin != null && pin.length() == 5) submitPin();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
        else {
            // This covers any reply other than "1", including the exception message returned by
            // UserAuthenticationTask.
            loginResult = "0";
            checkLoginResult();
        }
    }

    /**
     * This runs on autoFocusHandler one second after each focus attempt completes. It keeps
     * re-focusing while previewing is true.
     */
    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            if (previewing)
                mCamera.autoFocus(autoFocusCB);
        }
    };

    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };


    /**
     * This is true whenever the system reports an active network. It does not check whether the
     * SOAP service can be reached.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() != null);
    }
    /**
     * A loginResult of "1" moves on to MiddleLayer. Any other value shows Try Again and hides the
     * PIN field.
     */
    private void checkLoginResult() {
        if (loginResult.equals("1")) {
            // The camera is released before MiddleLayer starts, so the next screen does not find
            // it held.
            releaseCamera();
            Intent intent = new Intent(getApplicationContext(), MiddleLayer.class);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
        } else {
            // Resetting this allows one restart from the Try Again button registered below.
            barcodeScanned = false;
            TryAgainButton = (Button) findViewById(R.id.TryAgainButton);
            TryAgainButton.setVisibility(View.VISIBLE);
            EditText et = (EditText) findViewById(R.id.PinCode);
            et.setVisibility(View.INVISIBLE);
            TryAgainButton = (Button) findViewById(R.id.TryAgainButton);
            // Each failure registers a new listener in place of the previous one, so only one
            // restart handler is active at a time.
            TryAgainButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    TryAgainButton = (Button) findViewById(R.id.TryAgainButton);
                    TryAgainButton.setVisibility(View.GONE);
                    FrameLayout fl = (FrameLayout) findViewById(R.id.cameraPreview);
                    fl.setVisibility(View.VISIBLE);
                    EditText et = (EditText) findViewById(R.id.PinCode);
                    et.setVisibility(View.VISIBLE);
                    // The previous scan is cleared, so the next decoded symbol supplies a fresh
                    // ID.
                    scanResult = null;
                    newresult = null;
                    if (!barcodeScanned) {
                        barcodeScanned = true;
                        // The same previewCb and autoFocusCB are reattached. Calling autoFocus
                        // starts the one-second focus loop again.
                        mCamera.setPreviewCallback(previewCb);
                        mCamera.startPreview();
                        previewing = true;
                        mCamera.autoFocus(autoFocusCB);
                    }
                }
            });
        }
    }

    /**
     * The task is static, so it holds no implicit activity reference. Its input comes from the
     * static UserId and newcode rather than from params, and the result goes back through delegate
     * on the UI thread.
     */
    public static class UserLoginTask extends AsyncTask<String, Void, String> {
        public interface AsyncResponse {
            void processFinish(String output);
        }

        public AsyncResponse delegate = null;

        public UserLoginTask(AsyncResponse delegate) {
            this.delegate = delegate;
        }

        @Override
        protected String doInBackground(String... params) {
            final String SOAP_ACTION = "http://tempuri.org/UserLogin";
            final String OPERATION_NAME = "UserLogin";
            final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
            final String SOAP_ADDRESS = "https://soap.example/service.asmx";


            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

            PropertyInfo PI = new PropertyInfo();
            PI.setName("UserID");
            PI.setValue(UserId);
            PI.setType(String.class);
            request.addProperty(PI);

            PropertyInfo PI1 = new PropertyInfo();
            PI1.setName("PinCode");
            PI1.setValue(newcode);
            PI1.setType(String.class);
            request.addProperty(PI1);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // This ksoap2 flag formats the request body in the way ASP.NET .asmx services expect,
            // with the parameters namespace-qualified.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // The default "0" is returned whenever the call or response parsing throws, so every
            // failure reads as a rejected code.
            Object response = "0";
            try {
                HttpTransportSE httpTransport = new HttpTransportSE(
                        SOAP_ADDRESS);
                httpTransport.debug = true;
                httpTransport.call(SOAP_ACTION, envelope);
                // The reply is converted to its string form, so the caller compares text such as
                // "1".
                response = envelope.getResponse().toString();
            }catch (Exception ex) {
            }

            return response.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // This runs on the UI thread, so the delegate may change views directly.
            delegate.processFinish(s);

        }
    }
    /**
     * Sends UserAuthentication with only UserId. On failure it returns the exception message,
     * which handleAuthentication treats as a rejection because it is not "1".
     */
    public static class UserAuthenticationTask extends AsyncTask<String, Void, String> {
        public interface AsyncResponse {
            void processFinish(String output);
        }

        public AsyncResponse delegate = null;

        public UserAuthenticationTask(AsyncResponse delegate) {
            this.delegate = delegate;
        }

        @Override
        protected String doInBackground(String... params) {
            final String SOAP_ACTION = "http://tempuri.org/UserAuthentication";
            final String OPERATION_NAME = "UserAuthentication";
            final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
            final String SOAP_ADDRESS = "https://soap.example/service.asmx";

            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            PropertyInfo PI = new PropertyInfo();
            PI.setName("UserID");
            PI.setValue(UserId);
            PI.setType(String.class);
            request.addProperty(PI);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // With no default, the catch must assign a value. String.valueOf turns a null
            // exception message into the text "null", which still differs from "1".
            Object response;
            try {
                HttpTransportSE httpTransport = new HttpTransportSE(
                        SOAP_ADDRESS);
                httpTransport.debug = true;
                httpTransport.call(SOAP_ACTION, envelope);
                response = envelope.getResponse().toString();
            } catch (Exception ex) {
                Log.d("Oskar", String.valueOf(ex.getMessage()));
                response = String.valueOf(ex.getMessage());
            }

            return response.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            delegate.processFinish(s);

        }

    }


}
