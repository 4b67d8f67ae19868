/*
 * Reads config values through a pluggable RemoteConfigSource. initialize must run first; until
 * then, or while the source reports itself unavailable, each getter logs a warning and returns the
 * default or null. A request is resolved to a concrete key by asking the source which candidates
 * exist. That key's raw value is then fetched and decoded by the parser. JSON objects are wrapped
 * in ConfigObject and cached until clearCache.
 */
package com.welvelix.common.remoteconfig;

import android.text.TextUtils;

import com.welvelix.common.ThLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to get all config from source
 */

public class RemoteConfigController extends RemoteConfigBase {

	public volatile RemoteConfigSource remoteSource;

	private volatile ConfigValueParser valueParser;
	private volatile KeyResolver keyResolver;
	private ConfigReader reader;

	private Map<String, ConfigObject> objectCache = new HashMap<>();
	private Map<String, Object> rawCache = new HashMap<>();

	public static final ThLogger LOG = ThLogger.forTag(ThLogger.decrypt("250E1C010D021B081B0A273009100E082C0B311304080303012D"));

	/**
	 * keyPostfix goes only to ConfigReader; key resolution uses each request's own postfixes.
	 */
	public void initialize(final RemoteConfigSource source, final ConfigValueParser configValueParser, final String keyPostfix) {

		remoteSource = source;
		valueParser = configValueParser;

		// keyCallback is set when the object is built and reads remoteSource on each call, so it
		// sees the source just assigned.
		keyResolver = new KeyResolver(keyCallback);
		reader = new ConfigReader(valueParser, keyPostfix);
	}

	public final String getString(final ConfigRequest request, final String defaultValue) {
		if (!isReady()) {
			String message = "getString. RemoteConfigController is not ready, return default. Key: " + request + ", defaultValue:" + defaultValue;
			LOG.warn(message);
			return defaultValue;
		}

		String keyString = keyResolver.resolveKey(request);
		if (!TextUtils.isEmpty(keyString)) {
			String localValue = remoteSource.getString(keyString);
			// Values the parser counts as unset return the default. Other values are trimmed and
			// decoded, and a null decode also falls back to the default.
			if (valueParser.isUnset(localValue)) {
				return defaultValue;
			}
			String decodedValue = valueParser.resolveValue(localValue.trim());
			return decodedValue != null ? decodedValue : defaultValue;
		} else {
			return defaultValue;
		}
	}

	public final boolean isReady() {
		// Ready once a remote source is set and available and the parser and key resolver exist.
		return remoteSource != null && remoteSource.isAvailable() && valueParser != null && keyResolver != null;
	}

	@Override
	public final ConfigObject getConfig(ConfigRequest request) {
		if (!isReady()) {
			LOG.warn("getRawJSONObject. RemoteConfigController is not ready, return default");
			return null;
		}

		String jsonStr = getString(request, null);

		// A key that does not resolve, or an unset value, arrives here as the null default, so no
		// object is built.
		if (jsonStr == null) {
			LOG.warn("getRawJSONObject. json object str is null");
			return null;
		}

		// The cache key is the request's text, e.g. "[Prefix: p][Segments: a,b]", so requests with
		// equal fields share one cached object.
		String jsonKey = request.toString();
		if (objectCache.containsKey(jsonKey)) {
			LOG.debug("getRawJSONObject. get from cache");
			return objectCache.get(jsonKey);
		}

		JSONObject jObject = null;
		try {
			jObject = new JSONObject(jsonStr);

		} catch (JSONException je) {
			// A value that is not plain JSON is URL-decoded as UTF-8 and parsed again. If that
			// also fails, the first parse error is logged and null is returned.
			try {
				jObject = new JSONObject(URLDecoder.decode(jsonStr, "UTF-8"));

			} catch (JSONException e) {
				LOG.error(je);
				return null;
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				LOG.error(je);
				return null;
			}
		}
		ConfigObject object = new ConfigObject(jObject, reader);

		objectCache.put(jsonKey, object);
		return object;
	}

	public final String[] getStringArray(final ConfigRequest key) {
		if (!isReady()) {
			LOG.warn("getStringArray. RemoteConfigController is not ready, return default. Key: " + key);
			return null;
		}

		String keyString = keyResolver.resolveKey(key);
		if (TextUtils.isEmpty(keyString)) {
			LOG.debug("KeyStr is empty");
			return null;
		}

		JSONArray array = remoteSource.getJsonArray(keyString);
		if (array == null) {
			return null;
		}

		return valueParser.toStringArray(array);
	}

	/**
	 * Not cached, unlike objects from getConfig.
	 */
	public final ConfigObject getConfigObject(final JSONObject raw) {
		return new ConfigObject(raw, reader);
	}

	private final KeyResolver.KeyExistenceCheck keyCallback = new KeyResolver.KeyExistenceCheck() {
		@Override
		public boolean hasKey(final String path) {
			return remoteSource.hasValue(path);
		}
	};

	public final String getVersionId() {
		if (!isReady()) {
			LOG.warn("getVersionId. RemoteConfigController is not ready, return default");
			return null;
		}

		return remoteSource.getVersionId();
	}

	public final void clearCache() {
		objectCache.clear();
		rawCache.clear();
	}

}
