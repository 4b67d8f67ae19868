package com.welvelix.common.remoteconfig;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class ConfigRequest2 extends ConfigRequest {

	public ConfigRequest2(String prefix, String[] segments, String product) {
		// The two-argument constructor leaves postfixes null, and they are set only for a
		// non-empty product, so no postfix keys are probed without one.
		super(prefix, segments);

		List<String> postfixes = new ArrayList<String>();
		if (!TextUtils.isEmpty(product)) {
			postfixes.add(product);
		}

		if (postfixes.size() > 0) {
			this.postfixes = postfixes.toArray(new String[0]);
		}
	}
}
