/*
 * OkHttp interceptor that reads the WebResourceInterceptor-Key-Cache request header, which carries
 * a CacheType ordinal as text, and rewrites the response's cache headers.
 */
package com.talneto.wdmp.cachewebviewlib;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class HttpCacheInterceptor implements Interceptor {

    /**
     * 非 NORMAL 缓存类型的请求，改写响应的缓存头.
     *
     * @param chain {@link Interceptor.Chain}
     * @return {@link Response}
     * @throws IOException IOException
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String cacheType = request.header("WebResourceInterceptor-Key-Cache");
        Response response = chain.proceed(request);
        return TextUtils.isEmpty(cacheType) || !cacheType.equals("" + (CacheType.NORMAL.ordinal())) ? response.newBuilder()
                .removeHeader("pragma")
                .removeHeader("Cache-Control")
                .header("Cache-Control", "max-age=" + 60 * 60 * 24 * 30)   //30天过期
                .build() : response;
    }
}
