/*
 * Shows a small, draggable floating button in a non-modal dialog over the host activity, and runs
 * once-a-second play-time checks that can open ContainerActivity with alerts. Touches move the
 * button and snap it to the nearest screen edge on release. A second stationary tap opens
 * ContainerActivity with the access token. A fade timer posts to handler, which dims the button
 * and slides it partly away. onCreate must run before anything else, because it fills params and
 * windowSize, which both handlers and the touch listener read, and it starts all the timers;
 * userTimer and touristTimer post to onlineHandler, whose flags let each alert launch once per
 * onCreate.
 */
package com.brinefen.sdk.imp.middle.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.notchlib.utils.ScreenUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class FloatDialog extends Dialog {

    private ImageView floatButton;
    private WindowManager.LayoutParams params;
    private float initialTouchX, initialTouchY;
    private View view;
    private Timer timer;
    private Timer userTimer;
    private Timer touristTimer;
    private String accessToken = "";
    private Activity activity;
    /**
     * Bound to the looper of the thread that constructs the dialog, so ticks posted from
     * startTimer's Timer thread are handled there; only messages with arg1 0 are acted on.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 0) {

                if (timeCount > 0) {
                    timeCount--;
                    // Decrement, then fade: with timeCount starting at 20, the first tick gives
                    // alpha 200 - 7*1 = 193, and the tick that reaches 1 gives 200 - 7*19 = 67.
                    floatButton.getBackground().setAlpha(200 - 7 * (20 - timeCount));
                    // Ticks come every 50 ms after a 1500 ms delay, so timeCount reaches 1 on the
                    // 19th tick, 2400 ms after startTimer; the button then collapses once and the
                    // timer is stopped.
                    if (timeCount == 1) {
                        // Portrait collapses horizontally toward the left or right half the window
                        // sits in; landscape collapses vertically toward the top or bottom half.
                        if (ScreenUtil.isPortrait(activity)) {
                            if (params.x <= windowSize.x / 2) {
                                AnimationSet mAnimationSet = new AnimationSet(true);
                                // Slides the content 120 px to the left over 500 ms; fillAfter
                                // keeps it there, and only the drawing moves, while the window's
                                // params stay unchanged.
                                TranslateAnimation mTranslateAnimation = new TranslateAnimation
                                        (0, -120f, 0, 0);
                                mAnimationSet.setDuration(500);
                                mAnimationSet.addAnimation(mTranslateAnimation);
                                mAnimationSet.setFillAfter(true);
                                view.startAnimation(mAnimationSet);
                            } else if (params.x > windowSize.x / 2) {
                                Log.d(Constants.TAG, "" + params.x + view.getWidth());
                                AnimationSet mAnimationSet = new AnimationSet(true);
                                // Slides right by the view's width less 100, e.g. 60 px for a 160
                                // px wide view.
                                TranslateAnimation mTranslateAnimation = new TranslateAnimation
                                        (0, view.getWidth() - 100f, 0, 0);
                                mAnimationSet.setDuration(500);
                                mAnimationSet.addAnimation(mTranslateAnimation);
                                mAnimationSet.setFillAfter(true);
                                view.startAnimation(mAnimationSet);
                            }
                        }else {
                            if (params.y <= windowSize.y / 2) {
                                AnimationSet mAnimationSet = new AnimationSet(true);
                                TranslateAnimation mTranslateAnimation = new TranslateAnimation
                                        (0, 0, 0, -120f);
                                mAnimationSet.setDuration(500);
                                mAnimationSet.addAnimation(mTranslateAnimation);
                                mAnimationSet.setFillAfter(true);
                                view.startAnimation(mAnimationSet);
                            } else if (params.y > windowSize.y / 2) {
                                Log.d(Constants.TAG, "" + params.y + view.getHeight());
                                AnimationSet mAnimationSet = new AnimationSet(true);
                                TranslateAnimation mTranslateAnimation = new TranslateAnimation
                                        (0, 0, 0, view.getHeight() - 100f);
                                mAnimationSet.setDuration(500);
                                mAnimationSet.addAnimation(mTranslateAnimation);
                                mAnimationSet.setFillAfter(true);
                                view.startAnimation(mAnimationSet);
                            }
                        }
                        // Resetting the tap counter makes the next ACTION_DOWN count as the first
                        // touch, which slides the button back instead of opening the panel.
                        secondTouchOnFloatView = 0;
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    }
                }
            }
        }
    };

    /**
     * Counts ACTION_DOWN events since the last collapse; 1 means this touch brings the button
     * back, 2 or more means a tap on the shown button opens the panel.
     */
    private int secondTouchOnFloatView = 0;
    /**
     * Ticks left before collapse; startTimer overwrites this with 20 every time.
     */
    private int timeCount = 8;
    /**
     * Screen size in pixels, filled in onCreate; its halves decide which edge the button snaps and
     * collapses to.
     */
    private Point windowSize = new Point();

    /**
     * Restarts the fade countdown: any running timer is cancelled first, so only one timer feeds
     * handler at a time.
     */
    private void startTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timeCount = 20;
        timer.schedule(new TimerTask() {
            public void run() {
                Message msg = new Message();
                msg.arg1 = 0;
                handler.sendMessage(msg);
            }
        }, 1500, 50);
    }

    /**
     * Bound to the constructing thread's looper like handler; what 1 comes from userTimer and what
     * 2 from touristTimer, each once a second.
     */
    Handler onlineHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // executeTimer runs on every tick before the age and force checks, so it is called
                // even when those checks return early.
                UserManager.instance().executeTimer();
                boolean forceAuthen = YoFiSdkImp.instance().isForceAuthen();
                int age = UserManager.instance().getAge();
                if (age >= 18) {
                    return;
                }
                if (!forceAuthen) {
                    return;
                }
                // Curfew: the user is over limit at or after 22:00 or before 08:00 local time;
                // e.g. 23:15 and 07:59 both trip it, 12:00 does not.
                long curMs = System.currentTimeMillis();

                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DATE);
                boolean isOverLimit = false;

                // calendar keeps today's date and only the time is replaced, so both bounds fall
                // on the current day.
                calendar.set(year, month, day, 22, 0, 0);
                Date date = calendar.getTime();
                long milliseconds = date.getTime();
                if (curMs >= milliseconds) {
                    isOverLimit = true;
                }

                calendar.set(year, month, day, 8, 0, 0);
                date = calendar.getTime();
                milliseconds = date.getTime();
                if (curMs < milliseconds) {
                    isOverLimit = true;
                }

                boolean isHoliday = UserManager.instance().isHoliday();

                boolean isRemind = false;
                // The debug and non-debug paths use the same numbers: on holidays, getOnlineTime
                // of 10800 or more is over the limit and 10500 or more triggers the reminder; on
                // other days the values are 5400 and 5100.
                if (YoFiSdkImp.instance().getIsDebug()) {
                    if (isHoliday) {
                        if (UserManager.instance().getOnlineTime() >= 60 * 60 * 3) {
                            isOverLimit = true;
                        }
                        if (UserManager.instance().getOnlineTime() >= 60 * 175) {
                            isRemind = true;
                        }
                    } else {
                        if (YoFiSdkImp.instance().getIsDebug()) {
                            if (UserManager.instance().getOnlineTime() >= 90 * 60) {
                                isOverLimit = true;
                            }
                            if (UserManager.instance().getOnlineTime() >= 85 * 60) {
                                isRemind = true;
                            }
                        } else {
                            if (UserManager.instance().getOnlineTime() >= 60 * 90) {
                                isOverLimit = true;
                            }
                            if (UserManager.instance().getOnlineTime() >= 60 * 85) {
                                isRemind = true;
                            }
                        }
                    }
                } else if (isHoliday) {
                    if (UserManager.instance().getOnlineTime() >= 60 * 60 * 3) {
                        isOverLimit = true;
                    }
                    if (UserManager.instance().getOnlineTime() >= 60 * 175) {
                        isRemind = true;
                    }
                } else {
                    if (YoFiSdkImp.instance().getIsDebug()) {
                        if (UserManager.instance().getOnlineTime() >= 90 * 60) {
                            isOverLimit = true;
                        }
                        if (UserManager.instance().getOnlineTime() >= 85 * 60) {
                            isRemind = true;
                        }
                    } else {
                        if (UserManager.instance().getOnlineTime() >= 60 * 90) {
                            isOverLimit = true;
                        }
                        if (UserManager.instance().getOnlineTime() >= 60 * 85) {
                            isRemind = true;
                        }
                    }
                }
                // The over-limit alert takes priority: once online time or the curfew trips it,
                // the reminder branch is skipped on that tick.
                if (isOverLimit) {
                    // mIntercepted limits the logout alert to one launch per onCreate, even though
                    // the check repeats every second.
                    if (!mIntercepted) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_ADDICTION_ALERT);
                        bundle.putInt(Constants.ADDICITION, Constants.ADDICITION_TYPE.ONLINE_TIME_LOGOUT.getValue());
                        // The text is looked up by resource name in the activity's package;
                        // getIdentifier returns 0 if no such resource exists, and getString then
                        // throws.
                        bundle.putString(Constants.CONTENT, activity.getResources().getString(
                                activity.getResources().getIdentifier(
                                        "addiction_alert_8",
                                        "string",
                                        activity.getPackageName())));
                        intent.putExtras(bundle);
                        intent.setClass(activity, ContainerActivity.class);
                        activity.startActivity(intent);
                        mIntercepted = true;
                    }
                } else if (isRemind) {
                    // mReminded is shared with the tourist reminder, so only one reminder is shown in
                    // total.
                    if (!mReminded) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_ADDICTION_ALERT);
                        bundle.putInt(Constants.ADDICITION, Constants.ADDICITION_TYPE.NONE.getValue());
                        bundle.putString(Constants.CONTENT, activity.getResources().getString(
                                activity.getResources().getIdentifier(
                                        "addiction_alert_7",
                                        "string",
                                        activity.getPackageName())));
                        intent.putExtras(bundle);
                        intent.setClass(activity, ContainerActivity.class);
                        activity.startActivity(intent);
                        mReminded = true;
                    }
                }


            } else if (msg.what == 2) {
                // Tourist checks apply only to tourist logins with forced authentication, and
                // executeTouristTimer is called only when both hold.
                if (UserManager.instance().getLoginType() != Constants.LOGIN_TYPE.TOURIST.getValue()) {
                    return;
                }
                if (!YoFiSdkImp.instance().isForceAuthen()) {
                    return;
                }
                UserManager.instance().executeTouristTimer();
                boolean isOverLimit = false;
                boolean isRemind = false;
                // Either way, a tourist online time of 3300 or more triggers the reminder and 3600
                // or more triggers the limit alert.
                if (YoFiSdkImp.instance().getIsDebug()) {
                    if (UserManager.instance().getTouristOnlineTime() >= 60 * 55) {
                        isRemind = true;
                    }
                    if (UserManager.instance().getTouristOnlineTime() >= 60 * 60) {
                        isOverLimit = true;
                    }
                } else {
                    if (UserManager.instance().getTouristOnlineTime() >= 60 * 55) {
                        isRemind = true;
                    }
                    if (UserManager.instance().getTouristOnlineTime() >= 60 * 60) {
                        isOverLimit = true;
                    }
                }
                if (isOverLimit) {
                    // mTouristTimed limits the tourist limit alert to one launch per onCreate.
                    if (!mTouristTimed) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_ADDICTION_ALERT);
                        bundle.putInt(Constants.ADDICITION, Constants.ADDICITION_TYPE.TOURIST.getValue());
                        bundle.putString(Constants.CONTENT, activity.getResources().getString(
                                activity.getResources().getIdentifier(
                                        "addiction_alert_12",
                                        "string",
                                        activity.getPackageName())));
                        intent.putExtras(bundle);
                        intent.setClass(activity, ContainerActivity.class);
                        activity.startActivity(intent);
                        mTouristTimed = true;
                    }
                } else if (isRemind) {
                    // Uses the same mReminded flag as the what 1 path.
                    if (!mReminded) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_ADDICTION_ALERT);
                        bundle.putInt(Constants.ADDICITION, Constants.ADDICITION_TYPE.NONE.getValue());
                        bundle.putString(Constants.CONTENT, activity.getResources().getString(
                                activity.getResources().getIdentifier(
                                        "addiction_alert_7",
                                        "string",
                                        activity.getPackageName())));
                        intent.putExtras(bundle);
                        intent.setClass(activity, ContainerActivity.class);
                        activity.startActivity(intent);
                        mReminded = true;
                    }
                }
            }
        }
    };

    /**
     * Set once the logout alert has been launched; reset in onCreate.
     */
    private boolean mIntercepted;
    private boolean mReminded;
    /**
     * A value of 1 starts the button at the left edge; any other value starts it at the right
     * edge.
     */
    private int dockSide;
    /**
     * Multiplied by the screen height to give the starting y in portrait.
     */
    private float yFraction;
    private boolean mTouristTimed;

    /**
     * dock and fraction take effect only in onCreate; the dialog style is looked up by name in the
     * activity's package.
     */
    public FloatDialog(Activity activity, int dock, float fraction) {
        super(activity, activity.getResources().getIdentifier(
                "YoFi_Dialog",
                "style",
                activity.getPackageName()));
        this.activity = activity;
        dockSide = dock;
        yFraction = fraction;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        // Hides the status and navigation bars for the dialog's window.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);

        view = LayoutInflater.from(activity).inflate(
                activity.getResources().getIdentifier(
                        "yofi_float_combine",
                        "layout",
                        activity.getPackageName()),
                null);
        setContentView(view);
        // Resource ids are resolved by name at run time; if the layout has no btn_float view,
        // floatButton is null and the next line throws.
        floatButton = (ImageView) findViewById(activity.getResources().getIdentifier(
                "btn_float",
                "id",
                activity.getPackageName()));
        // Setting a click listener makes the button clickable, so its own onTouchEvent consumes
        // ACTION_DOWN after the touch listener returns false, and MOVE and UP events keep
        // arriving.
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        floatButton.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                // Any touch stops the fade countdown and restores alpha 200; ACTION_UP restarts
                // the countdown.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                floatButton.getBackground().setAlpha(200);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //remember the initial position.
                        secondTouchOnFloatView++;
                        // On the first touch after a collapse, the button slides back over 100 ms,
                        // from 40 px to the left or from its width less 30 to the right, depending
                        // on which half of the screen x lies in.
                        if (secondTouchOnFloatView < 2) {

                            if (params.x <= windowSize.x / 2) {
                                AnimationSet mAnimationSet = new AnimationSet(true);
                                TranslateAnimation mTranslateAnimation = new TranslateAnimation
                                        (-40f, 0, 0, 0);
                                mAnimationSet.setDuration(100);
                                mAnimationSet.addAnimation(mTranslateAnimation);
                                mAnimationSet.setFillAfter(true);
                                view.startAnimation(mAnimationSet);

                                //get the touch location
                                initialTouchX = event.getRawX();
                                initialTouchY = event.getRawY();
                                // Returning false lets the button's own touch handling take the
                                // event.
                                return false;
                            } else {
                                AnimationSet mAnimationSet = new AnimationSet(true);
                                TranslateAnimation mTranslateAnimation = new TranslateAnimation
                                        (view.getWidth() - 30, 0, 0, 0);
                                mAnimationSet.setDuration(100);
                                mAnimationSet.addAnimation(mTranslateAnimation);
                                mAnimationSet.setFillAfter(true);
                                view.startAnimation(mAnimationSet);

                                initialTouchX = event.getRawX();
                                initialTouchY = event.getRawY();
                                return false;
                            }
                        } else {
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            return false;
                        }
                    // On release, the button snaps to the nearer edge along x in portrait or y in
                    // landscape; e.g. x 400 on a 1080 wide screen becomes 0 and x 700 becomes
                    // 1080. The fade then restarts.
                    case MotionEvent.ACTION_UP:
                        if (ScreenUtil.isPortrait(activity)){
                            if (params.x <= windowSize.x / 2) {
                                params.x = 0;
                                getWindow().setAttributes(params);
                            } else {
                                //compute the position.
                                params.x = windowSize.x;
                                getWindow().setAttributes(params);
                            }
                            //start timer.
                            timeCount = 20;
                            startTimer();
                            // A release within 10 px of the down point on both axes counts as a
                            // tap; it opens ContainerActivity with FUNC_CODE_FLOAT only when
                            // secondTouchOnFloatView is 2 or more, so the first tap after a
                            // collapse only brings the button back.
                            if (Math.abs(event.getRawX() - initialTouchX) < 10 && Math.abs(
                                    event.getRawY() - initialTouchY) < 10) {
                                // not move.
                                Log.i(Constants.TAG, "button no");
                                if (secondTouchOnFloatView >= 2) {
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_FLOAT);
                                    bundle.putString(Constants.ACCESS_TOKEN, accessToken);
                                    intent.putExtras(bundle);
                                    intent.setClass(activity, ContainerActivity.class);
                                    activity.startActivity(intent);
                                    // Passing 0, 0 suppresses the activity transition animation.
                                    activity.overridePendingTransition(0, 0);
                                }
                                return true;
                            } else {
                                Log.i(Constants.TAG, "button");
                                return true;
                            }
                        }else {
                            // Same as the portrait case, but snapping to the top or bottom.
                            if (params.y <= windowSize.y / 2) {
                                params.y = 0;
                                getWindow().setAttributes(params);
                            } else {
                                //compute the position.
                                params.y = windowSize.y;
                                getWindow().setAttributes(params);
                            }

                            //start timer.
                            timeCount = 20;
                            startTimer();
                            if (Math.abs(event.getRawY() - initialTouchY) < 10 && Math.abs(
                                    event.getRawX() - initialTouchX) < 10) {
                                // not move.
                                Log.i(Constants.TAG, "button no");

                                if (secondTouchOnFloatView >= 2) {
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_FLOAT);
                                    bundle.putString(Constants.ACCESS_TOKEN, accessToken);
                                    intent.putExtras(bundle);
                                    intent.setClass(activity, ContainerActivity.class);
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(0, 0);
                                }
                                return true;
                            } else {
                                Log.i(Constants.TAG, "button");
                                return true;
                            }
                        }

                    case MotionEvent.ACTION_MOVE:
                        // Motion under 10 px on both axes is ignored, so a tap is not turned into
                        // a drag.
                        if (Math.abs(event.getRawX() - initialTouchX) < 10 && Math.abs(
                                event.getRawY() - initialTouchY) < 10) {
                            //not move.
                            return false;
                        }

                        // Places the window's top-left one view width and height above and left of
                        // the finger; e.g. raw (500, 900) with a 120 by 120 view gives (380, 780).
                        params.x = (int) (event.getRawX() - view.getWidth());
                        params.y = (int) (event.getRawY() - view.getHeight());

                        //move to position.
                        getWindow().setAttributes(params);
                        return false;
                    default:
                        return false;
                }
            }
        });

        // Back presses cannot close the dialog.
        this.setCancelable(false);
        Window dialogWindow = this.getWindow();

        params = dialogWindow.getAttributes();
        params.format = PixelFormat.RGBA_8888;
        // Touches outside the dialog go to the activity below, and the dialog never takes key
        // focus.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // With LEFT|TOP gravity, x and y are offsets from the screen's top-left corner, which the
        // snap logic relies on.
        params.gravity = Gravity.LEFT | Gravity.TOP;

        Display dm = dialogWindow.getWindowManager().getDefaultDisplay();
        // Display.getWidth and getHeight give the screen size in pixels that is used throughout.
        windowSize.x = dm.getWidth();
        windowSize.y = dm.getHeight();
        if (dockSide == 1) {
            params.x = 0;
        } else {
            params.x = windowSize.x;
        }
        // With a screen height of 1920 and a fraction of 0.3, y = 576.
        if (ScreenUtil.isPortrait(activity)){
            params.y = (int) (windowSize.y * yFraction);
        }else {
            // In landscape, the button starts at the bottom edge at 10% of the width, e.g. x 192
            // on a 1920 wide screen, regardless of dock and fraction.
            params.y = windowSize.y;
            params.x = (int) (windowSize.x * 0.1);
        }

        dialogWindow.setAttributes(params);

        // The first fade starts at once, so the button collapses about 2.4 s after creation unless
        // it is touched.
        startTimer();

        // Resetting the alert flags lets each alert show once more after a new onCreate.
        mIntercepted = false;
        mReminded = false;
        mTouristTimed = false;

        // The user play-time timer runs only for authenticated users under 18; the tourist timer
        // starts for everyone, and its handler filters by login type.
        if (UserManager.instance().isAuthened() && UserManager.instance().getAge() < 18) {
            if(userTimer != null){
                userTimer.cancel();
                userTimer = null;
            }
            // Any previous timer is cancelled first, so only one feeds onlineHandler.
            userTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override public void run() {
                    Message msg = new Message();
                    msg.what = 1;
                    onlineHandler.sendMessage(msg);
                }
            };
            // The first tick comes after 1 s, then one every second.
            userTimer.schedule(task, 1000, 1000);
        }

        if(touristTimer != null){
            touristTimer.cancel();
            touristTimer = null;
        }

        touristTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override public void run() {
                Message msg = new Message();
                msg.what = 2;
                onlineHandler.sendMessage(msg);
            }
        };
        touristTimer.schedule(task, 1000, 1000);


    }

    /**
     * The token is sent with the panel intent on tap; until this is called, the initial value is
     * sent.
     */
    public void setAccessToken(String token) {
        accessToken = token;
    }

    @Override
    public void dismiss() {
        // Stops both once-a-second checks, so no alert is launched after the dialog is gone.
        if(userTimer != null){
            userTimer.cancel();
        }
        if(touristTimer != null){
            touristTimer.cancel();
        }
        super.dismiss();
    }
}
