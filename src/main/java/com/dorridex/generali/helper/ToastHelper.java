/*
 * Shows any message as a long-duration toast in the given context.
 */
package com.dorridex.generali.helper;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void showToast(Context context, String message) {

        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
