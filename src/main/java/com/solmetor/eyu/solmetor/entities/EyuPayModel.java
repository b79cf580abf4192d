package com.solmetor.eyu.solmetor.entities;

import java.util.HashMap;

/**
 * The order that MainActivity.pay hands to the order request. The fields are static, so the latest
 * order is the one that createOrder sends.
 */
public class EyuPayModel {
    public static String cpOrderId;
    public static String roleId;
    public static String payWay;
    public static String itemId;
    public static String serverId;
    public static String uid;
    public static String remark;

    public void setPayModelWithMap(HashMap<String, String> map) {
        cpOrderId = map.get("cpOrderId");
        roleId = map.get("roleId");
        payWay = map.get("payWay");
        itemId = map.get("itemId");
        serverId = map.get("serverId");
        uid = map.get("uid");
        remark = map.get("remark");
    }

    public EyuPayModel getPayModel() {
        return this;
    }
}
