/*
 * Fixes every view id getter to the shared AdResources ids. The getters are final, so subclasses
 * only pick a layout, and each layout must use these ids. bindView can also tint the name and
 * promotion text. A subclass overrides getNameTextColor or getPromotionTextColor to return a color
 * resource id. The default 0 keeps the colours set in the layout.
 */
package com.welvelix.common.ad.helper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welvelix.common.ad.AdResources;

/**
 * 使用统一 View ID 的布局 presenter。
 */
public abstract class IdMappedAdPresenter extends LayoutAdPresenter {

    public IdMappedAdPresenter(Context context, String placement) {
        super(context, placement);
    }

    @Override
    protected final int getAdFlagId() {
        return AdResources.ViewIds.v_ad_flag;
    }

    @Override
    protected final int getCoverImageId() {
        return AdResources.ViewIds.cover_image_view;
    }

    @Override
    protected final int getCoverContainerId() {
        return AdResources.ViewIds.fl_cover_view_container;
    }

    @Override
    protected final int getIconImageId() {
        return AdResources.ViewIds.iv_app_icon;
    }

    @Override
    protected final int getNameTextId() {
        return AdResources.ViewIds.tv_display_name;
    }

    @Override
    protected final int getPromotionTextId() {
        return AdResources.ViewIds.tv_promotion_text;
    }

    @Override
    protected final int getActionButtonId() {
        return AdResources.ViewIds.btn_primary;
    }

    @Override
    protected final int getAdChoiceIconId() {
        return AdResources.ViewIds.iv_ad_choice;
    }

    @Override
    protected final int getAdChoiceContainerId() {
        return AdResources.ViewIds.fl_ad_choice_container;
    }

    @Override
    protected final int getIconContainerId() {
        return AdResources.ViewIds.fl_icon;
    }

    @Override
    protected final int getMediaViewId() {
        // Same id as getCoverContainerId's partner views: reaches renderers only through
        // createViewIdHolder.
        return AdResources.ViewIds.mopub_cover_media_view;
    }

    @Override
    public void bindView(Context context, View adView) {
        super.bindView(context, adView);

        // 0 is never a valid resource id, so it means no override. Otherwise the resource id is
        // resolved to a color int.
        if (getNameTextColor() != 0) {
            //noinspection deprecation
            int nameColor = context.getResources().getColor(getNameTextColor());
            // Looked up by the fixed id and null-checked, so a layout without this view is
            // skipped.
            TextView nameTextView = (TextView) adView.findViewById(AdResources.ViewIds.tv_display_name);
            if (nameTextView != null) {
                nameTextView.setTextColor(nameColor);
            }
        }

        if (getPromotionTextColor() != 0) {
            //noinspection deprecation
            int promotionTextColor = context.getResources().getColor(getPromotionTextColor());
            // Same null-tolerant lookup for the promotion text.
            TextView promotionTextView = (TextView) adView.findViewById(AdResources.ViewIds.tv_promotion_text);
            if (promotionTextView != null) {
                promotionTextView.setTextColor(promotionTextColor);
            }
        }
    }

    /**
     * Return a color resource id, not a color value, because it is passed to getColor.
     */
    protected int getNameTextColor() {
        return 0;
    }

    protected int getPromotionTextColor() {
        return 0;
    }
}
