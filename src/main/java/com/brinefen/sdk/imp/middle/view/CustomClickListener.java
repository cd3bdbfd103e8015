/*
 * Debounces clicks. A click more than timeInterval ms (default 1000) after the last accepted one
 * calls onSingleClick and becomes the new reference; sooner clicks call onFastClick without moving
 * it. Clicks at T, T+600 and T+1100 give single, fast, single.
 */
package com.brinefen.sdk.imp.middle.view;

import android.view.View;

public abstract class CustomClickListener implements View.OnClickListener {
    private long mLastClickTime;
    private long timeInterval = 1000;

    public CustomClickListener() {

    }

    public CustomClickListener(long interval) {
        this.timeInterval = interval;
    }

    @Override
    public void onClick(View v) {
        long nowTime = System.currentTimeMillis();

        if (nowTime - mLastClickTime > timeInterval) {
            // 单次点击事件
            onSingleClick();
            mLastClickTime = nowTime;
        } else {
            // 快速点击
            onFastClick();
        }
    }

    /**
     * 单次点击
     */
    protected abstract void onSingleClick();

    /**
     * 快速点击
     */
    protected abstract void onFastClick();
}
