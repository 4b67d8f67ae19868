/*
 * Holds the string prefixes for in-app purchase view, begin and success keys.
 */
package com.welvelix.license.billing;

public final class BillingPrefixes {
    public static String viewPrefix = "IAP_VIEW_";

    public static String beginPrefix = "IAP_BEGIN_";

    public static String successPrefix = "IAP_SUCCESS_";
}
