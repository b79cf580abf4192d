package com.miui.referrer.api;

/**
 * Stand-in for the Xiaomi store's install referrer library (not served). AppsFlyer implements
 * this listener and uses the library only when it is present, which AppsFlyer checks by name at
 * run time; the JVM's verifier, unlike Android's, still needs the type itself to load AppsFlyer.
 */
public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
