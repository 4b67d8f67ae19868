// Stand-in for Google Play services' exception: Play services is not on the device. The stand-ins
// here never throw it, but callers catch it.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available: " + errorCode);
    }
}
