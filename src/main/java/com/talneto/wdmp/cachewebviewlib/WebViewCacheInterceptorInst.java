/*
 * Holds one process-wide WebViewCacheInterceptor. init builds the interceptor from a Builder, and
 * every other method forwards to it, so init must be called before any of them. Calling init again
 * replaces the interceptor, and initAssetsData must then be called again to fill the new one's
 * asset set.
 */
package com.talneto.wdmp.cachewebviewlib;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

/**
 * 全局的资源拦截器
 */
public class WebViewCacheInterceptorInst {

    /**
     * Created lazily on the first getInstance call and then reused.
     */
    private static WebViewCacheInterceptorInst instance = null;

    private WebViewCacheInterceptor mInterceptor;

    public static WebViewCacheInterceptorInst getInstance() {
        if (instance == null) {
            instance = new WebViewCacheInterceptorInst();
        }
        return instance;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
        mInterceptor = new WebViewCacheInterceptor(builder);
    }

    public void initAssetsData() {
        mInterceptor.initAssetsData();
    }

    public void loadUrl(WebView webView, String url) {
        mInterceptor.loadUrl(webView, url);
    }

    public WebResourceResponse interceptRequest(String url) {
        return mInterceptor.interceptRequest(url);
    }

    public void clearCache() {
        mInterceptor.clearCache();
    }
}
