/*
 * Free licence that also records whether a trial licence was created. values() extends the
 * parent's list with that flag, appending it last.
 */
package com.welvelix.license.billing.model.license;

import com.welvelix.license.billing.model.LicenseType;

import java.util.List;

public class FreeLicenseInfo extends LicenseInfo {
    public boolean trialLicenseCreated;

    @Override
    public LicenseType getLicenseType() {
        return LicenseType.Free;
    }

    @Override
    List<Object> values() {
        List<Object> values = super.values();
        values.add(trialLicenseCreated);
        return values;
    }
}
