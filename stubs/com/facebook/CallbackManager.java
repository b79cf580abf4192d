package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in for the Facebook SDK (sign-in and share service). A login (64206) or share (64207)
 * screen replies through the host's onActivityResult, which hands the reply here: RESULT_CANCELED
 * cancels, an "error" extra fails, anything else succeeds with the reply's extras.
 */
public class CallbackManager {
    private final Map<Integer, FacebookCallback<Intent>> callbacks = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /**
     * Used by LoginManager and ShareDialog: the callback for the replies of one request code, and
     * how a successful reply becomes its result.
     */
    public <RESULT> void registerCallback(int requestCode, final FacebookCallback<RESULT> callback,
                                          final Function<Intent, RESULT> result) {
        callbacks.put(requestCode, new FacebookCallback<Intent>() {
            @Override
            public void onSuccess(Intent reply) {
                callback.onSuccess(result.apply(reply));
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                callback.onError(error);
            }
        });
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<Intent> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (data != null && data.hasExtra("error")) {
            callback.onError(new FacebookException(data.getStringExtra("error")));
        } else {
            callback.onSuccess(data == null ? new Intent() : data);
        }
        return true;
    }
}
