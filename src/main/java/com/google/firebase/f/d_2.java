package com.google.firebase.f;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide registry of f entries, reached through b().
 */
public class d_2 {
    private static volatile d_2 b;
    private final Set<f> a = new HashSet<>();

    /**
     * Returns a read-only view, not a copy, so later changes to the backing set stay visible.
     */
    final Set<f> a() {
        Set<f> unmodifiableSet;
        synchronized (this.a) {
            unmodifiableSet = Collections.unmodifiableSet(this.a);
        }
        return unmodifiableSet;
    }

    /**
     * Double-checked locking; the volatile field makes the published instance fully visible to
     * other threads.
     */
    public static d_2 b() {
        d_2 instance = b;
        if (instance == null) {
            synchronized (d_2.class) {
                instance = b;
                if (instance == null) {
                    instance = new d_2();
                    b = instance;
                }
            }
        }
        return instance;
    }

    d_2() {
    }
}
