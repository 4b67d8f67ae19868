/*
 * Adds nothing to LicenseUpgradeActivity; it only gives this app a class of its own for that
 * screen.
 */
package masterpiece.classic.book.ui.activity;

import com.welvelix.license.ui.activity.LicenseUpgradeActivity;

public class MPLicenseUpgradeActivity extends LicenseUpgradeActivity {
}
