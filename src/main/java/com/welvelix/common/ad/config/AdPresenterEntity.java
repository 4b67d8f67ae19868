/*
 * Describes one ad presenter by placement and presenter type, and works out whether the placement
 * runs in MVP mode. The constructor asks AdConfigs about MVP only for the Interstitial and
 * NativeAndBanner types. When MVP is enabled, the name becomes the configured MVP presenter name,
 * or a fallback for that type. Otherwise the name is the placement itself. Equality and hashing
 * use only mvp, name and placement.
 */
package com.welvelix.common.ad.config;

import android.text.TextUtils;

import com.welvelix.common.ad.AdConfigs;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.presenter.AdPresenterType;

import java.util.Objects;

public final class AdPresenterEntity {
    private static final ThLogger logger = ThLogger.forTag("AdPresenterEntity");

    public String placement;
    public AdPresenterType type;
    /**
     * MVP 模式下为 MVP presenter 名称，否则等于 placement
     */
    public String name;
    public boolean mvp = false;

    public AdPresenterEntity(String placement, AdPresenterType type) {
        this.placement = placement;
        this.type = type;

        // Example: Interstitial placement "p" with MVP enabled and no configured presenter name
        // gives name "I_MVP" and mvp true.
        if (type == AdPresenterType.Interstitial && AdConfigs.isMVPEnabled(placement, AdPresenterType.Interstitial)) {
            String mvpName = AdConfigs.getMVPAdPresenter(placement);
            if (TextUtils.isEmpty(mvpName)) {
                mvpName = "I_MVP";
            }
            name = mvpName;
            mvp = true;
        } else if(type == AdPresenterType.NativeAndBanner && AdConfigs.isMVPEnabled(placement, AdPresenterType.NativeAndBanner) ){
            String mvpName = AdConfigs.getMVPAdPresenter(placement);
            if (TextUtils.isEmpty(mvpName)) {
                mvpName = "NB_MVP";
            }
            name = mvpName;
            mvp = true;
        }else {
            // Any other type, or MVP disabled, lands here, so name equals placement and mvp stays
            // false.
            name = placement;
        }
    }

    @Override
    public String toString() {
        // Example: an MVP entity prints as "[I_MVP(p), Type: ...]", and a non-MVP one as "[p,
        // Type: ...]".
        return "[" + name + (mvp ? "(" + placement + ")" : "") + ", Type: " + type.name + "]";
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AdPresenterEntity)) {
            return false;
        }
        AdPresenterEntity entity = (AdPresenterEntity) obj;
        // Type is not compared, here or in hashCode.
        return (mvp == entity.mvp)
                && (TextUtils.equals(entity.name, name))
                && (TextUtils.equals(entity.placement, placement));
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal entities always hash alike.
        return Objects.hash(mvp, name, placement);
    }
}
