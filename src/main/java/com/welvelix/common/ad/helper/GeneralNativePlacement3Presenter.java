/*
 * Presenter for general native placement layout 3; all view ids and binding come from
 * IdMappedAdPresenter, and only the layout differs.
 */
package com.welvelix.common.ad.helper;

import android.content.Context;

import com.welvelix.common.ad.AdResources;

public final class GeneralNativePlacement3Presenter extends IdMappedAdPresenter {

    public GeneralNativePlacement3Presenter(Context context, String placement) {
        super(context, placement);
    }

    @Override
    public final int getLayoutId() {
        return AdResources.LayoutIds.view_ads_general_native_placement_3;
    }
}
