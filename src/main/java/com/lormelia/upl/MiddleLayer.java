/*
 * Looks up a patient by a masked MR number through a SOAP service, shows the patient's details,
 * and sends a room and bed change back to the same service. Screen state lives in static fields
 * (patinfo, flag, MrNum, UserID, BedInformation), so it survives when the activity is relaunched.
 * The background tasks read those statics directly instead of their arguments. The path is
 * MrNumCalling, then PatientIdentificationTask, then patinfo is filled and flag set to 1, then
 * showPatient and PatInfoDisp render it. When flag is 2 and a "BedInfo" extra arrives,
 * showPatientAndBed adds the bed, and Update runs sendUpdatedData and UpdateRoomBedTask, opening
 * ScanAgain on success.
 */
package com.lormelia.upl;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.pinball83.maskededittext.MaskedEditText;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Calendar;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MiddleLayer extends ActionBarActivity {
    /**
     * These fields are reassigned from findViewById in several methods before use, so each method
     * works with the button from the current layout.
     */
    private Button MrNumButton, ScanPatient, ScanBed, UpdateData;
    /**
     * Shared across activity instances because it is static. Only slots 0 to 6 are used: 0 is the
     * name, 1 goes out as "Mr#", 2 is the old bed, 3 is shown in tv7, 4 is "M"/"F" and goes out
     * as "Gender", 5 is a day/month/year date and 6 is the AdmissionID.
     */
    public static String[] patinfo=new String[20];
    /**
     * Static screen state that survives a relaunch: 0 shows the scan layout (showEmpty), 1 shows
     * the loaded patient (showPatient), and 2 shows the patient with the scanned bed
     * (showPatientAndBed).
     */
    public static int flag = 0;

    //******String
    static String MrNum, idType = "Mr";
    int Result;
    /**
     * UserID and currentDateTimeString come from SessionStorage in onCreate, and BedInformation
     * comes from the "BedInfo" intent extra. UpdateRoomBedTask reads all of them on its background
     * thread.
     */
    public static String UserID,currentDateTimeString,BedInformation;
    /**
     * Set only by PatInfoDisp when patinfo[5] is non-empty, then passed to ScanAgain as the "Age"
     * extra.
     */
    private String age;
    /**
     * Holds the most recently started update task.
     */
    UpdateRoomBedTask async;
    private GoogleApiClient client;
    Fragment myfragment;
    private MaskedEditText MrNumText;

    /**
     * Builds the screen in a fixed order that follows the static flag. The flag 0 layout is
     * applied before any listener is set, flag 1 after Scan Patient is wired, and flag 2 only
     * after BedInformation has been read from the launching intent. Session details are loaded
     * last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_middle_layer);
          Toolbar toolBar = (Toolbar) findViewById(R.id.titlebar);
          setSupportActionBar(toolBar);
        if (flag == 0)
            showEmpty();
        // ***Mr number textbox
        MrNumText = (MaskedEditText) findViewById(R.id.masked_edit_text);
               // "   -  -  " is the text the mask holds when nothing is typed, and the same value
               // MrNumCalling treats as empty. Before each change Scan Patient is re-enabled at
               // full alpha. After the change it stays enabled only when the field is back to that
               // empty mask, so typing a single digit dims and disables it.
               MrNumText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ScanPatient = (Button) findViewById(R.id.scan_patient);
                ScanPatient.setAlpha(1);
                ScanPatient.setEnabled(true);

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().equals("   -  -  ")) {
                    ScanPatient = (Button) findViewById(R.id.scan_patient);
                    ScanPatient.setEnabled(true);
                } else {
                    ScanPatient = (Button) findViewById(R.id.scan_patient);
                    ScanPatient.setAlpha(.5f);
                    ScanPatient.setEnabled(false);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        // Pressing Done on the keyboard runs the same lookup as the MR button. Returning true
        // consumes only that action; any other action returns false, so the default editor
        // handling still applies.
        MrNumText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    MrNumCalling();
                    handled = true;
                }
                return handled;
            }
        });
// **********Mr NUMBER BUTTON
        MrNumButton = (Button) findViewById(R.id.MrNum);
        MrNumButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MrNumCalling();
            }
        });
        // **********Clear all button
        Button clear = (Button) findViewById(R.id.clearAll);
        clear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Reset before relaunching so the new onCreate takes the showEmpty path.
                flag = 0;
                for (int i = 0; i < 7; i++)
                    patinfo[i] = null;
                // FLAG_ACTIVITY_CLEAR_TASK together with FLAG_ACTIVITY_NEW_TASK discards the
                // current task and starts a fresh MiddleLayer. CLEAR_TASK needs API 11, hence the
                // version guard. setFlags replaces any earlier flags, and the later addFlags calls
                // add to it.
                Intent intent = new Intent(getApplication(), MiddleLayer.class);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });
        // ******************Scan Patient
        ScanPatient = (Button) findViewById(R.id.scan_patient);
        ScanPatient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network only a toast is shown; UpdateInfo is started in either case.
                Boolean CheckNetwork = isNetworkConnected();
                if (!CheckNetwork) {
                    Toast.makeText(getApplicationContext(),
                            "No internet connection..", Toast.LENGTH_LONG).show();
                }
                Intent i = new Intent(getApplication(), UpdateInfo.class);
                // The "check" extra is false for the patient scan and true in the Scan Bed
                // handler, which is the only difference between the two launches.
                i.putExtra("check", false);
                startActivity(i);
                overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
            }
        });

                // showPatient calls PatInfoDisp, which needs patinfo filled with non-null values
                // in slots 0 to 6.
                if (flag == 1)
            showPatient();
                 ScanBed = (Button) findViewById(R.id.scan_bed);
                ScanBed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean CheckNetwork = isNetworkConnected();
                if (!CheckNetwork) {
                    Toast.makeText(getApplicationContext(),
                            "No internet connection..", Toast.LENGTH_LONG).show();
                }
                Intent intent = new Intent(getApplication(), UpdateInfo.class);
                intent.putExtra("check", true);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
            }
        });
        // getStringExtra gives null when the launch carried no "BedInfo" extra, as with the Clear
        // and Discard relaunches. Because the field is static, each onCreate replaces the previous
        // value.
        BedInformation = getIntent().getStringExtra("BedInfo");
                // Must stay after BedInformation is read from the intent, because showPatientAndBed
                // puts that value into tv8.
                if (flag == 2)
            showPatientAndBed();
        UpdateData = (Button) findViewById(R.id.update_data);
        UpdateData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sendUpdatedData only starts the task and returns, so this dialog closes at once.
                // The dialog inside sendUpdatedData is the one that covers the wait until
                // processFinish.
                final ProgressDialog progressDialog = ProgressDialog.show(MiddleLayer.this, "Updating Record..", "Please wait..", true);
                // UpdateRoomBedTask ignores these arguments and reads the static UserID,
                // patinfo[6], BedInformation and patinfo[2] itself, so the values in those fields
                // at execute time are what gets sent.
                sendUpdatedData(UserID, patinfo[6], BedInformation, patinfo[2]);
                progressDialog.dismiss();
            }
        });
        // Discard clears only slots 0 and 1 and the flag, so the other slots keep their values
        // until the next lookup overwrites them. The relaunch uses the same flags as Clear.
        Button DiscardButton = (Button) findViewById(R.id.discard);
        DiscardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                patinfo[0] = null;
                patinfo[1] = null;
                flag = 0;
                Intent intent = new Intent(getApplication(), MiddleLayer.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });
        // getUserDetails is read with the keys "name" and "DateTime". UserID is reused later by
        // the update task, the menu title and the PinModify extra.
        SessionStorage sp = new SessionStorage(getApplicationContext());
        HashMap<String, String> user = sp.getUserDetails();
        UserID = user.get("name");
        currentDateTimeString = user.get("DateTime");
        TextView textv = (TextView) findViewById(R.id.tv10);
        textv.setText(""+UserID);

        TextView textv1 = (TextView) findViewById(R.id.tv9);
        textv1.setText("Login Since  "+currentDateTimeString);

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * The flag 0 layout shows the scan area and hides the patient panel (layout2) and the abc row.
     * It also dims and disables both Clear and Scan Bed, so neither works until a patient is
     * loaded.
     */
    public void showEmpty() {
        Button clear = (Button) findViewById(R.id.clearAll);
        clear.setAlpha(.5f);
        clear.setEnabled(false);
        LinearLayout scanlayout = (LinearLayout) findViewById(R.id.scanLayout);
        scanlayout.setVisibility(View.VISIBLE);
        RelativeLayout textlayout = (RelativeLayout) findViewById(R.id.layout2);
        textlayout.setVisibility(View.GONE);
        ScanBed = (Button) findViewById(R.id.scan_bed);
        ScanBed.setAlpha(.5f);
        ScanBed.setEnabled(false);

        LinearLayout ll = (LinearLayout) findViewById(R.id.abc);
        ll.setVisibility(View.GONE);

    }

    /**
     * The flag 1 layout shows the patient panel with the roundlayout background, enables Clear and
     * Scan Bed, and hides the scan area, Scan Patient, linetext, tex7 and the abc row. It then
     * fills the text views from patinfo.
     */
    public void showPatient() {

        RelativeLayout textlayout = (RelativeLayout) findViewById(R.id.layout2);
        textlayout.setVisibility(View.VISIBLE);
        Button clear = (Button) findViewById(R.id.clearAll);
        clear.setAlpha(1);
        clear.setEnabled(true);
        textlayout.setBackgroundResource(R.drawable.roundlayout);
        LinearLayout scanlayout = (LinearLayout) findViewById(R.id.scanLayout);
        scanlayout.setVisibility(View.GONE);
        TextView textView = (TextView) findViewById(R.id.linetext);
        textView.setVisibility(View.GONE);
       TextView textview = (TextView) findViewById(R.id.tex7);
        textview.setVisibility(View.GONE);

             ScanBed = (Button) findViewById(R.id.scan_bed);
          ScanBed.setAlpha(1);
        ScanBed.setEnabled(true);
        ScanPatient = (Button) findViewById(R.id.scan_patient);
        ScanPatient.setVisibility(View.GONE);

        LinearLayout ll = (LinearLayout) findViewById(R.id.abc);
   ll.setVisibility(View.GONE);
        PatInfoDisp();

    }

    /**
     * The flag 2 layout hides Scan Patient, the bed scan area and the scan area, shows the abc row
     * and tex7, and switches the panel to the roundlayout1 background. PatInfoDisp runs before tv8
     * receives BedInformation.
     */
    public void showPatientAndBed() {
        Button clear = (Button) findViewById(R.id.clearAll);
        clear.setAlpha(1);
        clear.setEnabled(true);
          ScanPatient = (Button) findViewById(R.id.scan_patient);
        ScanPatient.setVisibility(View.GONE);
         LinearLayout bedlayout = (LinearLayout) findViewById(R.id.bedLayout);
                bedlayout.setVisibility(View.GONE);

        LinearLayout scanlayout = (LinearLayout) findViewById(R.id.scanLayout);
        scanlayout.setVisibility(View.GONE);
        LinearLayout ll = (LinearLayout) findViewById(R.id.abc);
        ll.setVisibility(View.VISIBLE);
        RelativeLayout textlayout = (RelativeLayout) findViewById(R.id.layout2);
        textlayout.setBackgroundResource(R.drawable.roundlayout1);
        PatInfoDisp();

        TextView textview = (TextView) findViewById(R.id.tex7);
        textview.setVisibility(View.VISIBLE);
        TextView textview8 = (TextView) findViewById(R.id.tv8);
        textview8.setText(BedInformation);
    }

    /**
     * MrNum must be assigned before the task starts, because PatientIdentificationTask reads the
     * static MrNum on its background thread. The keyboard is hidden first, using the window token
     * of the currently focused view.
     */
    public void MrNumCalling() {
        MrNumText = (MaskedEditText) findViewById(R.id.masked_edit_text);
        MrNum = MrNumText.getText().toString();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        if (MrNum.equals("   -  -  ")) {
            Toast.makeText(this, "Enter Mr number", Toast.LENGTH_SHORT).show();
        } else {
            MrNumText.setText(MrNum);
            final ProgressDialog progressDialogs = ProgressDialog.show(this, "Checking Records...", "Please wait..", true);
            Boolean CheckNetwork = isNetworkConnected();
            progressDialogs.dismiss();
            if (!CheckNetwork) {

                 Toast.makeText(getApplicationContext(),
                        "No internet connection..", Toast.LENGTH_LONG).show();

            } else {
                final ProgressDialog progressDialog = ProgressDialog.show(this, "Checking Records...", "Please wait..", true);
                // processFinish is called from onPostExecute on the UI thread, so it may change
                // views and start the next screen directly.
                new PatientIdentificationTask(new PatientIdentificationTask.AsyncResponse() {
                    @SuppressLint("ResourceAsColor")
                    @Override
                    public void processFinish(String output) {
                        progressDialog.dismiss();
                        // "0" means no patient was found or the call failed. Any other output is
                        // split on '|', keeping empty trailing fields, and must have at least 7
                        // fields, because part[6] is read.
                        if (output.equals("0")) {
                            final AlertDialog alertDialog = new AlertDialog.Builder(MiddleLayer.this)
                                    .setTitle(Html
                                            .fromHtml("<font color='#FFFFFF'>Error...</font>"))
                                    .setMessage(
                                            Html.fromHtml("<font color='#FFFFFF'>Invalid MR number</font>"))
                                    .setPositiveButton(
                                            Html.fromHtml("<font color='#FFFFFF'>Ok</font>"),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    MrNumText.setText("   -  -  ");
                                                }
                                            })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                            // The message and button views are looked up on the dialog only after
                            // it has been shown, because that is when they exist. The message and
                            // button text is then enlarged to size 20.
                            alertDialog.getWindow().setBackgroundDrawableResource(
                                    R.color.THEME_DEVICE_DEFAULT_DARK);
                            alertDialog.show();
                            TextView textView = (TextView) alertDialog
                                    .findViewById(android.R.id.message);
                            textView.setTextSize(20);
                            final Button btn1 = alertDialog
                                    .getButton(AlertDialog.BUTTON_POSITIVE);
                            btn1.setTextSize(20);
                        } else {
                            // response fields are separated by '|'
                            String part[] = output.split("\\|", -1);
                            // For output such as "A|B|C|D|M|x|9", slots 0 to 6 receive A, B, C, D,
                            // M, x and 9. Any fields after the seventh are ignored. With the -1
                            // limit, "A||||||" still yields seven parts, and the empty ones later
                            // display as "N/A".
                            for (int i = 0; i < 7; i++) {
                                patinfo[i] = part[i];
                            }
                            flag = 1;
                            showPatient();
                        }
                    }
                }).execute();
            }

        }
    }

    /**
     * Returns true when getActiveNetworkInfo reports any active network, and false when it returns
     * null.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1, so month is compared as 1 to 12. The year
     * difference drops by one when the birthday is still ahead this year. For example, a
     * difference of 30 with birth month 6 and day 15, when today is month 6 day 10, returns 29.
     */
    public int getAge(int year, int month, int day) {
        Calendar today = Calendar.getInstance();
        int currentYear = today.get(Calendar.YEAR);
        int currentMonth = today.get(Calendar.MONTH) + 1;
        int todayDay = today.get(Calendar.DAY_OF_MONTH);
        int age = currentYear - year;
        if (month > currentMonth) {
            age--;
        } else if (month == currentMonth && day > todayDay) {
            age--;
        }
        return age;
    }

    /**
     * The parameters go unused because the task reads the statics itself. The dialog is dismissed
     * either on the no-network path or in processFinish.
     */
    public void sendUpdatedData(String UserId, String AdmissionID, String BedInfo, String OldBed) {
        Boolean CheckNetwork = isNetworkConnected();
        final ProgressDialog progressDialog = ProgressDialog.show(this, "Updating Record..", "Please wait..", true);
        if (!CheckNetwork) {
              progressDialog.dismiss();
              Toast.makeText(getApplicationContext(),
                    "No internet connection..", Toast.LENGTH_LONG).show();

        } else {

            async = new UpdateRoomBedTask(new UpdateRoomBedTask.AsyncResponse() {
                @Override
                public void processFinish(String output) {
                    progressDialog.dismiss();
                    // "1" means updated and opens ScanAgain, while "2" means an invalid bed.
                    // Anything else, including the "0" produced when the call fails, is reported
                    // as not updated.
                    if (output.equals("1")){
                        Toast.makeText(getApplicationContext(), "   Record Updated   ", Toast.LENGTH_SHORT).show();

                        // The name here is the capitalized form PatInfoDisp stored back into
                        // patinfo[0], and age is the value from the last PatInfoDisp.
                        Intent i = new Intent().setClass(MiddleLayer.this, ScanAgain.class);
                        i.putExtra("PatientName", patinfo[0]);
                        i.putExtra("Mr#", patinfo[1]);
                        i.putExtra("OldBed", patinfo[2]);
                        i.putExtra("Gender", patinfo[4]);
                        i.putExtra("Age", age);
                        i.putExtra("BedInfo", BedInformation);
                        startActivity(i);
                        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);


                    }else if(output.equals("2")){
                        Toast.makeText(getApplicationContext(), " Invalid bed  ", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(getApplicationContext(), "  Record Not Updated  ", Toast.LENGTH_SHORT).show();

                    }

                }

            });
            async.execute();
        }
    }
    // ********async internet data transfer
    public static class UpdateRoomBedTask extends AsyncTask<String, Void, String> {
        /**
         * Callback through which the finished result returns to the activity.
         */
        public interface AsyncResponse {
            void processFinish(String output);
        }

        /**
         * Must be non-null, because onPostExecute calls it without a check.
         */
        public AsyncResponse delegate = null;

        public UpdateRoomBedTask(AsyncResponse delegate) {
            this.delegate = delegate;


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The execute arguments go unused. All four request values come from the static fields at
         * the moment the background thread runs.
         */
        protected String doInBackground(String... params) {
            String SOAP_ACTION = "http://tempuri.org/UpdateRoomBed";
            String OPERATION_NAME = "UpdateRoomBed";
            String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
            String SOAP_ADDRESS = "https://wardservice.example/service.asmx";


            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,
                    OPERATION_NAME);


            // Properties are added in the order UserID, AdmissionID, CurrentRoomBed, OldRoomBed.
            // Each is typed as String, so a null static still produces a named property.
            PropertyInfo PI = new PropertyInfo();
            PI.setName("UserID");
            PI.setValue(UserID);
            PI.setType(String.class);
            request.addProperty(PI);
            PropertyInfo PI1 = new PropertyInfo();
            PI1.setName("AdmissionID");
            PI1.setValue(patinfo[6]);
            PI1.setType(String.class);
            request.addProperty(PI1);
           PropertyInfo PI2 = new PropertyInfo();
            PI2.setName("CurrentRoomBed");
            PI2.setValue(BedInformation);
            PI2.setType(String.class);
            request.addProperty(PI2);
            PropertyInfo PI3 = new PropertyInfo();
            PI3.setName("OldRoomBed");
            PI3.setValue(patinfo[2]);
            PI3.setType(String.class);
           request.addProperty(PI3);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // dotNet switches ksoap2 to the encoding style used by ASP.NET web services.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            String response;
            try {
                HttpTransportSE httpTransport = new HttpTransportSE(
                        SOAP_ADDRESS);
                httpTransport.debug = true;
                httpTransport.call(SOAP_ACTION, envelope);
                // getResponse gives the service's single return value. Its string form is what
                // processFinish compares with "1" and "2".
                response = envelope.getResponse().toString();
            } catch (Exception ex) {
                // String.valueOf keeps the log call working when the exception has a null message.
                // The response falls back to "0".
                Log.d("DevTag", String.valueOf(ex.getMessage()));
                response = "0";
            }

            return response.toString();
        }

        /**
         * Runs on the UI thread after doInBackground and passes the result string, which is never
         * null here, to the delegate.
         */
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            delegate.processFinish(s);
        }


    }

    /**
     * Follows the same callback pattern as UpdateRoomBedTask. The delegate given to the
     * constructor receives either the raw pipe-separated record or "0".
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
            // Same service as UpdateRoomBedTask, using the PatientIdentification operation with
            // MrNum and idType.
            String SOAP_ACTION = "http://tempuri.org/PatientIdentification";
            String OPERATION_NAME = "PatientIdentification";
            String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
            String SOAP_ADDRESS = "https://wardservice.example/service.asmx";
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,
                    OPERATION_NAME);

            // IdentificationID carries the masked text exactly as typed, dashes included, and
            // IdentificationType is always "Mr".
            PropertyInfo PI = new PropertyInfo();
            PI.setName("IdentificationID");
            PI.setValue(MrNum);
            PI.setType(String.class);
            request.addProperty(PI);
            PropertyInfo PI1 = new PropertyInfo();
            PI1.setName("IdentificationType");
            PI1.setValue(idType);
            PI1.setType(String.class);
            request.addProperty(PI1);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);


            // Declared as Object but only ever assigned a String, so toString returns the text
            // unchanged.
            Object response;
            try {
                HttpTransportSE httpTransport = new HttpTransportSE(
                        SOAP_ADDRESS);
                httpTransport.debug = true;
                httpTransport.call(SOAP_ACTION, envelope);
                response = envelope.getResponse().toString();
            } catch (Exception ex) {

                // A failed call becomes "0", which the caller shows as an invalid MR number.
                response = "0";
            }

            return response.toString();
        }

        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            delegate.processFinish(s);
        }
    }

    /**
     * Lowercases the whole string, then uppercases the first letter at the start and after each
     * whitespace, '.' or apostrophe. Other characters do not reset the search, so "AB CD.EF'GH"
     * becomes "Ab Cd.Ef'Gh", "x-y" becomes "X-y" and "1abc" becomes "1Abc". An empty string
     * returns empty.
     */
    public static String capitalizeString(String string)
    {
        char[] chars = string.toLowerCase().toCharArray();
        boolean found = false;

        for (int i = 0; i < chars.length; i++)
        {
            if (!found && Character.isLetter(chars[i]))
            {
                chars[i] = Character.toUpperCase(chars[i]);
                found = true;
            }
            else if (Character.isWhitespace(chars[i])||chars[i]=='.'||chars[i]=='\'') // You can add other chars here
            {
                found = false;
            }
        }
        return String.valueOf(chars);
    }

      /**
       * Every slot from 0 to 6 must be non-null, because each is compared with equals. An empty
       * slot is shown as "N/A". The name is written back capitalized, so later readers of
       * patinfo[0] see that form.
       */
      public void PatInfoDisp() {

        TextView textview = (TextView) findViewById(R.id.tv2);
        if (patinfo[0].equals(""))
            textview.setText("N/A");
        else
        {
            patinfo[0]=capitalizeString(patinfo[0]);
            textview.setText(patinfo[0]);
        }
        TextView textview1 = (TextView) findViewById(R.id.tv3);
        if (patinfo[1].equals(""))
            textview1.setText("N/A");
        else
            textview1.setText(patinfo[1]);

        TextView textview5 = (TextView) findViewById(R.id.tv5);
        if (patinfo[2].equals(""))
            textview5.setText("N/A");
        else
            textview5.setText(patinfo[2]);

        TextView textview6 = (TextView) findViewById(R.id.tv6);
        if (patinfo[6].equals(""))
            textview6.setText("N/A");
        else
            textview6.setText(patinfo[6]);

        // The date must be three numeric fields separated by '/'. Fewer parts or a non-number make
        // split indexing or parseInt throw. The parts are reordered into the (year, month, day)
        // argument order that getAge expects.
        if (patinfo[5].equals("")) {
            TextView textview4 = (TextView) findViewById(R.id.tv4);
            textview4.setText("N/A");
        }
        else {
            // date of birth as day/month/year
            String part[] = patinfo[5].split("\\/");
            int day = Integer.parseInt(part[0]);
            int mon = Integer.parseInt(part[1]);
            int year = Integer.parseInt(part[2]);
            age=String.valueOf(getAge(year,mon,day));

        }
        // tv4 is written on every path here, after anything set in the date branch. It joins age
        // with gender: age 29 with "F" gives "29y/Female", and any value other than "M" or "F"
        // gives "Other".
        if (patinfo[4].equals("M")) {
            TextView textview2 = (TextView) findViewById(R.id.tv4);
            textview2.setText(age + "y/Male");
        } else if (patinfo[4].equals("F")) {
            TextView textview2 = (TextView) findViewById(R.id.tv4);
            textview2.setText(age + "y/Female");
        } else {
            TextView textview2 = (TextView) findViewById(R.id.tv4);
            textview2.setText(age + "y/Other");
        }
        TextView textview7 = (TextView) findViewById(R.id.tv7);
        if (patinfo[3].equals(""))
            textview7.setText("N/A");
        else
            textview7.setText(patinfo[3]);

    }

    /**
     * Back opens MainActivity with the right-side animation and returns true, so the default back
     * handling, which would finish this activity, does not run. Other keys go to the superclass.
     */
    @TargetApi(16)
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ret = true;
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_middle_layer, menu);

        return true;

    }
    /**
     * The menu is cleared and rebuilt each time it is shown, which replaces whatever
     * onCreateOptionsMenu inflated. The first item is the user name with no id, so selecting it
     * reaches the default branch.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
       menu.add(UserID);
        menu
                .add(1, R.id.pincodModifi, 2, "Modify pin code");
        menu
                .add(2, R.id.logout, 2, "Log out");
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            // PinModify receives the current static UserID under the "UserId" extra.
            case R.id.pincodModifi:
                Intent i = new Intent(this, PinModify.class);
                i.putExtra("UserId",UserID);
                startActivity(i);
                ret = true;
                break;
            case R.id.logout:
                // Clears the same seven patient slots and the flag that Clear resets before the
                // session ends.
                flag = 0;
                for (int j = 0; j < 7; j++)
                    patinfo[j] = null;
                // A new SessionStorage on the application context performs the logout. This method
                // itself starts no other screen.
                SessionStorage sp = new SessionStorage(getApplicationContext());
                sp.logoutUser();

                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

}
