/*
 * Builds a user-agent string of space-separated name/version pairs. The component factory injects
 * every LibraryVersion in the set, and the constructor formats them once. Each getUserAgent call
 * then appends whatever the process-wide registrar holds at that moment.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public final class DefaultUserAgentPublisher implements UserAgentPublisher {
    private final GlobalLibraryVersionRegistrar gamesSDKRegistrar;
    private final String javaSDKVersionUserAgent;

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
        // With an empty registrar the cached string is returned unchanged, so no trailing space is
        // added.
        if (this.gamesSDKRegistrar.getRegisteredVersions().isEmpty()) {
            return this.javaSDKVersionUserAgent;
        }
        String registered = toUserAgent(this.gamesSDKRegistrar.getRegisteredVersions());
        // The capacity is sized exactly: the cached part, one separator, and the registered part.
        StringBuilder sb = new StringBuilder(
                this.javaSDKVersionUserAgent.length() + 1 + registered.length());
        sb.append(this.javaSDKVersionUserAgent);
        sb.append(' ');
        sb.append(registered);
        return sb.toString();
    }

    /**
     * Joins entries as name/version separated by single spaces, in the set's iteration order; for
     * {a/1, b/2} it yields "a/1 b/2", and an empty set yields an empty string.
     */
    private static String toUserAgent(Set<LibraryVersion> libraryVersions) {
        StringBuilder sb = new StringBuilder();
        Iterator<LibraryVersion> it = libraryVersions.iterator();
        while (it.hasNext()) {
            LibraryVersion next = it.next();
            sb.append(next.getLibraryName());
            sb.append('/');
            sb.append(next.getVersion());
            // Checking hasNext after appending puts a space between entries but none after the
            // last one.
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    DefaultUserAgentPublisher(Set<LibraryVersion> libraryVersions,
            GlobalLibraryVersionRegistrar registry) {
        this.javaSDKVersionUserAgent = toUserAgent(libraryVersions);
        this.gamesSDKRegistrar = registry;
    }
}
