/*
 * Logs each OkHttp call under the tag "EyuHttp" when it starts, ends or fails, with the time since
 * its start in milliseconds.
 */
package com.solmetor.eyu.solmetor.requests;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * Logs when each call starts, ends or fails, and how long it took.
 */
public class EyuHttpEventListener extends EventListener {
    /**
     * Makes a new listener for every call, so startNanos belongs to that one call only.
     */
    public static final Factory FACTORY = call -> new EyuHttpEventListener();

    private static final String TAG = "EyuHttp";
    private long startNanos;

    @Override
    public void callStart(Call call) {
        startNanos = System.nanoTime();
        Log.d(TAG, "start " + call.request().url());
    }

    @Override
    public void callEnd(Call call) {
        Log.d(TAG, "end " + call.request().url() + " " + elapsedMillis() + "ms");
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        Log.d(TAG, "failed " + call.request().url() + " " + elapsedMillis() + "ms: " + ioe);
    }

    private long elapsedMillis() {
        // Nanoseconds to milliseconds by integer division, e.g. 2,500,400,000 ns gives 2500 ms.
        return (System.nanoTime() - startNanos) / 1_000_000;
    }
}
