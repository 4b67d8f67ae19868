// Stand-in for the Firebase library-version value (not served): a library name and its version,
// as the Firebase files that came along read them.
package com.google.firebase.f;

public abstract class f {
    public abstract String a();

    public abstract String b();
}
