/*
 * Holds the views of one inflated native ad layout, filled by LayoutAdPresenter.createAdViews.
 * clickableViews lists the views meant to react to ad clicks.
 */
package com.welvelix.common.ad.config;

import android.view.View;
import android.view.ViewGroup;

public final class NativeAdViews {
    public View nameView;
    public View descriptionView;
    /**
     * 图标 view。
     */
    public View iconView;
    /**
     * 下载 view。
     */
    public View actionButton;
    /**
     * 最外层 view。
     */
    public ViewGroup rootView;
    /**
     * 盛放广告封面的容器。
     */
    public ViewGroup coverContainer;
    public ViewGroup adChoiceContainer;
    public ViewGroup iconContainer;
    public View[] clickableViews;
}
