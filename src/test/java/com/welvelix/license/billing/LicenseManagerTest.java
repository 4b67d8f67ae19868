/*
 * Checks LicenseManager's round trip through SharedPreferences. updateLicense(null) clears the
 * stored licence, and a FreeLicenseInfo written by updateLicense reads back equal from
 * loadLicense. hasValidLicense stays false for that free licence. The value stored under
 * LicenseProfile/LicenseInfo must not show plain fields, and a value encrypted under another key
 * is refused.
 */
package com.welvelix.license.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.crypto.DesCipher;
import com.welvelix.license.billing.model.LicenseSourceType;
import com.welvelix.license.billing.model.LicenseStatus;
import com.welvelix.license.billing.model.LicenseType;
import com.welvelix.license.billing.model.license.FreeLicenseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseManagerTest {

    @Test
    public void freeLicenceLoadsBackEqualAndNoneClearedOrForeignOneIsPro() {
        Context context = RuntimeEnvironment.getApplication();
        // As the app's start does.
        AnalyticsManager.getInstance().application = RuntimeEnvironment.getApplication();
        LicenseManager manager = LicenseManager.getInstance(context);
        // getInstance may hand back a manager an earlier test used, so the licence is cleared
        // first to start from nothing.
        manager.updateLicense(null);
        assertNull(manager.loadLicense());
        assertFalse(manager.hasValidLicense());

        FreeLicenseInfo free = new FreeLicenseInfo();
        free.licenseSourceType = LicenseSourceType.PLAY_PRO_IAB;
        free.status = LicenseStatus.OK;
        free.trialLicenseCreated = true;
        manager.updateLicense(free);
        assertEquals(free, manager.loadLicense());
        // A Free licence with status OK and a trial flag still does not count as valid.
        assertFalse(manager.hasValidLicense());
        // Stored encrypted: the plain values do not show in the preferences.
        SharedPreferences profile = context.getSharedPreferences("LicenseProfile", Context.MODE_PRIVATE);
        // The trial flag's JSON key would appear in this string only if the licence were stored as
        // plain text.
        assertFalse(profile.getString("LicenseInfo", "").contains("is_trial_license_created"));

        manager.updateLicense(null);
        assertNull(manager.loadLicense());

        // A licence stored under another device's key is refused.
        String plain = "{\"type\":" + LicenseType.Free.value + ",\"license_source_type\":"
                + LicenseSourceType.PLAY_PRO_IAB.value + ",\"status\":" + LicenseStatus.OK.value + "}";
        // The text is encrypted with a key other than this device's, so loadLicense cannot read it
        // back as this licence and returns null.
        profile.edit().putString("LicenseInfo", DesCipher.encrypt("another device", plain)).commit();
        assertNull(manager.loadLicense());
        assertFalse(manager.hasValidLicense());
    }
}
