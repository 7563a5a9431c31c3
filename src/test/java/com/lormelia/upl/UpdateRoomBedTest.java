/*
 * Robolectric tests of moving a patient to another bed from start to end. The flow looks up an MR
 * number, scans the new bed and sends the update, then reaches the ScanAgain summary with its yes,
 * no and Back choices. The tests also check that a bad bed or a stale old bed is refused with a
 * toast. They check too that logging out from each menu clears the session and MiddleLayer's
 * static state. lookUp types an MR number and waits for the patient card.
 */
package com.lormelia.upl;

import static com.lormelia.upl.MiddleLayerTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class UpdateRoomBedTest extends UplTestCase {

    @Test
    public void updateMovesThePatientAndScanAgainShowsTheNewBed() throws Exception {
        loggedIn("EMP1002");
        // In the service data, MR number 3456789 belongs to Sam Khan.
        MiddleLayer ward = lookUp(Robolectric.buildActivity(MiddleLayer.class).setup().get(), "3456789");
        ward.findViewById(R.id.scan_bed).performClick();
        UpdateInfo scanner = Robolectric.buildActivity(UpdateInfo.class, shadowOf(ward).getNextStartedActivity()).setup().get();
        scan(scanner, R.id.cameraPreview1, "W3-105");
        // The scanner's intent carries the bed code into a new ward screen.
        ward = Robolectric.buildActivity(MiddleLayer.class, shadowOf(scanner).getNextStartedActivity()).setup().get();

        ward.findViewById(R.id.update_data).performClick();
        // A final copy is needed because the lambda cannot capture the reassigned ward variable.
        MiddleLayer updating = ward;
        idleUntil(() -> shadowOf(updating).peekNextStartedActivity() != null);
        // The toast text is trimmed, so spaces around it do not matter.
        assertEquals("Record Updated", ShadowToast.getTextOfLatestToast().trim());
        ScanAgain done = Robolectric.buildActivity(ScanAgain.class, shadowOf(ward).getNextStartedActivity()).setup().get();
        assertEquals("Sam Khan", text(done, R.id.tv2));
        assertEquals("345-67-89", text(done, R.id.tv3));
        assertEquals(age(1975, 1, 20) + "y/Male", text(done, R.id.tv4));
        assertEquals("W3-105", text(done, R.id.tv6));

        done.findViewById(R.id.yes).performClick();
        // Yes resets flag, so the next ward screen starts at the scan layout.
        assertEquals(0, MiddleLayer.flag);
        ward = Robolectric.buildActivity(MiddleLayer.class, shadowOf(done).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, ward.findViewById(R.id.scanLayout).getVisibility());
        // A fresh lookup of the same MR number shows W3-105, so the move reached the service.
        assertEquals("W3-105", text(lookUp(ward, "3456789"), R.id.tv5));
    }

    @Test
    public void badBedOrStaleOldBedIsNotUpdated() throws Exception {
        loggedIn("EMP1002");
        // Each case gives the scanned bed, the old bed in the record and the expected toast;
        // W9-999 is a bed the service refuses, and W3-101 is an old bed it does not accept for
        // this patient.
        String[][] cases = {{"W9-999", "W3-102", "Invalid bed"}, {"W3-106", "W3-101", "Record Not Updated"}};
        for (String[] c : cases) {
            showing(2, "MARY ANN O'NEIL|234-56-78|" + c[1] + "|Ward 3|F|02/11/1992|ADM20002");
            // BedInfo carries the scanned bed straight to the screen instead of coming from a
            // scanner.
            MiddleLayer ward = Robolectric.buildActivity(MiddleLayer.class, new Intent().putExtra("BedInfo", c[0])).setup().get();
            ShadowToast.reset();
            ward.findViewById(R.id.update_data).performClick();
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast().trim());
            // A refused update starts no ScanAgain.
            assertNull(shadowOf(ward).getNextStartedActivity());
        }
    }

    @Test
    public void scanAgainNoGoesToTheStartAndBackClosesTheApp() {
        ScanAgain done = Robolectric.buildActivity(ScanAgain.class, new Intent().putExtra("PatientName", "SAM KHAN")
                .putExtra("Gender", "M")).setup().get();
        // No returns to MainActivity, and Back then finishes ScanAgain.
        done.findViewById(R.id.no).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        done.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(done.isFinishing());
    }

    @Test
    public void logOutFromEachMenuClearsTheSessionAndThePatientState() {
        Intent scanAgain = new Intent().putExtra("PatientName", "SAM KHAN").putExtra("Gender", "M");
        Activity[] screens = {
                Robolectric.buildActivity(ScanAgain.class, scanAgain).setup().get(),
                Robolectric.buildActivity(UpdateInfo.class, new Intent().putExtra("check", true)).setup().get(),
                Robolectric.buildActivity(MiddleLayer.class).setup().get()};
        for (Activity screen : screens) {
            // Each logout clears the session and flag, so both are set again before each screen.
            loggedIn("EMP1001");
            MiddleLayer.flag = 1;
            assertTrue(shadowOf(screen).clickMenuItem(R.id.logout));
            assertEquals(0, MiddleLayer.flag);
            // Logout starts MainActivity from the application context, so the intent is read from
            // the application's shadow and not the screen's.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // The rebuilt start screen shows the login button, which means the session is gone.
            assertEquals(View.VISIBLE, main.findViewById(R.id.authbutton).getVisibility());
        }
    }

    static MiddleLayer lookUp(MiddleLayer ward, String mr) throws Exception {
        // type is MiddleLayerTest's helper, which focuses the field and inserts the digits.
        type(ward, mr);
        ward.findViewById(R.id.MrNum).performClick();
        idleUntil(() -> ward.findViewById(R.id.layout2).getVisibility() == View.VISIBLE);
        return ward;
    }
}
