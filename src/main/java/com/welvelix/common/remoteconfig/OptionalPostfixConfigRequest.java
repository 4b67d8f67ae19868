package com.welvelix.common.remoteconfig;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Config request whose postfix is probed only when one is given; an empty string counts as none.
 */
public final class OptionalPostfixConfigRequest extends ConfigRequest {

	public OptionalPostfixConfigRequest(String prefix, String[] segments, String postfix) {
		// The two-argument constructor leaves postfixes null, and they are set only for a
		// non-empty postfix, so no postfix keys are probed without one.
		super(prefix, segments);

		List<String> postfixes = new ArrayList<String>();
		if (!TextUtils.isEmpty(postfix)) {
			postfixes.add(postfix);
		}

		if (postfixes.size() > 0) {
			this.postfixes = postfixes.toArray(new String[0]);
		}
	}
}
