/*
 * Answers synchronously: setup, queries and consumes call their listener before returning, where
 * the billing helper binds to the Play billing service and answers on a background thread.
 */
package com.solmetor.eyu.solmetor.GoogleBilling;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Google Play billing helper (billing service). Setup succeeds; the store sells
 * the products that a caller adds with addProduct; a purchase starts the host's purchase screen
 * for result and comes back unpaid, unless a test's own call set setPaysForTest(true). A paid
 * purchase is owned until it is consumed. While a purchase screen is open, a query or another
 * purchase throws IabAsyncInProgressException.
 */
public class IabHelper {
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    private static final Map<String, SkuDetails> products = new HashMap<>();
    private static final Map<String, Purchase> owned = new HashMap<>();
    private static boolean paysForTest = false;
    private static int orderCount = 0;

    private boolean debugLogging;
    private int purchaseRequestCode;
    private String purchaseSku;
    private String purchasePayload;
    private OnIabPurchaseFinishedListener purchaseListener;
    private Activity purchaseActivity;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Both arguments are ignored; the billing helper keeps the key to verify each purchase's
     * signature, which no code here checks.
     */
    public IabHelper(Activity activity, String base64PublicKey) {
    }

    public static synchronized void addProduct(SkuDetails details) {
        products.put(details.getSku(), details);
    }

    /** Only a test may call this: the store then takes payment for a purchase. */
    public static synchronized void setPaysForTest(boolean pays) {
        paysForTest = pays;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        log("setup");
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /** The owned purchases, and the details of the asked products that the store sells. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        failIfPurchaseOpen();
        Inventory inventory = new Inventory();
        synchronized (IabHelper.class) {
            inventory.purchases.putAll(owned);
            if (querySkuDetails && moreItemSkus != null) {
                for (String sku : moreItemSkus) {
                    if (products.containsKey(sku)) {
                        inventory.skuDetails.put(sku, products.get(sku));
                    }
                }
            }
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, null, listener);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        failIfPurchaseOpen();
        purchaseActivity = activity;
        purchaseRequestCode = requestCode;
        purchaseSku = sku;
        purchasePayload = extraData;
        purchaseListener = listener;
        log("purchase " + sku);
        // A plain intent started for result, where the billing helper starts the service's buy
        // intent with startIntentSenderForResult.
        activity.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), requestCode);
    }

    /** The purchase screen's reply: paid only when the screen said OK and a test set the store to pay. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The data intent is never read; the billing helper takes the response code, purchase JSON
        // and signature from it.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        Purchase purchase = null;
        synchronized (IabHelper.class) {
            if (paysForTest && resultCode == Activity.RESULT_OK) {
                purchase = new Purchase(purchaseSku, "GPA.0000-" + (++orderCount), System.currentTimeMillis(),
                        UUID.randomUUID().toString(), purchaseActivity.getPackageName(), purchasePayload);
                owned.put(purchaseSku, purchase);
            }
        }
        if (purchase == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not paid."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        }
        return true;
    }

    /**
     * No in-progress check here, unlike the billing helper, which refuses a consume while another
     * operation runs.
     */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        boolean consumed;
        synchronized (IabHelper.class) {
            consumed = owned.remove(purchase.getSku()) != null;
        }
        listener.onConsumeFinished(purchase, consumed
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
    }

    public void dispose() throws IabAsyncInProgressException {
        purchaseListener = null;
        purchaseActivity = null;
    }

    private void failIfPurchaseOpen() throws IabAsyncInProgressException {
        if (purchaseListener != null) {
            throw new IabAsyncInProgressException("a purchase of " + purchaseSku + " is in progress");
        }
    }

    private void log(String message) {
        if (debugLogging) {
            Log.d("IabHelper", message);
        }
    }
}
