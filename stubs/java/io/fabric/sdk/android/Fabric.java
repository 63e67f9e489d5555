/*
 * Stand-in for the Fabric SDK, which is not served: the crash-reporting service is not rebuilt.
 * Fabric.with takes the kits it is handed and does nothing, so the application can start.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
