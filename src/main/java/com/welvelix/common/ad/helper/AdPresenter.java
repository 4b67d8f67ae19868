/*
 * Base for native and banner ad presenters. It keeps the provider set by callers and an entity
 * built from the placement with the NativeAndBanner type, which keys per-placement config lookups.
 * applyToContainer replaces whatever the container holds with the ad view. It wraps the view in a
 * padded coloured frame when the provider's name appears in the highlight vendor list configured
 * for this entity and config version. bindView is an empty hook that subclasses extend by calling
 * super first.
 */
package com.welvelix.common.ad.helper;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welvelix.common.ad.AdConfigs;
import com.welvelix.common.ad.config.AdPresenterEntity;
import com.welvelix.common.ad.config.ProviderEntity;
import com.welvelix.common.ad.config.AdDataStore;
import com.welvelix.common.ad.presenter.AdPresenterType;
import com.welvelix.common.util.DimensionUtils;

import java.util.List;

public abstract class AdPresenter {

    /**
     * May be null. When it is null or its provider name is empty, no vendor-based behaviour
     * applies.
     */
    public ProviderEntity providerEntity;

    private Context appContext;
    /**
     * 在填充 MVP 时需要用到
     */
    AdPresenterEntity entity;

    /**
     * Used only on the highlight path, and only when greater than zero.
     */
    private int padding = 0;
    private int containerBackgroundColor = Color.parseColor("#ffeeeeee");
    private int backgroundColor = 0;
    /**
     * When false, the plain path leaves the ad view's own background untouched.
     */
    private boolean useBackground = false;

    private int frameColor = Color.parseColor("#fac366");

    public AdPresenter(Context context, String placement) {
        appContext = context.getApplicationContext();
        entity = new AdPresenterEntity(placement, AdPresenterType.NativeAndBanner);
    }

    public final void applyToContainer(Context context, View adView, ViewGroup container) {
        // Clearing first keeps repeated calls from stacking ad views in the same container.
        container.removeAllViews();

        FrameLayout vendorFrame = null;
        String providerName = null;
        if (providerEntity != null) {
            providerName = providerEntity.providerName;
        }
        // highlight vendor
        if (!TextUtils.isEmpty(providerName)) {
            String[] showHighlightVendors = AdConfigs.getShowHighlightVendors(entity, AdDataStore.getInstance().getConfigVersion());
            // The match is on the exact provider name string.
            if (com.google.android.gms.common.util.ArrayUtils.contains(showHighlightVendors, providerName)) {
                vendorFrame = new FrameLayout(context);
                vendorFrame.setBackgroundColor(frameColor);
                // The 4dp padding leaves a strip of frameColor showing around the ad. The ad view
                // gets its own background so the frame colour does not show through it.
                int p = DimensionUtils.dpToPx(context, 4);
                vendorFrame.setPadding(p, p, p, p);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                adView.setBackgroundColor(containerBackgroundColor);
                if (padding > 0) {
                    adView.setPadding(padding, padding, padding, padding);
                }

                vendorFrame.addView(adView, params);
            }
        }
        // Not highlighted: the ad view goes straight into the container, full width.
        if (vendorFrame == null) {
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (useBackground) {
                adView.setBackgroundColor(backgroundColor);
            }
            container.addView(adView, params);
        } else {
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            container.addView(vendorFrame, params);
        }
    }

    /**
     * 给 View 绑定数据。
     * <p>
     * 自定义的 AdPresenter 必须在 super 父类方法后面对 View 进行更新，以防被父类覆盖。
     *
     * @param adView 广告 View
     */
    public void bindView(Context context, View adView) {
    }
}
