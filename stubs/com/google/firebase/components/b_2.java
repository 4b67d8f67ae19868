// Stand-in for a Firebase component description (not served): the type it provides, its
// dependencies and its factory, put together by a builder.
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class b_2<T> {
    public final Class<T> type;
    public final List<n> dependencies;
    public final g factory;

    private b_2(Class<T> type, List<n> dependencies, g factory) {
        this.type = type;
        this.dependencies = Collections.unmodifiableList(dependencies);
        this.factory = factory;
    }

    public static <T> Builder<T> a(Class<T> type) {
        return new Builder<>(type);
    }

    public static final class Builder<T> {
        private final Class<T> type;
        private final List<n> dependencies = new ArrayList<>();
        private g factory;

        Builder(Class<T> type) {
            this.type = type;
        }

        public Builder<T> a(n dependency) {
            dependencies.add(dependency);
            return this;
        }

        public Builder<T> a(g factory) {
            this.factory = factory;
            return this;
        }

        public b_2<T> a() {
            if (factory == null) {
                throw new IllegalStateException("Missing component factory");
            }
            return new b_2<>(type, dependencies, factory);
        }
    }
}
