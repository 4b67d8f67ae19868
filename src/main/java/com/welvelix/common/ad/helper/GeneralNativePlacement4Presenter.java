/*
 * Presenter for general native placement layout 4; all view ids and binding come from
 * IdMappedAdPresenter, and only the layout differs.
 */
package com.welvelix.common.ad.helper;

import android.content.Context;

import com.welvelix.common.ad.AdResources;

public final class GeneralNativePlacement4Presenter extends IdMappedAdPresenter {

    public GeneralNativePlacement4Presenter(Context context, String placement) {
        super(context, placement);
    }

    @Override
    public final int getLayoutId() {
        return AdResources.LayoutIds.view_ads_general_native_placement_4;
    }
}
