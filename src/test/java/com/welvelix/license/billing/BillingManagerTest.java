/*
 * Runs BillingManager with no billing service to connect to. start() leaves it in SetupFailed, a
 * query for owned purchases then reports BillingError.Misc, and a purchase passed in through
 * billingClient.givePurchase without a verifiable signature reaches purchaseCallback as an error,
 * and only once.
 */
package com.welvelix.license.billing;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    @Test
    public void unpaidStandInFailsSetupAndAGivenPurchaseWithoutValidSignatureIsRefused() throws Exception {
        // The app has no Play licence key, so no signature can verify.
        BillingManager manager = new BillingManager(RuntimeEnvironment.getApplication(), null, null);
        // start settles at once: the state is checked on the next line without idling any looper.
        manager.start();
        assertEquals(BillingManager.ConnectionState.SetupFailed, manager.state);

        final List<Object> results = new ArrayList<>();
        manager.queryOwnedPurchases(new BillingManager.OwnedPurchasesCallback() {
            @Override
            public void onResult(com.welvelix.license.billing.helper.BillingQueryResult result) {
                results.add(result);
            }

            @Override
            public void onError(BillingManager.BillingError error) {
                results.add(error);
            }
        });
        // The callback runs before queryOwnedPurchases returns, exactly once, with the error
        // rather than a result.
        assertEquals(Collections.singletonList(BillingManager.BillingError.Misc), results);

        results.clear();
        // The callback is set as a field, with no purchase flow started, so the update below
        // arrives as an unrequested purchase.
        manager.purchaseCallback = new BillingManager.PurchaseCallback() {
            @Override
            public void onPurchased(Purchase purchase) {
                results.add(purchase);
            }

            @Override
            public void onError(int errorCode) {
                results.add(errorCode);
            }
        };
        // The JSON holds just the order, package, product and token fields; the second argument is
        // the signature, which cannot verify.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"book.classic.literature.shuihuzhuan\","
                + "\"productId\":\"pro_lifetime\",\"purchaseToken\":\"token-1\"}", "c2lnbmF0dXJl");
        manager.billingClient.givePurchase(Collections.singletonList(purchase));
        // Refused with the update's own code, once: the callback is then dropped.
        assertEquals(Collections.singletonList(0), results);
        // A second identical update adds nothing, so results stays at one entry.
        manager.billingClient.givePurchase(Collections.singletonList(purchase));
        assertEquals(1, results.size());
    }
}
