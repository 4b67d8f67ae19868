/*
 * Sets up the ad system once remote config is ready, and refreshes it when remote config changes.
 * onRemoteConfigReady runs only while AdManager reports not inited. It registers the Facebook
 * provider factory under its name, installs a Glide-backed preload delegate, a load listener and a
 * logging event listener, and then calls init with the app's config and data provider. The
 * registration has to happen before init, because adding a factory throws once inited is true.
 * onRemoteConfigRefreshed works only after init: it refreshes the app data provider and
 * re-initializes every registered factory; otherwise it logs a warning.
 */
package masterpiece.classic.book.application.startup;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdEventListener;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.AdMarker;
import com.welvelix.common.ad.AdProviderFactory;
import com.welvelix.common.ad.config.AdDataStore;
import com.welvelix.common.ad.config.AdImageType;
import com.welvelix.common.ad.config.AdPresenterEntity;
import com.welvelix.common.ad.facebook.FacebookAdProviderFactory;
import com.welvelix.common.ad.preload.PreloadDelegate;

import masterpiece.classic.book.ads.AppAdConfig;
import masterpiece.classic.book.ads.AppAdDataProvider;

/**
 * Hooks ad setup into the remote-config ready and refreshed steps; other lifecycle calls keep the
 * adapter's empty behaviour.
 */
public class AdStartupInitializer extends AppLifecycleAdapter {
    /**
     * Shared by the outer class and every anonymous listener below, so all ad setup messages go to
     * one tag.
     */
    static final ThLogger log = ThLogger.getLogger(AdStartupInitializer.class);

    @Override
    public final void onRemoteConfigReady(final Application application) {
        log.debug("==> onRemoteConfigReady");
        // When the manager is already inited, the whole setup block is skipped, including the
        // second init call.
        if (!AdManager.getInstance().inited) {
            // Register the provider factory; this has to happen before init
            AdManager adManager = AdManager.getInstance();
            AdProviderFactory factory = new FacebookAdProviderFactory();
            if (adManager.inited) {
                throw new IllegalStateException("addAdProviderFactory must be called before init");
            }
            // Factories are keyed by getName(), so a second factory with the same name is logged
            // and dropped rather than replacing the first.
            if (adManager.adProviderFactories.containsKey(factory.getName())) {
                AdManager.logger.error("Already exist the adProviderFactory, cancel addAdProviderFactory");
            } else {
                adManager.adProviderFactories.put(factory.getName(), factory);
            }

            // The delegate loads through Glide with the Application context, so its requests are
            // not bound to any activity's lifecycle.
            AdManager.setPreloadDelegate(new PreloadDelegate() {
                @Override
                public boolean preloadAd(final String url, final AdImageType imageType, final PreloadCallback callback) {
                    log.debug("Try to preload, url: " + url);
                    // The listener reports the result through the callback, while preload() below
                    // only fetches into Glide's cache without showing anything.
                    RequestBuilder<Drawable> requestBuilder =
                            Glide.with(application)
                                    .load(url)
                                    .listener(new RequestListener<Drawable>() {

                                        @Override
                                        public final boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            log.error("Fail to preload, url: " + url, exception);
                                            // A failed preload reports onPreloadFailed so the
                                            // caller is not left waiting; only success reports the
                                            // image type.
                                            if (callback != null)
                                                callback.onPreloadFailed();

                                            // Returning false lets Glide go on with its normal
                                            // failure handling; the listener only observes.
                                            return false;
                                        }

                                        @Override
                                        public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            log.debug("Success to preload, url: " + url);

                                            if (callback != null)
                                                callback.onPreloadSuccess(imageType);

                                            // False here as well, so Glide still delivers the
                                            // resource as usual.
                                            return false;
                                        }
                                    });

                    requestBuilder.preload();
                    // True means the request was started, not that it succeeded; the outcome
                    // reaches the caller later through the callback.
                    return true;
                }

                @Override
                public void preloadImage(ImageView imageView, final String url) {
                    // Unlike preloadAd, this loads straight into the given view at IMMEDIATE
                    // priority and reports to no callback, only to the log.
                    Glide
                            .with(application)
                            .load(url)
                            .priority(Priority.IMMEDIATE)
                            .listener(new RequestListener<Drawable>() {

                                @Override
                                public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    log.error("Fail to load, url: " + url, exception);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    log.debug("Success to load, url: " + url);
                                    return false;
                                }
                            })
                            .into(imageView);
                }
            });

            // The load listener is a marker implementation with no methods of its own.
            AdManager.setLoadListener(new EmptyAdCallback());

            // This global listener only writes debug logs for each ad event and changes no state.
            AdManager.addListener(new AdEventListener() {

                @Override
                public void onAdLoaded(AdPresenterEntity adPresenterEntity) {
                    log.debug("GlobalAdListener, onAdLoaded, adPresenterStr: " + adPresenterEntity.name);
                }

                @Override
                public void onAdFailedToLoad(AdPresenterEntity adPresenterEntity) {
                    log.debug("GlobalAdListener, onAdLoaded, adPresenterStr: " + adPresenterEntity.name);
                }

                @Override
                public void onAdOpened(AdPresenterEntity adPresenterEntity) {
                    log.debug("GlobalAdListener, onAdShown, adPresenterStr: " + adPresenterEntity.name);
                }

                @Override
                public void onAdClosed(AdPresenterEntity adPresenterEntity) {
                    log.debug("GlobalAdListener, onAdClicked, adPresenterStr: " + adPresenterEntity.name);
                }

                @Override
                public void onAdClicked(AdPresenterEntity adPresenterEntity) {
                    log.debug("GlobalAdListener, onAdRequest, adPresenterStr: " + adPresenterEntity.name);
                }

                @Override
                public void onAdImpression(AdPresenterEntity adPresenterEntity) {
                    log.debug("GlobalAdListener, onAdClosed, adPresenterStr: " + adPresenterEntity.name);
                }
            });

            // Init comes last, after the factory, the delegate and the listeners are in place.
            adManager.init(application, new AppAdConfig(), new AppAdDataProvider(application));
        }
    }

    @Override
    public final void onRemoteConfigRefreshed(Application application) {
        log.debug("==> onRemoteConfigRefreshed");
        AdManager adManager = AdManager.getInstance();

        // Refreshing needs the data store and factories that init set up, so before init it only
        // warns.
        if (adManager.inited) {
            AdDataStore adDataStore = AdDataStore.getInstance();
            // The cast expects the data provider to be an AppAdDataProvider, like the one passed
            // to init; any other type would throw ClassCastException.
            adDataStore.checkDataProvider();
            ((AppAdDataProvider) adDataStore.dataProvider).refresh();

            // Each name is looked up again, and a null value is skipped instead of being
            // initialized.
            for (String str : adManager.adProviderFactories.keySet()) {
                AdProviderFactory factory = adManager.adProviderFactories.get(str);
                if (factory != null) {
                    factory.initialize(application);
                }
            }
        } else {
            AdManager.logger.warn("Is not inited, refresh");
        }
    }

    /**
     * Has no members; it serves only as the AdMarker that setLoadListener receives.
     */
    final class EmptyAdCallback implements AdMarker {
    }
}
