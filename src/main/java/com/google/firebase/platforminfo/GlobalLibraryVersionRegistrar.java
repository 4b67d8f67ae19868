/*
 * Lazily creates one shared registrar and exposes its version set as read-only.
 */
package com.google.firebase.platforminfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide registry of LibraryVersion entries, reached through getInstance().
 */
public class GlobalLibraryVersionRegistrar {
    private static volatile GlobalLibraryVersionRegistrar INSTANCE;
    private final Set<LibraryVersion> infos = new HashSet<>();

    final Set<LibraryVersion> getRegisteredVersions() {
        synchronized (this.infos) {
            // The result is an unmodifiable view, not a copy, so it reflects entries added to
            // infos later.
            return Collections.unmodifiableSet(this.infos);
        }
    }

    public static GlobalLibraryVersionRegistrar getInstance() {
        // Double-checked locking: the volatile field is read once into a local, and the lock is
        // taken only while no instance exists; the recheck inside stops two racing threads from
        // each creating one.
        GlobalLibraryVersionRegistrar instance = INSTANCE;
        if (instance == null) {
            synchronized (GlobalLibraryVersionRegistrar.class) {
                instance = INSTANCE;
                if (instance == null) {
                    instance = new GlobalLibraryVersionRegistrar();
                    INSTANCE = instance;
                }
            }
        }
        return instance;
    }

    GlobalLibraryVersionRegistrar() {
    }
}
