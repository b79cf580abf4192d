/*
 * Wraps an IabHelper in a lazily created singleton to set up Google Play in-app billing, look up
 * product prices and run a buy-then-consume payment, reporting outcomes to an EyuApiCallback.
 * initGooglePay must run first: it stores the Activity and helper, and its setup listener sets
 * isGooglePlaySetup, without which goToPay and checkGooglePlayStoreItems fail at once with result
 * 11025. A payment runs goToPay, then checkUnConsume, which either consumes an already owned copy
 * of the SKU or calls buyProduct. A successful purchase is posted through EyuNetWork and passed to
 * consumeProduct, whose successful consume posts again with the caller's callback. The host
 * forwards activity results through GooglePayOnResponse and releases the helper with
 * cleanGooglePayListener.
 */
package com.solmetor.eyu.solmetor.GoogleBilling;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.solmetor.eyu.solmetor.EyuApiConst;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.requests.EyuNetWork;
import com.solmetor.eyu.solmetor.requests.NetWorkConst;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePay {

    private AtomicBoolean iabSetupStatus = null;
    public static final String TAG = "SolmeTorDemo";
    //Google支付
    private IabHelper mHelper = null;
    //自定义请求码常量
    public static final int PURCHASE_REQUEST_CODE = 1888;

    /**
     * 当前Activity
     */
    Activity mActivity;

    /**
     * Set to true only inside the startSetup listener when setup succeeds; a failed setup leaves
     * it false, so later calls report 11025 instead of reaching mHelper.
     */
    private boolean isGooglePlaySetup = false;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * every thread that reads it without taking the lock.
     */
    private static volatile GooglePay instance;
    private GooglePay(){
    }
    public static GooglePay getInstance(){
        if(instance == null){
            // The first null check skips the lock once the instance exists; the second, inside the
            // lock, stops two threads that both saw null from each creating an instance.
            synchronized(GooglePay.class) {
                if (instance == null) {
                    instance = new GooglePay();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化谷歌支付服务的方法
     * */
    public void initGooglePay(Activity thisActivity) {
        Log.i("SolmeTor","初始化谷歌商店服务");
        // The helper gets the public key from NetWorkConst; every later billing call in this class
        // goes through this helper.
        mHelper = new IabHelper(thisActivity, NetWorkConst.base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        // Kept for buyProduct, which launches the purchase flow on it, and for the EyuNetWork
        // calls after a purchase or consume.
        mActivity = thisActivity;
        // Setup finishes through the listener, so a goToPay made right after initGooglePay, before
        // the listener reports success, still fails with 11025.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // A failed setup is only logged; no callback exists here, so callers find out only
                // when a later call reports 11025.
                if (!result.isSuccess()) {
                    Log.e("PayMethodActivity", "Problem setting up In-app Billing: " + result);
                }
                else{

                    isGooglePlaySetup = true;
                    if (mHelper != null) Log.i(TAG, "google service init is success");
                }
            }
        });
    }

    public void goToPay(String sku,String orderId,EyuApiCallback callBack) {
        // Guard against use before setup: the caller gets result 11025 at once and no billing call
        // is made.
        if (!isGooglePlaySetup) {
            JSONObject passOutJsonObject = new JSONObject();
            try {

                passOutJsonObject.put("result", 11025);
                passOutJsonObject.put("msg", "GoogleService Can't Connect");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The failure detail travels only as JSON text in the message of a java.lang.Error, so
            // the callback must read result and msg from that string.
            Error error = new Error(passOutJsonObject.toString());
            callBack.EyuApiFailCallBack(error);
        } else {
            // Owned purchases are checked first, so an earlier purchase of the same SKU that was
            // never consumed is consumed instead of opening a second purchase flow.
            checkUnConsume(sku,orderId,callBack);
        }
    }

    //获取商品信息
    public void checkGooglePlayStoreItems(List<String> effectSKU,EyuApiCallback callBack,List<Map> sdkList) {
            IabHelper.QueryInventoryFinishedListener qifl =
                    new IabHelper.QueryInventoryFinishedListener() {
                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                            // A failed query reports result 11035, with the IabResult text under
                            // error, and adds no items.
                            if (result.isFailure()) {
                                // handle error
                                JSONObject passOutJsonObject = new JSONObject();

                                try {
                                    passOutJsonObject.put("result", 11035);
                                    passOutJsonObject.put("msg", "GooglePlay查询价格失败");
                                    passOutJsonObject.put("error", result.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Error error = new Error(passOutJsonObject.toString());
                                callBack.EyuApiFailCallBack(error);
                                Log.e("EYU_GOOGLE_PLAY", "GooglePlay查询价格失败"+result.toString());
                                return;
                            }
                            else {
                                JSONObject passOutJsonObject = new JSONObject();
                                // Each map in sdkList pairs a caller key with a SKU value; an item
                                // found in the inventory is stored under that caller key, not
                                // under its SKU. Example: sdkList [{"gem_small": "sku.a"}] with
                                // details for sku.a gives {"gem_small": {"productId": "sku.a",
                                // ...}}. Keys and values are cast to String, so any other type
                                // throws ClassCastException, and a key repeated across maps keeps
                                // only the last item.
                                for (int i=0;i<sdkList.size();i++){
                                    Map map = sdkList.get(i);
                                    Set set = map.entrySet();
                                    Iterator it = set.iterator();
                                    while(it.hasNext()){
                                        Map.Entry entry = (Map.Entry)it.next();
                                        String key = (String)entry.getKey();
                                        String value = (String)entry.getValue();
                                        System.out.println(key +" :" + value);
                                        // A SKU that the store does not sell has no details and
                                        // is left out of the reply.
                                        SkuDetails details = inv.getSkuDetails(value);
                                        if (details == null) continue;
                                        JSONObject googleItem = new JSONObject();
                                        String productId = details.getSku();
                                        String type = details.getType();
                                        String price = details.getPrice();
                                        // Prices in micros are millionths of the currency unit, so
                                        // a price of 0.99 arrives as 990000.
                                        long price_amount_micros = details.getPriceAmountMicros();
                                        String price_currency_code = details.getPriceCurrencyCode();
                                        String title = details.getTitle();
                                        String description = details.getDescription();
                                        // Each field has its own try, so a JSONException on one
                                        // field leaves the others in googleItem.
                                        try {
                                            googleItem.put("productId",productId);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            googleItem.put("type",type);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            googleItem.put("price",price);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            googleItem.put("price_amount_micros",price_amount_micros);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            googleItem.put("price_currency_code",price_currency_code);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            googleItem.put("title",title);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            googleItem.put("description",description);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            passOutJsonObject.put(key,googleItem);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }

                                }
                                // Success is reported once after all maps, even when no SKU
                                // matched and the object is empty.
                                callBack.EyuApiSuccessCallBack(passOutJsonObject);
                                return;
                            }

                        }
                    };

            try {
                // The setup check runs at call time, so the 11025 failure reaches the callback
                // before this method returns, and the listener built above is never used.
                if (!isGooglePlaySetup) {
                    JSONObject passOutJsonObject = new JSONObject();
                    try {

                        passOutJsonObject.put("result", 11025);
                        passOutJsonObject.put("msg", "GoogleService Can't Connect");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Error error = new Error(passOutJsonObject.toString());
                    callBack.EyuApiFailCallBack(error);
                } else {
                    // true asks for item details of effectSKU; null means no subscription SKUs are
                    // queried.
                    mHelper.queryInventoryAsync(true, effectSKU, null ,qifl);
                }
            } catch (IabHelper.IabAsyncInProgressException e) {
                // If the helper refuses to start the query, the caller gets the same 11035 as a
                // failed query, with the exception text under error.
                e.printStackTrace();
                JSONObject passOutJsonObject = new JSONObject();
                try {
                    passOutJsonObject.put("result", 11035);
                    passOutJsonObject.put("msg", "GooglePlay查询价格失败");
                    passOutJsonObject.put("error", e.toString());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                Error error = new Error(passOutJsonObject.toString());
                callBack.EyuApiFailCallBack(error);
            }


    }

    //检查是否有未完成款项
    public void checkUnConsume(final String SKU,final String orderId,EyuApiCallback callBack){
        // Requires a live helper: initGooglePay must have run and cleanGooglePayListener not
        // since, because mHelper is used without a null or setup check.
        try {
            mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    // A failed query falls through to buyProduct like a missing purchase, so query
                    // errors never reach the callback from here.
                    if (result.isSuccess() && inv.hasPurchase(SKU)) {
                        // The owned purchase is consumed and reported under the orderId of this
                        // call, and no purchase flow starts.
                        consumeProduct(orderId,inv.getPurchase(SKU), false, "消费成功", "消费失败",callBack);
                    } else {
                        buyProduct(SKU,orderId,callBack);
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            // The helper refused to start the query; the caller gets result 11030 with the
            // exception text under info.
            e.printStackTrace();
            JSONObject passOutJsonObject = new JSONObject();
            try {
                passOutJsonObject.put("result", 11030);
                passOutJsonObject.put("msg", "谷歌内购工具失败");
                passOutJsonObject.put("info", e.toString());
            } catch (JSONException error) {
                error.printStackTrace();
            }
            Error error = new Error(passOutJsonObject.toString());
            callBack.EyuApiFailCallBack(error);
        }
    }

    //进行购买
    private void buyProduct(final String SKU, final String PassInOrderId,EyuApiCallback callBack) {

        try {
            // The request code is EyuApiConst.GOOGLE_PAY_CODE and PassInOrderId is the last
            // argument, so the caller's order id goes along with the purchase; the flow completes
            // only once the host Activity's result reaches mHelper through GooglePayOnResponse.
            mHelper.launchPurchaseFlow(mActivity, SKU,EyuApiConst.GOOGLE_PAY_CODE,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                            // Failed or cancelled purchases report result 11029 with the IabResult
                            // text under info, and nothing is consumed.
                            if (result.isFailure()) {
                                Log.e("SolmeTor", result.toString());
                                JSONObject passOutJsonObject = new JSONObject();
                                try {
                                    passOutJsonObject.put("result", 11029);
                                    passOutJsonObject.put("msg", "谷歌购买失败");
                                    passOutJsonObject.put("info", result.toString());
                                } catch (JSONException e2) {
                                    e2.printStackTrace();
                                }
                                Error error = new Error(passOutJsonObject.toString());
                                callBack.EyuApiFailCallBack(error);
                                return;
                            } else {
                                Log.d(TAG, "Purchase successful");
                                // Only a purchase whose SKU equals the requested one is reported
                                // to the server and consumed.
                                if (purchase.getSku().equals(SKU)) {

                                    String productId = purchase.getSku();
                                    String gpOrderId = purchase.getOrderId();
                                    String purchaseTime = String.valueOf(purchase.getPurchaseTime());
                                    String purchaseToken = purchase.getToken();
                                    String packageName = purchase.getPackageName();
                                    String responseCode = String.valueOf(purchase.getPurchaseState());
                                    String inAppPurchaseData = purchase.getOriginalJson();
                                    // The signature is read straight from the mSignature field of
                                    // Purchase.
                                    String inAppDataSignature = purchase.mSignature;
                                    Log.i(TAG, "购买成功");
                                    // The record joins the caller's order id with the Play order
                                    // id, token, raw purchase JSON and signature, so the server
                                    // can match the two orders.
                                    HashMap<String, Object> mMap = new HashMap<>();
                                    mMap.put("orderId", PassInOrderId);
                                    mMap.put("productId", productId);
                                    mMap.put("gpOrderId", gpOrderId);
                                    mMap.put("purchaseTime", purchaseTime);
                                    mMap.put("purchaseToken", purchaseToken);
                                    mMap.put("packageName", packageName);
                                    mMap.put("responseCode", responseCode);
                                    mMap.put("inAppPurchaseData", inAppPurchaseData);
                                    mMap.put("inAppDataSignature", inAppDataSignature);
                                    // The purchase is posted before consuming and without the
                                    // callback; the caller's callback is passed on only through
                                    // consumeProduct.
                                    EyuNetWork.networkWithPurchesInCharge(mActivity,mMap);
                                    // needNext false means tipmsg1 is logged once the consume
                                    // succeeds.
                                    consumeProduct(PassInOrderId, purchase,  false, "PaySuccess", "PayFail",callBack);
                                }
                            }
                        }
                    }, PassInOrderId);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            JSONObject passOutJsonObject = new JSONObject();
            try {
                passOutJsonObject.put("result", 11030);
                passOutJsonObject.put("msg", "谷歌内购工具失败");
                passOutJsonObject.put("info", e.toString());
            } catch (JSONException error) {
                error.printStackTrace();
            }
            Error error = new Error(passOutJsonObject.toString());
            callBack.EyuApiFailCallBack(error);
        }
    }


    private void consumeProduct(final String passInOrderId, Purchase purchase, boolean needNext, final String tipmsg1, final String tipmsg2,EyuApiCallback callBack) {
        try {
            mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    // If cleanGooglePayListener ran while the consume was pending, mHelper is null
                    // and the result is dropped without logging or callback.
                    if (mHelper != null) {
                        // A failed consume only logs tipmsg2; the caller's callback is not called
                        // on this path.
                        if (result.isSuccess()) {
                            Log.e(TAG, "Google consumeProduct Success!");
                            try {
                                String productId = purchase.getSku();
                                String gpOrderId = purchase.getOrderId();
                                String purchaseTime = String.valueOf(purchase.getPurchaseTime());
                                String purchaseToken = purchase.getToken();
                                String packageName = purchase.getPackageName();
                                String responseCode = String.valueOf(purchase.getPurchaseState());
                                String inAppPurchaseData = purchase.getOriginalJson();
                                Log.e("json--->",inAppPurchaseData);
                                String inAppDataSignature = purchase.mSignature;
                                Log.i(TAG, "消费成功");
                                HashMap<String, Object> mMap = new HashMap<>();
                                mMap.put("orderId", passInOrderId);
                                mMap.put("productId", productId);
                                mMap.put("gpOrderId", gpOrderId);
                                mMap.put("purchaseTime", purchaseTime);
                                mMap.put("purchaseToken", purchaseToken);
                                mMap.put("packageName", packageName);
                                mMap.put("responseCode", responseCode);
                                mMap.put("inAppPurchaseData", inAppPurchaseData);
                                mMap.put("inAppDataSignature", inAppDataSignature);
                                // This call receives callBack, so after a successful consume the
                                // caller's success or failure comes from this network request.
                                EyuNetWork.networkWithPurchesConsume(mActivity,callBack,mMap);
                            } catch (Exception e) {
                                // Any exception while building or sending the record is rethrown
                                // unchecked inside the consume listener.
                                throw new RuntimeException(e);
                            }
                            // needNext only decides whether tipmsg1 is logged; both callers in
                            // this class pass false.
                            if (!needNext){
                                Log.i("SolmeTor",tipmsg1);
                            }
                        }else {
                            Log.i("SolmeTor",tipmsg2);
                        }
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            // The helper refused to start the consume; the caller gets result 11030 with no
            // exception text.
            e.printStackTrace();
            JSONObject passOutJsonObject = new JSONObject();

            try {
                passOutJsonObject.put("result", 11030);
                passOutJsonObject.put("msg", "谷歌购买失败");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Error error = new Error(passOutJsonObject.toString());
            callBack.EyuApiFailCallBack(error);
        }
    }

    //清理google支付监听器
    public void cleanGooglePayListener(){
        // A dispose that throws because an async operation is running is only printed, and mHelper
        // is cleared either way, so later calls need initGooglePay again.
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
        mHelper = null;
    }

    //谷歌支付回调
    public void GooglePayOnResponse(int requestCode,int resultCode,Intent data){
        // Every activity result is handed to the helper unchanged; after cleanup, with mHelper
        // null, results are dropped and a pending purchase listener does not run.
        if (mHelper != null) mHelper.handleActivityResult(requestCode,resultCode,data);
    }
}
