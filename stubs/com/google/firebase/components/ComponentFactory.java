// Stand-in for the Firebase component factory contract (not served): builds a component's
// instance from its container.
package com.google.firebase.components;

public interface ComponentFactory<T> {
    T create(ComponentContainer container);
}
