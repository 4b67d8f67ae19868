/*
 * Concrete native-and-banner presenter that keeps AdPresenter's container handling and empty
 * bindView unchanged.
 */
package com.welvelix.common.ad.helper;

import android.content.Context;

public final class NativeAndBannerPresenter extends AdPresenter {

    public NativeAndBannerPresenter(Context context, String placement) {
        super(context, placement);
    }
}
