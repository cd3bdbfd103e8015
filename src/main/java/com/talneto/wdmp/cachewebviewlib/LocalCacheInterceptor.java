/*
 * OkHttp interceptor that replaces each outgoing request's cache control with max-age of 60
 * seconds.
 */
package com.talneto.wdmp.cachewebviewlib;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 对本地缓存的处理
 */
class LocalCacheInterceptor implements Interceptor {

    /**
     * 缓存60s
     *
     * @param chain Chain
     * @return Response
     * @throws IOException IOException
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Seconds; with this request header OkHttp may serve a cached response up to 60 s old
        // instead of going to the network.
        int maxCache = 60;
        CacheControl cacheControl = new CacheControl.Builder().maxAge(maxCache, TimeUnit.SECONDS)
                .build();
        request = request.newBuilder()
                .cacheControl(cacheControl)
                .build();
        return chain.proceed(request);
    }
}
