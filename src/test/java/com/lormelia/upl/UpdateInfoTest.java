/*
 * Robolectric tests of the barcode scanner screen in the two modes that the check extra chooses.
 * With false it scans a patient's visit ID and looks it up; with true it scans a bed code for the
 * patient already held in MiddleLayer's static state. The tests cover the hand-off to MiddleLayer
 * through flag and the started intent, and the error dialog that resumes scanning. They also cover
 * offline scans, frames with two codes, and releasing the camera on close.
 */
package com.lormelia.upl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class UpdateInfoTest extends UplTestCase {

    @Test
    public void scannedVisitIdOpensTheWardWithThePatientCard() throws Exception {
        UpdateInfo scanner = openScanner(false);
        assertEquals("Scan Patient", text(scanner, R.id.ScanInfo));
        scan(scanner, R.id.cameraPreview1, "ADM20002");
        // The visit-ID lookup runs in the background, so the test waits for the started screen.
        idleUntil(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        assertEquals(1, MiddleLayer.flag);

        MiddleLayer ward = Robolectric.buildActivity(MiddleLayer.class, shadowOf(scanner).getNextStartedActivity()).setup().get();
        // The name goes through capitalizeString, which also starts the letter after the
        // apostrophe.
        assertEquals("Mary Ann O'Neil", text(ward, R.id.tv2));
        assertEquals("234-56-78", text(ward, R.id.tv3));
        assertEquals(age(1992, 11, 2) + "y/Female", text(ward, R.id.tv4));
        assertEquals("ADM20002", text(ward, R.id.tv6));
    }

    @Test
    public void unknownVisitIdShowsAnErrorWhoseOkResumesScanning() throws Exception {
        UpdateInfo scanner = openScanner(false);
        Camera camera = scan(scanner, R.id.cameraPreview1, "ADM99999");
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Invalid visit ID", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // The preview stays stopped while the dialog is up, so no new frames are read.
        assertFalse(shadowOf(camera).isPreviewing());

        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK starts the preview again.
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(0, MiddleLayer.flag);
    }

    @Test
    public void scannedBedIsShownBesideThePatientWithUpdateAndDiscard() throws Exception {
        showing(1, "JOHN SMITH|123-45-67|W3-101|Ward 3|M|15/06/1980|ADM20001");
        UpdateInfo scanner = openScanner(true);
        assertEquals("Scan Bed", text(scanner, R.id.ScanInfo));
        // A bed code needs no lookup, so the next screen starts at once without idling.
        scan(scanner, R.id.cameraPreview1, "W3-106");
        Intent next = shadowOf(scanner).getNextStartedActivity();
        // flag 2 marks a patient with a scanned bed.
        assertEquals(2, MiddleLayer.flag);

        MiddleLayer ward = Robolectric.buildActivity(MiddleLayer.class, next).setup().get();
        assertEquals("W3-106", text(ward, R.id.tv8));
        assertEquals("John Smith", text(ward, R.id.tv2));
        assertEquals(View.VISIBLE, ward.findViewById(R.id.abc).getVisibility());
        // With a bed scanned, MiddleLayer shows the abc view with update and discard and hides the
        // bed layout.
        assertEquals(View.GONE, ward.findViewById(R.id.bedLayout).getVisibility());
    }

    @Test
    public void withoutNetworkAScannedVisitIdLeavesScanningOn() throws Exception {
        UpdateInfo scanner = openScanner(false);
        offline();
        Camera camera = scan(scanner, R.id.cameraPreview1, "ADM20002");
        // Offline, the visit ID is not sent; a toast shows and the preview keeps running for
        // another try.
        assertEquals("No internet connection..", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(camera).isPreviewing());
    }

    @Test
    public void aFrameWithTwoCodesIsTakenOnce() throws Exception {
        EmpLogin login = Robolectric.buildActivity(EmpLogin.class).setup().get();
        // frame draws the two codes one above the other in a single frame.
        scan(login, R.id.cameraPreview, "EMP1001", "EMP1002");
        idleUntil(() -> login.findViewById(R.id.linearlayout).getVisibility() == View.VISIBLE);
        // Every dialog shown along the way has closed again by the time the PIN layout shows.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }

        showing(1, "JOHN SMITH|123-45-67|W3-101|Ward 3|M|15/06/1980|ADM20001");
        UpdateInfo scanner = openScanner(true);
        scan(scanner, R.id.cameraPreview1, "W3-105", "W3-106");
        assertNotNull(shadowOf(scanner).getNextStartedActivity());
        // Only one screen was started for the two bed codes in the frame.
        assertNull(shadowOf(scanner).getNextStartedActivity());
    }

    @Test
    public void closingAScannerReleasesTheCamera() {
        ActivityController<?>[] scanners = {Robolectric.buildActivity(EmpLogin.class).setup(),
                Robolectric.buildActivity(UpdateInfo.class, new Intent().putExtra("EXIT", true)).setup()};
        for (ActivityController<?> scanner : scanners) {
            // The camera is read from the activity's private mCamera field.
            Camera camera = ReflectionHelpers.getField(scanner.get(), "mCamera");
            // Running the lifecycle through to destroy must release the camera, which the shadow
            // records.
            scanner.pause().stop().destroy();
            assertTrue(shadowOf(camera).isReleased());
        }
    }

    UpdateInfo openScanner(boolean bed) {
        loggedIn("EMP1001");
        return Robolectric.buildActivity(UpdateInfo.class, new Intent().putExtra("check", bed)).setup().get();
    }
}
