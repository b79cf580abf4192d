/*
 * Drives MainActivity's account methods against a local PlatformServer, then checks the requests
 * the server got, the messages sent to Unity and the values kept in SPUtils. The server answers as
 * usual, except that it can refuse Facebook logins once a test sets facebookTokenExpired. Each
 * test calls start first, then acts on the activity, answers any started sign-in screen with
 * reply, and asserts in the order the events happen.
 */
package com.lansaren.android.erafantasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyu.solmetor.requests.NetWorkConst;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import platform.PlatformServer;

public class AccountTest extends MainActivityTestBase {
    /**
     * Read by the server on every request, so a test can switch it on midway and change only the
     * later answers.
     */
    private boolean facebookTokenExpired;

    @Override
    protected PlatformServer newServer() throws IOException {
        return new PlatformServer("gogogame", false) {
            @Override
            protected JSONObject answer(String path, Map<String, String> form) throws JSONException {
                // While the flag is set, FbLogin gets result 10007 "token expired"; every other
                // path keeps the normal answer.
                if (facebookTokenExpired && path.equals("account/FbLogin")) {
                    return new JSONObject().put("result", 10007).put("msg", "token expired");
                }
                return super.answer(path, form);
            }
        };
    }

    private static String stored(String key) {
        return SPUtils.getInstance().getString(key);
    }

    /**
     * Expects the Facebook screen under request code 64206 and answers OK; its token and userId
     * extras come back as accessToken and uid in the request.
     */
    private void facebookScreenReplies() {
        assertEquals(64206, startedForResult().requestCode);
        reply(64206, Activity.RESULT_OK, "token", "fb-token", "userId", "fb-user");
    }

    @Test
    public void guestLoginKeepsTheUserAndChannel() {
        start();
        activity.guestLogin();
        request("account/directLogin");
        // Awaited, because the user id is stored only after the server's reply reaches the main
        // thread.
        await(() -> stored(NetWorkConst.kEYU_USER_ID).equals("U1"));
        assertEquals("GUEST", stored(NetWorkConst.KSharedPreferences_LASTLOGINTYPE));
    }

    @Test
    public void googleLoginSendsTheIdTokenOfTheSignInScreen() {
        start();
        activity.googleLogin();
        assertEquals(1000, startedForResult().requestCode);
        reply(1000, Activity.RESULT_OK, "idToken", "g-token");
        assertEquals("g-token", request("account/GpLogin").get("idToken"));
        await(() -> stored(NetWorkConst.KSharedPreferences_LASTLOGINTYPE).equals("GOGL"));
    }

    @Test
    public void facebookLoginThenUsesTheCachedTokenUntilTheServerRefusesIt() {
        start();
        activity.facebookLogin();
        facebookScreenReplies();
        Map<String, String> login = request("account/FbLogin");
        assertEquals("fb-token", login.get("accessToken"));
        assertEquals("fb-user", login.get("uid"));
        activity.facebookLogin();
        assertNull(startedForResult());
        requests("account/FbLogin", 2);
        facebookTokenExpired = true;
        activity.facebookLogin();
        requests("account/FbLogin", 3);
        await(() -> stored(NetWorkConst.kFACEBOOK_TOKEN).isEmpty());
        activity.facebookLogin();
        assertEquals(64206, startedForResult().requestCode);
    }

    @Test
    public void cancelledSignInScreensFailTheBinding() throws Exception {
        start();
        // Facebook binding cancelled gives 11031 and Google binding cancelled gives 11034; the
        // action then returns to 1.
        activity.binding(0);
        startedForResult();
        reply(64206, Activity.RESULT_CANCELED);
        assertEquals(11031, new JSONObject(message("BindingFailedCallback")).getInt("result"));
        activity.binding(1);
        startedForResult();
        reply(1000, Activity.RESULT_CANCELED);
        assertEquals(11034, new JSONObject(message("BindingFailedCallback")).getInt("result"));
        assertEquals(1, NetWorkConst.ksBingdOrUnbingd);
    }

    @Test
    public void autoLoginFollowsTheLastLoginChannel() {
        start();
        activity.autoLogin();
        request("account/directLogin");
        message("AutoLoginCallback");
        // Stored directly, so autoLogin picks Facebook and uses the cached token without opening a
        // screen.
        SPUtils.getInstance().put(NetWorkConst.KSharedPreferences_LASTLOGINTYPE, "FCBK");
        SPUtils.getInstance().put(NetWorkConst.kFACEBOOK_TOKEN, "fb-token");
        SPUtils.getInstance().put(NetWorkConst.kFACEBOOK_USER_ID, "fb-user");
        activity.autoLogin();
        assertNull(startedForResult());
        assertEquals("fb-token", request("account/FbLogin").get("accessToken"));
        message("AutoLoginCallback");
        SPUtils.getInstance().put(NetWorkConst.KSharedPreferences_LASTLOGINTYPE, "GOGL");
        activity.autoLogin();
        assertEquals(1000, startedForResult().requestCode);
        reply(1000, Activity.RESULT_OK, "idToken", "g-token");
        request("account/GpLogin");
        message("AutoLoginCallback");
    }

    @Test
    public void bindingFacebookSendsItsTokenAsFcbk() throws Exception {
        start();
        activity.binding(0);
        facebookScreenReplies();
        Map<String, String> bind = request("account/Bind");
        assertEquals("FCBK", bind.get("bindType"));
        assertEquals("fb-token", bind.get("accessToken"));
        JSONObject user = new JSONObject(message("BindingCallback")).getJSONObject("data").getJSONObject("user");
        assertEquals("FCBK", user.getString("lastLoginChannel"));
    }

    @Test
    public void unBindGoogleSendsTheSignInToken() {
        start();
        activity.unBind(1);
        assertEquals(1000, startedForResult().requestCode);
        reply(1000, Activity.RESULT_OK, "idToken", "g-token");
        Map<String, String> unbind = request("account/bind/untied");
        assertEquals("GOGL", unbind.get("bindType"));
        assertEquals("g-token", unbind.get("accessToken"));
    }

    @Test
    public void switchAccountForgetsFacebookAndLogsInWithGoogle() throws Exception {
        start();
        // Set beforehand so the test can see switchAccount clear it.
        SPUtils.getInstance().put(NetWorkConst.kFACEBOOK_TOKEN, "fb-token");
        activity.switchAccount(1);
        assertEquals("", stored(NetWorkConst.kFACEBOOK_TOKEN));
        assertEquals(1000, startedForResult().requestCode);
        reply(1000, Activity.RESULT_OK, "idToken", "g-token");
        request("account/GpLogin");
        JSONObject user = new JSONObject(message("SwitchAccountCallback")).getJSONObject("data").getJSONObject("user");
        assertEquals("GOGL", user.getString("lastLoginChannel"));
    }

    @Test
    public void signOutTellsTheServer() {
        start();
        activity.signOut();
        // The header's gameId travels with the logout request.
        assertEquals("7", request("account/login/logOut/").get("gameId"));
    }
}
