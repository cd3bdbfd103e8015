// Stand-in for ByteDance's AppLog game events (not usable here): logs each event.
package com.bytedance.applog;

import android.util.Log;

public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        Log.i(AppLog.TAG, "register method=" + method + " success=" + isSuccess);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        // Logs amount and success only, unlike the real event upload.
        Log.i(AppLog.TAG, "purchase amount=" + currencyAmount + " success=" + isSuccess);
    }
}
