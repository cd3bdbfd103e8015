/*
 * Shows a brief logging-in screen with the nickname and a spinning image. After 2 seconds it
 * returns FUNC_CODE_LOGING_NOTCANCEL with the login type and finishes. The switch button finishes
 * sooner with FUNC_CODE_LOGING. onDestory cancels the timer, so a task that has not yet run is
 * dropped.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.widget.WidgetUtil;

import java.util.Timer;
import java.util.TimerTask;

public class LogingView implements IContainerView {

    private Timer timer;

    /**
     * Created on the constructing thread, so posted Runnables run there. The Timer fires on its
     * own thread and uses this handler to get back.
     */
    private Handler mHandler = new Handler();

    public LogingView(final ContainerActivity activity, Bundle param) {
        activity.setContentView(activity.getResources().getIdentifier("loging", "layout", activity.getPackageName()));

        // Read once and passed back in the auto-finish result under the "LOGIN_TYPE" key; it is 0
        // if absent.
        final int loginType = param.getInt(Constants.LOGIN_TYPE_KEY);

        TextView txtVersion = (TextView) activity.findViewById(activity.getResources().getIdentifier("tv_nickname", "id", activity.getPackageName()));
        String name = UserManager.instance().getNickname();
        // Nicknames over 10 characters are cut to their first 10 plus "...", so a 13-character
        // name becomes 10 characters and the dots. UserManager must return a non-null nickname
        // here.
        if (name.length() > 10){
            StringBuilder sb=new StringBuilder(name);
            sb.replace(10,name.length(),"...");
            txtVersion.setText(sb.toString());
        }else{
            txtVersion.setText(UserManager.instance().getNickname());
        }


        ImageView imgView = (ImageView) activity.findViewById(activity.getResources().getIdentifier("img_circle", "id", activity.getPackageName()));
        Animation ani = AnimationUtils.loadAnimation(activity, activity.getResources().getIdentifier("rotate_repeat", "anim", activity.getPackageName()));
        imgView.startAnimation(ani);

        Button btnBack = (Button) activity.findViewById(activity.getResources().getIdentifier("btn_switch", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.setResult(Constants.FUNC_CODE_LOGING);
                activity.finish();
            }
        });

        // One-shot timer: the task runs once after 2000 ms and is not repeated.
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.putExtra("LOGIN_TYPE", loginType);
                        // The two exits set different results: FUNC_CODE_LOGING for the switch
                        // button, and FUNC_CODE_LOGING_NOTCANCEL with the login-type intent for
                        // the timeout.
                        activity.setResult(Constants.FUNC_CODE_LOGING_NOTCANCEL, intent);
                        activity.finish();
                    }
                });
            }
        };
        timer.schedule(task, 2000);
    }

    @Override
    public void onResume() {
        return;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestory() {
        // Cancelling stops a pending task, but a Runnable already posted to mHandler still runs.
        timer.cancel();
    }
}
