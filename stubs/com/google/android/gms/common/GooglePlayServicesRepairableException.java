// Stand-in for Google Play services' exception: Play services needs an update. The stand-ins here
// never throw it, but callers catch it.
package com.google.android.gms.common;

public final class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
