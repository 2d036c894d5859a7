/*
 * Stand-in for OkGo's com.lzy.okgo.request.GetRequest: a GET, text params appended to the query string.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.util.Map;

import okhttp3.HttpUrl;

public class GetRequest<T> extends Request<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request buildRequest() {
        HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : urlParams) u.addQueryParameter(e.getKey(), e.getValue());
        return builder(u.build().toString()).get().build();
    }
}
