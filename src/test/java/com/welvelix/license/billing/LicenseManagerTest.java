package com.welvelix.license.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.license.billing.model.LicenseSourceType;
import com.welvelix.license.billing.model.LicenseStatus;
import com.welvelix.license.billing.model.license.FreeLicenseInfo;
import com.welvelix.license.billing.model.license.SubscriptionLicenseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseManagerTest {

    @Test
    public void savedLicenceLoadsBackEqualAndOnlyAPaidOneIsPro() {
        Context context = RuntimeEnvironment.getApplication();
        // As the app's start does.
        AnalyticsManager.getInstance().application = RuntimeEnvironment.getApplication();
        LicenseManager manager = LicenseManager.getInstance(context);
        manager.updateLicense(null);
        assertNull(manager.loadLicense());
        assertFalse(manager.hasValidLicense());

        // A subscription whose dates are not known yet is stored without them and still loads.
        SubscriptionLicenseInfo subs = LicenseManager.createDefaultLicense();
        subs.purchaseToken = "token-1";
        subs.subscriptionProductId = "pro_1y";
        subs.purchaseStateValid = true;
        manager.updateLicense(subs);
        assertEquals(subs, manager.loadLicense());
        assertTrue(manager.hasValidLicense());

        subs.beginDate = 1700000000000L;
        subs.endDate = 1731536000000L;
        subs.licensePeriodMonth = 12;
        manager.updateLicense(subs);
        assertEquals(subs, manager.loadLicense());
        // Stored encrypted: the plain values do not show in the preferences.
        String stored = context.getSharedPreferences("LicenseProfile", Context.MODE_PRIVATE)
                .getString("LicenseInfo", "");
        assertFalse(stored.contains("token-1"));

        FreeLicenseInfo free = new FreeLicenseInfo();
        free.licenseSourceType = LicenseSourceType.PLAY_PRO_IAB;
        free.status = LicenseStatus.OK;
        manager.updateLicense(free);
        assertEquals(free, manager.loadLicense());
        assertFalse(manager.hasValidLicense());

        manager.updateLicense(LicenseManager.createLifetimeLicense(LicenseSourceType.PLAY_PRO_IAB, LicenseStatus.OK));
        assertTrue(manager.hasValidLicense());
        manager.updateLicense(null);
        assertFalse(manager.hasValidLicense());
    }
}
