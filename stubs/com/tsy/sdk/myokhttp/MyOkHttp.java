package com.tsy.sdk.myokhttp;

import com.tsy.sdk.myokhttp.builder.PostBuilder;

import okhttp3.OkHttpClient;

/**
 * Replacement for the MyOkHttp library (not served): form POSTs on OkHttp, with JSON replies.
 */
public class MyOkHttp {
    // One shared client, so that requests share its connections and threads.
    private static final OkHttpClient DEFAULT_CLIENT = new OkHttpClient();
    private final OkHttpClient client;

    public MyOkHttp() {
        this(DEFAULT_CLIENT);
    }

    public MyOkHttp(OkHttpClient client) {
        this.client = client;
    }

    public PostBuilder post() {
        return new PostBuilder(client);
    }
}
