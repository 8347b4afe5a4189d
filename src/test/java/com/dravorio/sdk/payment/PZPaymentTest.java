/*
 * Checks the SDK's Google Play payment path: product lookup, a pay that is cancelled or has no
 * product, an approved purchase reported once, and a purchase left unhandled that enterGame
 * reports later. setUp clears the BillingClient's catalogue, registers gems_100 and calls start()
 * from PZTestBase. Each test then calls pz and uses await on a condition over the shared listener.
 * The listener's calls record entries such as "products 0", "payfail <code>" and "paid <id>", and
 * it also keeps the products and the last order.
 */
package com.dravorio.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.dravorio.sdk.PZPlayer;
import com.dravorio.sdk.PZTestBase;
import com.dravorio.sdk.payment.google.PZGooglePlayIAP;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * localizedProducts and pay through PZPlatform on the Google Play Billing stand-in, whose billing
 * flows are cancelled unless the test approves the purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class PZPaymentTest extends PZTestBase {

    @Before
    public void setUp() {
        // Resetting first, before registering products and before start(), keeps an approval or
        // product from an earlier test from carrying over into this one.
        BillingClient.standInReset();
        // The price is given in micro-units, so 1990000 / 1,000,000 = 1.99, which is what
        // getAmount and the "USD 1.99" price string show below.
        BillingClient.standInAddProduct("gems_100", "100 gems", 1990000, "USD");
        start();
    }

    /**
     * Only the id is set; the amount and currency of the order come from the store's product, as
     * the 1.99 USD checks on the order show.
     */
    private static PZProduct product(String id) {
        PZProduct product = new PZProduct();
        product.setProductId(id);
        return product;
    }

    @Test
    public void localizedProductsGivesTheStoreProducts() {
        // "unknown" is not in the catalogue, so it is dropped: the result is code 0 with a single
        // product.
        pz.localizedProducts(Arrays.asList("gems_100", "unknown"));
        await(() -> listener.has("products"));
        // The calls list is the failure message, so a mismatch prints everything the listener
        // received.
        assertTrue(listener.calls.toString(), listener.has("products 0"));
        assertEquals(1, listener.products.size());
        PZProduct gems = listener.products.get(0);
        assertEquals("gems_100", gems.getProductId());
        assertEquals(1.99f, gems.getAmount(), 0.001f);
        assertEquals("USD", gems.getCurrency());
        assertEquals("USD 1.99", gems.getPrice());
    }

    @Test
    public void payIsUnpaidUnlessTheTestApprovesIt() {
        // Without standInApprovePurchase the billing flow ends as USER_CANCELED; an id the store
        // lacks fails with ITEM_UNAVAILABLE instead, and neither case leaves an order.
        pz.pay(activity, product("gems_100"));
        await(() -> listener.has("payfail"));
        assertTrue(listener.has("payfail " + BillingClient.BillingResponseCode.USER_CANCELED));
        pz.pay(activity, product("unknown"));
        await(() -> listener.has("payfail " + BillingClient.BillingResponseCode.ITEM_UNAVAILABLE));
        assertNull(listener.order);
    }

    @Test
    public void anApprovedPurchaseReachesOnPurchasedFinishOnce() {
        // Approval has to be registered before pay, since it decides how the billing flow started
        // by pay ends.
        BillingClient.standInApprovePurchase("gems_100");
        pz.pay(activity, product("gems_100"));
        await(() -> listener.order != null);
        assertEquals("gems_100", listener.order.getProductId());
        assertEquals(1.99f, listener.order.getAmount(), 0.001f);
        assertEquals("USD", listener.order.getCurrency());
        // The order id comes from the Play purchase, whose ids carry the "GPA." prefix.
        assertTrue(listener.order.getOrderId().startsWith("GPA."));
        assertTrue(FirebaseAnalytics.getInstance(activity).eventNames.contains(FirebaseAnalytics.Event.PURCHASE));
        // Consumed: entering the game hands nothing on again.
        pz.enterGame(new PZPlayer());
        // Waiting on a condition that is already true, then counting: exactly one "paid" entry
        // means enterGame did not report the consumed purchase a second time.
        await(() -> true);
        assertEquals(1, listener.calls.stream().filter(c -> c.startsWith("paid")).count());
    }

    @Test
    public void enterGameHandsOnAPurchaseLeftUnhandled() {
        BillingClient.standInApprovePurchase("gems_100");
        pz.pay(activity, product("gems_100"));
        // The billing connection goes before the purchase result is handled, as when the app dies.
        PZGooglePlayIAP.getInstance().dispose();
        await(() -> true);
        assertFalse(listener.has("paid"));
        // A second start() stands for the next launch; enterGame must then report the earlier
        // purchase, with its amount from the store.
        start();
        pz.enterGame(new PZPlayer());
        await(() -> listener.has("paid gems_100"));
        assertEquals(1.99f, listener.order.getAmount(), 0.001f);
    }
}
