// Stand-in for okhttputils' GET builder (not served).
package com.zhy.http.okhttp.builder;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder {

    @Override
    public Request request(HttpUrl target) {
        // Params are dropped here, where okhttputils adds them to the query.
        return new Request.Builder().url(target).tag(tag).build();
    }
}
