/*
 * Stand-in for Google Play Billing's BillingClient (the library is not served here).
 * There is no store on this machine: it answers unpaid, SKU queries, purchase flows and purchase
 * queries find nothing, unless a test's own call to offerForTesting gives it products to sell.
 * A sold item goes to the PurchasesUpdatedListener and stays owned until it is consumed.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    static final int OK = 0;
    static final int ITEM_UNAVAILABLE = 4;
    static final int ITEM_NOT_OWNED = 8;

    private static final Map<String, SkuDetails> stock = new LinkedHashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();

    private final Context context;
    private final PurchasesUpdatedListener listener;

    private BillingClient(Builder builder) {
        this.context = builder.context;
        this.listener = builder.listener;
    }

    /** Opens a store that sells these items, with nothing owned yet. Only tests call it. */
    public static synchronized void offerForTesting(SkuDetails... details) {
        stock.clear();
        owned.clear();
        for (SkuDetails d : details) {
            stock.put(d.getSku(), d);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener listener) {
        // Calls back at once, on the caller's thread, with OK; the library binds to the Play Store
        // service and reports later.
        listener.onBillingSetupFinished(new BillingResult(OK, ""));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            // The type argument is ignored, so every owned item is listed; the library lists only
            // purchases of the asked type.
            return new Purchase.PurchasesResult(new ArrayList<>(owned.values()));
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.skus) {
                if (stock.containsKey(sku) && stock.get(sku).getType().equals(params.type)) {
                    found.add(stock.get(sku));
                }
            }
        }
        if (found.isEmpty()) {
            listener.onSkuDetailsResponse(new BillingResult(ITEM_UNAVAILABLE, "no such item in the store"), null);
        } else {
            listener.onSkuDetailsResponse(new BillingResult(OK, ""), found);
        }
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final SkuDetails details = params.skuDetails;
        final Purchase purchase;
        synchronized (BillingClient.class) {
            if (!stock.containsKey(details.getSku())) {
                return new BillingResult(ITEM_UNAVAILABLE, "no such item in the store");
            }
            // The purchase is recorded with no purchase screen and cannot be cancelled; the
            // library shows Google Play's purchase UI first.
            purchase = Purchase.of(context.getPackageName(), details.getSku(), UUID.randomUUID().toString());
            owned.put(purchase.getPurchaseToken(), purchase);
        }
        // The store answers after the flow's own screen has closed.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<Purchase> bought = new ArrayList<>();
                bought.add(purchase);
                listener.onPurchasesUpdated(new BillingResult(OK, ""), bought);
            }
        });
        return new BillingResult(OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean removed;
        synchronized (BillingClient.class) {
            removed = owned.remove(params.purchaseToken) != null;
        }
        listener.onConsumeResponse(new BillingResult(removed ? OK : ITEM_NOT_OWNED, ""), params.purchaseToken);
    }

    public static final class Builder {
        final Context context;
        PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(this);
        }
    }
}
