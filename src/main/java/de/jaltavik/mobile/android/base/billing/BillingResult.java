/*
 * Immutable pair of a response code and a log message. Only code 0 counts as success, so every
 * other code, including BillingHelper's negative ones, is a failure.
 */
package de.jaltavik.mobile.android.base.billing;

/**
 * The outcome of a billing call: the response code of the billing service (0 = OK) or one of
 * BillingHelper's own negative codes, and a text for the log.
 */
public final class BillingResult {

    final int response;
    public final String message;

    public BillingResult(int pResponse, String pMessage) {
        response = pResponse;
        message = pMessage;
    }

    public final boolean isSuccess() {
        return response == BillingHelper.RESULT_OK;
    }

    public final boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (" + response + ")";
    }
}
