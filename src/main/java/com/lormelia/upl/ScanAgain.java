/*
 * Shows the patient and bed that were just scanned, taken from intent extras, along with the
 * signed-in user's name and login time from SessionStorage, and asks whether to scan again. Yes
 * resets MiddleLayer's flag and part of its patinfo array and returns to MiddleLayer; No opens
 * MainActivity. Back finishes this activity together with those below it in the task. The options
 * menu shows the user name and a logout that clears the shared patient state.
 */
package com.lormelia.upl;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

public class ScanAgain extends ActionBarActivity {

    private Button NoButton, YesButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_again);

        Toolbar toolBar=(Toolbar)findViewById(R.id.titlebar);
        setSupportActionBar(toolBar);
        String PatientName=getIntent().getStringExtra("PatientName");
        String Mr=getIntent().getStringExtra("Mr#");
        String OldBedInfo=getIntent().getStringExtra("OldBed");
        String Gender=getIntent().getStringExtra("Gender");
        String Age=getIntent().getStringExtra("Age");
        String NewBed=getIntent().getStringExtra("BedInfo");
        final TextView Name=(TextView)findViewById(R.id.tv2);
        PatientName=capitalizeString(PatientName);
        Name.setText(PatientName);
        final TextView MR=(TextView)findViewById(R.id.tv3);
        MR.setText(Mr);
        // Gender code "M" maps to Male, "F" to Female and anything else to Other, so an age of 34
        // with "F" reads "34y/Female".
        if (Gender.equals("M")) {
            TextView AG = (TextView) findViewById(R.id.tv4);
            AG.setText(Age+"y/Male");
        }
        else if (Gender.equals("F"))
        {
            TextView AG=(TextView)findViewById(R.id.tv4);
            AG.setText(Age+"y/Female");
        }
        else
        {
            TextView AG=(TextView)findViewById(R.id.tv4);
            AG.setText(Age+"y/Other");
        }
        SessionStorage sp= new SessionStorage(getApplicationContext());
        HashMap<String, String> user = sp.getUserDetails();
        String name, DateTime;
        name=user.get("name");
        DateTime=user.get("DateTime");
        TextView Name2=(TextView)findViewById(R.id.tv10);
        Name2.setText(""+name);
        TextView DateTime2=(TextView)findViewById(R.id.tv9);
        DateTime2.setText("Login Since  "+DateTime);
        final TextView BedNumber=(TextView)findViewById(R.id.tv6);
        BedNumber.setText(NewBed);
        YesButton=(Button)findViewById(R.id.yes);
        YesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the workflow to its first stage: flag 0 is the state in which UpdateInfo
                // prompts "Scan Patient". Patient slots 0, 1 and 6 are cleared, while the other
                // slots keep their values.
                MiddleLayer.flag=0;
                MiddleLayer.patinfo[0]=null;
                MiddleLayer.patinfo[1]=null;
                MiddleLayer.patinfo[6]=null;
                Intent intent= new Intent(ScanAgain.this,MiddleLayer.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
            }
        });
        NoButton=(Button)findViewById(R.id.no);
        NoButton.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                Intent i= new Intent().setClass(ScanAgain.this,MainActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
            }
        });

    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back is consumed here: finishAffinity ends this activity and the ones below it in the
        // task that share its affinity, and true is returned so no default back handling runs.
        // Other keys go to the default handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK))

        {
            finishAffinity();
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }


    /**
     * Lowercases the whole string, then uppercases the first letter after the start or after any
     * whitespace, period or apostrophe. "JOHN o'BRIEN" becomes "John O'Brien", and "ANN-MARIE"
     * becomes "Ann-marie" because a hyphen does not reset found. A leading digit does not set
     * found either, so "3rd" becomes "3Rd".
     */
    public static String capitalizeString(String string) {
        char[] chars = string.toLowerCase().toCharArray();
        boolean found = false;
        for (int i = 0; i < chars.length; i++) {
            if (!found && Character.isLetter(chars[i])) {
                chars[i] = Character.toUpperCase(chars[i]);
                found = true;
            } else if (Character.isWhitespace(chars[i]) || chars[i]=='.' || chars[i]=='\'') { // You can add other chars here
                found = false;
            }
        }
        return String.valueOf(chars);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_middle_layer, menu);
        return true;
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt each time it is shown. The inflated items are cleared, then an item
        // with the user's name and a logout item with id R.id.logout are added;
        // onOptionsItemSelected matches that id.
        menu.clear();
        SessionStorage sp= new SessionStorage(getApplicationContext());
        HashMap<String, String> user = sp.getUserDetails();
        String  name;
        name=user.get("name");
        menu.add(name);
        menu.add(Menu.FIRST, R.id.logout, Menu.FIRST + 1, "Log out");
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
                // Clears the first seven patient fields and MiddleLayer's flag before ending the
                // session.
                MiddleLayer.flag = 0;
                for (int j=0; j<7; j++)
                {
                    MiddleLayer.patinfo[j]=null;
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
}
