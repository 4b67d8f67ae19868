package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network, which is not served: only the members this project calls.
 * Ads load without network through adstandin.StandInAds.
 */
public final class AdError {
    public static final int NO_FILL_ERROR_CODE = 1001;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
