// Stand-in for a Firebase component dependency (not served): the type a component needs, and how
// (kind 2 asks for the set of all instances; injection 0 is direct).
package com.google.firebase.components;

public final class n {
    public final Class<?> type;
    public final int kind;
    public final int injection;

    public n(Class<?> type, int kind, int injection) {
        this.type = type;
        this.kind = kind;
        this.injection = injection;
    }
}
