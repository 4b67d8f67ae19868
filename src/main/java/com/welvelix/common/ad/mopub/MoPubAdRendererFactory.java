/*
 * Abstract hook that turns a layout resource id and a renderer config into a MoPub native ad
 * renderer; MoPubRendererRegistry keeps a list of these factories.
 */
package com.welvelix.common.ad.mopub;

import com.mopub.nativeads.MoPubAdRenderer;
import com.welvelix.common.ad.config.AdRendererConfig;

/**
 * 为 Mopub 原生广告创建渲染器
 */
public abstract class MoPubAdRendererFactory {

    public abstract MoPubAdRenderer createRenderer(int layoutId,
                                                   AdRendererConfig adRendererConfig);

}
