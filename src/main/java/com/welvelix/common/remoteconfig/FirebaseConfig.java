package com.welvelix.common.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.welvelix.common.ThLogger;

import book.classic.literature.shuihuzhuan.R;

import java.util.HashSet;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Static wrapper for interacting with the Firebase Remote Config API.
 * <p/>
 * Support test key: in test mode, keys listed in the "com_TestKeys" (or "com_FrcTestKeys")
 * json array are read with a "test_" prefix.
 * Support json array value
 */
public final class FirebaseConfig {

	//========================================================================================
	// Static constants
	//========================================================================================

	/** The refresh interval: 12 hours in milliseconds. */
	private static final long DEFAULT_REFRESH_INTERVAL_MS = 1000L * 60 * 60 * 12;

	//========================================================================================
	// Properties
	//========================================================================================

	/** Logs all Firebase messages. */
	private static final ThLogger LOG = ThLogger.forTag(ThLogger.decrypt("211D0C2C3A0B06021D"));

	/** The RemoteConfig instance (null if not initialized). */
	private static FirebaseRemoteConfig remoteConfig;

	/** This controller that will handle events that result from RemoteConfig updates. */
	private static Listener controller;

	/** Keys that are read with the "test_" prefix in test mode. */
	private static HashSet<String> testKeys;

	/** Used to flag that the manager is ready to be used. */
	private static volatile boolean ready = false;

	/** Marks the version number of the last refresh. */
	private static volatile long lastVersionId = 0;

	/**
	 * Read on every key lookup.
	 */
	private static boolean testMode;

	/**
	 * Read only inside init, so it must be set before init to take effect.
	 */
	private static boolean developerMode;

	//========================================================================================
	// Initialization
	//========================================================================================

	public static void init(final Listener controller) {
		// Set the controller.
		FirebaseConfig.controller = controller;

		// Apply the config settings.
		FirebaseConfig.remoteConfig = FirebaseRemoteConfig.getInstance();
		if(remoteConfig != null) {
			FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
			// developerMode is applied here only; changing it after init has no effect until init
			// runs again.
			settingsBuilder.setDeveloperModeEnabled(developerMode);
			FirebaseRemoteConfigSettings remoteConfigSettings = settingsBuilder
					.setMinimumFetchIntervalInSeconds(1L)
					.setFetchTimeoutInSeconds(10L)
					.build();
			FirebaseConfig.remoteConfig.setConfigSettings(remoteConfigSettings);
		}

		// Set the default config values.
		remoteConfig.setDefaults(R.xml.firebase_remote_config_defaults);

		// We are now ready to use the FirebaseConfig.
		FirebaseConfig.ready = true;
		// ready is set first so the listener can already read values inside onReady.
		if (FirebaseConfig.controller != null) {
			FirebaseConfig.controller.onReady();
		}

		// Fetch now, then again after every refresh interval.
		FirebaseConfig.fetchAndActivate();

		// Each init call starts another timer thread; new Timer() uses a non-daemon thread.
		Timer autofetch = new Timer();
		// The first run is delayed a full interval because a fetch was just started; runs then
		// repeat every 43,200,000 ms (12 hours).
		autofetch.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				FirebaseConfig.fetchAndActivate();
			}
		}, DEFAULT_REFRESH_INTERVAL_MS, DEFAULT_REFRESH_INTERVAL_MS);
	}

	//========================================================================================
	// Configuration
	//========================================================================================

	public static void setTestMode(final boolean testMode) {
		FirebaseConfig.testMode = testMode;
	}

	public static void setDeveloperMode(final boolean developerMode) {
		FirebaseConfig.developerMode = developerMode;
	}

	/**
	 * In test mode, a key named in the test key list is read under a "test_" prefix.
	 */
	private static String applyTestPrefix(final String key) {
		String keyToRead = key;
		final boolean isTestMode = FirebaseConfig.testMode;

		if (isTestMode) {
			if (FirebaseConfig.testKeys == null) {
				// The set is assigned before reading the list, so the nested getJsonArray call
				// sees a non-null, empty set and does not recurse.
				FirebaseConfig.testKeys = new HashSet<String>();
				JSONArray array = FirebaseConfig.getJsonArray("com_TestKeys");

				// Support older version keys
				if (array == null) {
					// The older key is read only when the newer one is missing or does not parse.
					array = FirebaseConfig.getJsonArray("com_FrcTestKeys");
				}

				if (array != null) {
					for (int index = 0; index < array.length(); index++) {
						FirebaseConfig.testKeys.add(array.optString(index));
					}
				}
			}

			if (FirebaseConfig.testKeys != null) {
				if (FirebaseConfig.testKeys.contains(keyToRead)) {
					// For example, if "banner" is listed, "test_banner" is read instead.
					keyToRead = "test_" + keyToRead;
				}
			}
		}
		return keyToRead;
	}

	/** Receives config ready and refresh events. */
	public interface Listener {

		/**
		 * Notifies your app that configuration has been initialized and is ready.
		 */
		void onReady();

		/**
		 * Notifies your app that configuration has been refreshed.
		 */
		void onRefresh();
	}

	//========================================================================================
	// Values
	//========================================================================================

	public static String getString(final String requestedKey) {
		String returnValue = null;

		// Return nothing if RemoteConfig is not yet initialized.
		if (!isReady()) {
			LOG.debug("Frc is not ready. Key:" + requestedKey);
			return null;
		}

		final String key = applyTestPrefix(requestedKey);

		returnValue = FirebaseConfig.remoteConfig.getString(key);
		if(returnValue == null) {
			return null;
		}

		// Values are trimmed, so surrounding whitespace is never returned.
		return returnValue.trim();
	}

	/**
	 * Returns 0 when not ready or when neither value set holds the key.
	 */
	private static long getLong(final String requestedKey) {
		// Return 0 if RemoteConfig is not yet initialized.
		if (!isReady()) {
			LOG.debug("Frc is not ready. Key:" + requestedKey);
			return 0;
		}

		final String key = applyTestPrefix(requestedKey);

		// Activated values win over the defaults; 0 when neither holds the key.
		return remoteConfig.getLong(key);
	}

	public static JSONArray getJsonArray(final String requestedKey) {
		// Return nothing if RemoteConfig is not yet initialized.
		if (!isReady()) {
			LOG.debug("Frc is not ready. Key:" + requestedKey);
			return null;
		}

		JSONArray returnArray = null;
		final String key = applyTestPrefix(requestedKey);

		String value = FirebaseConfig.remoteConfig.getString(key);
		try {
			// A value that does not parse is logged and gives null.
			returnArray = new JSONArray(value);
		} catch (JSONException e) {
			LOG.error(e);
		}

		return returnArray;
	}

	public static boolean isReady() {
		// Return false if Firebase or this manager is not yet initialized.
		return (FirebaseConfig.remoteConfig != null && FirebaseConfig.ready);
	}

	public static long getVersionId() {
		// A positive com_VersionId wins; otherwise com_FrcVersionId is used, and the result is 0
		// if neither key holds a value.
		final long versionID = getLong("com_VersionId");
		if (versionID > 0) {
			return versionID;
		} else {
			return getLong("com_FrcVersionId");
		}
	}

	//========================================================================================
	// Operations
	//========================================================================================

	static void fetchAndActivate() {

		// Asynchronous; listeners hear of a refresh only from the success branch.
		remoteConfig.fetchAndActivate()
				.addOnCompleteListener(new OnCompleteListener<Boolean>() {
					@Override
					public void onComplete(Task<Boolean> task) {
						if (task.isSuccessful()) {
							LOG.debug("Fetch and activate succeeded");
							FirebaseConfig.onFrcRefreshed();
						} else {
							LOG.debug("Fetch failed");
						}
					}
				});
	}

	public static void refresh() {
		// Does nothing before init has completed.
		if (!isReady()) {
			return;
		}

		if (FirebaseConfig.remoteConfig != null) {
			fetchAndActivate();
		}
	}

	//========================================================================================
	// Internal helpers
	//========================================================================================

	private static synchronized void onFrcRefreshed() {
		// Synchronized so a timer fetch and a manual refresh completing together compare and
		// update lastVersionId one at a time.
		LOG.debug("==> onFrcRefreshed");
		// Cleared so the next lookup reloads the test key list from the new values.
		FirebaseConfig.testKeys = null;

		final long previousVersionId = FirebaseConfig.lastVersionId;
		// Reads only com_FrcVersionId, unlike getVersionId.
		final long currentVersion = getLong("com_FrcVersionId");

		// For example, with last 5, current 5 gives no event and current 6 notifies. While
		// lastVersionId stays 0, every refresh notifies.
		if (previousVersionId <= 0 || previousVersionId != currentVersion) {
			FirebaseConfig.lastVersionId = currentVersion;
			if (FirebaseConfig.controller != null) {
				FirebaseConfig.controller.onRefresh();
			}
		}
	}
}
