// Stand-in for a Firebase component dependency (not served): the type a component needs, and how
// (a set of all instances, injected directly).
package com.google.firebase.components;

public final class Dependency {
    private static final int SET = 2;
    private static final int DIRECT = 0;

    public final Class<?> type;
    public final int kind;
    public final int injection;

    private Dependency(Class<?> type, int kind, int injection) {
        this.type = type;
        this.kind = kind;
        this.injection = injection;
    }

    public static Dependency setOf(Class<?> type) {
        return new Dependency(type, SET, DIRECT);
    }
}
