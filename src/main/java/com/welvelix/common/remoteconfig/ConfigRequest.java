package com.welvelix.common.remoteconfig;

import android.text.TextUtils;

/**
 * Request for a remote config value.
 * Explicit key is highest priority. If key is null etc. It will calculate key based on: &lt;prefix&gt;_&lt;segments[]&gt;
 */

public class ConfigRequest {

    /**
     * When non-empty, this is used as is, and prefix, segments and postfixes are ignored.
     */
    String key;
    String prefix;
    String[] postfixes;
    String[] segments;

    /**
     * Wraps the single segment into a one-element array.
     */
    public ConfigRequest(String prefix, String segment, String postfix) {
        this(prefix, new String[] {segment}, postfix);
    }

    public ConfigRequest(String prefix, String[] segments) {
        this.prefix = prefix;
        this.segments = segments;
    }

    public ConfigRequest(String prefix, String[] segments, String postfix) {
        this.prefix = prefix;
        this.segments = segments;
        // Always sets exactly one postfix, unlike OptionalPostfixConfigRequest, which sets none
        // for an empty postfix.
        this.postfixes = new String[] { postfix };
    }

    /**
     * Also used as the parsed-object cache key, so every field that affects key resolution must
     * appear. For example, "[Prefix: ads][Postfix: p][Segments: a,b]".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        if (key != null) {
            sb.append("[Key: ");
            sb.append(key);
            sb.append("]");
        }

        if (prefix != null) {
            sb.append("[Prefix: ");
            sb.append(prefix);
            sb.append("]");
        }

        if (postfixes != null && postfixes.length > 0) {
            sb.append("[Postfix: ");
            sb.append(TextUtils.join(",", postfixes));
            sb.append("]");
        }

        if (segments != null && segments.length > 0) {
            sb.append("[Segments: ");
            sb.append(TextUtils.join(",", segments));
            sb.append("]");
        }

        return sb.toString();
    }
}
