package com.google.firebase.f;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Stateless factory, so a single shared instance serves every container.
 */
final class c_2 implements ComponentFactory<h> {
    private static final c_2 a = new c_2();

    public static ComponentFactory<h> a() {
        return a;
    }

    private c_2() {
    }

    @Override
    public final h create(ComponentContainer container) {
        // Joins the container's f set with the process-wide d_2 registry.
        return new b_2(container.setOf(f.class), d_2.b());
    }
}
