package com.google.firebase.platforminfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide registry of LibraryVersion entries, reached through getInstance().
 */
public class GlobalLibraryVersionRegistrar {
    private static volatile GlobalLibraryVersionRegistrar b;
    private final Set<LibraryVersion> a = new HashSet<>();

    /**
     * Returns a read-only view, not a copy, so later changes to the backing set stay visible.
     */
    final Set<LibraryVersion> getRegisteredVersions() {
        Set<LibraryVersion> unmodifiableSet;
        synchronized (this.a) {
            unmodifiableSet = Collections.unmodifiableSet(this.a);
        }
        return unmodifiableSet;
    }

    /**
     * Double-checked locking; the volatile field makes the published instance fully visible to
     * other threads.
     */
    public static GlobalLibraryVersionRegistrar getInstance() {
        GlobalLibraryVersionRegistrar instance = b;
        if (instance == null) {
            synchronized (GlobalLibraryVersionRegistrar.class) {
                instance = b;
                if (instance == null) {
                    instance = new GlobalLibraryVersionRegistrar();
                    b = instance;
                }
            }
        }
        return instance;
    }

    GlobalLibraryVersionRegistrar() {
    }
}
