package com.solmetor.eyu.solmetor.GoogleBilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Google Play billing helper (billing service): a paid purchase, with the store's
 * JSON of it. The stand-in store does not sign it: mSignature stays empty.
 */
public class Purchase {
    private final String sku;
    private final String orderId;
    private final long purchaseTime;
    private final String token;
    private final String packageName;
    private final String originalJson;
    String mSignature = "";

    /**
     * Builds the JSON from its fields; the billing helper's Purchase parses it from the store
     * instead.
     */
    Purchase(String sku, String orderId, long purchaseTime, String token, String packageName, String developerPayload) {
        this.sku = sku;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.token = token;
        this.packageName = packageName;
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderId).put("packageName", packageName).put("productId", sku)
                    .put("purchaseTime", purchaseTime).put("purchaseState", getPurchaseState())
                    .put("developerPayload", developerPayload).put("purchaseToken", token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        originalJson = json.toString();
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getToken() {
        return token;
    }

    public String getPackageName() {
        return packageName;
    }

    /** 0: purchased. */
    public int getPurchaseState() {
        // Fixed here; the billing helper returns the purchaseState read from the JSON.
        return 0;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
