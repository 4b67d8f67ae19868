package com.google.firebase.f;

/**
 * Stateless factory, so a single shared instance serves every container.
 */
final class c_2 implements com.google.firebase.components.g {
    private static final c_2 a = new c_2();

    public static com.google.firebase.components.g a() {
        return a;
    }

    private c_2() {
    }

    @Override
    public final Object a(com.google.firebase.components.e container) {
        // Joins the container's f set with the process-wide d_2 registry.
        return new b_2(container.b(f.class), d_2.b());
    }
}
