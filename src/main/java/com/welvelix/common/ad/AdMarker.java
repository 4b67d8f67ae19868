package com.welvelix.common.ad;

/**
 * 标记接口
 */
public interface AdMarker {
}
