package com.lormelia.upl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shared steps of the screen tests. The SOAP service's stand-in (stubs/service) runs beside the
 * tests with the data of stubs/service/ward.txt.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UplTestCase {

    @Before
    public void resetScreens() {
        MiddleLayer.flag = 0;
        Arrays.fill(MiddleLayer.patinfo, null);
    }

    /** MiddleLayer's state once a patient record (as the service sends it) is shown. */
    static void showing(int flag, String record) {
        MiddleLayer.flag = flag;
        System.arraycopy(record.split("\\|"), 0, MiddleLayer.patinfo, 0, 7);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static int age(int year, int month, int day) {
        return Period.between(LocalDate.of(year, month, day), LocalDate.now()).getYears();
    }

    void loggedIn(String userId) {
        new SessionStorage(RuntimeEnvironment.getApplication()).createLoginSession(userId, "00000", "Dec 17, 2026");
    }

    /** The device has no active network; the service itself still answers. */
    static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Idles the main looper until the condition holds, while the AsyncTasks call the service. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Plays the host's surface for the scanner screen's preview, then shows the camera codes. */
    static Camera scan(Activity scanner, int previewFrame, String... codes) throws Exception {
        SurfaceView preview = (SurfaceView) ((FrameLayout) scanner.findViewById(previewFrame)).getChildAt(0);
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(0, 480, 640);
        Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
        shadowOf(camera).invokePreviewCallback(frame(codes));
        return camera;
    }

    /** A 640x480 NV21 camera frame holding the codes as horizontal CODE_128 barcodes, one above another. */
    static byte[] frame(String... codes) throws Exception {
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 0xFF);
        for (int i = 0; i < codes.length; i++) {
            BitMatrix bars = new Code128Writer().encode(codes[i], BarcodeFormat.CODE_128, 480, 120);
            int top = 480 * (2 * i + 1) / (2 * codes.length) - 60;
            for (int y = 0; y < bars.getHeight(); y++) {
                for (int x = 0; x < bars.getWidth(); x++) {
                    if (bars.get(x, y)) {
                        nv21[(y + top) * 640 + x + 80] = 0;
                    }
                }
            }
        }
        return nv21;
    }
}
