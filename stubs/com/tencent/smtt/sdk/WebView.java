// Stand-in for Tencent X5's WebView (a renderer, not usable here): a view that keeps its settings, clients and JS interfaces and records what it loads.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebView extends FrameLayout {

    private final WebSettings settings = new WebSettings();
    private final Map<String, Object> javascriptInterfaces = new HashMap<>();
    private final List<String> loadedUrls = new ArrayList<>();
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void setWebViewClient(WebViewClient client) {
        webViewClient = client;
    }

    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    public void setWebChromeClient(WebChromeClient client) {
        webChromeClient = client;
    }

    public void addJavascriptInterface(Object object, String name) {
        javascriptInterfaces.put(name, object);
    }

    public Object getJavascriptInterface(String name) {
        return javascriptInterfaces.get(name);
    }

    public void loadUrl(String url) {
        loadedUrls.add(url);
    }

    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        loadUrl(url);
    }

    /** The last URL loaded, as X5's getUrl. */
    public String getUrl() {
        return loadedUrls.isEmpty() ? null : loadedUrls.get(loadedUrls.size() - 1);
    }

    /** Every URL loaded so far, javascript: ones included. */
    public List<String> getLoadedUrls() {
        return loadedUrls;
    }
}
