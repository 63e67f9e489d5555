/*
 * Reads the orientation sensor and sorts each reading into one of four 90-degree sectors centred
 * on 0, 90, 180 and 270. It calls the listener only when the sector differs from the last one
 * reported.
 */
package com.dorridex.generali.forms;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Turns the sensor's degrees into one of four device orientations and tells the listener when it
 * changes. CustomCameraPreview rotates each capture by the last one reported.
 */
public class OrientationDetector extends OrientationEventListener {

    public enum Orientation {
        PORTRAIT, LANDSCAPE, REVERSED_PORTRAIT, REVERSED_LANDSCAPE
    }

    public interface OrientationListener {
        void onOrientationChanged(Orientation orientation);
    }

    private OrientationListener listener;
    /**
     * Null until the first reading, so the first known reading is always reported.
     */
    private Orientation lastOrientation;

    public OrientationDetector(Context context, int rate, OrientationListener listener) {
        super(context, rate);
        this.listener = listener;
    }

    @Override
    public void onOrientationChanged(int degrees) {
        // Unknown readings, such as a device lying flat, are dropped and the last orientation
        // stands.
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }
        Orientation orientation;
        // For example, 30 and 330 give PORTRAIT, 100 gives REVERSED_LANDSCAPE, 200 gives
        // REVERSED_PORTRAIT and 260 gives LANDSCAPE. The boundaries 45, 135 and 225 go to the next
        // sector clockwise, and 315 goes to PORTRAIT.
        if (degrees >= 315 || degrees < 45) {
            orientation = Orientation.PORTRAIT;
        } else if (degrees < 135) {
            orientation = Orientation.REVERSED_LANDSCAPE;
        } else if (degrees < 225) {
            orientation = Orientation.REVERSED_PORTRAIT;
        } else {
            orientation = Orientation.LANDSCAPE;
        }
        if (orientation != lastOrientation) {
            lastOrientation = orientation;
            listener.onOrientationChanged(orientation);
        }
    }
}
