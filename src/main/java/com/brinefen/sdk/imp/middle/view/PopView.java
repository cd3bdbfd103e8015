/*
 * Shows one image, loaded by Glide from the bundle's "path" string, as a popup in a
 * VerticalContainerActivity. Any tap on the background layout or the image finishes the activity,
 * as does a touch-down passed in through onTouchEvent. Key and back events are not handled.
 */
package com.brinefen.sdk.imp.middle.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.brinefen.sdk.activity.VerticalContainerActivity;
import com.brinefen.sdk.interfaces.IContainerView;

public class PopView implements IContainerView {
    /**
     * Kept only so the click listeners and onTouchEvent can finish the popup.
     */
    private Activity containerActivity;

    public PopView(VerticalContainerActivity activity, Bundle bundle) {
        this.containerActivity = activity;
        activity.setContentView(activity.getResources().getIdentifier("yofi_pop", "layout", activity.getPackageName()));
        ImageView imageView = activity.findViewById(activity.getResources().getIdentifier("iv_pop", "id", activity.getPackageName()));
        String path = bundle.getString("path");
        // Glide loads the image asynchronously, so the view may appear empty until the load
        // completes.
        Glide.with(activity).load(path).into(imageView);
        LinearLayout linearLayout = activity.findViewById(activity.getResources().getIdentifier("bg_layout", "id", activity.getPackageName()));
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                containerActivity.finish();
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                containerActivity.finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves key events unconsumed.
        return false;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestory() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN closes the popup. Returning false still reports the event as
        // unconsumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            containerActivity.finish();
        }
        return false;
    }
}
