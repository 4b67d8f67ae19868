/*
 * Paid subscription licence over a period, compared by its Play purchase data as well as its
 * period.
 */
package com.welvelix.license.billing.model.license;

import com.welvelix.license.billing.model.LicenseType;

import java.util.Arrays;
import java.util.List;

/**
 * A Play subscription; purchaseStateValid tells whether its payment is in good standing.
 */
public class SubscriptionLicenseInfo extends PeriodLicenseInfo {
    public String purchaseToken;
    /**
     * This flag is part of equality, so a licence whose payment state flips no longer equals its
     * earlier copy.
     */
    public boolean purchaseStateValid;
    public String subscriptionProductId;

    @Override
    public LicenseType getLicenseType() {
        return LicenseType.ProSubs;
    }

    @Override
    List<Object> values() {
        List<Object> values = super.values();
        // The three purchase values are added after the period ones, so the list holds nine
        // values: three from LicenseInfo, three from PeriodLicenseInfo and these three.
        values.addAll(Arrays.asList(purchaseToken, purchaseStateValid, subscriptionProductId));
        return values;
    }
}
