/*
 * Stand-in for OkGo's com.lzy.okgo.callback.Callback: turns the OkHttp reply into T and receives the result
 * on the main thread.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public interface Callback<T> {

    T convertResponse(okhttp3.Response response) throws Throwable;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);
}
