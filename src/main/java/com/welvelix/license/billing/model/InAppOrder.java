package com.welvelix.license.billing.model;

/**
 * A Play order kept until the licensing service has tracked it.
 */
public final class InAppOrder {
    /**
     * Plain mutable fields, all null until set.
     */
    public String orderId;
    public String sku;
    public String purchaseToken;
}
