/*
 * Creates the concrete presenter types that AdManager returns. For splash, interstitial and
 * native/banner presenters, AdManager builds the vendor AdProvider array first and passes it in.
 * For the button helper it passes only the chosen presenter string.
 */
package com.welvelix.common.ad;

import android.content.Context;

import com.welvelix.common.ad.config.AdPresenterEntity;
import com.welvelix.common.ad.helper.ButtonAdPresenter;
import com.welvelix.common.ad.presenter.InterstitialAdPresenter;
import com.welvelix.common.ad.presenter.NativeBannerAdPresenter;
import com.welvelix.common.ad.presenter.SplashAdPresenter;
import com.welvelix.common.ad.provider.AdProvider;

/**
 * AdPresenterFactory is used to create all kinds of Presenters.
 */
public interface AdPresenterFactory {
    /**
     * Receives a plain presenter string, either the entity's placement or its name as chosen by
     * createViewHelperPair.
     */
    ButtonAdPresenter createNativeViewHelper(Context context, String string);
    SplashAdPresenter createSplashPresenter(Context context, AdPresenterEntity adPresenterEntity, AdProvider[] arrAdProvider);
    InterstitialAdPresenter createInterstitialPresenter(Context context, AdPresenterEntity adPresenterEntity, AdProvider[] arrAdProvider);
    NativeBannerAdPresenter createNativeAndBannerPresenter(Context context, AdPresenterEntity adPresenterEntity, AdProvider[] arrAdProvider);
}
