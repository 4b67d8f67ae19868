/*
 * Pairs a provider string with its extra text and remote ad config, and splits the provider into a
 * name and an id at hyphens.
 */
package com.welvelix.common.ad.config;

import com.welvelix.common.ThLogger;
import com.welvelix.common.remoteconfig.ConfigObject;

public final class ProviderEntity {
    private static final ThLogger logger = ThLogger.forTag(ThLogger.decrypt("260B3F1630111F030A1D2131131F1316"));

    public ConfigObject adConfig;
    public String extra;
    public String provider;
    public String providerName;
    public String providerId;

    public ProviderEntity(String provider, String extra, ConfigObject adConfig) {
        this.extra = extra;
        this.provider = provider;
        this.adConfig = adConfig;

        // "abc-12" gives name "abc" and id "12", and parts after a second hyphen are ignored. With
        // no hyphen, name and id stay null and an error is logged.
        String[] s = provider.split("-");
        if (s.length <= 1) {
            logger.error("ProviderStr is in wrong format. Provider: " + provider);
            return;
        }
        providerName = s[0].trim();
        providerId = s[1].trim();
    }

    @Override
    public String toString() {
        return provider + "[" + extra + "]";
    }
}
