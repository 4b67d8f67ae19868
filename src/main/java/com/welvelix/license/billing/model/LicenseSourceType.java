package com.welvelix.license.billing.model;

/**
 * Where a licence came from: a Play in-app purchase or subscription, a Play licence key, or the
 * maker's store.
 */
public enum LicenseSourceType {
    PLAY_PRO_IAB(1),
    PLAY_PRO_KEY(2),
    THINK_STORE(3);

    public final int value;

    LicenseSourceType(int value) {
        this.value = value;
    }

    /**
     * Returns null for any value outside 1 to 3, so code reading stored values must handle null.
     */
    public static LicenseSourceType fromValue(int value) {
        for (LicenseSourceType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
