/*
 * Test setup for the ad package: start writes the config JSON into ConfigCache as freshly
 * refreshed, re-inits ConfigManager with fixed app and user values, clears the static state the ad
 * code keeps between runs, then inits AdManager with an empty AbstractAdFactory and a new
 * DataProvider. Tests keep the returned DataProvider and change its fields to steer show decisions
 * while the framework runs. Calling start again replaces the config and the ad singletons' state,
 * which is how a single test switches configs. idle runs queued main-looper work, which is where
 * loads complete.
 */
package com.welvelix.common.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.config.AdPreferences;
import com.welvelix.common.ad.config.RemoteConfigAdDataProvider;
import com.welvelix.common.remoteconfig.ConfigCache;
import com.welvelix.common.remoteconfig.ConfigManager;

import java.lang.reflect.Field;

/**
 * Starts the ad framework as the app does: remote config with the given config, then AdManager.init
 * with a presenter factory and a remote-config data provider whose app-side answers the test sets.
 */
final class AdTestEnv {
    /**
     * Config is still read through RemoteConfigAdDataProvider; only the app-side answers come from
     * these three fields, which tests may change at any time.
     */
    static final class DataProvider extends RemoteConfigAdDataProvider {
        boolean alwaysShow;
        boolean neverShow;
        long updateTime;

        DataProvider(Application app) {
            super(app);
        }

        @Override
        public String getConfigVersion() {
            // No config version is reported.
            return null;
        }

        @Override
        public boolean shouldAlwaysShowAd() {
            return alwaysShow;
        }

        @Override
        public boolean shouldNeverShowAd() {
            return neverShow;
        }

        @Override
        public boolean shouldShowToastWhenShowAd() {
            return false;
        }

        @Override
        public long getUpdateTime() {
            // 0 until a test sets it; the install delay check counts from this time.
            return updateTime;
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Loads the config into remote config, then inits AdManager with it and the extra factories,
     * after logging is registered as the app's start does it first.
     */
    static DataProvider start(String configJson, AdProviderFactory... extraFactories) throws Exception {
        ThLogger.registerCommonAppender();
        Application app = app();
        ConfigCache.saveConfigContent(app, configJson);
        // Marking the cache as refreshed now goes with the content saved just above.
        ConfigCache.saveLastRefreshTime(app, System.currentTimeMillis());
        // Drops values cached from an earlier start in the same test run.
        ConfigManager.getInstance().clearCache();
        ConfigManager.getInstance().init(app, new ConfigManager.AppValues() {
            public String getPath() {
                return "test";
            }

            public String getProductCode() {
                return "test";
            }

            public int getDefaultConfigResId() {
                return 0;
            }

            public String getInstallChannel() {
                return "test";
            }
        }, new ConfigManager.UserValues() {
            // Fixed user answers: region "US" and a user random number of 1.
            public String getRegion() {
                return "US";
            }

            public int getUserRandomNumber() {
                return 1;
            }
        }, new ConfigManager.Callback() {
            public void onReady() {
            }

            public void onRefresh() {
            }
        });
        // Clears the static disabled-vendor cache, so a list set by an earlier test is read again
        // from AdPreferences and is not reused.
        Field cache = AdPreferences.class.getDeclaredField("disabledVendors");
        cache.setAccessible(true);
        cache.set(null, null);
        // Drops the InterstitialAdController singleton, so loading and showing presenters from an
        // earlier start do not carry over.
        Field controller = InterstitialAdController.class.getDeclaredField("sInstance");
        controller.setAccessible(true);
        controller.set(null, null);
        // Extra factories are added under their names before init, next to those AdManager already
        // holds.
        for (AdProviderFactory factory : extraFactories) {
            AdManager.getInstance().adProviderFactories.put(factory.getName(), factory);
        }
        DataProvider dataProvider = new DataProvider(app);
        // The empty anonymous subclass keeps every default of AbstractAdFactory.
        AdManager.getInstance().init(app, new AbstractAdFactory() {
        }, dataProvider);
        return dataProvider;
    }

    static void idle() {
        // Runs every task queued on the main looper, which is where provider loads and callbacks
        // complete in these tests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AdTestEnv() {
    }
}
