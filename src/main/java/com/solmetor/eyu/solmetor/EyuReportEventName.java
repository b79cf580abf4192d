package com.solmetor.eyu.solmetor;

import com.appsflyer.AFInAppEventType;

/**
 * Event names of the reports, AppsFlyer's own where it has one.
 */
public class EyuReportEventName {
    public static final String EYU_LOGIN = AFInAppEventType.LOGIN;
    public static final String EYU_CUSTOM_CREATE_ROLE = "eyu_create_role";
    public static final String EYU_PURCHASE = AFInAppEventType.PURCHASE;
    public static final String EYU_COMPLETE_REGISTRATION = AFInAppEventType.COMPLETE_REGISTRATION;
}
