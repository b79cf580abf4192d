/*
 * Sends the SDK's account, payment, event-report and share requests to the game server as signed
 * form POSTs through MyOkHttp, and turns the JSON replies into EyuApiCallback calls. Each method
 * starts from EyuHeader's public header map, adds its own fields, signs the map with EyuTool.sign
 * and puts that value under "sign" last. A reply whose result is 1 counts as success. Any other
 * result, or a transport failure, reaches the callback as an Error whose message is JSON text.
 * networkWithInit stores the apiUrl that every later call puts in front of its path, so it comes
 * first. Login replies and failed purchase consumes are kept in SPUtils, where binding, sharing,
 * event upload and the resend in networkWithRePurchesConsume read them back.
 */
package com.solmetor.eyu.solmetor.requests;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyu.solmetor.SolmeTorApi;
import com.solmetor.eyu.solmetor.EyuHeader;
import com.solmetor.eyu.solmetor.EyuReportEventName;
import com.solmetor.eyu.solmetor.EyuTool;
import com.solmetor.eyu.solmetor.FAQ.EyuFaqActivity;
import com.solmetor.eyu.solmetor.GoogleBilling.GooglePay;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.entities.EyuPayModel;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.tsy.sdk.myokhttp.MyOkHttp;
import com.tsy.sdk.myokhttp.response.JsonResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个类存放的是所有的网络请求
 *
 */

public class EyuNetWork {


    //初始化失败重连3次
    static int retrytime = 3;

    // The application that NetworkChangeReceiver is registered on, so it is registered once.
    private static Context networkChangeContext;

    /**
     * 连接到服务器初始化游戏
     */
    public static void networkWithInit(final Activity activity , final EyuApiCallback callback){

        // The stored application context is compared by reference. Later init calls, including the
        // retries below, get the same application object and skip registering again.
        if (networkChangeContext != activity.getApplicationContext()) {
            networkChangeContext = activity.getApplicationContext();
            // NetworkChangeReceiver is a non-static inner class, so it needs an enclosing
            // EyuNetWork instance, and a throwaway one is created for that. It is registered for
            // ConnectivityManager.CONNECTIVITY_ACTION broadcasts.
            networkChangeContext.registerReceiver(new EyuNetWork().new NetworkChangeReceiver(),
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        // Only init uses this configured client: 15-second connect, read and write timeouts,
        // OkHttp's retry on connection failure, and EyuHttpEventListener events. Every other
        // method here uses MyOkHttp's default constructor. A new client is built on every call,
        // retries included.
        OkHttpClient client=new OkHttpClient.Builder()
                .eventListenerFactory(EyuHttpEventListener.FACTORY)
                .connectTimeout(15L, TimeUnit.SECONDS)                                              //设置连接超时时间
                .readTimeout(15L, TimeUnit.SECONDS)                                                 //设置读取超时时间
                .writeTimeout(15L,TimeUnit.SECONDS)                                                 //设置写的超时时间
                .retryOnConnectionFailure(true)                                                     //设置失败重试
                .build();

        MyOkHttp myOkHttp = new MyOkHttp(client);

        HashMap map = EyuHeader.getPublickHeader(activity);
        // The signature is computed on the map as it stands before "sign" is put in. Any field
        // added after this call was not in the map when the signature was made. Every method in
        // this class keeps this order: fields first, then sign, then the sign key.
        String sign = EyuTool.sign(map);
        map.put("sign", sign);

        // This is the only request built on KmainURL. All the others use KrealURL, which in this
        // class is assigned only by this call's success branch.
        myOkHttp.post().url(NetWorkConst.KmainURL+"sys/sys/initSdk").params(map).tag("SolmeTor_INIT").enqueue(new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                Logger.i("networkWithInit"+response.toString());

                // result stays 0 when the reply has no integer result field. Such a reply takes
                // the failure branch, and its raw text reaches EyuApiFailCallBack. The same
                // default is used by every handler below.
                int result = 0;

                try {
                    result =  response.getInt("result");
                }catch (JSONException e) {
                    e.printStackTrace();
                }

                if(result == 1){

                    //初始化成功，解析返回数据
                    JSONObject data = null;
                    try {
                        // The three fields below are each read in their own try. A missing apiUrl
                        // therefore does not stop protocol and privacy from being stored, and the
                        // earlier value of a missing field stays in place.
                        data = response.getJSONObject("data");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //解析API Request Url
                    try {
                        // After this, every other request method prefixes its path with this
                        // value. For example, networkWithGoogle posts to KrealURL +
                        // "account/GpLogin".
                        NetWorkConst.KrealURL = data.getString("apiUrl");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //解析Protocol
                    try {
                        NetWorkConst.KProtocolURL = data.getString("protocol");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //解析Privacy
                    try {
                        NetWorkConst.KPrivacyURL = data.getString("privacy");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The callback receives the whole reply only after the three NetWorkConst
                    // fields are set, so code started from the callback already sees the new
                    // addresses.
                    callback.EyuApiSuccessCallBack(response);


                }else {

                    // A result other than 1 passes the server's JSON text unchanged as the Error
                    // message. No retry is made for it; only transport failures are retried.
                    Error error = new Error(response.toString());
                    callback.EyuApiFailCallBack(error);

                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {

                JSONObject jsonObject = new JSONObject();
                // The counter is a static field shared by every init call, and nothing in this
                // class resets it, so the three retries are one budget for the whole process.
                // Starting at 3, failures leave 2, 1 and 0 and retry each time. The fourth failure
                // leaves -1 and reports 11028 to the callback.
                retrytime = retrytime - 1;
                if (retrytime >= 0){

                    Log.i("SolmeTor_INIT","断网重连还剩"+retrytime+"次");
                    // The retry calls this method again with the same activity and callback, so
                    // the request is rebuilt and signed again. Earlier failures only log the
                    // remaining count, and only the last one reaches the callback.
                    networkWithInit(activity,callback);

                }else{

                    try {
                        // Once the retry budget is spent, the callback gets a locally built
                        // object: result 11028, a fixed message, and the transport error text
                        // under "error". Every other method here builds the same object on
                        // transport failure, without retrying.
                        jsonObject.put("result",11028);
                        jsonObject.put("msg","网络连接错误");
                        jsonObject.put("error",error_msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Error error = new Error(jsonObject.toString());
                    callback.EyuApiFailCallBack(error);

                }
            }
        });

    }

    /**
     * Logs in with a Google idToken. On success it stores the returned user and may report a
     * registration. On a non-1 result it runs SolmeTorApi.handleCancleOrTokenOutTime before
     * reporting failure.
     */
    public static void networkWithGoogle(final Activity activity , final EyuApiCallback callback,String idToken){

        // The default MyOkHttp client is used here, not the 15-second client that init builds for
        // itself.
        MyOkHttp myOkHttp = new MyOkHttp();


        HashMap map = EyuHeader.getPublickHeader(activity);
        // idToken is put in before signing, so it is part of the map the signature is computed on.
        map.put("idToken",idToken);
        String sign = EyuTool.sign(map);
        map.put("sign", sign);

        myOkHttp.post().url(NetWorkConst.KrealURL+"account/GpLogin").params(map).tag("SolmeTor_INIT").enqueue(new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                Logger.i("networkWithGoogle"+response.toString());

                int result = 0;

                try {
                    result =  response.getInt("result");
                }catch (JSONException e) {
                    e.printStackTrace();
                }

                if(result == 1){

                    // Get Data
                    JSONObject data = null;
                    try {
                        // The reply is read as a chain: data, then user, then uid,
                        // lastLoginChannel and is_login. Each step is in its own try, so a missing
                        // field is printed and leaves its variable at its starting value.
                        data = response.getJSONObject("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //get User
                    JSONObject user = null;
                    try {
                        user = data.getJSONObject("user");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //Get UserId
                    String Userid = null;
                    try {
                        Userid =  user.getString("uid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //get Login Type
                    String LoginType = null;
                    try {
                        LoginType = user.getString("lastLoginChannel");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //get is_login == 1 登录
                    int is_login = 1;
                    // is_login starts at 1, so a reply without the flag counts as a returning
                    // login and no registration event is sent. Any other value, such as 0, counts
                    // as a new account and reports EYU_COMPLETE_REGISTRATION to AppsFlyer with the
                    // uid under regist_user.
                    try {
                        is_login = user.getInt("is_login");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (is_login == 1){

                        Log.i("SolmeTorApi","login");

                    }else{

                        Log.i("SolmeTorApi","regist");
                        // Report Registration Result
                        HashMap<String, String> eventValue = new HashMap<String, String>();
                        eventValue.put("regist_user", Userid);
                        EyuTool.reportToAppsFly(activity, EyuReportEventName.EYU_COMPLETE_REGISTRATION, eventValue);
                    }


                    //设置User Id
                    AppsFlyerLib.getInstance().setCustomerUserId(Userid);

                    //保存用户信息至 SPUtil
                    SPUtils.getInstance().put(NetWorkConst.kEYU_USER_ID,Userid);
                    // The uid, the whole user object as JSON text, and lastLoginChannel are stored
                    // before the callback fires. The stored uid is read back by binding, unbinding
                    // and sharing. The stored channel goes out with every event report.
                    SPUtils.getInstance().put(NetWorkConst.EYU_USER_DATA,user.toString());
                    SPUtils.getInstance().put(NetWorkConst.KSharedPreferences_LASTLOGINTYPE,LoginType);

                    //login success back
                    callback.EyuApiSuccessCallBack(response);


                }else {

                    // Only a non-1 result runs handleCancleOrTokenOutTime, before the raw reply is
                    // handed to the failure callback. Transport failures below skip it.
                    SolmeTorApi.handleCancleOrTokenOutTime();
                    Error error = new Error(response.toString());
                    callback.EyuApiFailCallBack(error);

                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {

                // No retry here: a transport failure goes straight to the callback as the 11028
                // object.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result",11028);
                    jsonObject.put("msg","网络连接错误");
                    jsonObject.put("error",error_msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Error error = new Error(jsonObject.toString());
                callback.EyuApiFailCallBack(error);

            }
        });

    }

    /**
     * Logs in with a Facebook access token, app id and uid. Success is handled the same way as
     * Google login, and result 10007 gets its own branch.
     */
    public static void networkWithFacebook(final Activity activity , final EyuApiCallback callback , String token , String appId , String uid){

        MyOkHttp myOkHttp = new MyOkHttp();


        HashMap map = EyuHeader.getPublickHeader(activity);
        // All three Facebook values are added before signing.
        map.put("accessToken",token);
        map.put("appId",appId);
        map.put("uid",uid);
        String sign = EyuTool.sign(map);
        map.put("sign", sign);

        myOkHttp.post().url(NetWorkConst.KrealURL+"account/FbLogin").params(map).tag("SolmeTor_INIT").enqueue(new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                Logger.i(response.toString());

                int result = 0;

                try {
                    result =  response.getInt("result");
                }catch (JSONException e) {
                    e.printStackTrace();
                }

                // Three outcomes: 1 stores the user and succeeds, 10007 clears the stored Facebook
                // values, and anything else goes through handleCancleOrTokenOutTime.
                if(result == 1){

                    // Get Data
                    JSONObject data = null;
                    try {
                        data = response.getJSONObject("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //get User
                    JSONObject user = null;
                    try {
                        user = data.getJSONObject("user");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //Get UserId
                    String Userid = null;
                    try {
                        Userid =  user.getString("uid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //get Login Type
                    String LoginType = null;
                    try {
                        LoginType = user.getString("lastLoginChannel");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //get is_login == 1 登录
                    int is_login = 1;
                    try {
                        is_login = user.getInt("is_login");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (is_login == 1){

                        Log.i("SolmeTorApi","login");

                    }else{

                        Log.i("SolmeTorApi","regist");
                        // Report Registration Result
                        HashMap<String, String> eventValue = new HashMap<String, String>();
                        eventValue.put("regist_user", Userid);
                        EyuTool.reportToAppsFly(activity, EyuReportEventName.EYU_COMPLETE_REGISTRATION, eventValue);
                    }


                    //设置User Id
                    AppsFlyerLib.getInstance().setCustomerUserId(Userid);


                    //保存用户信息至 SPUtil
                    SPUtils.getInstance().put(NetWorkConst.kEYU_USER_ID,Userid);
                    SPUtils.getInstance().put(NetWorkConst.EYU_USER_DATA,user.toString());
                    SPUtils.getInstance().put(NetWorkConst.KSharedPreferences_LASTLOGINTYPE,LoginType);

                    //login success back
                    callback.EyuApiSuccessCallBack(response);


                }else if(result == 10007){

                    //Facebook登录失败，清空token等参数
                    SPUtils.getInstance().put(NetWorkConst.kFACEBOOK_TOKEN,"");
                    // Both stored Facebook values are overwritten with empty strings. The callback
                    // then gets a locally built 11032 object instead of the server reply.
                    // handleCancleOrTokenOutTime is not called on this path.
                    SPUtils.getInstance().put(NetWorkConst.kFACEBOOK_USER_ID,"");
                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put("result",11032);
                        jsonObject.put("msg","Facebook Login Fail");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Error error = new Error(jsonObject.toString());
                    callback.EyuApiFailCallBack(error);


                } else {

                    // Any other non-1 result forwards the raw reply after
                    // handleCancleOrTokenOutTime runs.
                    SolmeTorApi.handleCancleOrTokenOutTime();
                    Error error = new Error(response.toString());
                    callback.EyuApiFailCallBack(error);

                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result",11028);
                    jsonObject.put("msg","网络连接错误");
                    jsonObject.put("error",error_msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Error error = new Error(jsonObject.toString());
                callback.EyuApiFailCallBack(error);

            }
        });

    }

    /**
     * Logs in without a third-party account, using the id from EyuTool.getUUID as loginId.
     */
    public static void networkWithCustomer(final Activity activity , final EyuApiCallback callback){

        MyOkHttp myOkHttp = new MyOkHttp();

        HashMap map = EyuHeader.getPublickHeader(activity);
        // networkWithBinding and networkWithUnBinding also send this same getUUID value as
        // loginId.
        map.put("loginId",EyuTool.getUUID(activity));
        String sign = EyuTool.sign(map);
        map.put("sign", sign);

        // Logs the base address in use, which shows whether init has already replaced KrealURL.
        Logger.i("url地址为:"+NetWorkConst.KrealURL);

        myOkHttp.post().url(NetWorkConst.KrealURL+"account/directLogin").params(map).tag("SolmeTor_INIT").enqueue(new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                Logger.i("networkWithCustomer"+response.toString());

                int result = 0;

                try {
                    result =  response.getInt("result");
                }catch (JSONException e) {
                    e.printStackTrace();
                }

                if(result == 1){

                    // Here the success callback runs before the user data is parsed and stored.
                    // Code in the callback that reads the stored uid or login channel from SPUtils
                    // therefore still sees the values from before this login.
                    callback.EyuApiSuccessCallBack(response);


                    // Get Data
                    JSONObject data = null;
                    try {
                        data = response.getJSONObject("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //get User
                    JSONObject user = null;
                    try {
                        user = data.getJSONObject("user");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //Get UserId
                    String Userid = null;
                    try {
                        Userid =  user.getString("uid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //get Login Type
                    String LoginType = null;
                    try {
                        LoginType = user.getString("lastLoginChannel");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //get is_login == 1 登录
                    int is_login = 1;
                    try {
                        is_login = user.getInt("is_login");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (is_login == 1){

                        Log.i("SolmeTorApi","login");

                    }else{

                        Log.i("SolmeTorApi","regist");
                        // Report Registration Result
                        HashMap<String, String> eventValue = new HashMap<String, String>();
                        eventValue.put("regist_user", Userid);
                        EyuTool.reportToAppsFly(activity, EyuReportEventName.EYU_COMPLETE_REGISTRATION, eventValue);
                    }


                    //设置User Id
                    AppsFlyerLib.getInstance().setCustomerUserId(Userid);

                    //保存用户信息至 SPUtil
                    SPUtils.getInstance().put(NetWorkConst.kEYU_USER_ID,Userid);
                    SPUtils.getInstance().put(NetWorkConst.EYU_USER_DATA,user.toString());
                    SPUtils.getInstance().put(NetWorkConst.KSharedPreferences_LASTLOGINTYPE,LoginType);

                }else{
                    // A non-1 result only forwards the reply. Unlike the Google and Facebook
                    // handlers, nothing stored is changed and handleCancleOrTokenOutTime is not
                    // called.
                    Error error = new Error(response.toString());
                    callback.EyuApiFailCallBack(error);
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {

                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("result",11028);
                    jsonObject.put("msg","网络连接错误");
                    jsonObject.put("error",error_msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Error error = new Error(jsonObject.toString());
                callback.EyuApiFailCallBack(error);

            }
        });

    }

    /**
     * Links a Facebook or Google token to the account stored by the last login.
     */
    public static void networkWithBinding(final Activity activity , final EyuApiCallback callback ,int loginType,String token){

        MyOkHttp myOkHttp = new MyOkHttp();

        HashMap map = EyuHeader.getPublickHeader(activity);
        map.put("accessToken",token);
        // appId is the stored kFACEBOOK_ID and uid is the stored kEYU_USER_ID, whatever bindType
        // is. A login has to have saved the uid for it to be filled.
        map.put("appId",SPUtils.getInstance().getString(NetWorkConst.kFACEBOOK_ID));
        map.put("uid",SPUtils.getInstance().getString(NetWorkConst.kEYU_USER_ID));
        // loginType 0 maps to "FCBK". Every other value, for example 1 or 2, maps to "GOGL".
        map.put("bindType", loginType == 0?"FCBK":"GOGL");
        map.put("loginId",EyuTool.getUUID(activity));
        String sign = EyuTool.sign(map);
        map.put("sign", sign);

        myOkHttp.post().url(NetWorkConst.KrealURL+"account/Bind").params(map).tag("SolmeTor_INIT").enqueue(new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                Logger.i("networkWithBinding"+response.toString());

                int result = 0;

                try {
                    result =  response.getInt("result");
                }catch (JSONException e) {
                    e.printStackTrace();
                }

                if(result == 1){

                    // The callback fires before the reply is parsed, so the updated login channel
                    // is only visible to SPUtils readers after this handler finishes.
                    callback.EyuApiSuccessCallBack(response);

                    // Get Data
                    JSONObject data = null;
                    try {
                        data = response.getJSONObject("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //get User
                    JSONObject user = null;
                    try {
                        user = data.getJSONObject("user");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    //get Login Type
                    String LoginType = null;
                    try {
                        // Only the last login channel is refreshed after a bind. The uid and user
                        // data stay as the login stored them.
                        LoginType = user.getString("lastLoginChannel");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //保存用户信息至 SPUtil
                    SPUtils.getInstance().put(NetWorkConst.KSharedPreferences_LASTLOGINTYPE,LoginType);

                }else {

                    Error error = new Error(response.toString());
                    callback.EyuApiFailCallBack(error);

                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {

                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("result",11028);
                    jsonObject.put("msg","网络连接错误");
                    jsonObject.put("error",error_msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Error error = new Error(jsonObject.toString());
                callback.EyuApiFailCallBack(error);

            }
        });

    }

    /**
     * Undoes a bind. It sends the same fields as networkWithBinding, including the 0 → FCBK, else
     * GOGL mapping.
     */
    public static void networkWithUnBinding(final Activity activity , final EyuApiCallback callback ,int loginType,String token){

        MyOkHttp myOkHttp = new MyOkHttp();

        HashMap map = EyuHeader.getPublickHeader(activity);
        map.put("accessToken",token);
        map.put("appId",SPUtils.getInstance().getString(NetWorkConst.kFACEBOOK_ID));
        map.put("uid",SPUtils.getInstance().getString(NetWorkConst.kEYU_USER_ID));
        map.put("bindType", loginType == 0?"FCBK":"GOGL");
        map.put("loginId",EyuTool.getUUID(activity));
        String sign = EyuTool.sign(map);
        map.put("sign", sign);

        // The reply only chooses between the two callbacks; nothing is stored or cleared locally.
        myOkHttp.post().url(NetWorkConst.KrealURL+"account/bind/untied").params(map).tag("SolmeTor_INIT").enqueue(new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                Logger.i(response.toString());

                int result = 0;

                try {
                    result =  response.getInt("result");
                }catch (JSONException e) {
                    e.printStackTrace();
                }

                if(result == 1){
                    callback.EyuApiSuccessCallBack(response);


                }else{

                    Error error = new Error(response.toString());
                    callback.EyuApiFailCallBack(error);

                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {

                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("result",11028);
                    jsonObject.put("msg","网络连接错误");
                    jsonObject.put("error",error_msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Error error = new Error(jsonObject.toString());
                callback.EyuApiFailCallBack(error);

            }
        });

    }

    /**
     * Asks the server which payment path to use, then either opens an H5 payment page or continues
     * to order creation.
     */
    public static void networkWithPayWay(final Activity activity , final EyuApiCallback callback){

        MyOkHttp myOkHttp = new MyOkHttp();

        HashMap map = EyuHeader.getPublickHeader(activity);
        String sign = EyuTool.sign(map);
        map.put("sign", sign);


        myOkHttp.post().url(NetWorkConst.KrealURL+"pay/pay/getPayStatus").params(map).tag("SolmeTor_INIT").enqueue(new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                Logger.i("networkWithPayWay"+response.toString());

                int result = 0;

                try {
                    result =  response.getInt("result");
                }catch (JSONException e) {
                    e.printStackTrace();
                }

                if(result == 1){

                    // Get Data
                    JSONObject data = null;
                    try {
                        data = response.getJSONObject("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // h5_status defaults to 0, so a reply without the flag falls through to the
                    // Google Play order path.
                    int h5Status = 0;
                    try {
                        h5Status =  data.getInt("h5_status");
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // With h5_status 1, the payment URL opens in EyuFaqActivity and this method
                    // never calls the callback. Otherwise SolmeTorApi.goCreatOrder takes the
                    // callback into the order flow.
                    if (h5Status == 1){

                        Intent intent = new Intent(activity,EyuFaqActivity.class);

                        try {
                           // If h5_payUrl is missing, the exception is printed and the activity
                           // still starts, just without the url extra.
                           intent.putExtra("url",data.getString("h5_payUrl"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        activity.startActivity(intent);

                    }else{

                        //打开googlepay
                        SolmeTorApi.goCreatOrder(activity,callback);

                    }

                }else{

                    Error error = new Error(response.toString());
                    callback.EyuApiFailCallBack(error);

                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {

                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("result",11028);
                    jsonObject.put("msg","网络连接错误");
                    jsonObject.put("error",error_msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Error error = new Error(jsonObject.toString());
                callback.EyuApiFailCallBack(error);

            }
        });
    }

    /**
     * Creates a server order from the current EyuPayModel values and passes the returned ids on to
     * the Google Pay flow.
     */
    public static void networkWithCreatOrder(final Activity activity , final EyuApiCallback callback){

        MyOkHttp myOkHttp = new MyOkHttp();

        HashMap map = EyuHeader.getPublickHeader(activity);


        EyuPayModel payModel = new EyuPayModel();
        // getPayModel is called on a fresh instance. The seven order fields are then read as
        // static members of EyuPayModel and all signed together.
        payModel.getPayModel();
        map.put("cpOrderId",EyuPayModel.cpOrderId);
        map.put("roleId",EyuPayModel.roleId);
        map.put("payWay",EyuPayModel.payWay);
        map.put("itemId",EyuPayModel.itemId);
        map.put("serverId",EyuPayModel.serverId);
        map.put("uid",EyuPayModel.uid);
        map.put("remark",EyuPayModel.remark);

        String sign = EyuTool.sign(map);
        map.put("sign", sign);

        // A non-1 result or a transport failure ends here with the fail callback. On success, the
        // callback's outcome comes from the Google Pay flow instead.
        myOkHttp.post().url(NetWorkConst.KrealURL+"pay/pay/createOrder").params(map).tag("SolmeTor_CREATEORDER").enqueue(new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                Logger.i("networkWithCreatOrder"+response.toString());

                int result = 0;
                try {
                    result =  response.getInt("result");
                }catch (JSONException e) {
                    e.printStackTrace();
                }

                if(result == 1){

                    //下单成功，解析返回数据
                    // Get Data
                    JSONObject data = null;
                    try {
                        data = response.getJSONObject("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //get productId
                    String productId = null;
                    try {
                        productId  = data.getString("product_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //get orderId
                    String orderId = null;
                    try {
                        orderId  = data.getString("order_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //打开googlepay
                    SolmeTorApi.goToGooglePay(activity,productId,orderId,callback);

                }else{

                    Error error = new Error(response.toString());
                    callback.EyuApiFailCallBack(error);

                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {

                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("result",11028);
                    jsonObject.put("msg","网络连接错误");
                    jsonObject.put("error",error_msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Error error = new Error(jsonObject.toString());
                callback.EyuApiFailCallBack(error);

            }
        });

    }

    /**
     * Reports a charge to the server without a callback. The reply is only logged, and a failure
     * is only logged as an Error's text.
     */
    public static void networkWithPurchesInCharge(final Activity activity , HashMap passinMap){

        MyOkHttp myOkHttp = new MyOkHttp();

        HashMap map = EyuHeader.getPublickHeader(activity);

        // putAll runs after the header is built, so a caller key with the same name as a header
        // field replaces that field before signing.
        map.putAll(passinMap);

        String sign = EyuTool.sign(map);
        map.put("sign", sign);


        myOkHttp.post().url(NetWorkConst.KrealURL+"pay/googlePay/payReport").params(map).tag("SolmeTor_CHARGE").enqueue(new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Logger.i("networkWithPurchesInCharge"+response.toString());

            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Error error = new Error("networkWithPurchesInCharge"+error_msg);
                Logger.i(error.toString());
            }
        });

    }

    /**
     * Tells the server a Google purchase was made. Success reports a purchase event, and a
     * transport failure saves the request for a later resend.
     */
    public static void networkWithPurchesConsume(final Activity activity , final EyuApiCallback callback , HashMap passInMap){

        MyOkHttp myOkHttp = new MyOkHttp();

        // map is final so the failure handler can save exactly the signed map that was sent.
        final HashMap map = EyuHeader.getPublickHeader(activity);


        map.putAll(passInMap);
        // "0" marks a first attempt. networkWithRePurchesConsume sends the saved copy with "1".
        map.put("isReCall","0");

        String sign = EyuTool.sign(map);
        map.put("sign", sign);

        myOkHttp.post().url(NetWorkConst.KrealURL+"pay/googlePay/payBack").params(map).tag("SolmeTor_CONSUME").enqueue(new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                Logger.i("networkWithPurchesConsume"+response.toString());

                int result = 0;
                try {
                    result =  response.getInt("result");
                }catch (JSONException e) {
                    e.printStackTrace();
                }

                if(result == 1){

                    // The AppsFlyer purchase event gets the whole request map as its values,
                    // including the header fields and sign.
                    callback.EyuApiSuccessCallBack(response);

                    // 上报事件 purchase
                    EyuTool.reportToAppsFly(activity, EyuReportEventName.EYU_PURCHASE, map);

                }else{

                    Error error = new Error(response.toString());
                    callback.EyuApiFailCallBack(error);
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {

                //保存失败的订单，等待补单
                Gson gson = new Gson();
                // Only a transport failure is saved; a reply with a non-1 result is forwarded and
                // not kept. There is one storage key, so a later failed consume replaces the order
                // an earlier failure saved.
                String jsonObjectString = gson.toJson(map);

                SPUtils.getInstance().put(NetWorkConst.KSharedPreferences_RETRYCOMSUMDICT,jsonObjectString);

                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("result",11028);
                    jsonObject.put("msg","网络连接错误");
                    jsonObject.put("error",error_msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Error error = new Error(jsonObject.toString());
                callback.EyuApiFailCallBack(error);

            }
        });

    }

    /**
     * Logs out at the server. The result only chooses the callback; nothing in SPUtils is cleared
     * here.
     */
    public static void networkWithExit(final Activity activity , final EyuApiCallback callback){

        MyOkHttp myOkHttp = new MyOkHttp();

        HashMap map = EyuHeader.getPublickHeader(activity);
        String sign = EyuTool.sign(map);
        map.put("sign", sign);

        myOkHttp.post().url(NetWorkConst.KrealURL+"account/login/logOut/").params(map).tag("SolmeTor_EXIT").enqueue(new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                Logger.i("networkWithExit"+response.toString());

                int result = 0;
                try {
                    result =  response.getInt("result");
                }catch (JSONException e) {
                    e.printStackTrace();
                }

                if(result == 1){

                    //退出结果成功
                    callback.EyuApiSuccessCallBack(response);


                }else{

                    Error error = new Error(response.toString());
                    callback.EyuApiFailCallBack(error);
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {

                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("result",11028);
                    jsonObject.put("msg","网络连接错误");
                    jsonObject.put("error",error_msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Error error = new Error(jsonObject.toString());
                callback.EyuApiFailCallBack(error);

            }
        });

    }

    //事件上报结果，不反馈给用户结果，保证游戏体验,传进来的字典打包成json字符串传到服务器
    public static void networkWithUploadToServer(final Activity activity , String cmdName , Map map){

        // The caller's map is flattened into one JSON object that travels as the string field
        // params. For example, {level="5"} becomes params {"level":"5"}. Keys and values are cast
        // to String, so any other type throws ClassCastException before a request is built.
        JSONObject jsonObject = new JSONObject();

        Set set = map.entrySet();
        Iterator iter = set.iterator();
        while (iter.hasNext()){
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();

            try {
                jsonObject.put(key,value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        MyOkHttp myOkHttp = new MyOkHttp();

        HashMap publicDict = EyuHeader.getPublickHeader(activity);


        // cmd names the event, and lastLoginChannel is the value last saved by a login or bind.
        // All three fields are added before signing.
        publicDict.put("cmd",cmdName);
        publicDict.put("params",jsonObject.toString());
        publicDict.put("lastLoginChannel", SPUtils.getInstance().getString(NetWorkConst.KSharedPreferences_LASTLOGINTYPE));


        String sign = EyuTool.sign(publicDict);                                                     //对公共参数进行签名
        publicDict.put("sign", sign);

        // Both outcomes are only logged, so the caller never learns whether the report arrived.
        myOkHttp.post().url(NetWorkConst.KrealURL+"account/gameReport/report/").params(publicDict).tag("SolmeTor_EventReport").enqueue(new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Logger.i("networkWithUploadToServer"+response.toString());

            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Logger.i("networkWithUploadToServer"+error_msg);
            }
        });


    }

    public static void networkWithUploadAppsFly(final Activity activity , final EyuApiCallback callback,String appsFlysJsonString){

        // This fixed result-1 object is built before sending. On any HTTP success the callback
        // receives it rather than the server's reply, and the reply's result field is not checked.
        JSONObject object = new JSONObject();

        try {
            object.put("result",1);
            object.put("msg","AppsFly事件上报成功");
        } catch (JSONException e1) {
            Log.e("SolmetorApi",e1.toString());
        }

        MyOkHttp myOkHttp = new MyOkHttp();

        // 填充公共部分字段
        HashMap map = EyuHeader.getPublickHeader(activity);

        // 填充存储生成的AppsFlysJson
        map.put("appsFlyStr",appsFlysJsonString);

        // 签名
        String sign = EyuTool.sign(map);

        // 加入签名sign
        map.put("sign", sign );

        // The request shares the SolmeTor_EXIT tag with networkWithExit and
        // networkWithGetAllProductId.
        myOkHttp.post().url(NetWorkConst.KrealURL+"appsfly/afcb/notify/").params(map).tag("SolmeTor_EXIT").enqueue(new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                Logger.i("networkWithUploadAppsFly"+response.toString());
                callback.EyuApiSuccessCallBack(object);


            }

            @Override
            public void onFailure(int statusCode, String error_msg) {

                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("result",11028);
                    jsonObject.put("msg","网络连接错误");
                    jsonObject.put("error",error_msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Error error = new Error(jsonObject.toString());
                callback.EyuApiFailCallBack(error);
            }
        });

    }

    //查询所有商品的Product Id
    public static void networkWithGetAllProductId(final Activity activity , final EyuApiCallback callback ){

        MyOkHttp myOkHttp = new MyOkHttp();

        HashMap map = EyuHeader.getPublickHeader(activity);
        String sign = EyuTool.sign(map);
        map.put("sign", sign);

        myOkHttp.post().url(NetWorkConst.KrealURL+"pay/pay/getPayItem").params(map).tag("SolmeTor_EXIT").enqueue(new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                Logger.i("networkWithGetAllProductId"+response.toString());

                int result = 0;
                try {
                    result =  response.getInt("result");
                }catch (JSONException e) {
                    e.printStackTrace();
                }

                if(result == 1){

                    // Two lists are filled in the same order. For items {Item_id a, product_id p}
                    // and {Item_id b, product_id q}, googleList becomes [p, q] and sdkList becomes
                    // [{a=p}, {b=q}].
                    List<String> googleList = new ArrayList<>();
                    List<Map> sdkList = new ArrayList<>();

                    JSONArray array = null;

                    try {
                        // data is read as an array here, unlike the object that the other handlers
                        // read.
                        array = response.getJSONArray("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // An empty array gives an empty reply without asking the store.
                    if (array.length() >0){

                        for (int i=0 ; i<array.length() ; i++){

                            //get item
                            JSONObject item = null;
                            try {
                                item = array.getJSONObject(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            //get productId
                            String productId = null;
                            //需要Item_id
                            String Item_id = null;
                            try {
                                productId = item.getString("product_id");
                                // Both reads share one try. If Item_id is missing, productId is
                                // already set and Item_id stays null, so that entry maps a null
                                // key to the product.
                                Item_id = item.getString("Item_id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            //设置Item Id to Product Id Map
                            Map<String,String> temp = new HashMap<>();
                            temp.put(Item_id,productId);

                            // After the loop, GooglePay.checkGooglePlayStoreItems receives both
                            // lists and the callback. For a non-empty list, the callback's outcome
                            // comes from that check and not from this method.
                            googleList.add(productId);
                            sdkList.add(temp);

                        }

                        //检查商品服务器的productId是否在Google Play
                        GooglePay.getInstance().checkGooglePlayStoreItems(googleList,callback,sdkList);

                    } else {
                        callback.EyuApiSuccessCallBack(new JSONObject());
                    }

                }else{

                    Error error = new Error(response.toString());
                    callback.EyuApiFailCallBack(error);
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {

                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("result",11028);
                    jsonObject.put("msg","网络连接错误");
                    jsonObject.put("error",error_msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Error error = new Error(jsonObject.toString());
                callback.EyuApiFailCallBack(error);

            }
        });

    }

    /**
     * Resends the purchase consume saved by networkWithPurchesConsume. It takes no activity or
     * callback and reports only to the log.
     */
    public static void networkWithRePurchesConsume(){

        MyOkHttp myOkHttp = new MyOkHttp();

        String DictString = SPUtils.getInstance().getString(NetWorkConst.KSharedPreferences_RETRYCOMSUMDICT);

        Gson gson = new Gson();
        // Blankj's SPUtils returns "" for a missing key, and a successful resend also sets the
        // slot to "". Gson gives null for empty input, so both cases take the null branch and no
        // request is made.
        HashMap result = gson.fromJson(DictString, HashMap.class);

        if (result == null){

            //队列挂单失败的单子都处理完了，没剩下的单子，继续等待

            Log.i("eyuagmesdk","xxxxxx");

        }else{

            //队列挂单有单子。进行处理
            result.put("isReCall","1");
            // Before resending, isReCall becomes "1", timeStamp gets a fresh EyuTool.getTimeStame
            // value, and the saved sign is removed. The new signature is then computed over the
            // updated map without the old one.
            result.put("timeStamp",EyuTool.getTimeStame());
            result.remove("sign");

            String sign = EyuTool.sign(result);
            result.put("sign", sign);

            myOkHttp.post().url(NetWorkConst.KrealURL+"pay/googlePay/payBack").params(result).tag("SolmeTor_CONSUME").enqueue(new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {

                    int mresult = 0;
                    try {
                        mresult =  response.getInt("result");
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Only result 1 clears the slot. A non-1 reply or a transport failure leaves
                    // the order saved, so the next call of this method sends it again.
                    if (mresult == 1){

                        //补单成功，则清除队列里的数据
                        SPUtils.getInstance().put(NetWorkConst.KSharedPreferences_RETRYCOMSUMDICT,"");

                    }else{

                        //补单失败,打印日志
                        Log.i("SOLMETOR_REPURCHES","补单发货失败:"+response.toString());

                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {

                    Log.i("SOLMETOR_REPURCHES","补单发货失败");

                }
            });



        }






    }

    /**
     * Sends a Facebook share report with a title, an image URL and the stored uid.
     */
    public static void networkWithShare(final Activity activity , String fb_title ,String fb_imageUrl , final EyuApiCallback callback){

        MyOkHttp myOkHttp = new MyOkHttp();

        HashMap map = EyuHeader.getPublickHeader(activity);
        map.put("fb_title",fb_title);
        map.put("fb_imageUrl",fb_imageUrl);
        map.put("uid",SPUtils.getInstance().getString(NetWorkConst.kEYU_USER_ID));

        String sign = EyuTool.sign(map);
        map.put("sign",sign);

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("result",1);
            jsonObject.put("msg","分享成功");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The callback gets a fixed result-1 object before the request is even queued. The
        // server's answer never reaches the caller: a failure is only logged under SOLMETOR_SHARE,
        // and a success does nothing.
        callback.EyuApiSuccessCallBack(jsonObject);

        myOkHttp.post().url(NetWorkConst.KrealURL+"account/FbLogin/fbShare").params(map).tag("SolmeTor_SHARE").enqueue(new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {




            }

            @Override
            public void onFailure(int statusCode, String error_msg) {

                Log.i("SOLMETOR_SHARE",error_msg);


            }
        });

    }


    /**
     * Registered by networkWithInit for connectivity broadcasts. Each broadcast only shows a short
     * toast and changes no request or retry state.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context, "网络状态改变", Toast.LENGTH_SHORT).show();
        }
    }


}
