// Stand-in for Tencent X5's WebSettings (not usable here): keeps what it is set to.
package com.tencent.smtt.sdk;

public class WebSettings {

    public static final int LOAD_DEFAULT = -1;
    public static final int LOAD_NO_CACHE = 2;

    private boolean javaScriptEnabled;
    private boolean domStorageEnabled;
    private int cacheMode = LOAD_DEFAULT;

    public void setJavaScriptEnabled(boolean enabled) {
        javaScriptEnabled = enabled;
    }

    public boolean getJavaScriptEnabled() {
        return javaScriptEnabled;
    }

    public void setDomStorageEnabled(boolean enabled) {
        domStorageEnabled = enabled;
    }

    public boolean getDomStorageEnabled() {
        return domStorageEnabled;
    }

    public void setCacheMode(int mode) {
        cacheMode = mode;
    }

    public int getCacheMode() {
        return cacheMode;
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
    }

    public void setAllowFileAccess(boolean allow) {
    }

    public void setSupportZoom(boolean support) {
    }

    public void setBuiltInZoomControls(boolean enabled) {
    }

    public void setUseWideViewPort(boolean use) {
    }

    public void setSupportMultipleWindows(boolean support) {
    }

    public void setAppCacheEnabled(boolean enabled) {
    }

    public void setGeolocationEnabled(boolean enabled) {
    }

    public void setAppCachePath(String path) {
    }

    public void setGeolocationDatabasePath(String path) {
    }
}
