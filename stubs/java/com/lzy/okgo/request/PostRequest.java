/*
 * Stand-in for OkGo's com.lzy.okgo.request.PostRequest: a POST sent as a form, or as multipart when
 * isMultipart(true) was asked or a file param is present (an empty body goes as an empty form).
 */
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {

    private boolean multipart;
    private final List<Map.Entry<String, File>> fileParams = new ArrayList<>();

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> isMultipart(boolean isMultipart) {
        this.multipart = isMultipart;
        return this;
    }

    /** A missing file is left out. */
    public PostRequest<T> params(String key, File file) {
        if (key != null && file != null) fileParams.add(new AbstractMap.SimpleEntry<>(key, file));
        return this;
    }

    @Override
    protected okhttp3.Request buildRequest() {
        RequestBody body;
        if (!fileParams.isEmpty() || (multipart && !urlParams.isEmpty())) {
            MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : urlParams) mb.addFormDataPart(e.getKey(), e.getValue());
            for (Map.Entry<String, File> e : fileParams) {
                File f = e.getValue();
                mb.addFormDataPart(e.getKey(), f.getName(), RequestBody.create(f, MediaType.get(mediaType(f.getName()))));
            }
            body = mb.build();
        } else {
            FormBody.Builder fb = new FormBody.Builder();
            for (Map.Entry<String, String> e : urlParams) fb.add(e.getKey(), e.getValue());
            body = fb.build();
        }
        return builder(url).post(body).build();
    }

    private static String mediaType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }
}
