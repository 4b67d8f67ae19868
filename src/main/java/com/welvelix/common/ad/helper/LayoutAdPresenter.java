/*
 * Implements ButtonAdPresenter by inflating getLayoutId into views cached in fields. Those cached
 * views then receive NativeAdData and are exported as a NativeAdViews. inflateViews must run
 * before bindAdData and createAdViews, which both read the cached fields; createAdViews returns
 * null until a root exists. A missing root, ad flag, icon image, name text or action button makes
 * inflateViews throw NullPointerException. Other views may be null. createViewIdHolder hands the
 * same id getters to renderers as an AdRendererConfig.
 */
package com.welvelix.common.ad.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvelix.common.ad.AdConfigs;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.config.AdRendererConfig;
import com.welvelix.common.ad.config.NativeAdViews;
import com.welvelix.common.ad.config.AdDataStore;
import com.welvelix.common.ad.preload.AdResourcePreloader;
import com.welvelix.common.ad.provider.data.NativeAdData;

import java.util.List;

public abstract class LayoutAdPresenter extends ButtonAdPresenter {

    private static final ThLogger logger = ThLogger.forTag(ThLogger.decrypt("250E1C011106020E190A253B371A060C0A093A0902"));

    /**
     * Views from the latest inflateViews call; calling it again replaces them all.
     */
    private ViewGroup rootView;
    private ViewGroup coverContainer;
    private ImageView iconView;
    private TextView nameView;
    private TextView descriptionView;
    private Button actionButton;
    private ImageView adChoiceIconView;
    private ViewGroup adChoiceContainer;
    private ViewGroup iconContainer;

    public LayoutAdPresenter(Context context, String placement) {
        super(context, placement);
    }

    @Override
    public final void inflateViews(Context context, ViewGroup container) {
        // If no inflater service is returned, rootView keeps its earlier value. In that case the
        // null check below throws only when no earlier inflation succeeded.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            // Not attached: the container only supplies layout params for the inflated root.
            rootView = (ViewGroup) layoutInflater.inflate(getLayoutId(), container, false);
        }
        if (rootView == null) {
            throw new NullPointerException("RootView should not be null");
        }
        // The ad flag view is only required to exist; it is not stored.
        if (rootView.findViewById(getAdFlagId()) == null) {
            throw new NullPointerException("AdFlagTextView should not be null");
        }
        // Optional: createAdViews leaves it out of the clickable views when it is null.
        coverContainer = (ViewGroup) rootView.findViewById(getCoverContainerId());
        iconView = (ImageView) rootView.findViewById(getIconImageId());
        if (iconView == null) {
            throw new NullPointerException("IconImageView should not be null");
        }
        nameView = (TextView) rootView.findViewById(getNameTextId());
        if (nameView == null) {
            throw new NullPointerException("NameTextView should not be null");
        }
        descriptionView = (TextView) rootView.findViewById(getPromotionTextId());
        actionButton = (Button) rootView.findViewById(getActionButtonId());
        if (actionButton == null) {
            throw new NullPointerException("ActionButton should not be null");
        }
        // Optional ad-choice views; bindAdData skips the ad-choice step when the icon is absent.
        adChoiceIconView = (ImageView) rootView.findViewById(getAdChoiceIconId());
        adChoiceContainer = (ViewGroup) rootView.findViewById(getAdChoiceContainerId());

        iconContainer = (ViewGroup) rootView.findViewById(getIconContainerId());
    }

    @Override
    public final void bindAdData(final Context context, final NativeAdData adData) {

        // adChoiceIcon
        if (adChoiceIconView != null) {
            // Shown only when ad choice is enabled and a click URL is present; otherwise the
            // container is hidden below.
            if (adData.adChoiceEnabled && !TextUtils.isEmpty(adData.adChoiceClickUrl)) {
                adChoiceContainer.setVisibility(View.VISIBLE);
                adChoiceIconView.setOnClickListener(new View.OnClickListener() {
                    @SuppressWarnings("NullableProblems")
                    @Override
                    public void onClick(View v) {
                        String adChoiceClickUrl = adData.adChoiceClickUrl;
                        // Reads the field again at click time, so a value changed after binding is
                        // the one used.
                        if (adChoiceClickUrl == null) {
                            logger.warn("No adFlagClickUrl");
                            return;
                        }

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adChoiceClickUrl));
                        // Required because the context may not be an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            // If no app can handle the URL, the error is logged and the click does
                            // nothing else.
                            context.startActivity(intent);
                        }
                        catch (ActivityNotFoundException e) {
                            logger.error("Exception when open url", e);
                            return;
                        }
                    }
                });
                // Icon source priority: resource id, then URL, then drawable. Example: id 0, empty
                // URL and a drawable set uses the drawable. With none of these, the container is
                // hidden, though the click listener stays set.
                if (adData.adChoiceResId != 0) {
                    adChoiceIconView.setImageResource(adData.adChoiceResId);
                } else if (!TextUtils.isEmpty(adData.adChoiceUrl)) {
                    AdResourcePreloader.getInstance().preloadImage(adChoiceIconView, adData.adChoiceUrl);
                } else if (adData.adChoiceDrawable != null) {
                    adChoiceIconView.setImageDrawable(adData.adChoiceDrawable);
                } else {
                    logger.warn("No adChoice res id or adChoiceIcon url");
                    adChoiceContainer.setVisibility(View.GONE);
                }
            } else {
                adChoiceContainer.setVisibility(View.GONE);
            }
        }

        // iconImageView
        if (adData.iconUrl != null) {
            iconContainer.setVisibility(View.VISIBLE);
            AdResourcePreloader.getInstance().preloadImage(iconView, adData.iconUrl);
        } else if (adData.iconContainerVisible) {
            // 没有 icon，但 adData 指定需要显示图标位置
            iconContainer.setVisibility(View.VISIBLE);
        } else {
            iconContainer.setVisibility(View.GONE);
        }

        // displayName
        if (!TextUtils.isEmpty(adData.title)) {
            nameView.setText(adData.title);
            nameView.setVisibility(View.VISIBLE);
        } else {
            nameView.setVisibility(View.GONE);
        }

        // promotionText
        if (!TextUtils.isEmpty(adData.description)) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(adData.description);
        } else if (!TextUtils.isEmpty(adData.secondaryDescription)) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(adData.secondaryDescription);
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        // action button
        if (!TextUtils.isEmpty(adData.callToAction)) {
            actionButton.setText(adData.callToAction);
        } else {
            actionButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final NativeAdViews createAdViews() {
        // Null until inflateViews has produced a root.
        if (rootView == null) {
            return null;
        }
        NativeAdViews adViews = new NativeAdViews();
        // title
        adViews.nameView = nameView;
        // description
        adViews.descriptionView = descriptionView;
        // icon
        adViews.iconView = iconView;
        // button
        adViews.actionButton = actionButton;

        adViews.rootView = rootView;
        adViews.coverContainer = coverContainer;
        adViews.adChoiceContainer = adChoiceContainer;
        adViews.iconContainer = iconContainer;

        // Visibility here reflects the last bindAdData, so createAdViews should run after binding.
        if (actionButton.getVisibility() == View.VISIBLE) {
            // 控制只有下载按钮可点击
            boolean onlyButtonClickable = false;
            String providerName = null;
            if (providerEntity != null) {
                providerName = providerEntity.providerName;
            }
            if (!TextUtils.isEmpty(providerName)) {
                // A provider in this placement's configured vendor list has only the button
                // clickable.
                String[] onlyButtonClickableVendors = AdConfigs.getOnlyButtonClickableVendors(entity, AdDataStore.getInstance().getConfigVersion());
                if (com.google.android.gms.common.util.ArrayUtils.contains(onlyButtonClickableVendors, providerName)) {
                    onlyButtonClickable = true;
                    adViews.clickableViews = new View[]{actionButton};
                }
            }
            // Default set: button and icon container, plus the cover container when the layout has
            // one. Example: unlisted vendor and no cover gives {actionButton, iconContainer}.
            if (!onlyButtonClickable) {
                if (coverContainer == null) {
                    adViews.clickableViews = new View[]{actionButton, iconContainer};
                } else {
                    adViews.clickableViews = new View[]{actionButton, iconContainer, coverContainer};
                }
            }

        } else {
            adViews.clickableViews = new View[]{rootView};
        }

        return adViews;
    }

    @Override
    public final AdRendererConfig createViewIdHolder() {
        // Uses the same getters as inflateViews, plus cover image and media view ids that
        // inflateViews never looks up.
        AdRendererConfig holder = new AdRendererConfig();
        // TODO 这里是否要对 id 做 !=0 的判断？
        holder.titleViewResId = getNameTextId();
        holder.shortDescViewResId = getPromotionTextId();
        holder.callToActionViewResId = getActionButtonId();
        holder.iconContainerId = getIconContainerId();
        holder.adChoiceContainerId = getAdChoiceContainerId();
        holder.coverContainerId = getCoverContainerId();

        holder.iconImageViewResId = getIconImageId();
        holder.coverImageViewResId = getCoverImageId();
        holder.adChoiceImageViewResId = getAdChoiceIconId();
        holder.mopubMediaLayoutResId = getMediaViewId();

        return holder;
    }
}
