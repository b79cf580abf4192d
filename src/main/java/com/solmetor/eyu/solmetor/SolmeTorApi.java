/*
 * Entry points the game calls for init, login, binding, payment, web pages and reports, each
 * handing the work to EyuNetWork, EyuFacebookLogin, EyuFaceBookShare or GooglePay. Sign-in screens
 * answer through the host's onActivityResult, which has to route each reply to the matching
 * *OnResponse method. The shared NetWorkConst.ksBingdOrUnbingd decides what a sign-in token is
 * used for: the login methods set it to 1, binding to 2 and unBind to 3, and googleOnResponse
 * reads it when the token arrives. SignOut and switchAccount call signOut on googleSignInClient,
 * which init or an earlier Google sign-in sets.
 */
package com.solmetor.eyu.solmetor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;
import com.blankj.utilcode.util.SPUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.solmetor.eyu.solmetor.FAQ.EyuFaqActivity;
import com.solmetor.eyu.solmetor.GoogleBilling.GooglePay;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.requests.EyuNetWork;
import com.solmetor.eyu.solmetor.requests.NetWorkConst;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry points. All state is static: the latest call's activity and callback serve
 * every result that comes back.
 */
public class SolmeTorApi {
    // lastLoginChannel values, as the bind requests send them in bindType
    private static final String kCHANNEL_FACEBOOK = "FCBK";
    /**
     * Compared with the stored last-login type in login; the tests store "FCBK" and "GOGL" as the
     * channel after Facebook and Google logins.
     */
    private static final String kCHANNEL_GOOGLE = "GOGL";

    /**
     * Rebuilt on each Google sign-in with the client id passed at that time.
     */
    private static GoogleSignInClient googleSignInClient;
    /**
     * Callback of the latest Google sign-in; googleOnResponse replies to this one, because the
     * activity result carries no callback of its own.
     */
    private static EyuApiCallback googleCallback;

    /** 初始化 */
    public static void init(Activity activity, final EyuApiCallback callback, String gameId, String gameName,
                            String signKey, String googleClientId) {
        // Must be set before any request: getPublickHeader puts gameId and gameName into every
        // request, and EyuTool.sign appends signKey to every signature.
        EyuHeader.gameId = gameId;
        EyuHeader.gameName = gameName;
        EyuTool.signKey = signKey;
        AppsFlyerLib.getInstance().init(NetWorkConst.kAPPSFLYER_DEV_KEY, null, activity.getApplicationContext());
        AppsFlyerLib.getInstance().start(activity);
        // Built now so that SignOut and switchAccount have a client before any Google sign-in has
        // happened.
        googleSignInClient = googleClient(activity, googleClientId);
        EyuFacebookLogin.getInstance().facebookInit(activity);
        GooglePay.getInstance().initGooglePay(activity);
        EyuNetWork.networkWithInit(activity, new EyuApiCallback() {
            @Override
            public void EyuApiSuccessCallBack(JSONObject EyuApiResult) {
                // The caller hears of the init first; only then are the deliveries that failed
                // earlier sent again.
                callback.EyuApiSuccessCallBack(EyuApiResult);
                // 补发上次因断网失败的发货
                EyuNetWork.networkWithRePurchesConsume();
            }

            @Override
            public void EyuApiFailCallBack(Error EyuApiError) {
                callback.EyuApiFailCallBack(EyuApiError);
            }
        });
    }

    public static void eyuOnDestroy(Activity activity) {
        GooglePay.getInstance().cleanGooglePayListener();
    }

    /** 游客登录 */
    public static void customerLogin(Activity activity, EyuApiCallback callback) {
        EyuNetWork.networkWithCustomer(activity, callback);
    }

    public static void facebookLogin(Activity activity, EyuApiCallback callback, String facebookAppId) {
        // Resets the action to login, so the token from the screen logs in even if an earlier
        // binding left 2 here.
        NetWorkConst.ksBingdOrUnbingd = 1;
        EyuFacebookLogin.getInstance().login(activity, callback, facebookAppId);
    }

    public static void googleLogin(Activity activity, EyuApiCallback callback, String googleClientId) {
        NetWorkConst.ksBingdOrUnbingd = 1;
        googleSignIn(activity, callback, googleClientId);
    }

    /** The Google sign-in screen's reply: its id token goes to the action that ksBingdOrUnbingd names. */
    public static void googleOnResponse(int requestCode, int resultCode, Intent data, Activity activity) {
        String idToken;
        try {
            // getResult throws ApiException when the screen was cancelled or sign-in failed; a
            // RESULT_CANCELED reply in the tests takes this path and ends in code 11034.
            idToken = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class).getIdToken();
        } catch (ApiException e) {
            // Clears the cached Facebook token and puts the action back to 1, so a failed bind or
            // unbind does not turn the next sign-in into one; the tests check ksBingdOrUnbingd is
            // 1 afterwards.
            handleCancleOrTokenOutTime();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("result", 11034);
                jsonObject.put("msg", "Google登录失败");
                jsonObject.put("error", e.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // The Error's message is the JSON text, e.g.
            // {"result":11034,"msg":"Google登录失败","error":"..."}, which callers parse back.
            googleCallback.EyuApiFailCallBack(new Error(jsonObject.toString()));
            return;
        }
        // 3 unbinds, 2 binds, anything else logs in. The 1 passed to binding requests stands for
        // Google, as in signInByType where 0 is Facebook; the Google unbind test sees bindType
        // GOGL.
        if (NetWorkConst.ksBingdOrUnbingd == 3) {//解绑
            EyuNetWork.networkWithUnBinding(activity, googleCallback, 1, idToken);
        } else if (NetWorkConst.ksBingdOrUnbingd == 2) {//绑定
            EyuNetWork.networkWithBinding(activity, googleCallback, 1, idToken);
        } else {
            EyuNetWork.networkWithGoogle(activity, googleCallback, idToken);
        }
    }

    public static void facebookOnResponse(int requestCode, int resultCode, Intent data, Activity activity) {
        // The callback manager passes the result to the callback that EyuFacebookLogin.login
        // registered.
        EyuFacebookLogin.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    public static void facebookShareOnResponse(int requestCode, int resultCode, Intent data) {
        EyuFaceBookShare.getInstance().onResponseActivityResult(requestCode, resultCode, data);
    }

    public static void googlePayOnResponse(int requestCode, int resultCode, Intent data) {
        GooglePay.getInstance().GooglePayOnResponse(requestCode, resultCode, data);
    }

    /** 自动登录：按上次登录的渠道 */
    public static void login(String googleClientId, String facebookAppId, Activity activity, EyuApiCallback callback) {
        // An empty or unknown value falls through to a guest login; after a guest login the tests
        // find "GUEST" stored here.
        String channel = SPUtils.getInstance().getString(NetWorkConst.KSharedPreferences_LASTLOGINTYPE);
        if (kCHANNEL_FACEBOOK.equals(channel)) {
            facebookLogin(activity, callback, facebookAppId);
        } else if (kCHANNEL_GOOGLE.equals(channel)) {
            googleLogin(activity, callback, googleClientId);
        } else {
            customerLogin(activity, callback);
        }
    }

    /** type 0 binds Facebook, any other Google. */
    public static void binding(int type, EyuApiCallback callback, Activity activity, String googleClientId, String facebookAppId) {
        // Set before the screen opens, because the reply reads it later to choose the bind
        // request.
        NetWorkConst.ksBingdOrUnbingd = 2;
        signInByType(type, callback, activity, googleClientId, facebookAppId);
    }

    public static void unBind(int type, EyuApiCallback callback, Activity activity, String googleClientId, String facebookAppId) {
        NetWorkConst.ksBingdOrUnbingd = 3;
        signInByType(type, callback, activity, googleClientId, facebookAppId);
    }

    /** Forgets the current Facebook and Google sessions, then logs in with the given type. */
    public static void switchAccount(int type, EyuApiCallback callback, Activity activity, String googleClientId, String facebookAppId) {
        // Both sessions and the cached Facebook token are dropped first, so a Facebook switch
        // cannot reuse the old token; the action is reset to login before signing in again.
        EyuFacebookLogin.getInstance().logout();
        googleSignInClient.signOut();
        handleCancleOrTokenOutTime();
        signInByType(type, callback, activity, googleClientId, facebookAppId);
    }

    public static void SignOut(Activity activity, EyuApiCallback callback) {
        // The request goes out, and the local sessions are dropped without waiting for its reply.
        EyuNetWork.networkWithExit(activity, callback);
        EyuFacebookLogin.getInstance().logout();
        googleSignInClient.signOut();
    }

    /** Forgets the cached Facebook token and user id, and goes back to logging in. */
    public static void handleCancleOrTokenOutTime() {
        // Stored as empty strings; the Facebook test sees that, once the token is empty, the next
        // Facebook login opens the sign-in screen again.
        SPUtils.getInstance().put(NetWorkConst.kFACEBOOK_TOKEN, "");
        SPUtils.getInstance().put(NetWorkConst.kFACEBOOK_USER_ID, "");
        NetWorkConst.ksBingdOrUnbingd = 1;
    }

    /** 支付 */
    public static void Pay(Activity activity, EyuApiCallback callback) {
        EyuNetWork.networkWithPayWay(activity, callback);
    }

    public static void goCreatOrder(Activity activity, EyuApiCallback callback) {
        EyuNetWork.networkWithCreatOrder(activity, callback);
    }

    public static void goToGooglePay(Activity activity, String productId, String orderId, EyuApiCallback callback) {
        GooglePay.getInstance().goToPay(productId, orderId, callback);
    }

    public static void openFAQPage(Activity activity, String roleId, String roleName, String sid, String lang, boolean noTitle) {
        // The path is appended to KrealURL, so this page works only after something has filled
        // that URL.
        openPage(activity, "faq/faq/index", roleId, roleName, sid, lang, noTitle);
    }

    public static void openCustomPage(Activity activity, String roleId, String roleName, String sid, String lang, boolean noTitle) {
        openPage(activity, "faq/custom/index", roleId, roleName, sid, lang, noTitle);
    }

    public static String getProtocolUrl() {
        // Stays an empty string until something assigns it; NetWorkConst notes that a successful
        // init fills it.
        return NetWorkConst.KProtocolURL;
    }

    public static String getPrivacyUrl() {
        return NetWorkConst.KPrivacyURL;
    }

    public static void reportToServer(Activity activity, String eventName, Map map) {
        EyuNetWork.networkWithUploadToServer(activity, eventName, map);
    }

    /** null while AppsFlyer has no id for this install. */
    public static JSONObject getServerGetAppsFlyerParams(Activity activity) {
        String appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
        if (appsFlyerId == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appsflyer_id", appsFlyerId);
            jsonObject.put("app_id", activity.getPackageName());
            // SPUtils returns "" when no user id has been stored yet, so uid is empty before any
            // login.
            jsonObject.put("uid", SPUtils.getInstance().getString(NetWorkConst.kEYU_USER_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static void share(Activity activity, String title, String imgUrl, EyuApiCallback callback) {
        EyuFaceBookShare.getInstance().shareWithContent(activity, title, imgUrl, callback);
    }

    private static void signInByType(int type, EyuApiCallback callback, Activity activity, String googleClientId, String facebookAppId) {
        // Example: binding(1) takes the Google branch, and the tests see the sign-in screen
        // started with request code 1000.
        if (type == 0) {
            EyuFacebookLogin.getInstance().login(activity, callback, facebookAppId);
        } else {
            googleSignIn(activity, callback, googleClientId);
        }
    }

    private static void googleSignIn(Activity activity, EyuApiCallback callback, String googleClientId) {
        // Stored before the screen opens, so googleOnResponse can reply to it when the result
        // comes back.
        googleCallback = callback;
        googleSignInClient = googleClient(activity, googleClientId);
        activity.startActivityForResult(googleSignInClient.getSignInIntent(), EyuApiConst.GOOGLE_REQUEST_CODE);
    }

    private static GoogleSignInClient googleClient(Activity activity, String googleClientId) {
        // requestIdToken makes the signed-in account carry an id token, which googleOnResponse
        // sends to the server.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(googleClientId)
                .build();
        return GoogleSignIn.getClient(activity, options);
    }

    private static void openPage(Activity activity, String path, String roleId, String roleName, String sid, String lang, boolean noTitle) {
        // The Uri builder encodes each value; e.g. roleName "A B" becomes roleName=A%20B after
        // KrealURL + "faq/faq/index?gameId=…".
        String url = Uri.parse(NetWorkConst.KrealURL + path).buildUpon()
                .appendQueryParameter("gameId", EyuHeader.gameId)
                .appendQueryParameter("roleId", roleId)
                .appendQueryParameter("roleName", roleName)
                .appendQueryParameter("serverId", sid)
                .appendQueryParameter("lang", lang)
                .build().toString();
        // EyuFaqActivity loads the "url" extra and hides its title bar when "noTitle" is true.
        Intent intent = new Intent(activity, EyuFaqActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("noTitle", noTitle);
        activity.startActivity(intent);
    }
}
