package com.welvelix.license.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.license.R;
import com.welvelix.license.billing.LicenseManager;
import com.welvelix.license.billing.LicenseProvider;
import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import masterpiece.classic.book.ui.activity.MPLicenseUpgradeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LicenseUpgradeActivityTest {

    /** The app's provider as its start sets it: a catalog for ALL, no Play licence key. */
    static final class AppProvider implements LicenseProvider.LicenseInfo {
        final Map<LicenseUpgradePresenter.PromotionType, String> catalogs;

        AppProvider(Map<LicenseUpgradePresenter.PromotionType, String> catalogs) {
            this.catalogs = catalogs;
        }

        @Override public String getUserId() { return null; }
        @Override public String getToken() { return null; }
        @Override public String getEmail() { return null; }
        @Override public String getLicenseCode() { return null; }
        @Override public Map<LicenseUpgradePresenter.PromotionType, String> getUpgradeOptions() { return catalogs; }
        @Override public String getIabConfig() { return null; }
        @Override public String getRegionConfig() { return null; }
    }

    @Before
    public void setUp() {
        AnalyticsManager.getInstance().application = RuntimeEnvironment.getApplication();
        LicenseManager.getInstance(RuntimeEnvironment.getApplication()).updateLicense(null);
        LicenseProvider.provider = new AppProvider(Collections.singletonMap(LicenseUpgradePresenter.PromotionType.ALL,
                "{\"iab_product_items\":[{\"iab_item_type\":\"inapp\",\"product_item_id\":\"pro_lifetime\"}],"
                        + "\"recommended_iab_item_id\":\"pro_lifetime\"}"));
    }

    @After
    public void tearDown() {
        LicenseProvider.provider = null;
    }

    private static LicenseUpgradeActivity open() {
        LicenseUpgradeActivity activity = Robolectric.buildActivity(MPLicenseUpgradeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void unpaidStandInShowsLoadFailedAndRestoreFindsNothing() {
        LicenseUpgradeActivity activity = open();
        FragmentManager fragments = activity.getSupportFragmentManager();
        assertNotNull(fragments.findFragmentByTag(LicenseUpgradeActivity.TAG_PRICE_LOAD_ERROR));
        assertEquals(View.GONE, activity.findViewById(R.id.pb_loading).getVisibility());

        // The restore's progress gives way to the billing-unavailable message.
        activity.findViewById(R.id.btn_restore).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(fragments.findFragmentByTag("waiting_for_restore_pro"));
        assertNotNull(fragments.findFragmentByTag(LicenseUpgradeActivity.TAG_BILLING_UNAVAILABLE));
        assertFalse(LicenseManager.getInstance(activity).hasValidLicense());
    }

    @Test
    public void noCatalogForThePromotionReportsTheLoadFailure() {
        LicenseProvider.provider = new AppProvider(Collections.emptyMap());
        LicenseUpgradeActivity activity = open();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(LicenseUpgradeActivity.TAG_PRICE_LOAD_ERROR));
    }
}
