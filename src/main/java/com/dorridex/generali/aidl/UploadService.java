/*
 * A service whose onBind returns null, so clients cannot bind to it.
 */
package com.dorridex.generali.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UploadService extends Service {
    private static String pendingMessage = "";
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
