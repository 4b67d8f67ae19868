// Stand-in for the Firebase user-agent publisher contract (not served): one string on demand.
package com.google.firebase.f;

public interface h {
    String a();
}
