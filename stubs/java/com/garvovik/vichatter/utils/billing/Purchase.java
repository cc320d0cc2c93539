// Stand-in for the Google Play in-app billing helper's purchase record; only IabHelper's test-only
// hook leads to one being made.
package com.garvovik.vichatter.utils.billing;

public class Purchase {
    private final String orderId;
    private final String packageName;
    private final String sku;
    private final long purchaseTime;
    private final int purchaseState;
    private final String developerPayload;
    private final String token;

    /**
     * Fields are given directly; the real Purchase parses Google Play's JSON and keeps its
     * signature.
     */
    Purchase(String orderId, String packageName, String sku, long purchaseTime, int purchaseState,
             String developerPayload, String token) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.sku = sku;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.developerPayload = developerPayload;
        this.token = token;
    }

    public String getOrderId() { return orderId; }
    public String getPackageName() { return packageName; }
    public String getSku() { return sku; }
    public long getPurchaseTime() { return purchaseTime; }
    public int getPurchaseState() { return purchaseState; }
    public String getDeveloperPayload() { return developerPayload; }
    public String getToken() { return token; }

    /** The stand-in's token rule, which the server replacement checks: a nonce and a tag over sku and nonce. */
    public static String token(String sku, String nonce) {
        // Real Play tokens are opaque, not rebuilt from sku and nonce.
        return nonce + "." + Integer.toHexString((sku + "/" + nonce).hashCode());
    }

    @Override
    public String toString() {
        return "Purchase(sku:" + sku + ", order:" + orderId + ", token:" + token + ")";
    }
}
