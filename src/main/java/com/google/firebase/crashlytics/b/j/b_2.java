package com.google.firebase.crashlytics.b.j;

/**
 * Supplies a single string on demand; a_2 resolves it lazily from a Context.
 */
public interface b_2 {
    String a();
}
