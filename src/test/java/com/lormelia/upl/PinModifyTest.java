/*
 * Robolectric tests of the PIN change screen. One test runs a full change through the service,
 * which the login then honours. The other checks that bad input is refused locally with a toast
 * and no dialog. fill sets the old, new and confirm fields in that order from its arguments.
 */
package com.lormelia.upl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PinModifyTest extends UplTestCase {

    @Test
    public void menuOpensPinModifyAndTheNewPinLogsInNextTime() throws Exception {
        loggedIn("EMP1003");
        MiddleLayer ward = Robolectric.buildActivity(MiddleLayer.class).setup().get();
        shadowOf(ward).clickMenuItem(R.id.pincodModifi);
        // The intent that the menu started carries what PinModify needs, so the screen is built
        // from it.
        PinModify modify = Robolectric.buildActivity(PinModify.class, shadowOf(ward).getNextStartedActivity()).setup().get();

        fill(modify, "13579", "97531", "97531");
        modify.findViewById(R.id.submitbtn).performClick();
        // The answer from the service comes back as a toast, so the test waits for one.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Updated", ShadowToast.getTextOfLatestToast());

        // The old PIN now fails and the new one logs in, which shows that the change reached the
        // service data.
        assertEquals(null, EmpLoginTest.typePin(EmpLoginTest.scanCard("EMP1003"), "13579"));
        Intent next = EmpLoginTest.typePin(EmpLoginTest.scanCard("EMP1003"), "97531");
        assertEquals(MiddleLayer.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emptyMismatchedOrShortPinIsRefusedWithNothingSent() {
        PinModify modify = Robolectric.buildActivity(PinModify.class, new Intent().putExtra("UserId", "EMP1001")).setup().get();
        // The cases are an empty old PIN, a new and confirm PIN that differ, a four-digit PIN and
        // a six-digit PIN, all of them refused.
        String[][] cases = {{"", "11111", "11111"}, {"12345", "11111", "22222"}, {"12345", "1111", "1111"}, {"12345", "111111", "111111"}};
        for (String[] c : cases) {
            ShadowToast.reset();
            fill(modify, c);
            ((EditText) modify.findViewById(R.id.conformpin)).onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals("Invalid pin code", ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    /**
     * pins must hold at least three values, and only the first three are used.
     */
    static void fill(PinModify modify, String... pins) {
        ((EditText) modify.findViewById(R.id.oldpin)).setText(pins[0]);
        ((EditText) modify.findViewById(R.id.newpin)).setText(pins[1]);
        ((EditText) modify.findViewById(R.id.conformpin)).setText(pins[2]);
    }
}
