package com.welvelix.common.remoteconfig;

import com.welvelix.common.ThLogger;

public abstract class RemoteConfigBase {

	private String prefix;

	private static final ThLogger LOG = ThLogger.forTag(ThLogger.decrypt("350A020B2B02350801090D382419091B1D0B330B1315"));

	public abstract ConfigObject getConfig(ConfigRequest key);

	public final ConfigObject getConfig(String keyPrefix, String[] segments) {
		// The prefix field is passed as the product, which ConfigRequest2 turns into the key
		// postfix.
		return getConfig(new ConfigRequest2(keyPrefix, segments, prefix));
	}

}
