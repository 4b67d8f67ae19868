package com.welvelix.common.ad.config;

/**
 * View ids of a native ad layout, for the renderers that inflate the layout themselves.
 */
public final class AdRendererConfig {
    /**
     * Every id is 0 until it is set, and 0 is never a valid resource id.
     */
    public int titleViewResId;
    public int shortDescViewResId;
    public int callToActionViewResId;
    public int iconContainerId;
    public int adChoiceContainerId;
    public int coverContainerId;
    public int iconImageViewResId;
    public int coverImageViewResId;
    public int adChoiceImageViewResId;
    public int mopubMediaLayoutResId;
}
