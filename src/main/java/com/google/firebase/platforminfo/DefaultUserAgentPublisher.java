package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

/**
 * Builds a space-separated "name/version" string from the injected set plus the global registry.
 */
public final class DefaultUserAgentPublisher implements UserAgentPublisher {
    private final GlobalLibraryVersionRegistrar b;
    private final String a;

    /**
     * Declares a dependency on the set of every LibraryVersion and joins it with the registry.
     */
    public static Component<UserAgentPublisher> component() {
        return Component.builder(UserAgentPublisher.class)
                .add(Dependency.setOf(LibraryVersion.class))
                .factory(c -> new DefaultUserAgentPublisher(c.setOf(LibraryVersion.class),
                        GlobalLibraryVersionRegistrar.getInstance()))
                .build();
    }

    @Override
    public final String getUserAgent() {
        // With an empty registry, returns the string prebuilt from the injected set unchanged.
        if (this.b.getRegisteredVersions().isEmpty()) {
            return this.a;
        }
        String str = this.a;
        String registered = a(this.b.getRegisteredVersions());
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
    private static String a(Set<LibraryVersion> set) {
        StringBuilder sb = new StringBuilder();
        Iterator<LibraryVersion> it = set.iterator();
        while (it.hasNext()) {
            LibraryVersion next = it.next();
            sb.append(next.getLibraryName());
            sb.append('/');
            sb.append(next.getVersion());
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    DefaultUserAgentPublisher(Set<LibraryVersion> set, GlobalLibraryVersionRegistrar registry) {
        this.a = a(set);
        this.b = registry;
    }
}
