package com.solmetor.eyu.solmetor.requests;

/**
 * Server addresses and the keys under which the SDK keeps its state in SPUtils.
 */
public class NetWorkConst {
    // 平台服务器地址，以 / 结尾。A setting: the system property eyu.mainUrl, by default a server
    // on this machine.
    public static String KmainURL = System.getProperty("eyu.mainUrl", "http://localhost:8080/");
    // Filled by a successful init: the base URL of every other request, and the two page URLs.
    public static String KrealURL = "";
    public static String KProtocolURL = "";
    public static String KPrivacyURL = "";

    // SPUtils keys
    public static final String kFACEBOOK_USER_ID = "eyu_facebook_user_id";
    public static final String kFACEBOOK_TOKEN = "eyu_facebook_token";
    public static final String kFACEBOOK_ID = "eyu_facebook_app_id";
    public static final String kEYU_USER_ID = "eyu_user_id";
    public static final String EYU_USER_DATA = "eyu_user_data";
    public static final String KSharedPreferences_LASTLOGINTYPE = "eyu_last_login_type";
    public static final String KSharedPreferences_RETRYCOMSUMDICT = "eyu_retry_consume_dict";

    // 2 绑定, 3 解绑, anything else (1) logs in.
    public static int ksBingdOrUnbingd = 1;

    // Placeholders for the app's own Google Play licence key and AppsFlyer dev key.
    public static String base64EncodedPublicKey = "";
    public static String kAPPSFLYER_DEV_KEY = "";
}
