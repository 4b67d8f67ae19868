/*
 * Builds the three presenter kinds (native/banner, splash, interstitial) and the default native
 * view helper for a placement. Each builder takes a context, the placement's entity and its
 * provider array, and passes them to a presenter constructor. The native/banner path first asks
 * AdManager for a pair of view helpers and passes both on. Splash presenters receive the
 * application context, and every interstitial request yields a MixInterstitialAdPresenter.
 * Subclasses can override only createNativeViewHelper, because the three presenter builders are
 * final.
 */
package com.welvelix.common.ad;

import android.content.Context;
import android.util.Pair;

import com.welvelix.common.ad.config.AdPresenterEntity;
import com.welvelix.common.ad.helper.ButtonAdPresenter;
import com.welvelix.common.ad.helper.GeneralNativePlacement1Presenter;
import com.welvelix.common.ad.helper.NativeAndBannerPresenter;
import com.welvelix.common.ad.presenter.InterstitialAdPresenter;
import com.welvelix.common.ad.presenter.MixInterstitialAdPresenter;
import com.welvelix.common.ad.presenter.NativeBannerAdPresenter;
import com.welvelix.common.ad.presenter.SplashAdPresenter;
import com.welvelix.common.ad.provider.AdProvider;

public abstract class AbstractAdFactory implements AdPresenterFactory {

    @Override
    public ButtonAdPresenter createNativeViewHelper(Context context, String str) {
        return new GeneralNativePlacement1Presenter(context, str);
    }

    @Override
    public final NativeBannerAdPresenter createNativeAndBannerPresenter(Context context, AdPresenterEntity adPresenterEntity, AdProvider[] adProviders) {
        // The pair's first is the button helper and its second the native/banner helper, and they
        // go into the presenter in that order.
        Pair<ButtonAdPresenter, NativeAndBannerPresenter> viewHelpers = AdManager.getInstance().createViewHelperPair(context, adPresenterEntity);
        return new NativeBannerAdPresenter(context, adPresenterEntity, adProviders, viewHelpers.first, viewHelpers.second);
    }

    @Override
    public final SplashAdPresenter createSplashPresenter(Context context, AdPresenterEntity adPresenterEntity, AdProvider[] adProviders) {
        return new SplashAdPresenter(context.getApplicationContext(), adPresenterEntity, adProviders);
    }

    @Override
    public final InterstitialAdPresenter createInterstitialPresenter(Context context, AdPresenterEntity adPresenterEntity, AdProvider[] adProviders) {
        return new MixInterstitialAdPresenter(context, adPresenterEntity, adProviders);
    }
}
