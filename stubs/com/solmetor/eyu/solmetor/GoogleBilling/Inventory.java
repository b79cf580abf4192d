package com.solmetor.eyu.solmetor.GoogleBilling;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Play billing helper (billing service): what a query found, the
 * products asked for and the purchases owned.
 */
public class Inventory {
    final Map<String, SkuDetails> skuDetails = new HashMap<>();
    final Map<String, Purchase> purchases = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
