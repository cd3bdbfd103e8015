// Stand-in for Tencent X5's WebSettings (not usable here): keeps whether JavaScript is on; there is no renderer for the other settings to act on.
package com.tencent.smtt.sdk;

public class WebSettings {

    public static final int LOAD_NO_CACHE = 2;

    private boolean javaScriptEnabled;

    public void setJavaScriptEnabled(boolean enabled) {
        javaScriptEnabled = enabled;
    }

    public boolean getJavaScriptEnabled() {
        return javaScriptEnabled;
    }

    public void setDomStorageEnabled(boolean enabled) {
    }

    public void setCacheMode(int mode) {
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
