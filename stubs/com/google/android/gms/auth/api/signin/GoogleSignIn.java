package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google sign-in (not served). A reply without an "idToken" extra is a cancelled
 * sign-in (status 12501).
 */
public class GoogleSignIn {
    public static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // No idToken means cancelled here; the Google library reads the reply's sign-in status
        // instead.
        String idToken = data == null ? null : data.getStringExtra("idToken");
        if (idToken == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED, "sign-in cancelled"));
        }
        return new Task<>(new GoogleSignInAccount(idToken), null);
    }
}
