package com.dorridex.generali.errors;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns a Throwable into the text the app logs: its class, message and stack trace.
 */
public final class ExceptionFormatter {
    private ExceptionFormatter() {
    }

    public static String format(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
