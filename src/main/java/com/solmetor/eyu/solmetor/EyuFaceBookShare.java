/*
 * Shows a Facebook link-share dialog and reports the outcome to an EyuApiCallback held on a shared
 * singleton. shareWithContent stores the callback, title and URL, rebuilds the callback manager
 * and dialog through initFacebookShare, then shows the feed dialog. A successful share is passed
 * on to EyuNetWork.networkWithShare with the stored title and URL. Cancel, error or a dialog that
 * cannot show each report an Error whose message is a JSON string with result 11033. The host
 * activity must forward its results to onResponseActivityResult so the Facebook callback manager
 * can fire these handlers.
 */
package com.solmetor.eyu.solmetor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.requests.EyuNetWork;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class EyuFaceBookShare {
    public static EyuFaceBookShare instance = null;
    public static String TAG = "EyuFaceBookShare";
    public EyuApiCallback mCallBack = null;
    public String mtitle;
    public String mimageUrl;
    CallbackManager callbackManager;
    ShareDialog shareDialog;

    /**
     * Lazily creates the single instance on first call; its callback and share fields are
     * overwritten by each share.
     */
    public static EyuFaceBookShare getInstance() {
        if(instance == null) {
            instance = new EyuFaceBookShare();
        }
        return instance;
    }

    /**
     * Replaces the callback manager and dialog on every call, so activity results must reach the
     * manager created by the most recent share.
     */
    public void initFacebookShare(final Activity activity){
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(activity);
        FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                // Reads mtitle, mimageUrl and mCallBack when the callback fires, so it uses
                // whatever the latest shareWithContent stored.
                EyuNetWork.networkWithShare(activity,mtitle,mimageUrl,mCallBack);
            }

            @Override
            public void onCancel() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result", 11033);
                    jsonObject.put("msg", "Facebook Share Cancel");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The failure details travel as the Error message: a JSON string carrying result
                // 11033, the message and, on error, the exception text.
                Error error = new Error(jsonObject.toString());
                mCallBack.EyuApiFailCallBack(error);
            }

            @Override
            public void onError(FacebookException e) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result", 11033);
                    jsonObject.put("msg", "Facebook Share Error");
                    jsonObject.put("error", e.toString());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                Error error = new Error(jsonObject.toString());
                mCallBack.EyuApiFailCallBack(error);
            }

        };
        shareDialog.registerCallback(callbackManager, shareCallback);
    }

    public void shareWithContent(Activity ac,String title,String imageUrl, EyuApiCallback callback){
        // Initialising first gives this share a fresh dialog bound to the activity passed in here.
        initFacebookShare(ac);
        // The fields are set before the dialog is shown so its later callbacks see this request's
        // callback, title and URL.
        mCallBack=callback;
        mtitle=title;
        mimageUrl=imageUrl;
        // If the dialog cannot show, nothing is displayed and the share fails with 11033.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // The title becomes the post's quote and imageUrl becomes the shared link, parsed as a
            // Uri.
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setQuote(title).setContentUrl(Uri.parse(imageUrl)).build();
            shareDialog.show(linkContent, ShareDialog.Mode.FEED);
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("result", 11033);
                jsonObject.put("msg", "Facebook Share Error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mCallBack.EyuApiFailCallBack(new Error(jsonObject.toString()));
        }
    }


    /**
     * Must receive the host activity's onActivityResult arguments, otherwise shareCallback never
     * fires; throws NullPointerException if no share has yet created callbackManager.
     */
    protected void onResponseActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }
}
