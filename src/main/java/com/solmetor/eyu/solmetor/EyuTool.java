package com.solmetor.eyu.solmetor;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.blankj.utilcode.util.SPUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class EyuTool {
    private static final String kDEVICE_ID = "eyu_device_id";
    // 签名密钥，由 SolmeTorApi.init 设置
    static String signKey = "";

    /**
     * MD5 hex of "k1=v1&k2=v2...&key=signKey" over the entries in key order. Null values are left
     * out, as the request leaves them out of its form.
     */
    public static String sign(Map map) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<?, ?> entry : new TreeMap<Object, Object>(map).entrySet()) {
            if (entry.getValue() != null) {
                text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        text.append("key=").append(signKey);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device id: made once, then kept in SPUtils. */
    public static String getUUID(Activity activity) {
        String id = SPUtils.getInstance().getString(kDEVICE_ID);
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            SPUtils.getInstance().put(kDEVICE_ID, id);
        }
        return id;
    }

    /** Seconds since the epoch. */
    public static String getTimeStame() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static void reportToAppsFly(Activity activity, String eventName, Map eventValues) {
        AppsFlyerLib.getInstance().logEvent(activity, eventName, eventValues);
    }
}
