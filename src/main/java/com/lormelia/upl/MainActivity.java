/*
 * Start screen that branches on the stored session. Without a session it shows a Login button that
 * checks camera permission and opens EmpLogin. With a session it shows the stored user and login
 * time, resets some MiddleLayer static state and offers Continue to MiddleLayer. Both entry
 * animations run on every creation, and Back closes the whole task stack.
 */
package com.lormelia.upl;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

public class MainActivity extends ActionBarActivity {
    private Button LoginButton,ContinueButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(null);
        StartAnimations();
        Toolbar toolBar =(Toolbar) findViewById(R.id.titlebar);
        setSupportActionBar(toolBar);
       LoginButton = (Button) findViewById(R.id.authbutton);
        LoginButton.setVisibility(View.VISIBLE);
        ContinueButton = (Button) findViewById(R.id.cont);
        // Continue stays hidden unless a stored session is found below.
        ContinueButton.setVisibility(View.GONE);

        if (Build.VERSION.SDK_INT > 9) {
            // Main-thread policy is relaxed to permitAll for this thread, so disk and network
            // calls made on the UI thread are not flagged. The SDK check keeps StrictMode calls
            // off older platform versions.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        final SessionStorage session = new SessionStorage(getApplicationContext());
        final MarshMallowPermission marshMallowPermission = new MarshMallowPermission(this);




        // Without a stored session this leads to the scanner login. A stored session shows the
        // stored user and time and offers Continue instead.
        if(!session.isLoggedIn()){
            RelativeLayout RL = (RelativeLayout) findViewById(R.id.relativelayout);
            RL.setVisibility(View.GONE);
            LoginButton = (Button) findViewById(R.id.authbutton);
            LoginButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Without camera permission a tap only requests it. EmpLogin opens on a later
                    // tap once the permission is granted, because EmpLogin opens the camera as
                    // soon as it is created.
                    if (!marshMallowPermission.checkPermissionForCamera()) {
                        marshMallowPermission.requestPermissionForCamera();
                    } else {
                    Intent intent = new Intent(MainActivity.this, EmpLogin.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
                    }
                }
            });

        }else{
            HashMap<String, String> user = session.getUserDetails();
            String UserID = user.get("name");
            // MiddleLayer's static flag and patinfo slots 0, 2 and 7 are reset before the user can
            // continue, so MiddleLayer starts without values left over from an earlier visit.
            MiddleLayer.flag = 0;
            MiddleLayer.patinfo[0]=null;
            MiddleLayer.patinfo[2]=null;
            MiddleLayer.patinfo[7]=null;
            RelativeLayout RL = (RelativeLayout) findViewById(R.id.relativelayout);
            RL.setVisibility(View.VISIBLE);
            String currentDateTimeString = user.get("DateTime");
            TextView textv = (TextView) findViewById(R.id.tv10);
            textv.setText("" + UserID);
            textv = (TextView) findViewById(R.id.tv9);
            // The time shown is the DateTime that EmpLogin stored with the session when the PIN
            // was accepted.
            textv.setText("Login Since  " + currentDateTimeString);
            LoginButton = (Button) findViewById(R.id.authbutton);
            LoginButton.setVisibility(View.GONE);
            ContinueButton.setVisibility(View.VISIBLE);
            ContinueButton = (Button) findViewById(R.id.cont);
            ContinueButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getApplication(), MiddleLayer.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
                }
            });

        }

    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            // finishAffinity closes this activity and those below it with the same affinity, so
            // Back leaves the app instead of returning to EmpLogin or MiddleLayer. The call needs
            // API 16, as the annotation notes.
            finishAffinity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Calling reset and clearAnimation before each start makes the fade on the layout and the
     * slide on the logo begin from their first frame every time onCreate runs.
     */
    private void StartAnimations() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
        anim.reset();
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lin_lay);
        linearLayout.clearAnimation();
        linearLayout.startAnimation(anim);

        anim = AnimationUtils.loadAnimation(this, R.anim.translate);
        anim.reset();
        ImageView iv = (ImageView) findViewById(R.id.akulogo);
        iv.clearAnimation();
        iv.startAnimation(anim);
    }

}
