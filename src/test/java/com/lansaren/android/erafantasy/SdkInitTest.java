/*
 * Checks SDK init and the calls that depend on it. It covers what init sends and answers, its
 * retries when the server is down, when the init state is pushed to Unity, the report, AppsFlyer
 * and ext-parameter requests, and the toast on a connectivity change. newServer wraps the platform
 * server so that, once a test sets initAnswered, the initSdk answer blocks until the latch opens.
 * That lets a test ask for the init state while init is still pending.
 */
package com.lansaren.android.erafantasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.solmetor.eyu.solmetor.requests.EyuNetWork;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

public class SdkInitTest extends MainActivityTestBase {
    /**
     * Stays null, leaving the server's answers as they are, except in the test that sets it before
     * building the activity.
     */
    private CountDownLatch initAnswered;

    @Override
    protected PlatformServer newServer() throws IOException {
        return new PlatformServer("gogogame", false) {
            @Override
            protected JSONObject answer(String path, Map<String, String> form) throws org.json.JSONException {
                // Only initSdk waits; every other path is answered at once.
                if (initAnswered != null && path.equals("sys/sys/initSdk")) {
                    try {
                        // Blocks the server's answering thread, not the test thread, which keeps
                        // running the main looper in messageSent until countDown.
                        initAnswered.await();
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
                return super.answer(path, form);
            }
        };
    }

    @Test
    public void initSendsTheServersJsonAndKeepsItsUrls() throws Exception {
        start();
        // The init form must carry gameId 7 and gameName erafantasy.
        Map<String, String> init = request("sys/sys/initSdk");
        assertEquals("7", init.get("gameId"));
        assertEquals("erafantasy", init.get("gameName"));
        // Asking again after start repeats the init reply, whose data.apiUrl must be the server's
        // url.
        activity.getSDKInitState();
        JSONObject reply = new JSONObject(message("InitCallback"));
        assertEquals(server.url(), reply.getJSONObject("data").getString("apiUrl"));
        // The protocol and privacy replies are plain strings, the server url plus page/protocol or
        // page/privacy.
        activity.getProtocolUrl();
        assertEquals(server.url() + "page/protocol", message("GetProtocolUrlCallback"));
        activity.getPrivacyUrl();
        assertEquals(server.url() + "page/privacy", message("GetPrivacyUrlCallback"));
    }

    @Test
    public void initWithoutServerRetriesThreeTimesThenFails() throws Exception {
        server.stop();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no server, init fails with 11028; four EyuHttp logs starting with "failed" are the
        // first try plus three retries.
        assertEquals(11028, new JSONObject(message("InitFailedCallback")).getInt("result"));
        long failedCalls = ShadowLog.getLogsForTag("EyuHttp").stream().filter(log -> log.msg.startsWith("failed")).count();
        assertEquals(4, failedCalls);
        // After a failed init, asking for the state repeats the failure.
        activity.getSDKInitState();
        assertEquals(11028, new JSONObject(message("InitFailedCallback")).getInt("result"));
    }

    @Test
    public void initStateIsSilentWhilePendingAndAfterDestroy() {
        initAnswered = new CountDownLatch(1);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.getSDKInitState();
        // While init is pending, a state request sends nothing; messageSent idles 300 ms before
        // looking.
        assertFalse(messageSent());
        initAnswered.countDown();
        String pushed = message("InitCallback");
        activity.getSDKInitState();
        // Once init has answered, a later state request sends exactly the payload that was pushed.
        assertEquals(pushed, message("InitCallback"));
        // After destroy, state requests send nothing again.
        controller.pause().stop().destroy();
        activity.getSDKInitState();
        assertFalse(messageSent());
    }

    @Test
    public void reportsPostTheirEventWithItsFieldsSigned() throws Exception {
        start();
        activity.publicUpdateToServerLogin("u1", "r1", "Hero", "s1", "10", "2", "500");
        activity.publicUpdateToServerCreate("u1", "r1", "Hero", "s1");
        activity.publicUpdateToServerCharge("u1", "r1", "USD", "4.99");
        Map<String, Map<String, String>> reports = new HashMap<>();
        // All three reports go to one path and are told apart by cmd; requests waits until three
        // have arrived.
        for (Map<String, String> report : requests("account/gameReport/report/", 3)) {
            reports.put(report.get("cmd"), report);
        }
        // Each report's fields come as a JSON string in params, with names per event: money for
        // login, serverID for role creation, af_currency and af_revenue for a charge.
        assertEquals("500", new JSONObject(reports.get("af_login").get("params")).getString("money"));
        assertEquals("s1", new JSONObject(reports.get("eyu_create_role").get("params")).getString("serverID"));
        JSONObject charge = new JSONObject(reports.get("af_purchase").get("params"));
        assertEquals("USD", charge.getString("af_currency"));
        assertEquals("4.99", charge.getString("af_revenue"));
        // The charge carries no roleID although r1 was passed, and the request carries a sign
        // field.
        assertFalse(charge.has("roleID"));
        assertTrue(reports.get("af_purchase").containsKey("sign"));
    }

    @Test
    public void appsFlyerParamsNameTheInstallTheAppAndTheUser() throws Exception {
        start();
        activity.guestLogin();
        request("account/directLogin");
        // The idle lets the directLogin reply be taken in, so the params can name the user U1.
        idleFor(200);
        activity.getServerGetAppsFlyerParams();
        JSONObject params = new JSONObject(message("GetAppsFlyerParamsCallback"));
        assertFalse(params.getString("appsflyer_id").isEmpty());
        assertEquals("com.lansaren.android.erafantasy", params.getString("app_id"));
        assertEquals("U1", params.getString("uid"));
    }

    @Test
    public void changedExtParamsGoWithTheNextRequest() {
        start();
        // ext values set now must ride on the next request, here directLogin, as ext1 to ext3.
        activity.changeExtParam("a", "b", "c");
        activity.guestLogin();
        Map<String, String> login = request("account/directLogin");
        assertEquals("a", login.get("ext1"));
        assertEquals("b", login.get("ext2"));
        assertEquals("c", login.get("ext3"));
    }

    @Test
    public void appsFlyerDataIsUploaded() throws Exception {
        start();
        JSONObject reply = successOf(callback ->
                EyuNetWork.networkWithUploadAppsFly(activity, callback, "{\"af_status\":\"Organic\"}"));
        assertEquals(1, reply.getInt("result"));
        // The AppsFlyer string must reach the server unchanged as appsFlyStr.
        assertEquals("{\"af_status\":\"Organic\"}", request("appsfly/afcb/notify/").get("appsFlyStr"));
    }

    @Test
    public void aConnectivityChangeShowsAToast() {
        start();
        // The broadcast is sent to the whole application, and the idle lets it be delivered and
        // the toast shown.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(50);
        assertEquals("网络状态改变", ShadowToast.getTextOfLatestToast());
    }
}
