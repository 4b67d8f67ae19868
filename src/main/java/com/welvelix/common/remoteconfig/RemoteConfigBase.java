package com.welvelix.common.remoteconfig;

import com.welvelix.common.ThLogger;

public abstract class RemoteConfigBase {

	private String postfix;

	private static final ThLogger LOG = ThLogger.forTag(ThLogger.decrypt("350A020B2B02350801090D382419091B1D0B330B1315"));

	public abstract ConfigObject getConfig(ConfigRequest key);

	public final ConfigObject getConfig(String keyPrefix, String[] segments) {
		// The postfix field is passed on, and OptionalPostfixConfigRequest leaves it out while it
		// is empty.
		return getConfig(new OptionalPostfixConfigRequest(keyPrefix, segments, postfix));
	}

}
