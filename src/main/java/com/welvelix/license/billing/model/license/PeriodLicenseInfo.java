/*
 * Adds a validity period to a licence, and adds it to the values that equals and hashCode compare.
 */
package com.welvelix.license.billing.model.license;

import java.util.Arrays;
import java.util.List;

/**
 * A licence valid from beginDate to endDate (milliseconds).
 */
public abstract class PeriodLicenseInfo extends LicenseInfo {
    public long beginDate;
    public long endDate;
    public int licensePeriodMonth;

    @Override
    List<Object> values() {
        List<Object> values = super.values();
        // The period values are added after the base ones, giving the order type, source, status,
        // begin, end, month count.
        values.addAll(Arrays.asList(beginDate, endDate, licensePeriodMonth));
        return values;
    }
}
