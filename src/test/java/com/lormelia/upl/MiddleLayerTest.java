/*
 * Robolectric tests of the MR-number lookup on the ward screen, run against the service. They
 * cover the masked field, the patient card found with its MiddleLayer.flag and patinfo state, and
 * the error dialog for an unknown or unreachable number. They also cover the toast for an empty
 * field and the clear and discard buttons. MiddleLayer keeps flag and patinfo in static fields, so
 * a newly built MiddleLayer shows the state that the last one left, and several tests rely on that
 * instead of navigating back.
 */
package com.lormelia.upl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.net.InetSocketAddress;
import java.net.ProxySelector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MiddleLayerTest extends UplTestCase {

    @Test
    public void mrNumberShowsThePatientCard() throws Exception {
        MiddleLayer ward = openWard();
        View scanPatient = ward.findViewById(R.id.scan_patient);
        EditText mr = type(ward, "1234567");
        // The mask puts dashes after the third and fifth digits, so 1234567 becomes 123-45-67.
        assertEquals("123-45-67", mr.getText().toString());
        // While a number is being typed, Scan Patient is disabled and dimmed to half opacity.
        assertFalse(scanPatient.isEnabled());
        assertEquals(.5f, scanPatient.getAlpha(), 0);

        ward.findViewById(R.id.MrNum).performClick();
        idleUntil(() -> ward.findViewById(R.id.layout2).getVisibility() == View.VISIBLE);
        // flag 1 marks a patient shown with no bed scanned yet; the bed-scan tests use 2.
        assertEquals(1, MiddleLayer.flag);
        assertEquals("John Smith", text(ward, R.id.tv2));
        assertEquals("123-45-67", text(ward, R.id.tv3));
        // tv4 joins the age computed from the birth date, y/ and the sex written out in full.
        assertEquals(age(1980, 6, 15) + "y/Male", text(ward, R.id.tv4));
        assertEquals("W3-101", text(ward, R.id.tv5));
        assertEquals("ADM20001", text(ward, R.id.tv6));
        assertEquals("Ward 3", text(ward, R.id.tv7));
        assertTrue(ward.findViewById(R.id.scan_bed).isEnabled());
        assertEquals(View.GONE, ward.findViewById(R.id.scanLayout).getVisibility());
    }

    @Test
    public void doneKeyLooksUpAndAnOtherSexOrNoVisitShowsAsOtherOrNA() throws Exception {
        MiddleLayer ward = openWard();
        // The keyboard's Done action starts the same lookup as the MR button.
        type(ward, "4567890").onEditorAction(EditorInfo.IME_ACTION_DONE);
        idleUntil(() -> ward.findViewById(R.id.layout2).getVisibility() == View.VISIBLE);
        assertEquals("Alex Doe", text(ward, R.id.tv2));
        assertEquals(age(2001, 12, 30) + "y/Other", text(ward, R.id.tv4));
        // A record with no visit ID shows N/A in its place.
        assertEquals("N/A", text(ward, R.id.tv6));
    }

    @Test
    public void unknownMrNumberShowsAnErrorWhoseOkResetsTheMask() throws Exception {
        MiddleLayer ward = openWard();
        EditText mr = type(ward, "9999999");
        ward.findViewById(R.id.MrNum).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Invalid MR number", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, MiddleLayer.flag);

        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK empties the field back to the bare mask of spaces and dashes.
        assertEquals("   -  -  ", mr.getText().toString());
        assertTrue(ward.findViewById(R.id.scan_patient).isEnabled());
        // A new MiddleLayer, as after Back from the scanner, shows the empty scan layout.
        MiddleLayer again = openWard();
        assertEquals(View.GONE, again.findViewById(R.id.layout2).getVisibility());
    }

    @Test
    public void unreachableServiceShowsAnInvalidMrNumber() throws Exception {
        MiddleLayer ward = openWard();
        type(ward, "1234567");
        ProxySelector direct = ProxySelector.getDefault();
        // The service can't be reached: every connection goes through a closed port.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("localhost", 1)));
        try {
            ward.findViewById(R.id.MrNum).performClick();
            idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        } finally {
            // Restored in finally so that later tests reach the service even if the wait times
            // out.
            ProxySelector.setDefault(direct);
        }
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Invalid MR number", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // An unreachable service gives the same dialog as an unknown number.
        assertEquals(0, MiddleLayer.flag);
    }

    @Test
    public void emptyMaskAsksForTheNumber() {
        MiddleLayer ward = openWard();
        type(ward, "");
        ward.findViewById(R.id.MrNum).performClick();
        // An empty mask is caught before any request, so the toast is there without idling.
        assertEquals("Enter Mr number", ShadowToast.getTextOfLatestToast());
        assertEquals(0, MiddleLayer.flag);
    }

    @Test
    public void clearAndDiscardGoBackToTheEmptyScanLayout() throws Exception {
        for (int button : new int[]{R.id.clearAll, R.id.discard}) {
            // showing sets flag 2 and a record, as after a bed scan, before each button is tried.
            showing(2, "Sam|345-67-89|W3-103|Ward 3|M|20/01/1975|ADM20003");
            Robolectric.buildActivity(MiddleLayer.class).setup().get().findViewById(button).performClick();
            assertEquals(0, MiddleLayer.flag);
            assertEquals(null, MiddleLayer.patinfo[0]);
            // A screen built afterwards shows the scan layout, because the reset state is static.
            assertEquals(View.VISIBLE, openWard().findViewById(R.id.scanLayout).getVisibility());
        }
    }

    MiddleLayer openWard() {
        loggedIn("EMP1001");
        return Robolectric.buildActivity(MiddleLayer.class).setup().get();
    }

    static EditText type(MiddleLayer ward, String digits) {
        EditText mr = (EditText) ward.findViewById(R.id.masked_edit_text);
        mr.requestFocus();
        // Robolectric's activity reports the focus that the test sets, as a tap on the field would.
        shadowOf(ward).setCurrentFocus(mr);
        for (char digit : digits.toCharArray()) {
            // Each digit goes in at the cursor instead of at the end, so the mask's own cursor
            // moves decide where it lands.
            mr.getText().insert(mr.getSelectionStart(), String.valueOf(digit));
        }
        return mr;
    }
}
