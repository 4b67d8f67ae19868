package com.welvelix.license.billing.model;

/**
 * How a purchase was paid, as sent to the licensing service.
 */
public enum PayMethod {
    PlayInapp("play_inapp"),
    PlaySubs("play_subs");

    /**
     * Sent as written; renaming a constant keeps this string, changing the string does not.
     */
    public final String value;

    PayMethod(String value) {
        this.value = value;
    }
}
