package com.tsy.sdk.myokhttp.builder;

import android.os.Handler;
import android.os.Looper;

import com.tsy.sdk.myokhttp.response.JsonResponseHandler;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replacement for the MyOkHttp library (not served): a form POST of the params (null values left
 * out), sent on OkHttp; the reply reaches the handler on the main thread.
 */
public class PostBuilder {
    private final OkHttpClient client;
    private String url;
    private Map<String, String> params;
    private Object tag;

    public PostBuilder(OkHttpClient client) {
        this.client = client;
    }

    public PostBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public PostBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public void enqueue(final JsonResponseHandler handler) {
        final Handler main = new Handler(Looper.getMainLooper());
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            // Callers hand in raw maps: any value is sent as its text.
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) params).entrySet()) {
                if (entry.getValue() != null) {
                    form.add(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
        }
        Request request;
        try {
            request = new Request.Builder().url(url).post(form.build()).tag(tag).build();
        } catch (IllegalArgumentException e) {
            // no usable URL, e.g. a request made before init set the base URL
            main.post(() -> handler.onFailure(0, e.toString()));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> handler.onFailure(0, e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                String body = response.body().string();
                if (!response.isSuccessful()) {
                    main.post(() -> handler.onFailure(code, body));
                    return;
                }
                try {
                    JSONObject json = new JSONObject(body);
                    main.post(() -> handler.onSuccess(code, json));
                } catch (JSONException e) {
                    main.post(() -> handler.onFailure(code, e.toString()));
                }
            }
        });
    }
}
