// Stand-in for the Firebase library-version value (not served): a library name and its version,
// as the Firebase files that came along read them.
package com.google.firebase.platforminfo;

public abstract class LibraryVersion {
    /** The library's name. */
    public abstract String getLibraryName();

    /** The library's version. */
    public abstract String getVersion();
}
