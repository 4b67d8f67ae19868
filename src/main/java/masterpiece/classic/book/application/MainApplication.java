/*
 * Sets up the process-wide services in an order where each step finds what it needs: logging
 * first, then the globals, the crash handler, analytics, the licence and display providers and the
 * night mode, and all of these before any screen is created. StartupManager.onAppCreate then
 * stores the Application and registers its activity callbacks. Remote config starts last. Its
 * ready and refresh callbacks call StartupManager, which passes on the Application stored earlier,
 * so initRemoteConfig must stay after onAppCreate.
 */
package masterpiece.classic.book.application;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;

import book.classic.literature.shuihuzhuan.R;

import com.welvelix.common.AppGlobals;
import com.welvelix.common.CrashLogHandler;
import com.welvelix.common.ThLogger;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.analytics.tracker.FirebaseTracker;
import com.welvelix.common.remoteconfig.ConfigManager;
import com.welvelix.license.billing.LicenseProvider;
import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import masterpiece.classic.book.application.startup.StartupManager;
import masterpiece.classic.book.util.AppInfo;
import masterpiece.classic.book.display.AppDisplayOptions;
import masterpiece.classic.book.display.DisplayOptionsHolder;
import masterpiece.classic.book.util.MainPrefs;

/**
 * The app's Application: sets up what the screens need before any of them starts, then starts
 * remote config, whose ready and refresh callbacks drive the start-up steps.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The common log appender is registered before anything else here can log.
        ThLogger.registerCommonAppender();
        AppGlobals.context = this;
        // The handler is bound to the main looper, so posts through AppGlobals.handler run on the
        // UI thread whatever thread posts them.
        AppGlobals.handler = new Handler(Looper.getMainLooper());

        // The developer panel's debug log switch: on, everything is logged, also to the log files.
        if (MainPrefs.isDebugEnabled(this)) {
            // Log files go to the app's private files directory: general logs under logs and event
            // logs under event_logs.
            ThLogger.initLogging(new File(getFilesDir(), "logs").getPath(), new File(getFilesDir(), "event_logs").getPath());
            ThLogger.enableLogging();
        } else {
            ThLogger.disableLogging();
        }
        CrashLogHandler crashLogHandler = CrashLogHandler.getInstance();
        // The log path is set before the handler is installed, so the first uncaught crash already
        // has a file to write to.
        crashLogHandler.logPath = new File(getFilesDir(), "crash.log").getPath();
        Thread.setDefaultUncaughtExceptionHandler(crashLogHandler);

        AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
        analyticsManager.application = this;
        // The analytics manager receives the Application before the Firebase tracker is
        // registered.
        analyticsManager.registerTracker(new FirebaseTracker(this));

        // Static hooks that the license library and the reading screens read; they are set here so
        // the first screen finds them.
        LicenseProvider.provider = new AppLicenseInfo();
        DisplayOptionsHolder.options = new AppDisplayOptions(this);
        // The stored night-mode setting is applied before any activity is created, so the first
        // screen opens in the right theme.
        AppCompatDelegate.setDefaultNightMode(MainPrefs.isNightModeEnabled(this)
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);

        StartupManager.getInstance().onAppCreate(this);
        initRemoteConfig();
    }

    private void initRemoteConfig() {
        // Inside the anonymous classes below, this would mean the anonymous instance, so the
        // Application is captured first.
        final Application application = this;
        ConfigManager.getInstance().init(this, new ConfigManager.AppValues() {
            @Override
            public String getPath() {
                return application.getPackageName();
            }

            @Override
            public String getProductCode() {
                return application.getString(R.string.internal_app_name);
            }

            @Override
            public int getDefaultConfigResId() {
                return R.raw.remote_config_default;
            }

            @Override
            public String getInstallChannel() {
                // The install channel is fixed and does not depend on the installer.
                return "GooglePlay";
            }
        }, new ConfigManager.UserValues() {
            @Override
            public String getRegion() {
                return AppInfo.getRegion(application);
            }

            @Override
            public int getUserRandomNumber() {
                // The per-user random number from the settings is handed to remote config with the
                // region.
                return MainPrefs.getUserRandomNumber(application);
            }
        }, new ConfigManager.Callback() {
            @Override
            public void onReady() {
                StartupManager.getInstance().onRemoteConfigReady();
            }

            @Override
            public void onRefresh() {
                StartupManager.getInstance().onRemoteConfigRefreshed();
            }
        });
    }

    /**
     * The app's licence information: no account and no Play licence key; the upgrade screen offers
     * the one lifetime Pro product.
     */
    private static final class AppLicenseInfo implements LicenseProvider.LicenseInfo {
        @Override
        public String getUserId() {
            return null;
        }

        @Override
        public String getToken() {
            return null;
        }

        @Override
        public String getEmail() {
            return null;
        }

        @Override
        public String getLicenseCode() {
            return null;
        }

        @Override
        public Map<LicenseUpgradePresenter.PromotionType, String> getUpgradeOptions() {
            // Only the ALL promotion has options: one in-app (one-time, not subscription) item,
            // pro_lifetime, which is also the recommended item.
            return Collections.singletonMap(LicenseUpgradePresenter.PromotionType.ALL,
                    "{\"iab_product_items\":[{\"iab_item_type\":\"inapp\",\"product_item_id\":\"pro_lifetime\"}],"
                            + "\"recommended_iab_item_id\":\"pro_lifetime\"}");
        }

        @Override
        public String getIabConfig() {
            return null;
        }

        @Override
        public String getRegionConfig() {
            return null;
        }
    }
}
