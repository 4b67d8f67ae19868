package com.welvelix.license.billing.model;

/**
 * A billing period such as 3 months; NONE is an in-app product with no period.
 */
public final class BillingPeriod {
    public enum PeriodUnit {
        DAY,
        WEEK,
        MONTH,
        YEAR,
        LIFETIME,
        NONE
    }

    public final int count;
    public final PeriodUnit unit;

    /**
     * Count and unit are stored unchecked, so 3 and MONTH mean three months.
     */
    public BillingPeriod(int count, PeriodUnit unit) {
        this.count = count;
        this.unit = unit;
    }
}
