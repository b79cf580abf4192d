package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google sign-in (not served): the signed-in account.
 */
public class GoogleSignInAccount {
    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
