/*
 * Gives a button press feedback by dimming it to 0.6 alpha when a touch goes down and restoring
 * full opacity when the touch ends.
 */
package com.brinefen.sdk.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class WidgetUtil {

    /**
     * 按下时按钮变暗，松开恢复；不影响点击事件
     */
    public static void setButtonStateChangeListener(Button button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.6f);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1f);
                }
                return false;
            }
        });
    }
}
