package com.dorridex.generali.helper;

import android.content.Context;

/**
 * Helper the login screen creates for itself; the screen uses none of its members yet.
 */
public class AppHelper {

    public AppHelper(Context context) {
    }
}
