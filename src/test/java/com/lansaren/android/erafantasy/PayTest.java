/*
 * Drives purchases through MainActivity against the platform server and a billing helper whose
 * test switch decides whether a store purchase counts as paid. Each pay call posts an order to the
 * server and starts the billing screen for result 2000. Depending on the switch and the server, a
 * reply to that screen either fails or is reported, consumed and delivered. If the server is down,
 * the purchase is kept in shared preferences and resent after the next init. Other tests cover the
 * H5 page the server can ask for, product details joined with the server's item map, and billing
 * calls refused while a purchase is open.
 */
package com.lansaren.android.erafantasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyu.solmetor.FAQ.EyuFaqActivity;
import com.solmetor.eyu.solmetor.GoogleBilling.GooglePay;
import com.solmetor.eyu.solmetor.GoogleBilling.IabHelper;
import com.solmetor.eyu.solmetor.GoogleBilling.SkuDetails;
import com.solmetor.eyu.solmetor.requests.EyuNetWork;
import com.solmetor.eyu.solmetor.requests.NetWorkConst;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import platform.PlatformServer;

public class PayTest extends MainActivityTestBase {
    private boolean h5Pay;

    @Override
    protected PlatformServer newServer() throws IOException {
        return new PlatformServer("gogogame", h5Pay);
    }

    /**
     * Only starts the purchase and checks that the billing screen went out for result 2000; each
     * test sends its own reply.
     */
    private void payAndReply() {
        activity.pay("c1", "r1", "google", "item1", "s1", "u1", "note");
        assertEquals(2000, startedForResult().requestCode);
    }

    @Test
    public void anUnpaidPurchaseFailsAfterTheOrderIsMade() throws Exception {
        start();
        payAndReply();
        // Each argument of pay must reach createOrder as its own form field, so swapped arguments
        // show up here.
        Map<String, String> order = request("pay/pay/createOrder");
        assertEquals("c1", order.get("cpOrderId"));
        assertEquals("r1", order.get("roleId"));
        assertEquals("google", order.get("payWay"));
        assertEquals("item1", order.get("itemId"));
        assertEquals("s1", order.get("serverId"));
        assertEquals("u1", order.get("uid"));
        assertEquals("note", order.get("remark"));
        // With the pay switch off, even an OK reply fails, with result 11029.
        reply(2000, Activity.RESULT_OK);
        assertEquals(11029, new JSONObject(message("PayFailedCallback")).getInt("result"));
    }

    @Test
    public void aPaidPurchaseIsReportedConsumedAndDelivered() throws Exception {
        // With the switch on, an OK reply counts as paid; stopServer switches it off after each
        // test.
        IabHelper.setPaysForTest(true);
        start();
        payAndReply();
        reply(2000, Activity.RESULT_OK);
        // The same order id, O1, must appear in payReport and in the data of the final
        // PayCallback.
        assertEquals("O1", request("pay/googlePay/payReport").get("orderId"));
        Map<String, String> payBack = request("pay/googlePay/payBack");
        assertEquals("item1", payBack.get("productId"));
        // isReCall 0 marks a first delivery; the resend test below expects 1.
        assertEquals("0", payBack.get("isReCall"));
        assertEquals("O1", new JSONObject(message("PayCallback")).getJSONObject("data").getString("order_id"));
    }

    @Test
    public void theH5PayPageOpensWhenTheServerAsksForIt() throws IOException {
        // The server from @Before was made with h5Pay false, so it is replaced; restartServer also
        // points NetWorkConst.KmainURL at the new server before start inits the SDK.
        server.stop();
        h5Pay = true;
        restartServer();
        start();
        activity.pay("c1", "r1", "h5", "item1", "s1", "u1", "note");
        // Waits for the status request, then idles so that the page start following it can run on
        // the main looper.
        request("pay/pay/getPayStatus");
        idleFor(200);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(EyuFaqActivity.class.getName(), page.getComponent().getClassName());
        // The H5 page is an EyuFaqActivity whose url extra starts with the server's pay/h5 path
        // and a deviceId query.
        assertTrue(page.getStringExtra("url").startsWith(server.url() + "pay/h5?deviceId="));
    }

    @Test
    public void aLostPayBackIsResentAfterTheNextInit() throws Exception {
        IabHelper.setPaysForTest(true);
        start();
        payAndReply();
        // The server is stopped only after the order is recorded, so the OK reply's delivery is
        // what fails, with 11028.
        request("pay/pay/createOrder");
        server.stop();
        reply(2000, Activity.RESULT_OK);
        assertEquals(11028, new JSONObject(message("PayFailedCallback")).getInt("result"));
        // The failed delivery is kept under the retry-consume key until it gets through.
        assertTrue(SPUtils.getInstance().getString(NetWorkConst.KSharedPreferences_RETRYCOMSUMDICT).contains("item1"));
        restartServer();
        // A fresh activity acts as the next launch; its init against the restarted server resends
        // the kept payBack.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, String> resent = request("pay/googlePay/payBack");
        // isReCall 1 marks the resend, and the await below times out unless the kept entry is
        // emptied after delivery.
        assertEquals("1", resent.get("isReCall"));
        assertEquals("item1", resent.get("productId"));
        await(() -> SPUtils.getInstance().getString(NetWorkConst.KSharedPreferences_RETRYCOMSUMDICT).isEmpty());
    }

    @Test
    public void productIdsComeWithTheirStoreDetails() throws Exception {
        // Products go into the billing helper before start; price_amount_micros is the price times
        // one million, so 990000 is $0.99.
        IabHelper.addProduct(new SkuDetails("gems_100", "inapp", "$0.99", 990000, "USD", "Gems", "100 gems"));
        IabHelper.addProduct(new SkuDetails("gems_500", "inapp", "$3.99", 3990000, "USD", "Gems", "500 gems"));
        start();
        // While the server maps no items, the reply is an empty object.
        assertEquals(0, successOf(callback -> EyuNetWork.networkWithGetAllProductId(activity, callback)).length());
        // payItems maps the game's item id to a store product id; gems_unsold has no store
        // details, so item2 is left out while item1 gets the details of gems_100.
        server.payItems.put("item1", "gems_100");
        server.payItems.put("item2", "gems_unsold");
        JSONObject reply = successOf(callback -> EyuNetWork.networkWithGetAllProductId(activity, callback));
        JSONObject item = reply.getJSONObject("item1");
        assertEquals("gems_100", item.getString("productId"));
        assertEquals(990000, item.getLong("price_amount_micros"));
        assertEquals("USD", item.getString("price_currency_code"));
        assertFalse(reply.has("item2"));
        // Each product's details are keyed by the name the map gives it, so one call returns both
        // products, under a and b.
        JSONObject twoKeys = successOf(callback -> GooglePay.getInstance().checkGooglePlayStoreItems(
                List.of("gems_100", "gems_500"), callback, List.<Map>of(Map.of("a", "gems_100", "b", "gems_500"))));
        assertEquals("gems_100", twoKeys.getJSONObject("a").getString("productId"));
        assertEquals("gems_500", twoKeys.getJSONObject("b").getString("productId"));
    }

    @Test
    public void billingCallsWhileAPurchaseIsOpenFail() throws Exception {
        // No reply is sent to the first purchase, so it stays open for the rest of the test.
        server.payItems.put("item1", "gems_100");
        start();
        payAndReply();
        // A second pay while the first screen is unanswered fails with 11030, and a product query
        // at the same time fails through the failure callback with 11035.
        activity.pay("c2", "r1", "google", "item1", "s1", "u1", "note");
        assertEquals(11030, new JSONObject(message("PayFailedCallback")).getInt("result"));
        JSONObject failure = failureOf(callback -> EyuNetWork.networkWithGetAllProductId(activity, callback));
        assertEquals(11035, failure.getInt("result"));
    }
}
