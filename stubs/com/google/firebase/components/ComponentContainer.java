// Stand-in for the Firebase component container contract (not served): hands a factory every
// registered instance of a type.
package com.google.firebase.components;

import java.util.Set;

public interface ComponentContainer {
    <T> Set<T> setOf(Class<T> type);
}
