package com.welvelix.common.ad;

import android.content.Context;

import com.welvelix.common.ad.config.AdPresenterEntity;
import com.welvelix.common.ad.config.ProviderEntity;
import com.welvelix.common.ad.provider.AdProvider;

/**
 * Provide AdProviderFactory for all kinds of AdProviders.
 */ 
public interface AdProviderFactory {

    /**
     * Get the name of the AdProviderFactory by one vendor.
     *
     * @return It should represent the name of a vendor.
     */
    String getName();

    /**
     * Initialize the ad vendor.
     */
    void initialize(Context context);

    /**
     * Create an AdProvider.
     *
     * @return the created AdProvider or null if an error is encountered
     */
    AdProvider createAdProvider(Context context, AdPresenterEntity adPresenterEntity, ProviderEntity providerEntity);
}
