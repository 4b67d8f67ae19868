/*
 * Licence status with a stored numeric value; fromValue returns OK for 1 and null for any other
 * value.
 */
package com.welvelix.license.billing.model;

public enum LicenseStatus {
    OK(1);

    public final int value;

    LicenseStatus(int value) {
        this.value = value;
    }

    public static LicenseStatus fromValue(int value) {
        for (LicenseStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return null;
    }
}
