// Stand-in for okhttputils' form POST builder (not served): params go out as a url-encoded form.
package com.zhy.http.okhttp.builder;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class PostFormBuilder extends OkHttpRequestBuilder {

    @Override
    public Request request(HttpUrl target) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Null values are left out, where okhttputils hands them to FormBody.Builder,
                // which throws.
                if (param.getValue() != null) {
                    form.add(param.getKey(), param.getValue());
                }
            }
        }
        return new Request.Builder().url(target).tag(tag).post(form.build()).build();
    }
}
