package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK (share service). show() starts the host's share screen for result
 * 64207 with the quote and link; its reply may carry a "postId" extra.
 */
public class ShareDialog {
    public static final int SHARE_REQUEST_CODE = 64207;
    private final Activity activity;

    public enum Mode {
        FEED
    }

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** The stand-in's screen takes every kind of content. */
    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(SHARE_REQUEST_CODE, callback,
                reply -> new Sharer.Result(reply.getStringExtra("postId")));
    }

    public void show(ShareLinkContent content, Mode mode) {
        Intent intent = new Intent("com.facebook.SHARE");
        intent.putExtra("quote", content.getQuote());
        intent.putExtra("url", String.valueOf(content.getContentUrl()));
        intent.putExtra("mode", mode.name());
        activity.startActivityForResult(intent, SHARE_REQUEST_CODE);
    }
}
