/*
 * Fetches remote config over HTTP asynchronously and calls one FetchCallback method per request.
 * fetchConfig builds a GET URL from RequestParams plus the device SDK level and enqueues it
 * through the Firebase Performance OkHttp wrapper. It then maps the reply: 304 goes to onNoChange,
 * and 200 with a parseable body goes to onSuccess. Any other code, a network error or bad JSON
 * goes to onFailure. parseResponse turns a body into a ConfigResponse and also serves RemoteConfig
 * for its bundled default file. Analytics events are sent only while statsEnabled is true.
 */
package com.welvelix.common.remoteconfig;

import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.welvelix.common.ThLogger;
import com.welvelix.common.analytics.AnalyticsManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigFetcher {
    private static final ThLogger log = ThLogger.forTag(ThLogger.decrypt("3307060A3435130A001B011C0818010608252F0E"));
    /**
     * Event name shared by every analytics event below; the result parameter tells the outcomes
     * apart.
     */
    private static String statsEventName = "think_remote_config";
    /**
     * While false, every analytics block in the callbacks is skipped.
     */
    private static boolean statsEnabled = false;

    public static void fetchConfig(final RequestParams params, final FetchCallback callback) {
        // A new client is built for each call, with a 3 second connect timeout and a 10 second
        // read timeout. A timeout arrives as an IOException in onFailure.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(3L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .build();
        // The system property remoteconfig.url, when set, points the fetch at another service, such as
        // the stand-in in stubs/configservice.
        Uri uri = Uri.parse(System.getProperty("remoteconfig.url", "https://remoteconfig.example/api/v1/config")).buildUpon().appendEncodedPath(params.path)
                .appendQueryParameter("product_code", params.productCode)
                .appendQueryParameter("app_version_code", String.valueOf(params.appVersionCode))
                .appendQueryParameter("language", String.valueOf(params.language))
                .appendQueryParameter("region", String.valueOf(params.region))
                .appendQueryParameter("user_random_number", String.valueOf(params.userRandomNumber))
                .appendQueryParameter("install_channel", params.installChannel)
                .appendQueryParameter("last_config_id", params.lastConfigId)
                .appendQueryParameter("os_version_code", String.valueOf(Build.VERSION.SDK_INT))
                .build();
        // Language and region go through String.valueOf, so a null value is sent as the text null.
        // The SDK level comes from the device, not from params.
        String url = uri.toString();
        log.debug("Request url: " + uri.toString());
        Request fetchRequest = new Request.Builder()
                .url(url)
                .build();
        // elapsedRealtime is monotonic, so the measured time is not affected by wall-clock changes
        // between enqueue and callback.
        final long startTime = SystemClock.elapsedRealtime();
        Call call = client.newCall(fetchRequest);
        // enqueue returns at once; the timing and result handling below run later, when the
        // request completes.
        FirebasePerfOkHttpClient.enqueue(call, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                long end = SystemClock.elapsedRealtime();
                long usedTime = end - startTime;
                log.error("Query failed, used time: " + usedTime);
                if (statsEnabled) {
                    AnalyticsManager.getInstance().sendEvent(statsEventName,
                            new AnalyticsManager.ParamsBuilder()
                                    .put("result", "failure")
                                    .put("error_message", e.getMessage())
                                    .params
                    );
                }
                callback.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final long end = SystemClock.elapsedRealtime();
                final long usedTime = end - startTime;
                final int responseCode = response.code();
                // 304 Not Modified carries no body to read, so the response is closed here before
                // reporting onNoChange.
                if (responseCode == 304) {
                    if (statsEnabled) {
                        // response_time is sent as a 200 ms bucket. For 450 ms, 450 / 200 * 200 =
                        // 400 and (450 + 200) / 200 * 200 = 600, giving 400-600.
                        AnalyticsManager.getInstance().sendEvent(statsEventName,
                                new AnalyticsManager.ParamsBuilder()
                                        .put("result", "success[304]")
                                        .put("response_time", usedTime / 200 * 200 + "-" + ((usedTime + 200) / 200 * 200))
                                        .params
                        );
                    }
                    response.close();
                    callback.onNoChange();
                    return;
                }

                if (responseCode == 200) {
                    log.debug("Response OK, used time: " + usedTime);
                    ResponseBody body = response.body();
                    // A 200 without a body counts as a failure, not as no change.
                    if (body == null) {
                        log.error("Response body is null");
                        if (statsEnabled) {
                            AnalyticsManager.getInstance().sendEvent(statsEventName,
                                    new AnalyticsManager.ParamsBuilder()
                                            .put("result", "failure")
                                            .put("error_message", "Response NULL")
                                            .params
                            );
                        }
                        callback.onFailure();
                        return;
                    }
                    try {
                        // string() reads the whole body and closes it, so this path needs no
                        // explicit close. An IOException while reading is reported as
                        // unexpected_json, like a parse error.
                        String resultString = body.string();
                        // An empty body makes parseResponse return null, which still reaches
                        // onSuccess as a null response.
                        ConfigResponse configResponse = ConfigFetcher.parseResponse(resultString);
                        if (statsEnabled) {
                            AnalyticsManager.getInstance().sendEvent(statsEventName,
                                    new AnalyticsManager.ParamsBuilder()
                                            .put("result", "success")
                                            .put("response_time", usedTime / 200 * 200 + "-" + ((usedTime + 200) / 200 * 200))
                                            .params
                            );
                        }
                        callback.onSuccess(configResponse);
                    } catch (JSONException | IOException e) {
                        log.error(e);
                        if (statsEnabled) {
                            AnalyticsManager.getInstance().sendEvent(statsEventName,
                                    new AnalyticsManager.ParamsBuilder()
                                            .put("result", "failure")
                                            .put("error_message", "Code:" + responseCode + ", " + "unexpected_json")
                                            .params
                            );
                        }
                        callback.onFailure();
                    }
                    return;
                }

                // Any other status, such as 404 or 500, falls through to here.
                log.debug("Query failed, response code: " + responseCode + ", used time: " + usedTime);

                if (statsEnabled) {
                    AnalyticsManager.getInstance().sendEvent(statsEventName,
                            new AnalyticsManager.ParamsBuilder()
                                    .put("result", "failure")
                                    .put("error_message", "Code:" + responseCode)
                                    .params);
                }
                response.close();
                callback.onFailure();
            }
        });
    }

    public static ConfigResponse parseResponse(String resultString) throws JSONException {
        // Empty or null input yields null instead of throwing.
        if (TextUtils.isEmpty(resultString)) {
            return null;
        }
        JSONObject result = new JSONObject(resultString);

        log.debug("Result: " + result.toString());
        ConfigResponse configResponse = new ConfigResponse();
        // getJSONObject throws JSONException when config is missing or not an object, as getString
        // does for a missing version_tag. A returned response therefore always has a non-null
        // config.
        configResponse.versionTag = result.getString("version_tag");
        configResponse.config = result.getJSONObject("config");
        return configResponse;
    }

    /**
     * Filled by the caller before fetchConfig. path is appended to the base URL unencoded, and the
     * other fields become query parameters.
     */
    public static final class RequestParams {
        String productCode;
        int appVersionCode;
        public String language;
        public String region;
        int userRandomNumber;
        String installChannel;
        String path;
        String lastConfigId;
    }

    /**
     * versionTag is what RemoteConfig stores as the last config id; config holds the values
     * themselves.
     */
    public static final class ConfigResponse {
        String versionTag;
        JSONObject config;
    }

    /**
     * Implementations are called on the OkHttp callback thread, not on the thread that called
     * fetchConfig.
     */
    public interface FetchCallback {
        void onSuccess(ConfigResponse response);

        void onFailure();

        void onNoChange();
    }
}
