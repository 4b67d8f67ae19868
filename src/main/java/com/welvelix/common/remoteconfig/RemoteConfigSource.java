package com.welvelix.common.remoteconfig;

import org.json.JSONArray;

/**
 * This interface represents the source from which your app's configuration data is retrieved
 * (for example-- a Remote Config service).
 */
public interface RemoteConfigSource {

    /** Get the dynamic configuration value as a string. */
    String getString(String key);

    /** Return the dynamic configuration value as an json array */
    JSONArray getJsonArray(String key);

    /** Indicates whether dynamic configuration contains the provided key. */
    boolean hasValue(String path);

    /** Indicates whether dynamic configuration is completely available and ready. */
    boolean isAvailable();

    /** Requests an update of the dynamic configuration. */
    void refresh();

    /** Gets the dynamic configuration version ID. */
    String getVersionId();

    /**
     * The value this source gives for a missing key, which ConfigValueParser treats as unset.
     */
    String getUnsetValue();
}
