// Stand-in for the Google Play in-app billing helper's inventory (owned purchases by sku).
package com.garvovik.vichatter.utils.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    Inventory(Map<String, Purchase> owned) {
        purchases.putAll(owned);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
