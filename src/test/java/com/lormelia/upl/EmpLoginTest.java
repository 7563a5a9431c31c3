/*
 * Robolectric tests of the staff login screen. A camera frame holding a card code shows the PIN
 * pad, the pad keys build the PIN, and the service decides whether MiddleLayer opens. The helpers
 * scanCard and typePin, which other tests also use, drive the screen from a scanned frame to the
 * intent the PIN leads to. They idle the main looper while the background service calls come back.
 */
package com.lormelia.upl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class EmpLoginTest extends UplTestCase {

    @Test
    public void scannedCardAndPinLogInAndOpenTheWard() throws Exception {
        EmpLogin login = scanCard("EMP1001");
        // The card field shows the code after a leading space.
        assertEquals(" EMP1001", text(login, R.id.edittext));
        assertEquals("ENTER PIN CODE", text(login, R.id.textview));
        TextView pin = (TextView) login.findViewById(R.id.PinCode);
        View delete = login.findViewById(R.id.bDel);
        login.findViewById(R.id.b9).performClick();
        login.findViewById(R.id.b8).performClick();
        // A click on delete removes the last digit, so 9, 8 and then delete leaves 9.
        delete.performClick();
        assertEquals("9", pin.getText().toString());
        login.findViewById(R.id.b7).performClick();
        // A long click clears every digit: 9 and then 7 gives 97, and this leaves empty text.
        delete.performLongClick();
        assertEquals("", pin.getText().toString());

        // typePin presses no submit key, so the fifth digit alone starts the check; the service
        // accepts 12345 for EMP1001.
        Intent next = typePin(login, "12345");
        assertEquals(MiddleLayer.class.getName(), next.getComponent().getClassName());
        SessionStorage session = new SessionStorage(RuntimeEnvironment.getApplication());
        assertTrue(session.isLoggedIn());
        // MiddleLayer reads the user ID and login time back from the session that the login just
        // stored.
        MiddleLayer ward = Robolectric.buildActivity(MiddleLayer.class, next).setup().get();
        assertEquals("EMP1001", text(ward, R.id.tv10));
        assertEquals("Login Since  " + session.getUserDetails().get("DateTime"),
                text(ward, R.id.tv9));
    }

    @Test
    public void wrongPinIsRefused() throws Exception {
        EmpLogin login = scanCard("EMP1002");
        // A refused PIN starts no screen, so typePin returns null and only the toast appears.
        assertEquals(null, typePin(login, "11111"));
        assertEquals("Invalid Code", ShadowToast.getTextOfLatestToast());
        assertFalse(new SessionStorage(RuntimeEnvironment.getApplication()).isLoggedIn());

        // Back on the login screen goes to MainActivity.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownCardOffersTryAgainWhichRestartsScanning() throws Exception {
        EmpLogin login = Robolectric.buildActivity(EmpLogin.class).setup().get();
        Camera camera = scan(login, R.id.cameraPreview, "NOBODY");
        View tryAgain = login.findViewById(R.id.TryAgainButton);
        // The lookup of the unknown card runs in the background, so the test idles until the retry
        // button shows.
        idleUntil(() -> tryAgain.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.findViewById(R.id.linearlayout).getVisibility());
        assertFalse(shadowOf(camera).isPreviewing());

        // Try Again restarts the preview, and the next frame is handled like a first scan.
        tryAgain.performClick();
        assertTrue(shadowOf(camera).isPreviewing());
        shadowOf(camera).invokePreviewCallback(frame("EMP1003"));
        idleUntil(() -> login.findViewById(R.id.linearlayout).getVisibility() == View.VISIBLE);
        assertEquals(" EMP1003", text(login, R.id.edittext));
    }

    @Test
    public void withoutNetworkACardOrPinGoesBackToTheStartAndSendsNothing() throws Exception {
        EmpLogin login = scanCard("EMP1001");
        // offline removes only the active network and the service could still answer, so a login
        // sent anyway would show up in the checks below.
        offline();
        assertEquals(MainActivity.class.getName(), typePin(login, "12345").getComponent().getClassName());
        assertTrue(login.isFinishing());
        // A login request, had one been started, has come back once the tasks' queue is empty.
        FutureTask<Void> queue = new FutureTask<>(() -> null);
        // Tasks on SERIAL_EXECUTOR run one at a time in order, so this empty task finishes only
        // after any login task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(queue);
        queue.get();
        // Idling the looper then delivers any result that such a task posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(new SessionStorage(RuntimeEnvironment.getApplication()).isLoggedIn());

        // A fresh scanner checks the network as soon as it reads a card, so the scan alone leads
        // back to MainActivity.
        EmpLogin scanner = Robolectric.buildActivity(EmpLogin.class).setup().get();
        scan(scanner, R.id.cameraPreview, "EMP1001");
        assertEquals(MainActivity.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
        assertTrue(scanner.isFinishing());
    }

    /**
     * The card is checked in the background before the PIN layout shows, hence the wait.
     */
    static EmpLogin scanCard(String card) throws Exception {
        EmpLogin login = Robolectric.buildActivity(EmpLogin.class).setup().get();
        scan(login, R.id.cameraPreview, card);
        idleUntil(() -> login.findViewById(R.id.linearlayout).getVisibility() == View.VISIBLE);
        return login;
    }

    /** Taps the PIN on the keypad; returns the screen that a good PIN opens, or null. */
    static Intent typePin(EmpLogin login, String pin) throws Exception {
        // The reset keeps a toast from an earlier step from counting as the answer to this PIN.
        ShadowToast.reset();
        for (char digit : pin.toCharArray()) {
            // Each digit maps to the view whose ID name is b plus that digit, so the PIN must hold
            // only digits that have a key.
            login.findViewById(login.getResources().getIdentifier("b" + digit, "id", login.getPackageName())).performClick();
        }
        // Waits for either outcome: a started screen for a good PIN or a toast for a bad one.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
        // getNextStartedActivity also takes the intent off the queue, so a second call gives the
        // next intent or null.
        return shadowOf(login).getNextStartedActivity();
    }
}
