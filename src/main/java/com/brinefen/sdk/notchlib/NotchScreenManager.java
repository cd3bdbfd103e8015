/*
 * Lazily created singleton that lets an activity's window extend into the display cutout and
 * checks whether a cutout exists. Both operations act only on API 28 and later. On older versions
 * setDisplayInNotch does nothing and getNotchInfo reports no notch.
 */
package com.brinefen.sdk.notchlib;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

public class NotchScreenManager {

    private static NotchScreenManager instance = null;

    public static NotchScreenManager getInstance() {
        if (instance == null) {
            instance = new NotchScreenManager();
        }
        return instance;
    }

    /**
     * 让内容铺进刘海/打孔区域
     */
    public void setDisplayInNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // SHORT_EDGES lets content draw into cutouts on the short screen edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
    }

    /**
     * 查询屏幕是否有刘海，结果在视图贴到窗口后回调
     */
    public void getNotchInfo(Activity activity, final INotchScreen.NotchScreenCallback callback) {
        final View decorView = activity.getWindow().getDecorView();
        // Posting defers the check until the decor view is attached, because getRootWindowInsets
        // returns null before that.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                INotchScreen.NotchScreenInfo info = new INotchScreen.NotchScreenInfo();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowInsets insets = decorView.getRootWindowInsets();
                    // Insets that are still null are treated as having no cutout.
                    DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                    // A cutout object with no bounding rectangles also counts as no notch.
                    info.hasNotch = cutout != null && !cutout.getBoundingRects().isEmpty();
                }
                // Runs from the view's message queue, so the callback fires even below API 28,
                // with hasNotch left false.
                callback.onResult(info);
            }
        });
    }
}
