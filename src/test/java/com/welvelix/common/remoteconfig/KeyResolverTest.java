/*
 * Checks the order in which KeyResolver probes keys. Keys are built from the prefix, the segments
 * and the postfix, joined by underscores. Each round first tries the key with the postfix and then
 * without it, and then the last segment is dropped. The first key the existence check accepts is
 * returned; with no check given, nothing is found.
 */
package com.welvelix.common.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyResolverTest {
    /**
     * Records each key the check is asked about, in order, so the test can assert the probe
     * sequence.
     */
    private final List<String> probed = new ArrayList<>();

    private KeyResolver.KeyExistenceCheck keys(String... present) {
        Set<String> set = new HashSet<>(Arrays.asList(present));
        return key -> {
            probed.add(key);
            return set.contains(key);
        };
    }

    @Test
    public void triesPostfixThenBareKeyDroppingTrailingSegments() {
        ConfigRequest request = new ConfigRequest("ads", new String[] {"main", "banner"}, "vip");
        assertNull(KeyResolver.resolveKeyWith(request, keys()));
        // Four probes, and the prefix alone is never tried.
        assertEquals(Arrays.asList("ads_main_banner_vip", "ads_main_banner", "ads_main_vip", "ads_main"), probed);

        // ads_main_vip comes before ads_main in the order, so it wins even though both exist.
        assertEquals("ads_main_vip", KeyResolver.resolveKeyWith(request, keys("ads_main_vip", "ads_main")));
        assertEquals("ads_main_banner", new KeyResolver(keys("ads_main_banner")).resolveKey(request));
    }

    @Test
    public void withoutPostfixOrCheckerOnlyBareKeysOrNothing() {
        ConfigRequest request = new ConfigRequest(null, new String[] {"a", "b"});
        // A null prefix adds nothing: a_b misses, and then the bare key a matches.
        assertEquals("a", KeyResolver.resolveKeyWith(request, keys("a")));
        // Without an existence check no key counts as present, so the result is null.
        assertNull(new KeyResolver().resolveKey(request));
    }
}
