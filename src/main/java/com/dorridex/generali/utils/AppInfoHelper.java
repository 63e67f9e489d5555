/*
 * Gives app-wide helpers: static wrappers around the AndroidX permission calls, and a lazily
 * created singleton. The singleton reads this app's own package info once, caches it in a static
 * field for the version name and code, and gives the current time from a default-locale Calendar.
 */
package com.dorridex.generali.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorridex.generali.EvidensFramework;

import java.util.Calendar;
import java.util.Locale;

public class AppInfoHelper {
    /**
     * Shared by all callers and filled on first use; it stays null while the lookup keeps failing,
     * so each later call tries again.
     */
    private static PackageInfo packageInfo;
    private static AppInfoHelper instance;

    private AppInfoHelper() {
    }

    public static AppInfoHelper getInstance() {
        if (instance == null) instance = new AppInfoHelper();
        return instance;
    }

    public static void requestPermissions(Activity context, String[] permission, int code) {
        ActivityCompat.requestPermissions(context, permission, code);
    }

    public static boolean hasPermission(Activity context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShowRationale(Activity context, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(context, permission);
    }

    /**
     * Asks the PackageManager of the framework's application context for its own package name with
     * no flags; a NameNotFoundException is logged and the cached value is returned unchanged.
     */
    private PackageInfo getPackageInfo2() {
        if (packageInfo == null) {
            try {
                packageInfo = EvidensFramework.getAppContext().getPackageManager().getPackageInfo
                        (EvidensFramework.getAppContext().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException ex) {
                Logger.logException(ex);
            }
        }
        return packageInfo;
    }

    public long getCurrentTimeMillis() {
        return getCalendar().getTimeInMillis();
    }

    public String getVersionName() {
        return getPackageInfo2().versionName;
    }

    public int getVersionCode() {
        return getPackageInfo2().versionCode;
    }

    public Calendar getCalendar() {
        return Calendar.getInstance(Locale.getDefault());
    }
}
