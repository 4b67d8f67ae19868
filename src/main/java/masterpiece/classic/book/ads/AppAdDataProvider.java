package masterpiece.classic.book.ads;

import android.content.Context;

import masterpiece.classic.book.util.AppInfo;
import masterpiece.classic.book.util.MainPrefs;

import com.welvelix.common.ad.config.RemoteConfigAdDataProvider;

/**
 * The app's answers to the ad framework, on top of remote config: the user's region picks the
 * region variant of the ad settings, the install time starts the delay since fresh install, and the
 * ads debug switches (always show ads, toast when an ad shows) are read from the app's settings.
 */
public final class AppAdDataProvider extends RemoteConfigAdDataProvider {

    /**
     * context comes from the base class. Every getter below reads settings through it on each
     * call, so a changed switch applies without a new provider.
     */
    public AppAdDataProvider(Context context) {
        super(context);
    }

    @Override
    public String getConfigVersion() {
        return AppInfo.getRegion(context);
    }

    @Override
    public long getUpdateTime() {
        return MainPrefs.getInstallTime(context);
    }

    @Override
    public boolean shouldAlwaysShowAd() {
        return MainPrefs.isAlwaysShowAds(context);
    }

    @Override
    public boolean shouldNeverShowAd() {
        // Ads are never switched off from the app side; only the always-show switch is read.
        return false;
    }

    @Override
    public boolean shouldShowToastWhenShowAd() {
        return MainPrefs.isShowToastWhenShowAd(context);
    }

    /**
     * Remote config was refreshed: takes its disabled vendor list again.
     */
    public void refresh() {
        syncDisabledVendors();
    }
}
