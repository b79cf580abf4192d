package com.tsy.sdk.myokhttp.response;

import org.json.JSONObject;

/**
 * Replacement for the MyOkHttp library (not served): the reply of a request, on the main thread.
 * A transport error, a status outside 2xx or a body that is not a JSON object goes to onFailure.
 */
public abstract class JsonResponseHandler {
    public abstract void onSuccess(int statusCode, JSONObject response);

    public abstract void onFailure(int statusCode, String error_msg);
}
