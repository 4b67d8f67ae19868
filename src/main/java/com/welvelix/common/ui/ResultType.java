package com.welvelix.common.ui;

/**
 * The outcome a progress dialog shows in its result view.
 */
public enum ResultType {
    SUCCESS(1), FAILED(2), WARNING(3);

    public final int value;

    ResultType(int value) {
        this.value = value;
    }

    public static ResultType fromValue(int value) {
        for (ResultType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        // Unknown values fall back to SUCCESS, unlike the licence enums, which return null.
        return SUCCESS;
    }
}
