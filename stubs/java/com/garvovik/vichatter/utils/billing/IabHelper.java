// Stand-in for the Google Play in-app billing helper (IabHelper), which no registry serves. The
// service is "there" (setup succeeds) but answers unpaid: no owned items, and a purchase flow ends
// cancelled, unless a test itself called setNextPurchasePaid. Results arrive synchronously.
package com.garvovik.vichatter.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    private static final String TAG = "IabHelper";

    private static final Set<String> paidSkus = new HashSet<String>();
    private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();
    private static int orders;

    private final Context context;
    private boolean debug;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * base64PublicKey is ignored; the real helper uses it to verify purchase signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context;
    }

    /** Only for tests: the next launchPurchaseFlow for this sku succeeds (is paid). */
    public static synchronized void setNextPurchasePaid(String sku) {
        paidSkus.add(sku);
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        log("setup");
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    /**
     * querySkuDetails and moreSkus are ignored; the real helper fetches SKU details when asked.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    QueryInventoryFinishedListener listener) {
        Inventory inventory;
        synchronized (IabHelper.class) {
            inventory = new Inventory(owned);
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    /**
     * There is no setup check and no purchase screen; the real helper throws IllegalStateException
     * before setup and starts Play's purchase UI.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener) {
        Purchase purchase = null;
        synchronized (IabHelper.class) {
            if (paidSkus.remove(sku)) {
                purchase = new Purchase("GPA.0000-" + (++orders), context.getPackageName(), sku,
                        System.currentTimeMillis(), 0, "", Purchase.token(sku, UUID.randomUUID().toString()));
                owned.put(sku, purchase);
            }
        }
        log("purchase " + sku + (purchase == null ? " cancelled" : " paid"));
        if (purchase == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        }
    }

    /** No purchase screen is ever started, so no activity result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Only this helper's owned map changes; the real one calls the billing service's consume.
     */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        boolean consumed;
        synchronized (IabHelper.class) {
            consumed = owned.remove(purchase.getSku()) == purchase;
        }
        listener.onConsumeFinished(purchase, consumed
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
    }

    /**
     * It only logs; the real helper unbinds from the billing service.
     */
    public void dispose() {
        log("disposed");
    }

    private void log(String msg) {
        if (debug) Log.d(TAG, msg);
    }
}
