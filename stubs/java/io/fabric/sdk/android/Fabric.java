/*
 * Stand-in for the Fabric SDK, which is not served: the crash-reporting service is not rebuilt.
 * Fabric.with only keeps the kits it is handed, so the application can start.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static List<Object> kits;

    public static void with(Context context, Object... kits) {
        Fabric.kits = Arrays.asList(kits);
    }
}
