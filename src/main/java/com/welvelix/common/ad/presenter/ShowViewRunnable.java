/*
 * Binds the presenter's current adView through its mixAdHelper with the given context, and does
 * nothing if either is still unset.
 */
package com.welvelix.common.ad.presenter;

import android.content.Context;

public final class ShowViewRunnable implements Runnable {
    final MixInterstitialAdPresenter presenter;
    final Context context;

    public ShowViewRunnable(MixInterstitialAdPresenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
    }

    @Override
    public final void run() {
        // mixAdHelper is set only when a native provider loads, and adView is null before a show
        // and after destroy.
        if (presenter.mixAdHelper != null && presenter.adView != null) {
            presenter.mixAdHelper.bindView(context, presenter.adView);
        }
    }
}
