package com.welvelix.license.billing.model;

/**
 * Kind of a licence; the value is what the stored licence keeps.
 */
public enum LicenseType {
    ProLifetime(1),
    ProSubs(2),
    Trial(3),
    Free(4);

    /**
     * The stored number; renumbering changes how licences already stored are read back.
     */
    public final int value;

    LicenseType(int value) {
        this.value = value;
    }

    /**
     * Unknown values give null, and isPro(null) is false.
     */
    public static LicenseType fromValue(int value) {
        for (LicenseType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

    /**
     * Only the paid kinds, lifetime and subscription, are pro.
     */
    public static boolean isPro(LicenseType type) {
        return type == ProLifetime || type == ProSubs;
    }
}
