/*
 * Robolectric tests of the licence upgrade screen when no billing service answers and no licence
 * is stored. setUp points AnalyticsManager at the test application and clears the licence before
 * each test. open builds the app's MPLicenseUpgradeActivity subclass and idles the looper so the
 * price load runs. The tests then find the shown dialog fragments by tag: the price-load error
 * after opening, the billing-unavailable message after a restore, and a second price-load error
 * after asking for a promotion's items.
 */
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
import com.welvelix.license.ui.contract.LicenseUpgradeContract;
import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;

import java.util.concurrent.TimeUnit;

import masterpiece.classic.book.ui.activity.MPLicenseUpgradeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LicenseUpgradeActivityTest {

    @Before
    public void setUp() {
        AnalyticsManager.getInstance().application = RuntimeEnvironment.getApplication();
        // Clearing the licence keeps a valid one left by an earlier test from changing what the
        // screen shows.
        LicenseManager.getInstance(RuntimeEnvironment.getApplication()).updateLicense(null);
    }

    private static LicenseUpgradeActivity open() {
        // The app's subclass is built, but it is returned as the LicenseUpgradeActivity base,
        // which owns the tags and presenterHolder the tests use.
        LicenseUpgradeActivity activity = Robolectric.buildActivity(MPLicenseUpgradeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void unpaidStandInShowsLoadFailedAndRestoreFindsNothing() {
        LicenseUpgradeActivity activity = open();
        FragmentManager fragments = activity.getSupportFragmentManager();
        assertNotNull(fragments.findFragmentByTag(LicenseUpgradeActivity.TAG_PRICE_LOAD_ERROR));
        // Once the load has failed, the progress bar is expected hidden rather than left behind
        // the error.
        assertEquals(View.GONE, activity.findViewById(R.id.pb_loading).getVisibility());

        // The restore's progress gives way to the billing-unavailable message.
        activity.findViewById(R.id.btn_restore).performClick();
        // Advancing the clock by two seconds lets the delayed steps of the restore run: the
        // waiting dialog is removed and the unavailable message added.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(fragments.findFragmentByTag("waiting_for_restore_pro"));
        assertNotNull(fragments.findFragmentByTag(LicenseUpgradeActivity.TAG_BILLING_UNAVAILABLE));
        // The failed restore must not have stored a licence.
        assertFalse(LicenseManager.getInstance(activity).hasValidLicense());
    }

    @Test
    public void noCatalogForThePromotionReportsTheLoadFailure() {
        LicenseUpgradeActivity activity = open();
        // The app's provider has a catalog for ALL only: another promotion fails to load as well.
        ((LicenseUpgradeContract.Presenter) activity.presenterHolder.getPresenter())
                .loadItemsByPromotion(LicenseUpgradePresenter.PromotionType.PROMOTION);
        ShadowLooper.idleMainLooper();
        // Two fragments with the same tag are expected, one from opening and one from this load,
        // so the second report adds a dialog instead of replacing the first.
        assertEquals(2, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> LicenseUpgradeActivity.TAG_PRICE_LOAD_ERROR.equals(f.getTag())).count());
    }
}
