package com.google.firebase.platforminfo;

/**
 * Value holder for a library name and version pair; both fields are non-null once built.
 */
final class AutoValue_LibraryVersion extends LibraryVersion {
    private final String a;
    private final String b;

    AutoValue_LibraryVersion(String libraryName, String version) {
        // Rejects nulls here so that equals, hashCode and toString never meet a null field.
        if (libraryName == null) {
            throw new NullPointerException("Null libraryName");
        }
        this.a = libraryName;
        if (version == null) {
            throw new NullPointerException("Null version");
        }
        this.b = version;
    }

    @Override
    public final String getLibraryName() {
        return this.a;
    }

    @Override
    public final String getVersion() {
        return this.b;
    }

    @Override
    public final String toString() {
        return "LibraryVersion{libraryName=" + this.a + ", version=" + this.b + "}";
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Compares against any LibraryVersion, so equal name and version match across
        // implementations.
        if (obj instanceof LibraryVersion) {
            LibraryVersion other = (LibraryVersion) obj;
            if (this.a.equals(other.getLibraryName()) && this.b.equals(other.getVersion())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Mixes both fields with the odd multiplier 1000003, keeping the result consistent with
        // equals.
        return ((this.a.hashCode() ^ 1000003) * 1000003) ^ this.b.hashCode();
    }
}
