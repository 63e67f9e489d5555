/*
 * Shows a Camera's live preview and ties it to the surface's lifecycle. surfaceCreated attaches
 * and starts the preview, surfaceChanged stops, rebinds and restarts it, and surfaceDestroyed
 * stops it. Each callback logs its errors instead of throwing them. setCameraDisplayOrientation is
 * not called by the view itself; its owner calls it.
 */
package com.dorridex.generali.customcamera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.errors.ExceptionFormatter;

/**
 * Live camera preview surface. The preview starts when the surface is created and stops when it is
 * destroyed; the caller opens and releases the Camera.
 */
public class CameraSurfaceHolder extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;

    public CameraSurfaceHolder(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        // The callback is registered here, so the preview starts on its own once the view is
        // attached and its surface exists.
        getHolder().addCallback(this);
    }

    /**
     * Turns the preview by the given degrees, less the display's own rotation.
     */
    public void setCameraDisplayOrientation(Activity activity, int degrees, Camera camera) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // ROTATION_0 matches no case and keeps 0.
        int displayDegrees = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                displayDegrees = 90;
                break;
            case Surface.ROTATION_180:
                displayDegrees = 180;
                break;
            case Surface.ROTATION_270:
                displayDegrees = 270;
                break;
        }
        // Adding 360 keeps the value non-negative before the modulo. With degrees 90, ROTATION_90
        // gives (90 - 90 + 360) % 360 = 0, and ROTATION_270 gives (90 - 270 + 360) % 360 = 180.
        camera.setDisplayOrientation((degrees - displayDegrees + 360) % 360);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            EvidensFramework.logger.logEvent(ExceptionFormatter.format(e), "CameraSurfaceHolder : surfaceCreated", null, "Error");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // With no surface there is nothing to attach, so the restart is skipped.
        if (holder.getSurface() == null) {
            return;
        }
        try {
            // Stopped first so the preview is rebound to the changed surface and started on it
            // again.
            camera.stopPreview();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            EvidensFramework.logger.logEvent(ExceptionFormatter.format(e), "CameraSurfaceHolder : surfaceChanged", null, "Error");
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            camera.stopPreview();
        } catch (Exception e) {
            EvidensFramework.logger.logEvent(ExceptionFormatter.format(e), "CameraSurfaceHolder : surfaceDestroyed", null, "Error");
        }
    }
}
