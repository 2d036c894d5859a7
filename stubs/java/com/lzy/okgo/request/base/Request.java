/*
 * Stand-in for OkGo's com.lzy.okgo.request.base.Request: url, tag, headers and text params of one call.
 * execute() runs the call on OkHttp's threads and hands the result to the callback on Android's main thread.
 */
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final String url;
    protected Object tag;
    protected final Headers.Builder headers = new Headers.Builder();
    /** Text params in the order they were given; a key given twice is sent twice. */
    protected final List<Map.Entry<String, String>> urlParams = new ArrayList<>();

    protected Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** A header without a value (e.g. no token yet) is left out. */
    public R headers(String key, String value) {
        if (key != null && value != null) headers.set(key, value);
        return (R) this;
    }

    public R params(String key, String value) {
        if (key != null && value != null) urlParams.add(new java.util.AbstractMap.SimpleEntry<>(key, value));
        return (R) this;
    }

    public R params(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> e : new LinkedHashMap<>(params).entrySet()) params(e.getKey(), e.getValue());
        }
        return (R) this;
    }

    protected abstract okhttp3.Request buildRequest();

    protected okhttp3.Request.Builder builder(String requestUrl) {
        return new okhttp3.Request.Builder().url(requestUrl).headers(headers.build()).tag(Object.class, tag);
    }

    public void execute(final Callback<T> callback) {
        final okhttp3.Request request;
        try {
            request = buildRequest();
        } catch (RuntimeException e) {
            deliverError(callback, 0, null, e);
            return;
        }
        OkGo.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(callback, 0, null, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try (okhttp3.Response r = response) {
                    if (!r.isSuccessful()) {
                        deliverError(callback, r.code(), r.message(), new IOException("HTTP " + r.code()));
                        return;
                    }
                    final T body = callback.convertResponse(r);
                    final Response<T> result = new Response<>(body, r.code(), r.message(), null);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (Throwable t) {
                    deliverError(callback, response.code(), response.message(), t);
                }
            }
        });
    }

    private void deliverError(final Callback<T> callback, int code, String message, Throwable t) {
        final Response<T> result = new Response<>(null, code, message, t);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(result);
            }
        });
    }
}
