/*
 * Logs in, binds or unbinds a Facebook account against the EyuNetWork backend, keeping the
 * Facebook user ID and token in SPUtils storage. facebookInit must run first: it registers the
 * login callback on a new callback manager, whose activity results the host must forward through
 * getCallbackManager. login reuses a stored token and user ID when both are non-empty and skips
 * the Facebook dialog; otherwise it starts a read-permission login whose success saves both values
 * and calls getLoginInfo. On either path NetWorkConst.ksBingdOrUnbingd picks the request: 3
 * unbinds, 2 binds, any other value logs in. Cancel and error report result 11031 or 11032 as a
 * JSON string inside an Error.
 */
package com.solmetor.eyu.solmetor;

import android.app.Activity;

import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.requests.EyuNetWork;
import com.solmetor.eyu.solmetor.requests.NetWorkConst;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EyuFacebookLogin {
    private static EyuFacebookLogin instance = null;
    private static LoginManager loginManager;
    private static FacebookListener facebookListener;
    private static Activity callActivity;
    private static EyuApiCallback eyuApiCallback;
    public static CallbackManager callbackManager;
    /**
     * Stays empty until facebookInit sets it to public_profile, so a login before then requests no
     * read permissions.
     */
    private static List<String> permissions = Collections.emptyList();
    public static EyuFacebookLogin getInstance() {
        if (instance == null) {
            instance = new EyuFacebookLogin();
        }
        return instance;
    }
    private static String facebook_app_id;
    /**
     * Must precede login: network requests use the activity captured here, and Facebook results
     * only arrive through the callback registered here.
     */
    public void facebookInit(Activity activity){

        callActivity=activity;
        //facebook的相关设置
        // 通过回调管理器管理回调
        callbackManager = CallbackManager.Factory.create();
        // 创建登录实例
        loginManager=getLoginManager();
        // 登录实例添加回调
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Storing the user ID and token lets a later login skip the Facebook dialog
                // through the stored-token branch.
                AccessToken accessToken = loginResult.getAccessToken();
                SPUtils.getInstance().put(NetWorkConst.kFACEBOOK_USER_ID,accessToken.getUserId());//facebook的用户ID
                SPUtils.getInstance().put(NetWorkConst.kFACEBOOK_TOKEN,accessToken.getToken());//facebook的token
                getInstance().getLoginInfo(accessToken);
            }
            @Override
            public void onCancel() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result",11031);
                    jsonObject.put("msg","Facebook登录取消");
                    // Cancel and error both call SolmeTorApi.handleCancleOrTokenOutTime before
                    // reporting the failure.
                    SolmeTorApi.handleCancleOrTokenOutTime();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Error error = new Error(jsonObject.toString());
                // Uses the callback stored by the latest login call, which is null if login has
                // never run.
                eyuApiCallback.EyuApiFailCallBack(error);
            }

            @Override
            public void onError(FacebookException exception) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result",11032);
                    jsonObject.put("msg","Facebook登录失败");
                    SolmeTorApi.handleCancleOrTokenOutTime();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Error error = new Error(jsonObject.toString());
                eyuApiCallback.EyuApiFailCallBack(error);
            }
        });
        permissions= Arrays.asList("public_profile");
    }

    public void login(Activity activity,EyuApiCallback eyuApiCallback,String facebook_app_id){
        EyuFacebookLogin.facebook_app_id=facebook_app_id;
        EyuFacebookLogin.eyuApiCallback=eyuApiCallback;
        // If either stored value is empty, a fresh Facebook login is started; only when both are
        // present is the dialog skipped.
        if (SPUtils.getInstance().getString(NetWorkConst.kFACEBOOK_TOKEN).equals("")||
                SPUtils.getInstance().getString(NetWorkConst.kFACEBOOK_USER_ID).equals("")){
            // The activity argument only launches the dialog; the requests that follow use the
            // activity stored by facebookInit.
            getLoginManager().logInWithReadPermissions(activity, permissions);
        }else {
            if (NetWorkConst.ksBingdOrUnbingd==3){//不登录直接解绑
                // kEYU_USER_ID is overwritten with the stored Facebook user ID before the unbind
                // request, which passes 0 and the stored token.
                SPUtils.getInstance().put(NetWorkConst.kFACEBOOK_ID,facebook_app_id);
                SPUtils.getInstance().put(NetWorkConst.kEYU_USER_ID,SPUtils.getInstance().
                        getString(NetWorkConst.kFACEBOOK_USER_ID));
                //用facebook的token作为访问令牌进行解绑操作
                EyuNetWork.networkWithUnBinding(callActivity,eyuApiCallback,0,SPUtils.getInstance().getString(NetWorkConst.kFACEBOOK_TOKEN));
            }else if (NetWorkConst.ksBingdOrUnbingd==2){//不登录直接绑定
                SPUtils.getInstance().put(NetWorkConst.kFACEBOOK_ID,facebook_app_id);
                SPUtils.getInstance().put(NetWorkConst.kEYU_USER_ID,SPUtils.getInstance().
                        getString(NetWorkConst.kFACEBOOK_USER_ID));
                //使用facebook的token作为访问令牌进行绑定
                EyuNetWork.networkWithBinding(callActivity,eyuApiCallback,0,SPUtils.getInstance().getString(NetWorkConst.kFACEBOOK_TOKEN));
            }else {//上一次登录后没有退出 直接登录
                // Only the app ID is saved here; the token and user ID go straight from storage
                // into the login request.
                SPUtils.getInstance().put(NetWorkConst.kFACEBOOK_ID,facebook_app_id);
                EyuNetWork.networkWithFacebook(callActivity,eyuApiCallback, SPUtils.getInstance().
                        getString(NetWorkConst.kFACEBOOK_TOKEN),facebook_app_id, SPUtils.getInstance().
                        getString(NetWorkConst.kFACEBOOK_USER_ID));
            }
        }

    }
    /**
     * Throws NullPointerException if neither facebookInit nor login has set loginManager; the
     * stored token and user ID are not cleared here, so the next login still takes the
     * stored-token branch.
     */
    public void logout(){
        loginManager.logOut();
    }
    /**
     * Makes the same three-way choice as login's stored-token branch, but with the fresh token and
     * user ID; facebook_app_id comes from the latest login call.
     */
    public void getLoginInfo(AccessToken accessToken){
        if (NetWorkConst.ksBingdOrUnbingd==3){//解绑
            SPUtils.getInstance().put(NetWorkConst.kFACEBOOK_ID,facebook_app_id);
            SPUtils.getInstance().put(NetWorkConst.kEYU_USER_ID,accessToken.getUserId());
            EyuNetWork.networkWithUnBinding(callActivity,eyuApiCallback,0,accessToken.getToken());
        }else if (NetWorkConst.ksBingdOrUnbingd==2){//绑定
            SPUtils.getInstance().put(NetWorkConst.kFACEBOOK_ID,facebook_app_id);
            SPUtils.getInstance().put(NetWorkConst.kEYU_USER_ID,accessToken.getUserId());
            EyuNetWork.networkWithBinding(callActivity,eyuApiCallback,0,accessToken.getToken());
        }else {//直接登录
            SPUtils.getInstance().put(NetWorkConst.kFACEBOOK_ID,facebook_app_id);
            EyuNetWork.networkWithFacebook(callActivity,eyuApiCallback,accessToken.getToken(),facebook_app_id,accessToken.getUserId());
        }
    }

    /**
     * Caches the SDK's shared LoginManager in the static field that logout also uses.
     */
    private LoginManager getLoginManager() {
        if (loginManager == null) {
            loginManager = LoginManager.getInstance();
        }
        return loginManager;
    }

    /**
     * The host must pass its onActivityResult arguments to this manager, or no login callback
     * fires; returns null before facebookInit.
     */
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }
    public void setFacebookListener(FacebookListener facebookListener){
        EyuFacebookLogin.facebookListener=facebookListener;
    }
    public interface FacebookListener{
        void facebookLoginSuccess();
        void facebookLoginFail();
    }


}
