/*
 * Maps each severity to its android.util.Log call, passing messages through String.valueOf so a
 * null message prints as "null". logError, logException and logErrorWithCause also call toFile
 * with a formatted stack trace or null, a source and a message. Info, verbose, debug and warning
 * stay in logcat.
 */
package com.dorridex.generali.utils;

import android.util.Log;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.errors.ExceptionFormatter;

/**
 * Static logging: each call goes to logcat; errors and exceptions also go to the day's log file
 * through EvidensFramework.logger once the application has created it.
 */
public final class Logger {
    public static void logErrorWithCause(final String operation, final String error, final Throwable throwable) {
        Log.e(operation, error, throwable);
        toFile(ExceptionFormatter.format(throwable), operation, error);
    }

    public static void logException(Throwable throwable) {
        Log.e("Exception", String.valueOf(throwable), throwable);
        toFile(ExceptionFormatter.format(throwable), "Exception", null);
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void logVerbose(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
        toFile(null, tag, message);
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    /**
     * Entries are dropped while EvidensFramework.logger is null, so anything logged before it is
     * set reaches logcat only. Every file entry carries the level "Error".
     */
    private static void toFile(String error, String source, String message) {
        if (EvidensFramework.logger != null) {
            EvidensFramework.logger.logEvent(error, source, message, "Error");
        }
    }
}
