package com.google.firebase.f;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

/**
 * Builds a space-separated "name/version" string from the injected set plus the global registry.
 */
public final class b_2 implements h {
    private final d_2 b;
    private final String a;

    /**
     * Declares a dependency on the set of every f component and uses c_2 as the factory.
     */
    public static Component<h> b() {
        return Component.builder(h.class).add(Dependency.setOf(f.class)).factory(c_2.a()).build();
    }

    @Override
    public final String a() {
        // With an empty registry, returns the string prebuilt from the injected set unchanged.
        if (this.b.a().isEmpty()) {
            return this.a;
        }
        String str = this.a;
        String registered = a(this.b.a());
        // Presizes the builder for the prebuilt part, one space, and the registry part.
        StringBuilder sb = new StringBuilder(str.length() + 1 + registered.length());
        sb.append(str);
        sb.append(' ');
        sb.append(registered);
        return sb.toString();
    }

    /**
     * For example, {a/1, b/2} gives "a/1 b/2"; order follows the set's iteration; an empty set
     * gives "".
     */
    private static String a(Set<f> set) {
        StringBuilder sb = new StringBuilder();
        Iterator<f> it = set.iterator();
        while (it.hasNext()) {
            f next = it.next();
            sb.append(next.a());
            sb.append('/');
            sb.append(next.b());
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    b_2(Set<f> set, d_2 registry) {
        this.a = a(set);
        this.b = registry;
    }
}
