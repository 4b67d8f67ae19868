/*
 * Process-wide holder for the renderer factories used with MoPub native ads, created lazily on the
 * first getInstance call.
 */
package com.welvelix.common.ad.mopub;

import java.util.ArrayList;
import java.util.List;

public class MoPubRendererRegistry {

    private static volatile MoPubRendererRegistry instance;

    /**
     * Open list with no locking; callers add and read factories directly.
     */
    public List<MoPubAdRendererFactory> renderers = new ArrayList<>();

    public static MoPubRendererRegistry getInstance() {
        if (instance == null) {
            synchronized (MoPubRendererRegistry.class) {
                if (instance == null) {
                    instance = new MoPubRendererRegistry();
                }
            }
        }
        return instance;
    }

    private MoPubRendererRegistry() {

    }
}
