/*
 * Starts ConfigManager the way the app does and checks which values it hands out before init,
 * after init from the bundled defaults, and after a fetch. The fetch goes to the URL in the
 * remoteconfig.url system property, which normally points at a local ConfigService that serves the
 * temp file. Each test resets the static config in RemoteConfig and counts the onReady and
 * onRefresh callbacks. Fetch results arrive off the test thread, so the tests poll with await and
 * read the outcome from the ThLog log or from ConfigCache.
 */
package com.welvelix.common.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welvelix.common.AppGlobals;
import com.welvelix.common.ThLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import book.classic.literature.shuihuzhuan.R;
import configservice.ConfigService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** ConfigManager started as the app starts it, against the config service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Asks for the bare key PublisherName with no prefix and no postfix.
     */
    private final ConfigRequest publisher = new ConfigRequest(null, new String[] {"PublisherName"});
    private File file;
    private ConfigService service;
    private int ready;
    private int refreshed;

    @Before
    public void setUp() throws Exception {
        // What the app's start sets up, and a fresh process's static state.
        AppGlobals.handler = new Handler(Looper.getMainLooper());
        ThLogger.registerCommonAppender();
        ThLogger.setLogLevel(Log.INFO);
        // Clears the static config field through reflection so values from an earlier test can't
        // leak in, and getArray and getString start empty.
        Field config = RemoteConfig.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, null);
        // The tests fill this file with the config to serve, or delete it so that the fetch fails.
        file = File.createTempFile("config", ".json");
        service = new ConfigService(file, 0);
        // Sending the fetch to the local service keeps the test off the network; one test points
        // this property at its own socket instead.
        System.setProperty("remoteconfig.url", service.url());
    }

    @After
    public void tearDown() {
        service.stop();
        System.clearProperty("remoteconfig.url");
    }

    private void init() {
        ConfigManager.getInstance().init(context, new ConfigManager.AppValues() {
            @Override public String getPath() { return "book"; }
            @Override public String getProductCode() { return "shuihuzhuan"; }
            @Override public int getDefaultConfigResId() { return R.raw.remote_config_default; }
            @Override public String getInstallChannel() { return "test"; }
        }, new ConfigManager.UserValues() {
            @Override public String getRegion() { return "CN"; }
            @Override public int getUserRandomNumber() { return 42; }
        }, new ConfigManager.Callback() {
            @Override public void onReady() { ready++; }
            @Override public void onRefresh() { refreshed++; }
        });
    }

    /**
     * Polls up to 500 times, 10 ms apart, which is about five seconds in all. It idles the main
     * looper each time so callbacks posted through AppGlobals.handler can run. The final assert
     * fails the test if the condition never became true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean logged(String message) {
        // ThLog messages carry a bracketed prefix, so a match is made on the text after "] ".
        return ShadowLog.getLogsForTag("ThLog").stream().anyMatch(item -> item.msg.endsWith("] " + message));
    }

    @Test
    public void defaultsUntilReadyThenBundledDefaultsAndAFailedFetchKeepsThem() throws Exception {
        // With no file the service has nothing to serve, so the fetch made by init fails.
        file.delete();
        ConfigManager manager = ConfigManager.getInstance();
        // Before init, reads return the caller's default.
        assertEquals("fallback", manager.getString(publisher, "fallback"));
        assertNull(RemoteConfig.getArray("com_TestKeys"));

        init();
        // onReady has already run once by the time init returns, before any fetch has finished.
        assertEquals(1, ready);
        // The value comes from R.raw.remote_config_default.
        assertEquals("示例出版社", manager.getString(publisher, "fallback"));
        assertTrue(manager.getConfig("ads", new String[] {"NB_BookMenu"}).getBoolean("Enabled", false));
        ConfigObject ads = manager.getConfig(new ConfigRequest("ads", "Config", "v3"));
        // The duration is returned in milliseconds: 60_000 here, one minute.
        assertEquals(60_000, ads.getDuration("GlobalInterstitialInterval"));
        assertEquals(100, ads.getObject("AdVendorMaxShowTimesPerDay").getLong("Mopub"));

        // A failed fetch shows only as an onFailure log line. It saves no refresh time and no
        // config id, never calls onRefresh and keeps the defaults.
        await(() -> logged("onFailure"));
        assertEquals("示例出版社", manager.getString(publisher, "fallback"));
        assertEquals(0, ConfigCache.getLastRefreshTime(context));
        assertNull(ConfigCache.getLastConfigId(context));
        assertEquals(0, refreshed);
    }

    @Test
    public void aBodyCutShortIsAFailedFetch() throws Exception {
        // The connection drops after the first bytes of a 200 answer's body.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("remoteconfig.url", "http://127.0.0.1:" + server.getLocalPort() + "/api/v1/config");
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Reads request lines up to the blank line that ends the headers.
                    while (!request.readLine().isEmpty()) { }
                    // The header promises 100 bytes of body, but only 13 are sent before
                    // try-with-resources closes the socket. The client sees a short body.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"version_tag\"".getBytes());
                } catch (IOException ignored) { }
            }).start();
            init();
            await(() -> logged("onFailure"));
        }
        // A short body is handled like any failed fetch, so no config id is cached.
        assertNull(ConfigCache.getLastConfigId(context));
    }

    @Test
    public void changedConfigIsFetchedCachedAndRefreshedThen304KeepsIt() throws Exception {
        // The service will answer with version v2, whose config holds only PublisherName.
        Files.write(file.toPath(), "{\"version_tag\": \"v2\", \"config\": {\"PublisherName\": \"新出版社\"}}"
                .getBytes(StandardCharsets.UTF_8));
        init();
        // onRefresh runs once after the new config has been fetched, cached and applied.
        await(() -> refreshed == 1);
        ConfigManager manager = ConfigManager.getInstance();
        assertEquals("新出版社", manager.getString(publisher, "fallback"));
        assertEquals("v2", ConfigCache.getLastConfigId(context));
        assertTrue(ConfigCache.getConfigContent(context).contains("新出版社"));
        // The fetched config replaces the bundled defaults instead of merging with them, so the
        // ads key that the defaults provided is now gone.
        assertNull(manager.getConfig("ads", new String[] {"NB_BookMenu"}));

        // Due again: the service answers 304 for the config the app already holds.
        ConfigCache.saveLastRefreshTime(context, 0);
        manager.remoteSource.refresh();
        // A 304 answer still records a new refresh time, which shows the fetch has finished.
        await(() -> ConfigCache.getLastRefreshTime(context) > 0);
        // Runs any callback that was posted, so the count below would catch an extra onRefresh.
        ShadowLooper.idleMainLooper();
        assertEquals(1, refreshed);
        assertEquals("新出版社", manager.getString(publisher, "fallback"));
    }
}
