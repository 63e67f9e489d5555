package com.FensaLio.WebServices.Service1;

/**
 * Used to capture exceptions
 */
public interface ErrorListener {

    /**
     * Triggers when exception occurs
     */
    void onError(Exception exception);
}
