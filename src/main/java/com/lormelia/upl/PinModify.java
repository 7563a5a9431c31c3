/*
 * Lets a signed-in user change a PIN. The activity reads the old, new and confirmation entries and
 * checks them locally, then runs AsyncpinCode to send them to the ModifyPinCode SOAP operation.
 * The activity and the task share state through the static fields UserID, oldpin, newpin and
 * confirmpin. modifyCodeMethod fills these before execute() so the background thread can read
 * them. The reply comes back on the main thread through the AsyncResponse callback, where "1" is
 * reported as success and any other text as an invalid PIN.
 */
package com.lormelia.upl;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class PinModify extends AppCompatActivity {

    /**
     * Static so the nested static task can read them; each call of modifyCodeMethod overwrites the
     * three PIN fields, and UserID is taken from the "UserId" extra in onCreate.
     */
    public static String UserID,newpin,confirmpin,oldpin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_modify);
        UserID=getIntent().getStringExtra("UserId");
        final EditText ConfirmPin=(EditText)findViewById(R.id.conformpin);

        ConfirmPin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the hardware Enter key and the keyboard's Done action submit; returning
                // false leaves the event unconsumed so the default editor handling still runs.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    modifyCodeMethod();
                }
                return false;
            }
        });

        final Button SubmitButton=(Button)findViewById(R.id.submitbtn);
        SubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyCodeMethod();
            }
        });
    }

    public void modifyCodeMethod()
    {
        final EditText NewPin=(EditText)findViewById(R.id.newpin);
        final EditText ConfirmPin=(EditText)findViewById(R.id.conformpin);
        final EditText OldPin=(EditText)findViewById(R.id.oldpin);
        oldpin=OldPin.getText().toString();
        newpin=NewPin.getText().toString();
        confirmpin=ConfirmPin.getText().toString();
        // The fields are cleared before validation, so the user retypes all three PINs after a
        // rejection as well as after a submission.
        OldPin.setText("");
        NewPin.setText("");
        ConfirmPin.setText("");

        // The length test is only reached once newpin equals confirmpin, so both lengths match and
        // any PIN that is not exactly five characters is refused; for example "1234" typed twice
        // is rejected.
        if (oldpin.equals("") || newpin.equals("") || confirmpin.equals("") || !newpin.equals(confirmpin) || (newpin.length()!=5 && confirmpin.length()!=5))
        {
            Toast.makeText(this,"Invalid pin code",Toast.LENGTH_LONG).show();
        }
        else {
            if (oldpin.equals("") || newpin.equals("") || confirmpin.equals("") || !newpin.equals(confirmpin))
            {
                Toast.makeText(this,"Invalid pin code",Toast.LENGTH_LONG).show();
            }
            else {
                // Show Progressbar
                final ProgressDialog dialog = ProgressDialog.show(PinModify.this, "Updating...", " Please wait..", true);
                new AsyncpinCode(new AsyncpinCode.AsyncResponse() {
                    @Override
                    public void processFinish(String output) {
                    // Dismiss Progressbar
                        dialog.dismiss();
                        // Only the exact reply "1" counts as success; any other service reply, and
                        // any exception message produced by the task, lands in the invalid-PIN
                        // branch.
                        if( output.equals("1"))
                        {
                            Toast.makeText(PinModify.this,"Updated",Toast.LENGTH_LONG).show();
                        }
                        else {
                            Toast.makeText(PinModify.this,"Invalid pin code",Toast.LENGTH_LONG).show();
                        }
                    }
                }).execute();
            }
        }
    }

    public static class AsyncpinCode extends AsyncTask<String, Void, String> {

        public interface AsyncResponse {
            void processFinish(String output);
        }

        /**
         * Set once by the constructor and invoked from onPostExecute, which runs on the main
         * thread, so the callback may touch views and show toasts.
         */
        public AsyncResponse delegate = null;

        public AsyncpinCode(AsyncResponse delegate) {
            this.delegate = delegate;
        }

        @Override
        protected String doInBackground(String... params) {
            // Create request
            String SOAP_ACTION = "http://tempuri.org/ModifyPinCode";
            String OPERATION_NAME = "ModifyPinCode";
            String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
            String SOAP_ADDRESS = "https://service.example/service.asmx";

            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

            PropertyInfo PI=new PropertyInfo();
            PI.setName("UserID");
            PI.setValue(UserID);
            PI.setType(String.class);
            request.addProperty(PI);

            PI=new PropertyInfo();
            PI.setName("OldPinCode");
            PI.setValue(oldpin);
            PI.setType(String.class);
            request.addProperty(PI);

            PI=new PropertyInfo();
            PI.setName("NewPinCode");
            // confirmpin is sent as the new PIN; validation has already made it equal to newpin.
            PI.setValue(confirmpin);
            PI.setType(String.class);
            request.addProperty(PI);

       // Declare the version of the SOAP request
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // With dotNet set, ksoap2 writes the request in the form ASP.NET services expect,
            // qualifying the parameters with the target namespace.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            Object response = null;

            try {
                HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);
                httpTransport.debug=true;
                httpTransport.call(SOAP_ACTION, envelope);
                // Get the response
                response = envelope.getResponse().toString();

            } catch (Exception exception) {
                // On failure the exception message becomes the result; String.valueOf turns a null
                // message into the text "null", so the caller always receives a string to compare.
                response = String.valueOf(exception.getMessage());
            }
            return response .toString();
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            delegate.processFinish(result);
        }
    }
}
