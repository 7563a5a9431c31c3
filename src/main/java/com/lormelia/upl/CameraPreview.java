/*
 * A SurfaceView that hands its surface to an already opened camera from the caller and connects
 * the two callbacks to it. Creation and destruction do nothing, and all camera work runs in
 * surfaceChanged. The holder calls surfaceChanged after creation and again on each size or format
 * change, so the preview is rebuilt each time.
 */
package com.lormelia.upl;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the camera's preview in portrait. Once the surface is there it registers the activity's
 * preview callback, starts the preview and starts autofocus; the activity releases the camera.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private final Camera mCamera;
    private final Camera.PreviewCallback previewCallback;
    private final Camera.AutoFocusCallback autoFocusCallback;

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCb,
                         Camera.AutoFocusCallback autoFocusCb) {
        super(context);
        mCamera = camera;
        previewCallback = previewCb;
        autoFocusCallback = autoFocusCb;
        getHolder().addCallback(this);
    }

    public void surfaceCreated(SurfaceHolder holder) {
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera == null) {
            return;
        }
        try {
            // Stopping first lets a later size change rebind the surface and restart the preview
            // from a known state.
            mCamera.stopPreview();
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(previewCallback);
            mCamera.startPreview();
            // Autofocus is asked for once per surface change, and its result goes to the given
            // callback.
            mCamera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            // A failure is only logged, so the caller is not told that the preview did not start.
            Log.d("CameraPreview", "Error starting camera preview: " + e.getMessage());
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
