/*
 * Runs a camera barcode scanner serving two stages of a patient-and-bed workflow, chosen by the
 * boolean "check" extra. With check false, each decoded code is sent as a visit ID to the
 * PatientIdentification SOAP operation. A match fills MiddleLayer.patinfo, sets MiddleLayer.flag
 * to 1 and opens MiddleLayer; a miss shows an error dialog and resumes scanning. With check true,
 * the code is stored as BedInfo, flag becomes 2, and MiddleLayer opens with it as the "BedInfo"
 * extra. initControls wires the camera, ZBar scanner, preview callback and a one-second autofocus
 * loop together, and releaseCamera tears them down before leaving.
 */
package com.lormelia.upl;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.HashMap;

@SuppressWarnings("deprecation")
public class UpdateInfo extends ActionBarActivity {

    private Camera mCamera;
    private CameraPreview mPreview;
    private Handler autoFocusHandler;
    private boolean barcodeScanned = false;
    /**
     * Gates the autofocus loop: doAutoFocus re-arms focus only while this is true, so clearing it
     * stops the loop.
     */
    private boolean previewing = true;
    private ImageScanner scanner;
    /**
     * Fully transparent white; animated from opaque white, the prompt fades in and out.
     */
    private static final int TRANSPARENT_WHITE = 0x00FFFFFF;
    public  String bed;
    public static  String[] patinfo = new String[20];
    public static String idType="ADM";
    /**
     * Holds the scanned code for PatientIdentificationTask, which reads it on its worker thread.
     */
    public static String PatientInfo;
    String Result;
    String BedInfo;
    String UserID;
    /**
     * From the "check" extra; getBoolean returns false when the key is absent, which selects the
     * visit-ID lookup.
     */
    private Boolean check;

   //By using this Method device Camera is open here.
    public static Camera getCameraInstance() {
        // Camera.open() with no argument opens the first back-facing camera; any failure is logged
        // and null is returned, and initControls passes that null on to CameraPreview.
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
           Log.e("Scanner ",e.toString());
        }
        return c; // returns null if camera is unavailable
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_info);
        Bundle b = getIntent().getExtras();
        check = b.getBoolean("check");
        initControls();
        // The EXIT extra finishes the activity right after setup; the camera opened in
        // initControls is then released by onDestroy.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
        }
    }

    private void initControls() {
        // Fixing portrait avoids the activity restart a rotation would otherwise cause in the
        // middle of a scan.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        autoFocusHandler = new Handler();
        mCamera = getCameraInstance(); // getting camera instance

        //Instantiate barcode scanner
        scanner = new ImageScanner();
        // Density 3 makes ZBar sample every third pixel column and row, trading some accuracy on
        // thin bars for speed; symbology 0 applies the setting to all symbol types.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);


        //Creating the camera preview and adding it to the frame layout.
        mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
        FrameLayout preview1 = (FrameLayout)findViewById(R.id.cameraPreview1);
        SessionStorage sp= new SessionStorage(getApplicationContext());
        HashMap<String, String> user = sp.getUserDetails();
        UserID=user.get("name");

        preview1.addView(mPreview);
        // Flag 0 prompts for a patient and flag 1 for a bed; any other value leaves the prompt as
        // the layout defines it. The animator runs white to transparent and back, so at 400 ms one
        // full fade-out and fade-in takes 800 ms, and the bed prompt's 500 ms gives 1000 ms.
        if (MiddleLayer.flag == 0)
        {
            final TextView showText=(TextView)findViewById(R.id.ScanInfo);
            final ValueAnimator colorAnim = ObjectAnimator.ofInt(showText, "textColor", Color.WHITE, TRANSPARENT_WHITE);
            colorAnim.setDuration(400);
            // ArgbEvaluator interpolates each colour channel separately; the default integer
            // evaluator would treat the packed colour as one number and pass through unrelated
            // colours.
            colorAnim.setEvaluator(new ArgbEvaluator());
            colorAnim.setRepeatCount(ValueAnimator.INFINITE);
            colorAnim.setRepeatMode(ValueAnimator.REVERSE);
            colorAnim.start();
            showText.setText("Scan Patient");

        }
        if (MiddleLayer.flag == 1)
        {
            final TextView showText=(TextView)findViewById(R.id.ScanInfo);
            final ValueAnimator colorAnim = ObjectAnimator.ofInt(showText, "textColor", Color.WHITE, TRANSPARENT_WHITE);
            colorAnim.setDuration(500);
            colorAnim.setEvaluator(new ArgbEvaluator());
            colorAnim.setRepeatCount(ValueAnimator.INFINITE);
            colorAnim.setRepeatMode(ValueAnimator.REVERSE);
            colorAnim.start();
            showText.setText("Scan Bed");
        }
    }
@Override
public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_update_info, menu);
    return true;
}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        // Rebuilt each time the menu opens: it shows the stored user name held in UserID and a
        // logout item whose id R.id.logout is matched in onOptionsItemSelected.
        menu.add(UserID);
        menu.add(Menu.FIRST, R.id.logout, Menu.FIRST + 1, "logout");
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        boolean result=false;
        switch (id) {
            case R.id.logout:
                // Clears the first seven entries of this class's patinfo and MiddleLayer's flag
                // before ending the session.
                MiddleLayer.flag = 0;
                for (int j=0; j<7; j++)
                {
                    patinfo[j]=null;
                }
                SessionStorage session = new SessionStorage(getApplicationContext());
                session.logoutUser();
                result=true;
                break;
            default:
                result= super.onOptionsItemSelected(item);
        }
        return result;
    }

    //Scanning of barcode: a visit ID is looked up with the patient identification service, otherwise the scan is taken as the bed
    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
    @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size1 = parameters.getPreviewSize();

        // Y800 is an 8-bit grayscale format, so ZBar reads the frame's first width times height
        // bytes as luminance.
        Image barcode = new Image(size1.width, size1.height, "Y800");
        barcode.setData(data);
        //This is use to scan barcode
        int result = scanner.scanImage(barcode);

        // scanImage returns the number of symbols found, so non-zero means a decode. The callback
        // is removed and the preview stopped at once so no further frames arrive while the result
        // is handled.
        if (result != 0) {
            previewing = false;
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
               SymbolSet syms = scanner.getResults();

             for (Symbol sym : syms) {
                 String scanResult = sym.getData().trim();

                 if (!check) {
                     final ProgressDialog dialog = ProgressDialog.show(UpdateInfo.this, "Checking..", "Please wait..", true);
                     // The connectivity check runs synchronously on the main thread and only asks
                     // whether an active network exists, not whether the service answers.
                     Boolean CheckNetwork=isNetworkConnected();
                     dialog.dismiss();
                     if (CheckNetwork == false) {
                         Toast.makeText(getApplicationContext(), "No internet connection..", Toast.LENGTH_LONG).show();
                         // Scanning resumes, as after the error dialog's Ok.
                         resumeScanning();
                     } else {
                         // Show Progressbar
                         final ProgressDialog dialog1 = ProgressDialog.show(UpdateInfo.this, "Checking Records...", "Please wait..", true);
                         // Static field read by PatientIdentificationTask on its worker thread,
                         // so it must be set before execute().
                         PatientInfo = scanResult;
                                 new PatientIdentificationTask(new PatientIdentificationTask.AsyncResponse() {
                                     @Override
                                     public void processFinish(String output) {
                                 // Dismiss Progressbar
                                         dialog1.dismiss();
                                         Result = output;
                                         // "0" covers both an unknown visit ID and any failed
                                         // call, since PatientIdentificationTask returns "0" on
                                         // exceptions.
                                         if (Result.equals("0")) {
                                             // The dialog's Ok is the only path back to scanning
                                             // after a miss; text colours are set through HTML
                                             // font tags to suit the dark background applied
                                             // below.
                                             AlertDialog dlg = new AlertDialog.Builder(UpdateInfo.this)
                                                     .setTitle(Html.fromHtml("<font color='#FFFFFF'>Error...</font>"))
                                                     .setMessage(Html.fromHtml("<font color='#FFFFFF'>Invalid visit ID</font>"))
                                                     .setPositiveButton(Html.fromHtml("<font color='#FFFFFF'>Ok</font>"), new DialogInterface.OnClickListener() {
                                                         @Override
                                                         public void onClick(DialogInterface dialog, int which) {
                                                             barcodeScanned = true;

                                                             resumeScanning();
                                                         }
                                                     })
                                                     .setIcon(android.R.drawable.ic_dialog_alert)
                                                     .show();
                                             // The message and button views exist only once the
                                             // dialog has been shown, which is why their text size
                                             // is set after the show() calls.
                                             dlg.getWindow().setBackgroundDrawableResource(R.color.THEME_DEVICE_DEFAULT_DARK);
                                             dlg.show();
                                             TextView tv = (TextView) dlg.findViewById(android.R.id.message);
                                             tv.setTextSize(20);
                                             Button btn1 = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
                                             btn1.setTextSize(20);
                                         } else {
                                             // The reply must hold at least seven '|'-separated
                                             // fields, which fill patinfo slots 0 to 6. For
                                             // example "a|b|c|d|e|f|g|h" drops "h", while
                                             // "a|b|c|d|e|f|" gives seven elements, the last one
                                             // empty, because split keeps trailing empty strings.
                                             String[] Info = Result.split("\\|", -1);
                                             for (int j = 0; j < 7; j++) {
                                                 MiddleLayer.patinfo[j] = Info[j];
                                             }

                                             final TextView ScanInfo = (TextView) findViewById(R.id.ScanInfo);
                                             ScanInfo.setVisibility(View.GONE);
                                             // Flag 1 makes the next UpdateInfo open with the
                                             // "Scan Bed" prompt; the camera is released before
                                             // MiddleLayer starts, since only one client can hold
                                             // it open.
                                             MiddleLayer.flag=1;

                                             releaseCamera();
                                             Intent intent = new Intent(UpdateInfo.this, MiddleLayer.class);
                                             startActivity(intent);
                                         }
                                     }
                                 }).execute();
                             }
                         }

                         else
                         {
                             // The bed path makes no service call: ScannedBed stores the code,
                             // then flag 2 and the "BedInfo" extra hand it to MiddleLayer.
                             ScannedBed(scanResult);
                             releaseCamera();
                             Intent intent = new Intent(UpdateInfo.this, MiddleLayer.class);
                             MiddleLayer.flag=2;
                             intent.putExtra("BedInfo", BedInfo);
                             startActivity(intent);

                     }
                     // Only the first symbol found is used.
                     break;
                 }
             }
         }
     };
    /**
     * Restores the preview callback, the preview and the autofocus loop so scanning resumes.
     */
    private void resumeScanning() {
        mCamera.setPreviewCallback(previewCb);
        mCamera.startPreview();
        previewing = true;
        mCamera.autoFocus(autoFocusCB);
    }

    /**
     * Each focus completion posts this runnable one second later, and it re-arms focus only while
     * previewing. This produces a repeating cycle of focus time plus about one second.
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
@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back releases the camera and starts MiddleLayer, then still passes the key to the
        // default handler instead of consuming it.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            releaseCamera();
            Intent intent = new Intent(UpdateInfo.this, MiddleLayer.class);
           startActivity(intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }


    @Override
    protected void onDestroy() {
        // releaseCamera does nothing when mCamera is already null, as after leaving through a scan
        // or Back.
        releaseCamera();
        super.onDestroy();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // previewing is cleared first so the autofocus loop stops re-arming, and the preview
            // callback is removed before the camera is released.
            previewing = false;
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }


    /**
     * Looks up the static PatientInfo code with the static idType as its type; the reply text
     * reaches the delegate on the main thread through onPostExecute.
     */
    public static class PatientIdentificationTask extends AsyncTask<String, Void, String> {

        public interface AsyncResponse {
            void processFinish(String output);
        }

        public AsyncResponse delegate = null;

        public PatientIdentificationTask(AsyncResponse delegate) {
            this.delegate = delegate;
        }

        @Override
        protected String doInBackground(String... params) {
            // Create request
            String SOAP_ACTION = "http://tempuri.org/PatientIdentification";
            String OPERATION_NAME = "PatientIdentification";
            String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
            String SOAP_ADDRESS = "https://service.example/service.asmx";

            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

            PropertyInfo PI=new PropertyInfo();
            PI.setName("IdentificationID");
            PI.setValue(PatientInfo);
            PI.setType(String.class);
            request.addProperty(PI);

            PI=new PropertyInfo();
            PI.setName("IdentificationType");
            PI.setValue(idType);
            PI.setType(String.class);
            request.addProperty(PI);

            // Declare the version of the SOAP request
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            Object response = "0";

            try {
                HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);
                httpTransport.debug=true;
                httpTransport.call(SOAP_ACTION, envelope); //getting Patient info result
                // The result's text is the '|'-separated patient record that processFinish splits
                // into MiddleLayer.patinfo.
                response = envelope.getResponse().toString();

            } catch (Exception exception) {
                response = "0";
            }
            return response .toString();
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            delegate.processFinish(result);
        }
    }

    /**
     * Only stores the scanned bed code; the preview callback reads BedInfo right after this call
     * when building the MiddleLayer intent.
     */
    public void ScannedBed(String result)
    {
        BedInfo=result;
    }
}
