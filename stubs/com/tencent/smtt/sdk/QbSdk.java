// Stand-in for Tencent X5's QbSdk (not usable here): a device with no X5 core, so pages fall back to the stand-in WebView.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    /** No static core ships with the app: nothing to install. */
    public static void preinstallStaticTbs(Context context) {
    }

    public static void initTbsSettings(Map<String, Object> settings) {
    }

    /** There is no X5 core to load: both callbacks come on the main thread, the view one with false. */
    public static void initX5Environment(Context context, final PreInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCoreInitFinished();
                    callback.onViewInitFinished(false);
                }
            }
        });
    }
}
