package com.google.android.gms.common.util;

import java.util.Objects;

/**
 * Stand-in for Google Play services' common util, which is not served: only the member this project
 * calls.
 */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static <T> boolean contains(T[] array, T value) {
        if (array != null) {
            for (T element : array) {
                if (Objects.equals(element, value)) {
                    return true;
                }
            }
        }
        return false;
    }
}
