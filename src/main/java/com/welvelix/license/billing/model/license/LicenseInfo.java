package com.welvelix.license.billing.model.license;

import com.welvelix.license.billing.model.LicenseSourceType;
import com.welvelix.license.billing.model.LicenseStatus;
import com.welvelix.license.billing.model.LicenseType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A licence as LicenseManager stores it; two licences are equal when every stored value is.
 */
public abstract class LicenseInfo {
    public LicenseSourceType licenseSourceType;
    public LicenseStatus status;

    public abstract LicenseType getLicenseType();

    /** The values that make up the licence, for equals and hashCode. */
    List<Object> values() {
        // This is a new ArrayList because Arrays.asList alone is fixed-size, and the subclasses'
        // add and addAll would then throw UnsupportedOperationException.
        return new ArrayList<>(Arrays.asList(getLicenseType(), licenseSourceType, status));
    }

    @Override
    public boolean equals(Object o) {
        // The exact class must match; a subclass relation is not enough.
        return o instanceof LicenseInfo && o.getClass() == getClass()
                && values().equals(((LicenseInfo) o).values());
    }

    @Override
    public int hashCode() {
        // Hashes the same list that equals compares, so equal licences hash alike.
        return values().hashCode();
    }
}
