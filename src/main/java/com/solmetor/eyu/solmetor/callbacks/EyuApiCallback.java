package com.solmetor.eyu.solmetor.callbacks;

import org.json.JSONObject;

/**
 * Reply of every SDK call: the server's JSON on success, or an Error whose message is the JSON
 * text of the failure (its "result" code and "msg").
 */
public interface EyuApiCallback {
    void EyuApiSuccessCallBack(JSONObject EyuApiResult);

    void EyuApiFailCallBack(Error EyuApiError);
}
