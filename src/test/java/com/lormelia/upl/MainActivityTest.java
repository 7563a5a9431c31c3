/*
 * Robolectric tests of the start screen in both of its states. Without a session it shows only the
 * login button, which asks for the camera permission and, once that is granted, opens EmpLogin.
 * With a stored session it shows the user and a continue button that leads to MiddleLayer.
 */
package com.lormelia.upl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends UplTestCase {

    @Test
    public void newUserGetsLoginWhichAsksForTheCameraThenOpensTheScanner() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.authbutton).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.cont).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.relativelayout).getVisibility());

        main.findViewById(R.id.authbutton).performClick();
        // Without the permission, the first click only asks for it, and Robolectric records the
        // request as a started permission activity.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once the permission is granted, the same button goes straight to the scanner.
        main.findViewById(R.id.authbutton).performClick();
        assertEquals(EmpLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Back here finishes the start screen itself.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void storedSessionShowsTheUserAndContinuesToTheWard() {
        loggedIn("EMP1001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.authbutton).getVisibility());
        assertEquals("EMP1001", text(main, R.id.tv10));
        // tv9 joins the label, two spaces and the stored login time text.
        assertEquals("Login Since  Dec 17, 2026", text(main, R.id.tv9));

        main.findViewById(R.id.cont).performClick();
        assertEquals(MiddleLayer.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
