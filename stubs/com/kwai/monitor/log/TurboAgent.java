// Stand-in for Kuaishou's ad-attribution SDK (not usable here): logs what it is given.
package com.kwai.monitor.log;

import android.util.Log;

public class TurboAgent {
    private static final String TAG = "TurboAgent";

    public static void init(TurboConfig config) {
        Log.i(TAG, "init " + config);
    }

    public static void onRegister() {
        Log.i(TAG, "register");
    }

    public static void onPay(double amount) {
        Log.i(TAG, "pay " + amount);
    }
}
