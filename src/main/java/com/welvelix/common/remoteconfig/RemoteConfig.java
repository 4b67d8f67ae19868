/*
 * Holds the app's current config as one static JSON object and keeps it up to date. init must run
 * first: it loads the cached config or, failing that, the bundled default resource. It then
 * fetches from the server when the last refresh is at least 12 hours old, and calls onReady
 * without waiting for that fetch. A successful fetch writes id, content and time to ConfigCache,
 * swaps in the new object and posts onConfigChanged through AppGlobals.handler. Readers look keys
 * up directly in the object, and test mode renames listed keys to test_ keys.
 */
package com.welvelix.common.remoteconfig;

import android.content.Context;
import android.text.TextUtils;

import com.welvelix.common.AppGlobals;
import com.welvelix.common.ThLogger;
import com.welvelix.common.util.DeviceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteConfig {
    private static final ThLogger log = ThLogger.forTag(ThLogger.decrypt("3307060A3435130A001B011C08180106082C3A0B06021D"));
    private static InitListener listener;
    private static Context appContext;
    private static AppInfoProvider appInfo;
    /**
     * Null until loadConfig sets it; isInited and every getter key off it, and a successful fetch
     * replaces it from the OkHttp callback thread.
     */
    private static JSONObject config;
    private static boolean debugMode;
    private static boolean testMode;
    /**
     * Built lazily on the first mapped lookup in test mode and kept from then on.
     */
    private static HashSet<String> testKeys;

    public static void setTestMode(boolean testMode) {
        RemoteConfig.testMode = testMode;
    }

    public static void setDebugMode(boolean debugMode_) {
        debugMode = debugMode_;
    }

    public static void init(final Context context, AppInfoProvider appInfoProvider, InitListener listener_) {
        // loadConfig reads appContext and appInfo, so they must be set first. loadConfig must also
        // run before refreshIfDue, because fetchFromServer does nothing until config is set.
        appContext = context;
        appInfo = appInfoProvider;
        listener = listener_;
        loadConfig();
        // 12 hours: 3600 * 12 * 1000 = 43200000 ms.
        refreshIfDue(3600 * 12 * 1000);
        if (listener != null) {
            // Runs with the cached or default config, before the fetch started above has finished.
            listener.onReady();
        }
    }

    public static boolean isInited() {
        return config != null;
    }

    public static void refresh() {
        if (!isInited()) {
            log.error("Not inited. Do nothing when refresh");
            return;
        }
        // Debug mode fetches on every refresh call and ignores the interval.
        if (debugMode) {
            fetchFromServer();
            return;
        }

        // Otherwise it fetches at most once per 15 minutes: 1000 * 60 * 15 = 900000 ms since the
        // last stored refresh.
        refreshIfDue(1000 * 60 * 15);
    }

    public static String getString(String key, String defValue) {
        if (!isInited()) {
            log.error("Not inited. Return default for getString. Key: " + key + ", defaultValue: " + defValue);
            return defValue;
        }
        String mappedKey = mapTestKey(key);
        // optString gives defValue when the mapped key is absent.
        return config.optString(mappedKey, defValue);
    }

    public static JSONArray getArray(String key) {
        if (!isInited()) {
            log.error("Not inited. Return null for getArray. Key: " + key);
            return null;
        }
        String mappedKey = mapTestKey(key);
        // optJSONArray yields null when the key is absent or holds something other than an array.
        JSONArray result = config.optJSONArray(mappedKey);
        if (result == null) {
            return null;
        }
        return result;
    }

    public static long getVersionId() {
        if (!isInited()) {
            log.error("Not inited. Return null as config id");
            return 0;
        }
        if (!isInited()) {
            log.error(new StringBuilder().append("Not inited. Return default for getLong. Key: ").append("com_VersionId").append(", defaultValue: ").append(0).toString());
            return 0;
        }
        String mappedKey = mapTestKey("com_VersionId");
        // Reads com_VersionId as a long, giving 0 when it is absent or not numeric.
        return config.optLong(mappedKey, 0);
    }

    private static void refreshIfDue(long refreshInterval) {
        long lastRefreshTime = ConfigCache.getLastRefreshTime(appContext);
        long now = System.currentTimeMillis();
        // Skips only when the elapsed time is positive and below the interval. A stored 0 (never
        // refreshed) or a stored time ahead of the clock both lead to a fetch.
        if (now - lastRefreshTime < refreshInterval && now - lastRefreshTime > 0) {
            log.debug("In refresh period, skip refresh from server.");
            return;
        }
        fetchFromServer();
    }

    private static void fetchFromServer() {
        if (!isInited()) {
            log.error("Not inited. Do nothing when forceRefresh");
            return;
        }

        // Without a network nothing is fetched and the refresh time stays as it was, so the next
        // refresh call tries again.
        if (!DeviceUtils.isNetworkAvailable(appContext)) {
            log.error("No network.");
            return;
        }

        ConfigFetcher.fetchConfig(buildRequestParams(), new ConfigFetcher.FetchCallback() {
            @Override
            public void onSuccess(final ConfigFetcher.ConfigResponse response) {
                // A null response comes from an empty 200 body and changes nothing.
                if (response != null) {
                    // The cache is written before config is swapped, so the next start restores
                    // the same content.
                    ConfigCache.saveLastConfigId(appContext, response.versionTag);
                    ConfigCache.saveConfigContent(appContext, response.config != null ? response.config.toString() : null);
                    ConfigCache.saveLastRefreshTime(appContext, System.currentTimeMillis());
                    if (response.config != null) {
                        config = response.config;
                    } else {
                        loadConfig();
                    }
                    if (listener != null) {
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                listener.onConfigChanged();
                            }
                        };
                        // Posted rather than called directly, because this callback runs on the
                        // OkHttp thread.
                        AppGlobals.handler.post(r);
                    }
                }
            }

            @Override
            public void onFailure() {
                // A failure leaves the refresh time unchanged, so the next refresh retries instead
                // of waiting out the interval.
                log.warn("onFailure");
            }

            @Override
            public void onNoChange() {
                log.debug("onNoChange");
                // No change still counts as a refresh and restarts the interval.
                ConfigCache.saveLastRefreshTime(appContext, System.currentTimeMillis());
            }
        });
    }

    private static ConfigFetcher.RequestParams buildRequestParams() {
        ConfigFetcher.RequestParams params = new ConfigFetcher.RequestParams();
        params.installChannel = appInfo.getInstallChannel();
        params.path = appInfo.getPath();
        // The versionTag saved by the last successful fetch.
        params.lastConfigId = ConfigCache.getLastConfigId(appContext);
        params.language = appInfo.getLanguage();
        params.region = appInfo.getRegion();
        params.userRandomNumber = appInfo.getUserRandomNumber();
        params.productCode = appInfo.getProductCode();
        params.appVersionCode = appInfo.getAppVersionCode();

        return params;
    }

    private static void loadConfig() {
        String configString = ConfigCache.getConfigContent(appContext);
        if (!TextUtils.isEmpty(configString)) {
            try {
                config = new JSONObject(configString);
            } catch (JSONException e) {
                log.error(e);
            }
        }

        // When the cache gives nothing usable, the default resource is used. Missing, empty or
        // malformed default data ends in an empty object rather than null.
        if (config == null) {
            log.debug("Failed to get config content from cache, read from default file");
            String data = readDefaultConfigFile();
            if (TextUtils.isEmpty(data)) {
                log.debug("The default data is empty");
                config = new JSONObject();
                return;
            }
            try {
                ConfigFetcher.ConfigResponse response = ConfigFetcher.parseResponse(data);
                if (response == null) {
                    return;
                }
                config = response.config;
            } catch (JSONException e) {
                config = new JSONObject();
                log.error(e);
            }
        }
    }

    private static String readDefaultConfigFile() {
        int resId = appInfo.getDefaultConfigResId();
        // 0 means the app supplies no default config resource.
        if (resId == 0) {
            return null;
        }
        try (InputStream in_s = appContext.getResources().openRawResource(resId)) {
            byte[] b = new byte[in_s.available()];
            in_s.read(b);
            return new String(b);
        } catch (IOException e) {
            log.error(e);
        }

        return null;
    }

    private static String mapTestKey(String key) {
        if (testMode) {
            // testKeys is assigned before getArray runs, because getArray calls mapTestKey again.
            // The inner call then sees an empty set and returns com_TestKeys unchanged instead of
            // recursing.
            if (testKeys == null) {
                testKeys = new HashSet<>();
                JSONArray array = getArray("com_TestKeys");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        testKeys.add(array.optString(i));
                    }
                }
            }
            if (testKeys != null && testKeys.contains(key)) {
                // Example: when com_TestKeys holds foo, a lookup of foo in test mode reads
                // test_foo.
                return "test_" + key;
            }
        }
        return key;
    }

    public interface InitListener {
        void onReady();

        void onConfigChanged();
    }

    /**
     * Supplies the request fields and the default-config resource. The request getters are read on
     * every fetch, and getDefaultConfigResId whenever the cache is unusable.
     */
    public interface AppInfoProvider {
        int getDefaultConfigResId();

        String getInstallChannel();

        String getPath();

        String getLanguage();

        String getRegion();

        int getUserRandomNumber();

        String getProductCode();

        int getAppVersionCode();
    }
}
