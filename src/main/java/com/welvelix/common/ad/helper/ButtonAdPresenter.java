/*
 * Extends AdPresenter with the contract for layouts built around an action button. Subclasses
 * supply the layout id and per-view ids, inflate views, bind NativeAdData, and export view
 * holders. bindView hides a cover container that has no children and turns the action button's
 * flash effect on or off from the placement config.
 */
package com.welvelix.common.ad.helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welvelix.common.ad.AdConfigs;
import com.welvelix.common.ad.config.AdRendererConfig;
import com.welvelix.common.ad.config.NativeAdViews;
import com.welvelix.common.ad.provider.data.NativeAdData;
import com.welvelix.common.ui.view.FlashButton;

@SuppressWarnings({"WeakerAccess"})
public abstract class ButtonAdPresenter extends AdPresenter {
    public ButtonAdPresenter(Context context, String placement) {
        super(context, placement);
    }

    /**
     * 获取广告封面容器 view 的 ID。
     */
    protected abstract int getCoverContainerId();

    protected abstract int getIconContainerId();

    protected abstract int getIconImageId();

    @Override
    public void bindView(Context context, View adView) {
        super.bindView(context, adView);

        // 如果 cover container 内没有子 view 则隐藏它
        ViewGroup coverContainer = (ViewGroup) adView.findViewById(getCoverContainerId());
        // A layout without a cover container gives null here and skips this step.
        if (coverContainer != null) {
            int childCount = coverContainer.getChildCount();
            // The container is only hidden, never made visible again here, so visibility reflects
            // its children at bind time.
            if (childCount <= 0) {
                coverContainer.setVisibility(View.GONE);
            }
        }

        // The view with this id must be a Button or absent. When absent, the instanceof test fails
        // and no flash setting is applied.
        Button downloadView = (Button) adView.findViewById(getActionButtonId());
        if (downloadView instanceof FlashButton) {
            FlashButton downloadButton = (FlashButton) downloadView;
            // Flash is switched per placement through the entity, not per provider.
            downloadButton.setFlashEnabled(AdConfigs.isFlashEffectEnabled(entity));
        }
    }

    // LayoutAdPresenter requires a view with this id in the inflated layout and throws if it is
    // missing.
    protected abstract int getAdFlagId();

    /**
     * 获取下载按钮 view。
     *
     * @return 该函数必须返回非零值，即 View id !=0
     */
    protected abstract int getActionButtonId();
    // Id of the title text view; LayoutAdPresenter requires it to exist.
    protected abstract int getNameTextId();

    // Id of the description text view, which falls back to the secondary description when binding.
    protected abstract int getPromotionTextId();
    /**
     * 加载广告 View.
     */

    public abstract void inflateViews(Context context, ViewGroup viewGroup);

    /**
     * 给定 View 进行广告数据渲染。
     * <p>
     * 自定义的 AdPresenter 需要在 super 方法之后进行 View 操作，以防被父类覆盖。
     *
     * @param nativeAd {@link NativeAdData}
     */
    public abstract void bindAdData(Context context, NativeAdData nativeAd);

    /**
     * 创建 {@link NativeAdViews} 广告 View 持有者。
     *
     * @return 可能为 null
     */

    public abstract NativeAdViews createAdViews();

    /**
     * 创建标识持有者 {@link AdRendererConfig}
     */

    public abstract AdRendererConfig createViewIdHolder();

    /**
     * @return 布局 Id
     */
    public abstract int getLayoutId();

    // Id of the icon that opens the ad-choice URL when clicked.
    protected abstract int getAdChoiceIconId();

    // Container shown or hidden as a whole, depending on the ad-choice data.
    protected abstract int getAdChoiceContainerId();

    // Passed to renderers only, through createViewIdHolder.
    protected abstract int getMediaViewId();

    // Passed to renderers only; inflateViews does not look it up.
    protected abstract int getCoverImageId();
}
