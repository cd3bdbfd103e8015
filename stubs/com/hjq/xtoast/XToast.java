// Stand-in for the XToast library (not served here): puts the given layout over the activity with its text, and takes it away after the duration.
package com.hjq.xtoast;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class XToast<X extends XToast<?>> {

    private final Activity activity;
    private final FrameLayout container;
    private View contentView;
    private int duration;

    public XToast(Activity activity) {
        this.activity = activity;
        container = new FrameLayout(activity);
    }

    @SuppressWarnings("unchecked")
    private X self() {
        return (X) this;
    }

    public X setView(int layoutId) {
        contentView = LayoutInflater.from(activity).inflate(layoutId, container, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        container.addView(contentView, lp);
        return self();
    }

    public X setDuration(int millis) {
        duration = millis;
        return self();
    }

    /**
     * Ignores the style; real XToast applies it as the window animation.
     */
    public X setAnimStyle(int style) {
        return self();
    }

    /** Touches outside the toast reach the activity only when this is true. */
    public X setOutsideTouchable(boolean touchable) {
        container.setClickable(!touchable);
        return self();
    }

    public X setBackgroundDimAmount(float amount) {
        container.setBackgroundColor(Color.argb((int) (amount * 255), 0, 0, 0));
        return self();
    }

    public X setText(int viewId, CharSequence text) {
        ((TextView) contentView.findViewById(viewId)).setText(text);
        return self();
    }

    public X show() {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Adds the container to the activity's decor view, where real XToast adds its own window
        // through WindowManager.
        decor.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (duration > 0) {
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    decor.removeView(container);
                }
            }, duration);
        }
        return self();
    }
}
