package com.welvelix.license.billing;

import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;

import java.util.Map;

/**
 * Static holder for the license information provider the app registers.
 */
public final class LicenseProvider {

    /**
     * The provider which provides the license information of the user.
     */
    public interface LicenseInfo {
        /**
         * @return the user id of the account which has been logged in.
         */
        String getUserId();

        /**
         * @return the token of the account which has been logged in.
         */
        String getToken();

        /**
         * @return the email of the account which has been logged in.
         */
        String getEmail();

        /**
         * @return the license code of the account which has been logged in.
         */
        String getLicenseCode();

        /**
         * @return the upgrade options mapped by promotion type.
         */
        Map<LicenseUpgradePresenter.PromotionType, String> getUpgradeOptions();

        /**
         * @return the app's Play licence key (base64 RSA public key) that purchase signatures are
         * verified with, or null when the app has none.
         */
        String getIabConfig();

        /**
         * @return the developer payload that Play billing requests carry.
         */
        String getRegionConfig();
    }

    /**
     * Must be set before the getters return anything; until then they return null.
     */
    public static LicenseInfo provider;

    /**
     * whether a license information provider is already set.
     */
    public static boolean hasProvider() {
        return provider != null;
    }

    /**
     * Gets the current email account from the license information provider.
     * Note: If there is no license provided, <b>null</b> will be returned.
     *
     * @return the email of current account.
     */
    public static String getEmail() {
        if (!hasProvider()) {
            return null;
        }

        // The provider may itself return null when no account is logged in.
        return provider.getEmail();
    }

    /**
     * Gets current token from the license information provider.
     * Note: If there is no license provided, <b>null</b> will be returned.
     *
     * @return the token of current account.
     */
    public static String getToken() {
        if (!hasProvider()) {
            return null;
        }

        return provider.getToken();
    }
}
