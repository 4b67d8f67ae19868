package com.welvelix.common.remoteconfig;

import android.content.Context;

import com.welvelix.common.ThLogger;
import com.welvelix.common.util.DeviceUtils;
import com.welvelix.common.util.LocaleUtils;

public class ConfigManager extends RemoteConfigController {

	private static volatile ConfigManager instance;

	/**
	 * Lazily created; the second null check inside the lock stops two threads from each creating
	 * an instance.
	 */
	public static ConfigManager getInstance() {
		if (instance == null) {
			synchronized (ConfigManager.class) {
				if (instance == null) {
					instance = new ConfigManager();
				}
			}
		}
		return instance;
	}

	/** Information about your app. */
	public interface AppValues {

		String getPath();

		String getProductCode();

		int getDefaultConfigResId();

		String getInstallChannel();
	}

	public interface Callback {

		/**
		 * Notifies your app that configuration has been initialized and is ready.
		 */
		void onReady();

		/**
		 * Notifies your app that configuration has been refreshed.
		 */
		void onRefresh();
	}

	public interface UserValues {

		String getRegion();

		int getUserRandomNumber();
	}

	/**
	 * Must be set before ConfigProvider or the init listeners use it, because they dereference it
	 * with no null check.
	 */
	public AppValues appValues;

	/**
	 * Supplies the region and user random number to ConfigProvider and to the init listeners;
	 * it must be set before they run.
	 */
	public UserValues userValues;
	/**
	 * Callback interface that will be invoked when the configuration is ready or refreshed.
	 */
	public Callback callback;

	static final ThLogger LOG = ThLogger.forTag("AppRemoteConfigController");

	/**
	 * Starts remote config from the app's start; before it, every read returns the caller's
	 * default. Sets the app's values and callback, then starts the self-hosted source: it loads
	 * the cached config, else the bundled default resource, calls back onReady, and fetches from
	 * the config service when the last refresh is 12 hours old. A fetched config calls back
	 * onRefresh on AppGlobals.handler, which must be set before.
	 */
	public void init(Context context, AppValues appValues, UserValues userValues, Callback callback) {
		this.appValues = appValues;
		this.userValues = userValues;
		this.callback = callback;
		RemoteConfig.init(context.getApplicationContext(), new ConfigProvider(context), new TrcInitListener(this));
	}
	/**
	 * Supplies app information to the remote config.
	 */

	public final class ConfigProvider implements RemoteConfig.AppInfoProvider {

		private Context context;

		public ConfigProvider(Context context) {
			// Keeps the application context so the provider does not hold on to an Activity.
			this.context = context.getApplicationContext();
		}

		@Override
		public String getRegion() {
			return userValues.getRegion();
		}

		@Override
		public int getUserRandomNumber() {
			return userValues.getUserRandomNumber();
		}

		@Override
		public String getProductCode() {
			return appValues.getProductCode();
		}

		@Override
		public int getAppVersionCode() {
			// Looks up this app's own package.
			DeviceUtils.AppVersionInfo appVersionInfo = DeviceUtils.getAppVersionInfo(context, context.getPackageName());
			if (appVersionInfo != null) {
				return appVersionInfo.versionCode;
			} else {
				// Falls back to 0 when version info cannot be read.
				return 0;
			}
		}

		@Override
		public String getLanguage() {
			return LocaleUtils.getLocale().getLanguage();
		}

		@Override
		public String getInstallChannel() {
			return appValues.getInstallChannel();
		}

		@Override
		public int getDefaultConfigResId() {
			return appValues.getDefaultConfigResId();
		}

		@Override
		public String getPath() {
			return appValues.getPath();
		}
	}
}
