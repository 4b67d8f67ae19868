package com.google.firebase.crashlytics.b.j;

import android.content.Context;

import com.google.firebase.crashlytics.b.b.c_2;

/**
 * Caches the value that c_2.i returns for the context in a_2, fetching it only on the first call
 * to a().
 */
public final class a_2 implements b_2 {
    private final Context a;
    private String c;
    private boolean b = false;

    public a_2(Context context) {
        this.a = context;
    }

    @Override
    public final String a() {
        // Resolved once from the context and cached afterwards.
        if (!this.b) {
            this.c = c_2.i(this.a);
            // Setting the flag after the lookup means a null result is cached too, so the lookup
            // is never repeated.
            this.b = true;
        }
        String str = this.c;
        if (str != null) {
            return str;
        }
        return null;
    }
}
