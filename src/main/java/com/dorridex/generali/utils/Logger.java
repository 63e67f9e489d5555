package com.dorridex.generali.utils;

public final class Logger {
    public static void logErrorWithCause(final String operation, final String error, final Throwable throwable) {
    }

    public static void logException(Throwable throwable) {
    }

    public static void logInfo(String tag, String message) {
    }

    public static void logVerbose(String tag, String message) {
    }

    public static void logError(String tag, String message) {
    }

    public static void logDebug(String tag, String message) {
    }

    public static void logWarning(String tag, String message) {
    }
}
