/*
 * Lifecycle and input hooks that a container activity forwards to a hosted view, including back
 * presses and activity results.
 */
package com.brinefen.sdk.interfaces;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

public interface IContainerView {
    void onResume();

    boolean onBackPressed();

    void onResult(int requestCode, int resultCode, Intent data);

    boolean onTouchEvent(MotionEvent event);

    boolean onKeyDown(int keyCode, KeyEvent event);

    void onDestory();
}
