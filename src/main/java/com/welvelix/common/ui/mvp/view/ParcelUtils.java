/*
 * Copies a value through a Parcel: marshall writes it and returns the raw bytes, unmarshall reads
 * it back with this class's loader, so a round trip yields a deep copy.
 */
package com.welvelix.common.ui.mvp.view;

import android.os.Parcel;

class ParcelUtils {
    private static final ClassLoader classLoader = ParcelUtils.class.getClassLoader();

    static <T> T unmarshall(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // Rewinds to the start, since unmarshall leaves the position at the end of the data.
        parcel.setDataPosition(0);
        Object obj = parcel.readValue(classLoader);
        parcel.recycle();
        return (T) obj;
    }

    static byte[] marshall(Object object) {
        Parcel parcel = Parcel.obtain();
        parcel.writeValue(object);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }
}
