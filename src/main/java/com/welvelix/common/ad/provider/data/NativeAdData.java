package com.welvelix.common.ad.provider.data;

import android.graphics.drawable.Drawable;

/**
 * The texts and images of a loaded native ad, as the layout presenter binds them.
 */
public final class NativeAdData {
    /**
     * Each field is plain and public; strings default to null and flags to false until the
     * presenter sets them.
     */
    public String title;
    public String description;
    public String secondaryDescription;
    public String callToAction;
    public String iconUrl;
    public boolean iconContainerVisible;
    /**
     * Boxed, so unlike the other fields it can be null.
     */
    public Double starRating;
    public boolean showShortDescription;
    public boolean showCallToAction;

    public boolean adChoiceEnabled;
    public String adChoiceClickUrl;
    public int adChoiceResId;
    public String adChoiceUrl;
    public Drawable adChoiceDrawable;
}
