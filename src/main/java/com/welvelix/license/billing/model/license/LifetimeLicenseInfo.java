/*
 * Never-expiring Pro licence; it adds no values of its own, so equality compares type, source and
 * status alone.
 */
package com.welvelix.license.billing.model.license;

import com.welvelix.license.billing.model.LicenseType;

public class LifetimeLicenseInfo extends LicenseInfo {
    @Override
    public LicenseType getLicenseType() {
        return LicenseType.ProLifetime;
    }
}
