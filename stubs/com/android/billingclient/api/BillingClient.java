// Stand-in for Google Play Billing's BillingClient: a store in this process that knows the products a
// test or the example adds and answers every billing flow unpaid (cancelled) unless a test's own call
// approved that product's next purchase. Results arrive on the main looper, as on a device.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private static final Map<String, String> sProducts = new LinkedHashMap<>();
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<>();
    private static final Set<String> sApproved = new HashSet<>();

    /** Stand-in only: puts a product in the store's catalog. */
    public static synchronized void standInAddProduct(String sku, String title, long priceMicros, String currency) {
        try {
            sProducts.put(sku, new JSONObject().put("productId", sku).put("type", SkuType.INAPP).put("title", title)
                    .put("price", String.format(Locale.ENGLISH, "%s %.2f", currency, priceMicros / 1e6))
                    .put("price_amount_micros", priceMicros).put("price_currency_code", currency).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stand-in only: the next billing flow for this product is paid; every other one is cancelled. */
    public static synchronized void standInApprovePurchase(String sku) {
        sApproved.add(sku);
    }

    /** Stand-in only: empties the catalog, the owned purchases and the approvals. */
    public static synchronized void standInReset() {
        sProducts.clear();
        sOwned.clear();
        sApproved.clear();
    }

    private final Context mContext;
    private final PurchasesUpdatedListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mReady;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        mContext = context;
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return mReady;
    }

    public void startConnection(BillingClientStateListener listener) {
        mReady = true;
        mHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        mReady = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!mReady) {
            mHandler.post(() -> listener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        List<SkuDetails> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.getSkusList()) {
                String json = sProducts.get(sku);
                if (json != null) {
                    try {
                        list.add(new SkuDetails(json));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        mHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mReady) {
            return disconnected();
        }
        String sku = params.mSkuDetails.getSku();
        synchronized (BillingClient.class) {
            if (!sProducts.containsKey(sku)) {
                return result(BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available for purchase");
            }
            for (Purchase owned : sOwned.values()) {
                if (owned.getSkus().contains(sku)) {
                    return result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned");
                }
            }
            if (!sApproved.remove(sku)) {
                mHandler.post(() -> mListener.onPurchasesUpdated(
                        result(BillingResponseCode.USER_CANCELED, "User canceled the purchase"), null));
                return result(BillingResponseCode.OK, "");
            }
            Purchase purchase;
            try {
                purchase = new Purchase(new JSONObject()
                        .put("orderId", String.format(Locale.ENGLISH, "GPA.%04d-%04d", sOwned.size() + 1, (int) (Math.random() * 10000)))
                        .put("packageName", mContext.getPackageName()).put("productIds", new JSONArray().put(sku))
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("purchaseToken", UUID.randomUUID().toString()).put("quantity", 1).toString(), "");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            sOwned.put(purchase.getPurchaseToken(), purchase);
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            mHandler.post(() -> mListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases));
        }
        return result(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        if (!mReady) {
            mHandler.post(() -> listener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<Purchase> purchases;
        synchronized (BillingClient.class) {
            purchases = new ArrayList<>(sOwned.values());
        }
        mHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean consumed;
        synchronized (BillingClient.class) {
            consumed = mReady && sOwned.remove(params.getPurchaseToken()) != null;
        }
        BillingResult result = !mReady ? disconnected() : consumed ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned");
        mHandler.post(() -> listener.onConsumeResponse(result, params.getPurchaseToken()));
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static final class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mContext, mListener);
        }
    }
}
