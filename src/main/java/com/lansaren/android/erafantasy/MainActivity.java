/*
 * Bridges a Unity game to the SolmeTorApi SDK for init, login, account binding, payment, sharing,
 * support pages and event reporting. Most calls build an EyuApiCallback, and its outcome reaches
 * the Unity object "GameManager" through UnitySendMessage under a named method: JSON text on
 * success, the error message on failure. Init progress is kept in two fields so getSDKInitState
 * can resend an earlier result. onActivityResult routes activity results back into the SDK by
 * request code. The guest, Facebook and Google logins, unbind and sign-out only log their outcomes
 * and send nothing to Unity.
 */
package com.lansaren.android.erafantasy;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solmetor.eyu.solmetor.EyuApiConst;
import com.solmetor.eyu.solmetor.SolmeTorApi;
import com.solmetor.eyu.solmetor.EyuHeader;
import com.solmetor.eyu.solmetor.EyuReportEventName;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.entities.EyuPayModel;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
    /**
     * Init progress: 0 before init or after onDestroy, 1 while the SDK init is pending, 2 after
     * its success callback, 3 after its failure callback.
     */
    private int mInitState = 0;
    /**
     * Success JSON text or failure message from the last init, kept so getSDKInitState can resend
     * the same payload.
     */
    private String mInitStateInfo = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires the superclass onCreate to run first; init then starts SDK setup on
        // every creation, including a recreated activity.
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After SDK teardown, the init fields are reset to 0 and empty, so getSDKInitState sends
        // nothing until a new init finishes.
        SolmeTorApi.eyuOnDestroy( this );
        mInitState = 0;
        mInitStateInfo = "";
    }

    /** 初始化 */
    public void init() {
        // Both branches record the outcome before messaging Unity, so a later getSDKInitState
        // replays exactly what was sent here.
        EyuApiCallback callback = new EyuApiCallback() {
            @Override
            public void EyuApiSuccessCallBack(JSONObject EyuApiResult) {
                mInitStateInfo = EyuApiResult.toString();
                Log.d("Baize==================", "这里成功的回调:" + mInitStateInfo);
                mInitState = 2;
                UnityPlayer.UnitySendMessage("GameManager", "InitCallback", mInitStateInfo);
            }

            @Override
            public void EyuApiFailCallBack(Error EyuApiError) {
                mInitStateInfo = EyuApiError.getMessage();
                Log.d("Baize==================", "初始化出错:" + mInitStateInfo);
                mInitState = 3;
                UnityPlayer.UnitySendMessage("GameManager", "InitFailedCallback", mInitStateInfo);
            }
        };
        // Set before the SDK call: if the callback fires during SolmeTorApi.init, its 2 or 3
        // stands, whereas setting 1 afterwards would overwrite it.
        mInitState = 1;
        // The three string literals and the Google client ID from resources are passed as given.
        SolmeTorApi.init(this, callback, "7", "erafantasy", "gogogame", getString(R.string.google_client_id));

    }


    /**
     * Replays a finished init only; states 0 and 1 send nothing, so a caller must wait for the
     * live callback. For example, after a success earlier, this sends InitCallback again with the
     * same JSON.
     */
    public void getSDKInitState() {
        if (mInitState == 2) { // 初始化成功
            UnityPlayer.UnitySendMessage("GameManager", "InitCallback", mInitStateInfo);
        } else if (mInitState == 3) {  // 初始化失败
            UnityPlayer.UnitySendMessage("GameManager", "InitFailedCallback", mInitStateInfo);
        }
    }



    /** 自动登录 */
    public void autoLogin() {
        Log.d("Baize==================", "进入自动登录");
        // 接口回调
        EyuApiCallback eyuApiCallback = new EyuApiCallback() {
            // 成功回调
            @Override
            public void EyuApiSuccessCallBack(JSONObject EyuApiResult) {
                Log.d("Baize==================", "登录验证成功:" + EyuApiResult.toString());
                UnityPlayer.UnitySendMessage("GameManager", "AutoLoginCallback", EyuApiResult.toString());
            }

            // 失败回调
            @Override
            public void EyuApiFailCallBack(Error EyuApiError) {
                Log.d("Baize==================", "登录验证失败:" + EyuApiError.toString());
                UnityPlayer.UnitySendMessage("GameManager", "AutoLoginFailedCallback", EyuApiError.getMessage());
            }
        };
        // Auto login is given both the Google client ID and the Facebook app ID. Unity receives
        // the result JSON, or on failure only the error message, while the log gets the full error
        // text.
        SolmeTorApi.login(getString(R.string.google_client_id),getString(R.string.facebook_app_id),this, eyuApiCallback);
    }

    /** 生命周期 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass handles the result first; each branch then hands it to the SDK handler
        // matching its EyuApiConst code, and any other code is only logged.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EyuApiConst.GOOGLE_REQUEST_CODE) {//google
            SolmeTorApi.googleOnResponse(requestCode, resultCode, data, this);
        }else if (requestCode == EyuApiConst.FACEBOOK_REQUEST_CODE) {//facebook
            SolmeTorApi.facebookOnResponse(requestCode, resultCode, data, this);
        }else if (requestCode == EyuApiConst.GOOGLE_PAY_CODE) {//支付
            SolmeTorApi.googlePayOnResponse(requestCode, resultCode, data);
        }else if (requestCode == EyuApiConst.FACEBOOK_SHARE_CODE) {//分享
            SolmeTorApi.facebookShareOnResponse(requestCode, resultCode, data);
        } else {
            Log.d("Baize==================", "请求码不存在");
        }
    }

    /** 游客登录 */
    public void guestLogin() {
        Log.d("Baize==================", "进入游客登录");
        // 接口回调
        EyuApiCallback eyuApiCallback = new EyuApiCallback() {
            // 成功回调
            @Override
            public void EyuApiSuccessCallBack(JSONObject EyuApiResult) {
                Log.d("Baize==================", "游客登录验证成功:" + EyuApiResult.toString());

            }

            // 失败回调
            @Override
            public void EyuApiFailCallBack(Error EyuApiError) {
                Log.d("Baize==================", "游客登录验证失败:" + EyuApiError.getMessage());

            }
        };
        SolmeTorApi.customerLogin(this, eyuApiCallback);
    }


    /** facebook登录  */
    public void facebookLogin() {
        // 接口回调
        EyuApiCallback apiCallback = new EyuApiCallback() {
            // 成功回调
            @Override
            public void EyuApiSuccessCallBack(JSONObject EyuApiResult) {
                Log.d("Baize==================", "Facebook登录验证成功:" + EyuApiResult.toString());

            }

            // 失败回调
            @Override
            public void EyuApiFailCallBack(Error EyuApiError) {
                Log.d("Baize==================", "Facebook登录验证失败:" + EyuApiError.getMessage());

            }
        };
        SolmeTorApi.facebookLogin(this, apiCallback,getString(R.string.facebook_app_id));
    }

    /** google登录 */
    public void googleLogin() {
        // 接口回调
        EyuApiCallback apiCallback = new EyuApiCallback() {
            // 成功回调
            @Override
            public void EyuApiSuccessCallBack(JSONObject EyuApiResult) {
                Log.d("Baize==================", "Google登录验证成功:" + EyuApiResult.toString());

            }

            // 失败回调
            @Override
            public void EyuApiFailCallBack(Error EyuApiError) {
                Log.d("Baize==================", "Google登录验证失败:" + EyuApiError.getMessage());

            }
        };
        // Logs the client ID read from resources before it is passed to the SDK.
        Log.d("Baize==================", "google_client_id:"+getString(R.string.google_client_id));
        SolmeTorApi.googleLogin(this, apiCallback, getString(R.string.google_client_id));
    }

    /** 绑定 */
    public void binding(int type) {
        // 接口回调
        EyuApiCallback eyuApiCallback = new EyuApiCallback() {
            // 成功回调
            @Override
            public void EyuApiSuccessCallBack(JSONObject EyuApiResult) {
                Log.d("Baize==================", "绑定成功:" + EyuApiResult.toString());
                UnityPlayer.UnitySendMessage("GameManager", "BindingCallback", EyuApiResult.toString());
            }

            // 失败回调
            @Override
            public void EyuApiFailCallBack(Error EyuApiError) {
                Log.d("Baize==================", "绑定失败:" + EyuApiError.toString());
                UnityPlayer.UnitySendMessage("GameManager", "BindingFailedCallback", EyuApiError.getMessage());
            }
        };
        // The type value is forwarded unchanged together with both platform IDs.
        SolmeTorApi.binding(type, eyuApiCallback, this,getString(R.string.google_client_id), getString(R.string.facebook_app_id));
    }

    /** 解绑接口 */
    public void unBind(int type) {
        // 接口回调
        EyuApiCallback eyuApiCallback = new EyuApiCallback() {
            // 成功回调
            @Override
            public void EyuApiSuccessCallBack(JSONObject EyuApiResult) {
                Log.d("Baize==================", "解绑接口成功:" + EyuApiResult.toString());

            }

            // 失败回调
            @Override
            public void EyuApiFailCallBack(Error EyuApiError) {
                Log.d("Baize==================", "解绑接口失败:" + EyuApiError.getMessage());

            }
        };
        // Same argument order as binding: type, callback, activity, Google client ID, Facebook app
        // ID.
        SolmeTorApi.unBind(type, eyuApiCallback, this,getString(R.string.google_client_id), getString(R.string.facebook_app_id));
    }

    /** 支付接口 */
    public void pay(String cpOrderId, String roleId, String payWay, String itemId, String serverId, String uid, String remark) {
        // The seven string arguments are packed into a map under keys named like the parameters
        // and loaded into a pay model.
        EyuPayModel model = new EyuPayModel();
        HashMap<String, String> map = new HashMap<>();
        Log.d("Baize==================", "cpOrderId:" + cpOrderId + "_"
                + "roleId:" + roleId + "_"
                + "payWay_:" + payWay + "_"
                + "itemId_:" + itemId + "_"
                + "serverId_:" + serverId + "_"
                + "uid_:" + uid + "_"
                + "remark_:" + remark);
        // HashMap accepts null values, so a null argument is stored under its key rather than
        // rejected.
        map.put("cpOrderId", cpOrderId);
        map.put("roleId", roleId);
        map.put("payWay", payWay);
        map.put("itemId", itemId);
        map.put("serverId", serverId);
        map.put("uid", uid);
        map.put("remark", remark);
        model.setPayModelWithMap(map);
        // 接口回调
        EyuApiCallback eyuApiCallback = new EyuApiCallback() {
            // 成功回调
            @Override
            public void EyuApiSuccessCallBack(JSONObject EyuApiResult) {
                Log.d("Baize==================", "购买验证成功:" + EyuApiResult.toString());
                UnityPlayer.UnitySendMessage("GameManager", "PayCallback", EyuApiResult.toString());

            }

            // 失败回调
            @Override
            public void EyuApiFailCallBack(Error EyuApiError) {
                Log.d("Baize==================", "购买验证失败:" + EyuApiError.toString());
                UnityPlayer.UnitySendMessage("GameManager", "PayFailedCallback", EyuApiError.getMessage());
            }
        };
        SolmeTorApi.Pay(this, eyuApiCallback);
    }

    /** 退出登录 */
    public void signOut() {
        // 接口回调
        EyuApiCallback eyuApiCallback = new EyuApiCallback() {
            // 成功回调
            @Override
            public void EyuApiSuccessCallBack(JSONObject EyuApiResult) {
                Log.d("Baize==================", "退出登录成功:" + EyuApiResult.toString());

            }

            // 失败回调
            @Override
            public void EyuApiFailCallBack(Error EyuApiError) {
                Log.d("Baize==================", "退出登录失败:" + EyuApiError.getMessage());

            }
        };
        SolmeTorApi.SignOut(this, eyuApiCallback);
    }

    /** 切换登录 */
    public void switchAccount(int type) {
        // 接口回调
        EyuApiCallback eyuApiCallback = new EyuApiCallback() {
            // 成功回调
            @Override
            public void EyuApiSuccessCallBack(JSONObject EyuApiResult) {
                Log.d("Baize==================", "切换账号成功:" + EyuApiResult.toString());
                UnityPlayer.UnitySendMessage("GameManager", "SwitchAccountCallback", EyuApiResult.toString());
            }

            // 失败回调
            @Override
            public void EyuApiFailCallBack(Error EyuApiError) {
                Log.d("Baize==================", "切换账号失败:" + EyuApiError.toString());
                UnityPlayer.UnitySendMessage("GameManager", "SwitchAccountFailedCallback", EyuApiError.getMessage());
            }
        };
        // Like binding, the type is forwarded unchanged with both platform IDs.
        SolmeTorApi.switchAccount(type, eyuApiCallback, this, getString(R.string.google_client_id), getString(R.string.facebook_app_id));
    }

    /** 打开自定义客服页面*/
    public void openCustomPage(String roleId,String roleName,String sid,String lang)
    {
        // Role and server fields plus the language go straight to the SDK, with true as the last
        // argument.
        SolmeTorApi.openCustomPage(this,roleId,roleName,sid,lang,true);
    }

    /** 从游戏内界面进入FAQ页面*/
    public void openFAQPage(String roleId,String roleName,String sid,String lang)
    {
        // Same arguments as openCustomPage, passed on to the FAQ page call.
        SolmeTorApi.openFAQPage(this,roleId,roleName,sid,lang,true);
    }
    /** 获取用户协议*/
    public void getProtocolUrl() {
        // The URL is read without a callback and sent to Unity as returned.
        String result = SolmeTorApi.getProtocolUrl();
        UnityPlayer.UnitySendMessage("GameManager", "GetProtocolUrlCallback", result);
    }
    /** 获取隐私网址*/
    public void getPrivacyUrl() {
        String result = SolmeTorApi.getPrivacyUrl();
        UnityPlayer.UnitySendMessage("GameManager", "GetPrivacyUrlCallback", result);
    }

    public void publicUpdateToServerLogin(String userID, String roleID, String nickName, String serverID, String roleLv, String vipLv,String money) {
        // Seven login-time role fields go into a raw HashMap reported under the EYU_LOGIN event.
        HashMap map = new HashMap<>();
        map.put("userID", userID);
        map.put("roleID", roleID);
        map.put("nickName", nickName);
        map.put("serverID", serverID);
        map.put("roleLv", roleLv);
        map.put("vipLv", vipLv);
        map.put("money", money);
        SolmeTorApi.reportToServer( this,EyuReportEventName.EYU_LOGIN,map );

    }

    /** 创建角色上报*/
    public void publicUpdateToServerCreate(String userID, String roleID, String nickName, String serverID) {
        // Four role-creation fields are reported under EYU_CUSTOM_CREATE_ROLE.
        HashMap map = new HashMap<>();
        map.put("userID", userID);
        map.put("roleID", roleID);
        map.put("nickName", nickName);
        map.put("serverID", serverID);
        SolmeTorApi.reportToServer( this,EyuReportEventName.EYU_CUSTOM_CREATE_ROLE,map );

    }

    /** 充值上报*/
    public void publicUpdateToServerCharge(String userID, String roleID, String currencyType, String currencyValue) {
        // The currency type and value are stored under the keys af_currency and af_revenue rather
        // than under their parameter names, then reported as EYU_PURCHASE.
        HashMap map = new HashMap<>();
        map.put("userID", userID);
        map.put("af_currency", currencyType);
        map.put("af_revenue", currencyValue);
        Log.d("Baize==================", "充值金额:" + currencyValue);
        SolmeTorApi.reportToServer( this,EyuReportEventName.EYU_PURCHASE,map );
    }

    public void getServerGetAppsFlyerParams() {
        JSONObject jsonObject = SolmeTorApi.getServerGetAppsFlyerParams(this);
        // A null result sends nothing, so Unity gets no callback in that case.
        if (jsonObject != null) {
            Log.d("Baize==================", jsonObject.toString());
            UnityPlayer.UnitySendMessage("GameManager", "GetAppsFlyerParamsCallback", jsonObject.toString());
        }
    }




    /** 分享接口*/
    public void share(String title, String imgUrl)
    {
        // 接口回调
        EyuApiCallback eyuApiCallback = new EyuApiCallback() {
            @Override
            public void EyuApiSuccessCallBack(JSONObject EyuApiResult) {
                Log.d("Baize==================", "facebook成功:" + EyuApiResult.toString());
                UnityPlayer.UnitySendMessage("GameManager", "SwitchAccountCallback", EyuApiResult.toString());
            }

            @Override
            public void EyuApiFailCallBack(Error EyuApiError) {
                Log.d("Baize==================", "facebook失败:" + EyuApiError.toString());
                UnityPlayer.UnitySendMessage("GameManager", "SwitchAccountFailedCallback", EyuApiError.getMessage());
            }
        };
        // Title and image URL are passed unchanged to the SDK share call.
        SolmeTorApi.share(this,title,imgUrl,eyuApiCallback);
    }
    /** 修改参数*/
    public void changeExtParam(String ext1, String ext2, String ext3)
    {
        // These are static fields, so the values are shared across the process and stay until the
        // next call; onDestroy does not reset them.
        EyuHeader.ext1 = ext1;
        EyuHeader.ext2 = ext2;
        EyuHeader.ext3 = ext3;
        // The three values are joined with no separator in the log.
        Log.d("Baize==================", "修改参数成功:"+ext1+ext2+ext3);
    }

}
