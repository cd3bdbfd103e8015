/*
 * Shows a message in an XToast over the given Activity, using the yofi_toast layout and putting
 * the text into its message_text view. Both resources are looked up by name at runtime, so they
 * must exist in the host app's package. The two overloads build the same toast and differ only in
 * how long it stays.
 */
package com.brinefen.sdk.utils;

import android.app.Activity;

import com.hjq.xtoast.XToast;

public class ToastUtils {
    /**
     * Fixed 2000 ms display; the window behind is dimmed to half and setOutsideTouchable is turned
     * off.
     */
    public static void show(Activity activity, String msg) {
        new XToast<>(activity)
                .setView(activity.getResources().getIdentifier("yofi_toast", "layout", activity.getPackageName()))
                .setDuration(2000)
                .setAnimStyle(android.R.style.Animation_Toast)
                .setOutsideTouchable(false)
                .setBackgroundDimAmount(0.5f)
                .setText(activity.getResources().getIdentifier("message_text", "id", activity.getPackageName()), msg)
                .show();
    }

    /**
     * timeout goes straight to setDuration, so it is in milliseconds, like the 2000 used by the
     * other overload.
     */
    public static void show(Activity activity, String msg, int timeout) {
        new XToast<>(activity)
                .setView(activity.getResources().getIdentifier("yofi_toast", "layout", activity.getPackageName()))
                .setDuration(timeout)
                .setAnimStyle(android.R.style.Animation_Toast)
                .setOutsideTouchable(false)
                .setBackgroundDimAmount(0.5f)
                .setText(activity.getResources().getIdentifier("message_text", "id", activity.getPackageName()), msg)
                .show();
    }
}
