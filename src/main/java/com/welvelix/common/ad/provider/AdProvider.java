/*
 * Defines the contract every ad provider implements: loading and destroying, an expiry check, its
 * configuration and a type label.
 */
package com.welvelix.common.ad.provider;

import android.content.Context;

import com.welvelix.common.ad.config.ProviderEntity;

/**
 * 所有广告厂商都要实现的接口，用于进行广告请求
 */
public interface AdProvider {
    void load(Context context);

    void destroy(Context context);

    boolean isTimeout();

    ProviderEntity getAdConfig();

    String getTypeName();
}
