package com.welvelix.license.billing.exception;

/**
 * The licensing service refused a call, or answered with something that could not be read.
 */
public class PurchaseApiException extends Exception {
    /** The service's error_code, or 0 when the answer could not be read. */
    public final int errorCode;

    /**
     * The message is kept as given, and errorCode is stored unchecked.
     */
    public PurchaseApiException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * Every wrapped failure gets errorCode 0, whatever the cause.
     */
    public PurchaseApiException(Throwable cause) {
        super(cause);
        this.errorCode = 0;
    }
}
