/*
 * Gathers the ad framework's resource ids into nested holder classes, one for each resource type:
 * arrays, drawables, layouts and view ids. Callers reference AdResources.LayoutIds and the like
 * rather than R directly. Each field copies exactly one generated R field, so a resource renamed
 * in XML must also be renamed here.
 */
package com.welvelix.common.ad;

/**
 * The ad framework's resource ids, by kind.
 */
public final class AdResources {
    /**
     * The private constructor keeps this a pure constant holder that cannot be instantiated.
     */
    private AdResources() {
    }

    /**
     * Array resource ids, read through Resources as an array rather than as a single value.
     */
    public static final class ArrayResources {
        public static final int default_disabled_ad_vendors = R.array.default_disabled_ad_vendors;
    }

    public static final class DrawableIds {
        public static final int ic_adchoice = R.drawable.ic_adchoice;
    }

    /**
     * Layout resource ids, each given to an inflater to build a native ad view.
     */
    public static final class LayoutIds {
        public static final int view_ads_general_native_placement_1 = R.layout.view_ads_general_native_placement_1;
        public static final int view_ads_general_native_placement_3 = R.layout.view_ads_general_native_placement_3;
        public static final int view_ads_general_native_placement_4 = R.layout.view_ads_general_native_placement_4;
    }

    /**
     * View ids resolve only inside a layout that declares them; findViewById returns null for any
     * id the inflated layout lacks.
     */
    public static final class ViewIds {
        public static final int v_ad_flag = R.id.v_ad_flag;
        public static final int cover_image_view = R.id.cover_image_view;
        public static final int fl_cover_view_container = R.id.fl_cover_view_container;
        public static final int iv_app_icon = R.id.iv_app_icon;
        public static final int tv_display_name = R.id.tv_display_name;
        public static final int tv_promotion_text = R.id.tv_promotion_text;
        public static final int btn_primary = R.id.btn_primary;
        public static final int iv_ad_choice = R.id.iv_ad_choice;
        public static final int fl_ad_choice_container = R.id.fl_ad_choice_container;
        public static final int fl_icon = R.id.fl_icon;
        public static final int mopub_cover_media_view = R.id.mopub_cover_media_view;
    }
}
