package masterpiece.classic.book.util;

import android.content.Context;

import com.welvelix.common.remoteconfig.ConfigRequest;
import com.welvelix.common.remoteconfig.OptionalPostfixConfigRequest;

/**
 * Remote config requests of the app: the key itself, preferring its variant for the user's region
 * (the fake region when one is set), e.g. "PublisherName_US" before "PublisherName".
 */
public final class AppRequestFactory {
    public static ConfigRequest createRequest(Context context, String key) {
        // Only one key is requested, and the region from getRegion is the postfix that is tried
        // first.
        return new OptionalPostfixConfigRequest(null, new String[]{key}, AppInfo.getRegion(context));
    }
}
