/*
 * Wraps the Play Billing client in one process-wide instance. initGooglePlay builds the client and
 * connects; localizedProducts and pay query item details; a purchase result reaches
 * onPurchasesUpdated, which consumes each paid purchase and then reports it to the
 * GlobalPayListener. Every billing call goes through execute, which reconnects on demand, or
 * reports SERVICE_DISCONNECTED before init and after dispose. A shared map caches item details by
 * sku so pay and toOrder can reuse earlier lookups, and mPayingProduct remembers the item of the
 * flow in progress for failure reports. initGooglePlay must run first, because the other public
 * methods call the listener it stores.
 */
package com.dravorio.sdk.payment.google;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dravorio.sdk.analyze.Analyze;
import com.dravorio.sdk.analyze.PZMonitor;
import com.dravorio.sdk.payment.GlobalPayListener;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play 内购: 查询商品, 发起购买, 消耗已购商品并把订单交给游戏.
 * A paid purchase is consumed before it is handed on, so each one reaches onPurchasedFinish once;
 * one left unconsumed is handed on at the next enterGame.
 */
public class PZGooglePlayIAP implements PurchasesUpdatedListener {

    /**
     * Eager singleton: all the state below is shared by every caller of getInstance.
     */
    private static final PZGooglePlayIAP INSTANCE = new PZGooglePlayIAP();

    private Activity mActivity;
    private boolean mDebug;
    private GlobalPayListener mListener;
    /**
     * Null before initGooglePlay and after dispose; execute and handlePurchase test this to refuse
     * or defer work.
     */
    private BillingClient mBillingClient;
    /**
     * Set just before a billing flow launches and cleared when its result or launch failure comes
     * back. Only a failure of the flow that pay started is therefore reported to PZMonitor with
     * its product.
     */
    private PZProduct mPayingProduct;
    /**
     * Filled by every sku details query and never cleared, so a repeated pay for the same item
     * skips the query.
     */
    private final Map<String, SkuDetails> mSkuDetails = new HashMap<>();

    /**
     * Failure path shared by execute and the query callbacks: a billing response code and its
     * debug message.
     */
    private interface OnFail {
        void onFail(int code, String msg);
    }

    private PZGooglePlayIAP() {
    }

    public static PZGooglePlayIAP getInstance() {
        return INSTANCE;
    }

    public void initGooglePlay(Activity activity, boolean debug, GlobalPayListener listener) {
        mActivity = activity;
        mDebug = debug;
        mListener = listener;
        // The client is built once and kept across repeated init calls, which replace only the
        // activity, the debug flag and the listener. After dispose, a new client is built.
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(activity.getApplicationContext())
                    .setListener(this).enablePendingPurchases().build();
        }
        // Connects eagerly; a failure is only logged, and later calls retry the connection through
        // execute.
        execute(() -> Logger.i("PZGooglePlayIAP: billing connected"),
                (code, msg) -> Logger.e("PZGooglePlayIAP: billing setup failed " + code + ", " + msg));
    }

    /**
     * 玩家进入游戏后, 交付之前未处理的购买
     */
    public void enterGame() {
        // Fetches one-time purchases the store still holds unconsumed, for instance when the app
        // closed before consumption. Pending ones are skipped later in handlePurchase.
        execute(() -> mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
            if (result.getResponseCode() != BillingResponseCode.OK || purchases.isEmpty()) {
                return;
            }
            // Skus not yet cached are collected without duplicates and queried first, so toOrder
            // can fill in name, amount and currency; two purchases of the same sku add one entry.
            List<String> unknown = new ArrayList<>();
            for (Purchase purchase : purchases) {
                for (String sku : purchase.getSkus()) {
                    if (!mSkuDetails.containsKey(sku) && !unknown.contains(sku)) {
                        unknown.add(sku);
                    }
                }
            }
            Runnable handAll = () -> {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            };
            if (unknown.isEmpty()) {
                handAll.run();
            } else {
                // The purchases are handed on whatever the query returns, so a failed lookup still
                // delivers the orders, only with empty product details.
                querySkuDetails(unknown, (r, list) -> handAll.run());
            }
        }), (code, msg) -> Logger.e("PZGooglePlayIAP: query purchases failed " + code + ", " + msg));
    }

    public void localizedProducts(List<String> productIds) {
        // Failures are reported to PZMonitor first, then to the listener with null products.
        OnFail fail = (code, msg) -> {
            PZMonitor.reportAcquireProduct(msg);
            mListener.onLocalizedProductsFinish(code, msg, null);
        };
        execute(() -> querySkuDetails(productIds, (result, list) -> {
            if (result.getResponseCode() != BillingResponseCode.OK || list == null) {
                fail.onFail(result.getResponseCode(), result.getDebugMessage());
                return;
            }
            List<PZProduct> products = new ArrayList<>();
            for (SkuDetails details : list) {
                PZProduct product = new PZProduct();
                product.setProductId(details.getSku());
                product.setPrice(details.getPrice());
                // priceAmountMicros is in millionths of the currency unit: 4990000 gives 4.99.
                product.setAmount(details.getPriceAmountMicros() / 1000000f);
                product.setCurrency(details.getPriceCurrencyCode());
                products.add(product);
            }
            // Ids the store doesn't know are simply absent from the list, so a success may hold
            // fewer products than were asked for.
            mListener.onLocalizedProductsFinish(0, "Localized products successful.", products);
        }), fail);
    }

    public void pay(Activity activity, PZProduct product) {
        OnFail fail = (code, msg) -> {
            PZMonitor.reportPay(code, msg, product);
            mListener.onPurchasedFail(code, msg);
        };
        execute(() -> {
            // Cached details let the flow start without a round trip to the store.
            SkuDetails details = mSkuDetails.get(product.getProductId());
            if (details != null) {
                launch(activity, product, details, fail);
                return;
            }
            querySkuDetails(Collections.singletonList(product.getProductId()), (result, list) -> {
                // The cache is checked rather than the list, because querySkuDetails has already
                // stored any details it found. The launch goes through execute again because the
                // connection may have dropped while the query ran.
                if (mSkuDetails.containsKey(product.getProductId())) {
                    execute(() -> launch(activity, product, mSkuDetails.get(product.getProductId()), fail), fail);
                } else if (result.getResponseCode() != BillingResponseCode.OK) {
                    fail.onFail(result.getResponseCode(), result.getDebugMessage());
                } else {
                    // An OK answer without matching details means the store has no item with this
                    // id.
                    fail.onFail(BillingResponseCode.ITEM_UNAVAILABLE, "Product not found: " + product.getProductId());
                }
            });
        }, fail);
    }

    /**
     * Ends the connection. Later calls fail through execute until initGooglePlay runs again, and
     * purchases that finish in between wait for the next enterGame.
     */
    public void dispose() {
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // The product is taken and cleared first, so a later callback cannot report it a second
        // time.
        PZProduct product = mPayingProduct;
        mPayingProduct = null;
        // On success every purchase in the batch goes through handlePurchase; onPurchasedFinish is
        // called later from the consume callback, not here.
        if (result.getResponseCode() == BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
            return;
        }
        Logger.i("PZGooglePlayIAP: purchase not paid " + result.getResponseCode() + ", " + result.getDebugMessage());
        // The monitor report needs a product, so a failure with no flow pending reaches only the
        // listener.
        if (product != null) {
            PZMonitor.reportPay(result.getResponseCode(), result.getDebugMessage(), product);
        }
        mListener.onPurchasedFail(result.getResponseCode(), result.getDebugMessage());
    }

    private void launch(Activity activity, PZProduct product, SkuDetails details, OnFail fail) {
        // Set before launching, because onPurchasesUpdated reports the outcome of this flow.
        mPayingProduct = product;
        BillingResult result = mBillingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setSkuDetails(details).build());
        // A flow that fails to open gives no onPurchasesUpdated, so the product is cleared and the
        // failure reported here.
        if (result.getResponseCode() != BillingResponseCode.OK) {
            mPayingProduct = null;
            fail.onFail(result.getResponseCode(), result.getDebugMessage());
        }
    }

    /**
     * Consumes a paid purchase, then traces it and hands it to the game. A pending one waits.
     */
    private void handlePurchase(Purchase purchase) {
        // Pending purchases stay unconsumed; once they are paid, enterGame's query picks them up
        // again.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            Logger.i("PZGooglePlayIAP: purchase pending " + purchase.getOrderId());
            return;
        }
        if (mBillingClient == null) {
            Logger.i("PZGooglePlayIAP: billing closed, purchase left for the next enterGame " + purchase.getOrderId());
            return;
        }
        // Consuming before the game is told keeps enterGame from delivering the same order again.
        // If consumption fails, the game is not told and the purchase stays for the next query.
        mBillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                (result, token) -> {
                    if (result.getResponseCode() != BillingResponseCode.OK) {
                        Logger.e("PZGooglePlayIAP: consume failed " + result.getResponseCode() + ", " + result.getDebugMessage());
                        return;
                    }
                    PZOrder order = toOrder(purchase);
                    Analyze.tracePayment(mActivity, order);
                    mListener.onPurchasedFinish(order);
                });
    }

    private PZOrder toOrder(Purchase purchase) {
        // Only the first sku is used; a purchase with no skus gets productId "".
        String sku = purchase.getSkus().isEmpty() ? "" : purchase.getSkus().get(0);
        PZOrder order = new PZOrder();
        order.setOrderId(purchase.getOrderId());
        order.setProductId(sku);
        order.setTransactionId(purchase.getPurchaseToken());
        order.setPayload(purchase.getOriginalJson());
        // Without cached details the order keeps an empty name, a 0 amount and an empty currency.
        SkuDetails details = mSkuDetails.get(sku);
        if (details != null) {
            order.setProductName(details.getTitle());
            order.setAmount(details.getPriceAmountMicros() / 1000000f);
            order.setCurrency(details.getPriceCurrencyCode());
        }
        return order;
    }

    private void querySkuDetails(List<String> skus, SkuDetailsResponseListener listener) {
        mBillingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus)
                .setType(BillingClient.SkuType.INAPP).build(), (result, list) -> {
            if (mDebug) {
                Logger.d("PZGooglePlayIAP: sku details " + result.getResponseCode() + ", " + (list == null ? 0 : list.size()));
            }
            // Results are cached before the caller's listener runs; pay relies on this when it
            // reads the cache inside that listener.
            if (list != null) {
                for (SkuDetails details : list) {
                    mSkuDetails.put(details.getSku(), details);
                }
            }
            listener.onSkuDetailsResponse(result, list);
        });
    }

    /**
     * Runs the task once billing is connected, connecting first when needed.
     */
    private void execute(Runnable task, OnFail fail) {
        if (mBillingClient == null) {
            fail.onFail(BillingResponseCode.SERVICE_DISCONNECTED, "Google Play IAP not initialized");
        } else if (mBillingClient.isReady()) {
            task.run();
        } else {
            // Each call made while the client isn't ready starts its own connection attempt; the
            // task runs only when setup reports OK.
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    if (result.getResponseCode() == BillingResponseCode.OK) {
                        task.run();
                    } else {
                        fail.onFail(result.getResponseCode(), result.getDebugMessage());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A dropped connection is only logged; the next execute finds isReady false
                    // and reconnects.
                    Logger.i("PZGooglePlayIAP: billing disconnected");
                }
            });
        }
    }
}
