/*
 * Trial licence over a period; its type is Trial, and it compares by the period values alone.
 */
package com.welvelix.license.billing.model.license;

import com.welvelix.license.billing.model.LicenseType;

public class TrialLicenseInfo extends PeriodLicenseInfo {
    @Override
    public LicenseType getLicenseType() {
        return LicenseType.Trial;
    }
}
