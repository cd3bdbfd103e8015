/*
 * Writes debug logs under the CacheWebView tag; the two-argument form logs only when isDebug is
 * true.
 */
package com.talneto.wdmp.cachewebviewlib;

import android.util.Log;

class CacheWebViewLog {
    private static final String TAG = "CacheWebView";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String msg, boolean isDebug) {
        if (isDebug) {
            CacheWebViewLog.d(msg);
        }
    }

}
