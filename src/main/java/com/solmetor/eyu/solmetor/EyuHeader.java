package com.solmetor.eyu.solmetor;

import android.app.Activity;

import com.blankj.utilcode.util.AppUtils;

import java.util.HashMap;

/**
 * The public fields that every request carries. SolmeTorApi.init sets the game id and name;
 * MainActivity.changeExtParam sets ext1 to ext3.
 */
public class EyuHeader {
    public static String ext1 = "";
    public static String ext2 = "";
    public static String ext3 = "";
    static String gameId;
    static String gameName;

    /** A new map each call, so a request may add its own fields and its sign. */
    public static HashMap getPublickHeader(Activity activity) {
        HashMap<String, String> map = new HashMap<>();
        map.put("gameId", gameId);
        map.put("gameName", gameName);
        map.put("packageName", activity.getPackageName());
        map.put("appVersion", AppUtils.getAppVersionName());
        map.put("os", "android");
        map.put("deviceId", EyuTool.getUUID(activity));
        map.put("timeStamp", EyuTool.getTimeStame());
        map.put("ext1", ext1);
        map.put("ext2", ext2);
        map.put("ext3", ext3);
        return map;
    }
}
