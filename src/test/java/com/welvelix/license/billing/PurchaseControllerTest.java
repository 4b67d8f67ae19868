/*
 * Feeds PurchaseController.parseProductCatalog a JSON catalog and checks the ProductCatalog it
 * builds. Items come out in input order, one for each element of iab_product_items whose period
 * parses, and the recommended item's position is kept in recommendedIndex. Absent fields take
 * defaults, and null or non-JSON input yields null instead of an exception.
 */
package com.welvelix.license.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welvelix.license.billing.model.BillingPeriod;
import com.welvelix.license.billing.model.ProductCatalog;
import com.welvelix.license.billing.model.ProductItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseControllerTest {

    @Test
    public void catalogParsesIntoItemsWithTheRecommendedIndex() {
        // recommended_iab_item_id is "PRO_1Y" while the item id is "pro_1y", so the expected index
        // 1 shows the match ignores case; the dropped "2x" item comes last and shifts no index.
        ProductCatalog catalog = PurchaseController.parseProductCatalog("{"
                + "\"iab_product_items\":["
                + "{\"iab_item_type\":\"subs\",\"product_item_id\":\"pro_1m\",\"subscription_period\":\"1m\"},"
                + "{\"iab_item_type\":\"subs\",\"product_item_id\":\"pro_1y\",\"subscription_period\":\"1Y\","
                + "\"discount_percent\":0.4,\"support_free_trial\":true,\"free_trial_days\":7},"
                + "{\"iab_item_type\":\"inapp\",\"product_item_id\":\"pro_lifetime\"},"
                + "{\"iab_item_type\":\"subs\",\"product_item_id\":\"pro_bad\",\"subscription_period\":\"2x\"}],"
                + "\"recommended_iab_item_id\":\"PRO_1Y\"}");

        // The item with an unknown period unit is left out.
        assertEquals(3, catalog.items.size());
        assertEquals(1, catalog.recommendedIndex);

        ProductItem.SubscriptionProductItem month = (ProductItem.SubscriptionProductItem) catalog.items.get(0);
        // "1m" gives unit MONTH; the absent discount_percent and support_free_trial fall back to 0
        // and false.
        assertEquals(BillingPeriod.PeriodUnit.MONTH, month.period.unit);
        assertFalse(month.supportFreeTrial);
        assertEquals(0, month.discount, 0);

        ProductItem.SubscriptionProductItem year = (ProductItem.SubscriptionProductItem) catalog.items.get(1);
        assertEquals("pro_1y", year.skuId);
        assertEquals(ProductItem.SkuType.SUBS, year.getSkuType());
        // "1Y" gives count 1 and unit YEAR, so an upper-case unit letter is accepted too.
        assertEquals(BillingPeriod.PeriodUnit.YEAR, year.period.unit);
        assertEquals(1, year.period.count);
        assertTrue(year.supportFreeTrial);
        assertEquals(7, year.freeTrialDays);
        assertEquals(0.4, year.discount, 1e-9);

        // The "inapp" item has no period and maps to SkuType.IN_APP, so it is not cast to the
        // subscription type.
        assertEquals(ProductItem.SkuType.IN_APP, catalog.items.get(2).getSkuType());

        // No catalog, or one that is not JSON, gives no catalog rather than a crash.
        assertNull(PurchaseController.parseProductCatalog(null));
        assertNull(PurchaseController.parseProductCatalog("not json"));
    }
}
