// Stand-in for Tencent X5's IX5WebChromeClient (not usable here).
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {

    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
