/*
 * Drives a phone-number registration screen hosted by a ContainerActivity, with every layout,
 * view, string, color and drawable looked up by resource name at runtime. The constructor inflates
 * the layout, binds the input fields and wires each button. The verify button checks the number,
 * requests a code through WebAPI and runs a one-second Timer countdown that changeButton ends by
 * re-enabling the button. The register button checks all fields and calls startRegister, which
 * posts to LittleApiImp and, on a zero code, stores the account in UserManager and YoFiSdkImp
 * before opening the certification screen. The timer field is shared with onDestory, which cancels
 * any countdown still running.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.kwai.monitor.log.TurboAgent;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.common.WebAPI;
import com.brinefen.sdk.imp.middle.dialog.LoadingDialog;
import com.brinefen.sdk.imp.middle.manager.LittleApiImp;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.utils.ToastUtils;
import com.brinefen.sdk.web.WebAPICallback;
import com.brinefen.sdk.widget.WidgetUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IContainerView, so ContainerActivity forwards its key, touch, lifecycle and result
 * callbacks here. All widget state lives in the activity's content view, which the constructor
 * replaces.
 */
public class RegisterView implements IContainerView {

    /**
     * The hosting activity supplies resources, the UI thread, and the result code and finish call
     * that end this screen.
     */
    private ContainerActivity activity;
    /**
     * Stays null until a verify-code request succeeds; each later success overwrites it with a new
     * Timer.
     */
    private Timer timer;
    /**
     * Mirrors the agreement checkbox, which starts ticked, so the register button starts enabled
     * and is disabled whenever the box is unticked.
     */
    private boolean isChecked;
    /**
     * Tracks whether the password is shown in clear text, so the toggle button knows which input
     * type and icon to switch to next.
     */
    private boolean passwordVisible;
    private EditText editUser;
    private EditText editVerify;
    private EditText editPassword;
    private Button btnVerify;

    /**
     * The bundle argument is not read; everything is set up from the layout and the activity.
     */
    public RegisterView(final ContainerActivity activity, Bundle bundle) {

        this.activity = activity;
        isChecked = true;
        passwordVisible = true;

        // Replaces the activity's whole content view, so every findViewById below must run after
        // this call or it returns views from the old layout.
        activity.setContentView(activity.getResources().getIdentifier(
                "yofi_register_land", "layout", activity.getPackageName()));
        editUser = (EditText) activity.findViewById(activity
                .getResources().getIdentifier("edit_user", "id",
                        activity.getPackageName()));
        editVerify = (EditText) activity.findViewById(activity
                .getResources().getIdentifier("edit_verify", "id",
                        activity.getPackageName()));
        editPassword = (EditText) activity.findViewById(activity
                .getResources().getIdentifier("edit_pwd", "id",
                        activity.getPackageName()));

        btnVerify = (Button) activity.findViewById(activity
                .getResources().getIdentifier("btn_verify", "id",
                        activity.getPackageName()));
        // Applies the shared pressed-state behaviour from WidgetUtil before the click handler is
        // attached, as is done for the register and protocol buttons.
        WidgetUtil.setButtonStateChangeListener(btnVerify);
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked here: an empty field and any length other than 11
                // each show their own toast and return before a request is made.
                String username = editUser.getText().toString().trim();
                if (username.length() == 0) {
                    ToastUtils.show(
                            activity,
                            activity.getResources().getString(
                                    activity.getResources().getIdentifier(
                                            "yofi_no_account", "string",
                                            activity.getPackageName())));
                    return;
                } else if (username.length() != 11) {
                    ToastUtils.show(
                            activity,
                            activity.getResources().getString(
                                    activity.getResources().getIdentifier(
                                            "yofi_account_length_too_short",
                                            "string",
                                            activity.getPackageName())));
                    return;
                }

                // Builds an international number from the region_code string resource. For
                // example, a resource value of 44 and an input of 12345678901 give +4412345678901.
                String region_code = activity.getResources().getString(
                        activity.getResources().getIdentifier("region_code",
                                "string", activity.getPackageName()));
                String phone = "+" + region_code + username;

                // The loading dialog blocks the screen until one of the two callbacks dismisses
                // it, so both paths must call dismiss.
                final LoadingDialog dialog = new LoadingDialog(activity, "");
                dialog.show();

                // The SDK channel, app version name and package name go with the phone number. The
                // same number format is used by startRegister, so the code and the registration
                // refer to the same phone.
                WebAPI.getVerifyCode(
                        phone,
                        1,
                        YoFiSdkImp.instance().getAppChannel(),
                        CommonUtils.instance().getAppVersionName(activity),
                        activity.getPackageName(), new WebAPICallback() {

                            @Override
                            public void onSuccess(JSONObject response) {
                                dialog.dismiss();
                                try {
                                    int code = response.getInt("code");
                                    // Only a zero code disables the button and starts the
                                    // countdown; any other code shows the server's msg and leaves
                                    // the button usable.
                                    if (code == 0) {
                                        changeButton(false);

                                        // Count down once per second before the button can be used again
                                        timer = new Timer();
                                        timer.schedule(new TimerTask() {
                                            // Starts at 61 because the first run comes at once
                                            // with delay 0 and decrements before display. The
                                            // labels go 60, 59 and so on down to 0, about 60
                                            // seconds in all.
                                            int ticker = 61;

                                            @Override
                                            public void run() {
                                                ticker--;
                                                // TimerTask runs on the Timer's background thread,
                                                // so the label change is posted to the UI thread.
                                                activity.runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        btnVerify
                                                                .setText(String
                                                                        .valueOf(ticker));
                                                    }
                                                });

                                                // At zero the timer is cancelled and
                                                // changeButton(true) posts a second runnable after
                                                // the one that shows "0". The UI thread runs them in
                                                // order, so the button ends with its normal text,
                                                // not the digit.
                                                if (ticker == 0) {
                                                    timer.cancel();
                                                    changeButton(true);
                                                }
                                            }
                                        }, 0, 1000);
                                    } else {
                                        String msg = response.getString("msg");
                                        ToastUtils.show(activity, msg);
                                    }
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                // A transport or server failure still closes the dialog and shows
                                // the message, and no countdown starts.
                                dialog.dismiss();
                                ToastUtils.show(activity, msg);
                            }
                        });
            }
        });

        // Final so the anonymous click listener can change this button's own background.
        final Button btnPasswordShow = (Button) activity.findViewById(activity
                .getResources().getIdentifier("btn_password_visible", "id",
                        activity.getPackageName()));
        btnPasswordShow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click flips passwordVisible and sets the input type to match, swapping the
                // eye icon so the field and the icon agree.
                if (passwordVisible) {
                    passwordVisible = false;
                    editPassword.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    btnPasswordShow.setBackgroundResource(activity
                            .getResources().getIdentifier(
                                    "btn_password_close_2x", "drawable",
                                    activity.getPackageName()));
                } else {
                    passwordVisible = true;
                    editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    btnPasswordShow.setBackgroundResource(activity
                            .getResources().getIdentifier(
                                    "btn_password_open_2x", "drawable",
                                    activity.getPackageName()));
                }
            }
        });

        final Button btnRegister = (Button) activity.findViewById(activity
                .getResources().getIdentifier("btn_register", "id",
                        activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnRegister);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the password and the code are trimmed, so spaces at the ends are neither
                // counted in length checks nor sent to the server.
                String username = editUser.getText().toString().trim();
                String password = editPassword.getText().toString().trim();
                String verifycode = editVerify.getText().toString().trim();

                // The checks run in a fixed order and stop at the first failure, so only one toast
                // shows per tap. The order is account present, 11 characters, code present,
                // password present, password length, and isValidPassword.
                if (username.length() == 0) {
                    ToastUtils.show(
                            activity,
                            activity.getResources().getString(
                                    activity.getResources().getIdentifier(
                                            "yofi_no_account", "string",
                                            activity.getPackageName())));
                    return;
                } else if (username.length() != 11) {
                    ToastUtils.show(
                            activity,
                            activity.getResources().getString(
                                    activity.getResources().getIdentifier(
                                            "yofi_account_length_too_short",
                                            "string",
                                            activity.getPackageName())));
                    return;
                } else if (verifycode.length() == 0) {
                    ToastUtils.show(
                            activity,
                            activity.getResources().getString(
                                    activity.getResources().getIdentifier(
                                            "yofi_no_verifycode", "string",
                                            activity.getPackageName())));
                    return;
                } else if (password.length() == 0) {
                    ToastUtils.show(
                            activity,
                            activity.getResources().getString(
                                    activity.getResources().getIdentifier(
                                            "yofi_no_password", "string",
                                            activity.getPackageName())));
                    return;
                } else if (password.length() < 6 || password.length() > 20) {
                    ToastUtils.show(
                            activity,
                            activity.getResources().getString(
                                    activity.getResources().getIdentifier(
                                            "yofi_password_length_too_short",
                                            "string",
                                            activity.getPackageName())));
                    return;
                } else if (!CommonUtils.instance().isValidPassword(password)) {
                    ToastUtils.show(
                            activity,
                            activity.getResources().getString(
                                    activity.getResources().getIdentifier(
                                            "login_password_hint", "string",
                                            activity.getPackageName())));
                } else {
                    // Reached only when every check above passes. startRegister reads the fields
                    // again itself instead of taking these values as arguments.
                    startRegister();
                }
            }
        });

        // imgCheck is the visible tick and btnCheck is the tap target over it. Both are changed
        // only from this listener.
        final ImageView imgCheck = (ImageView) activity
                .findViewById(activity.getResources().getIdentifier("img_check",
                        "id", activity.getPackageName()));
        Button btnCheck = (Button) activity.findViewById(activity
                .getResources().getIdentifier("btn_check", "id",
                        activity.getPackageName()));
        btnCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isChecked) {
                    isChecked = false;
                    imgCheck.setVisibility(View.GONE);
                    // Disabling the register button is what blocks registration while the
                    // agreement is unticked; the click handler itself does not look at isChecked.
                    btnRegister.setEnabled(false);
                    btnRegister.setTextColor(activity.getResources().getColor(
                            activity.getResources().getIdentifier("gray",
                                    "color", activity.getPackageName())));
                } else {
                    isChecked = true;
                    imgCheck.setVisibility(View.VISIBLE);
                    btnRegister.setEnabled(true);
                    btnRegister.setTextColor(activity.getResources().getColor(
                            activity.getResources().getIdentifier("white",
                                    "color", activity.getPackageName())));
                }
            }
        });

        Button btnProfile = (Button) activity.findViewById(activity
                .getResources().getIdentifier("btn_profile", "id",
                        activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnProfile);
        btnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens another ContainerActivity in protocol mode, with PROFILE picking the user
                // agreement. This screen stays on the back stack underneath.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_PROTOCOL);
                bundle.putInt(Constants.PROFILE,
                        Constants.PROFILE_TYPE.USER.getValue());
                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivity(intent);
                // Zero animation resources turn off the usual window transition, so the protocol
                // page appears in place.
                activity.overridePendingTransition(0, 0);
            }
        });

        Button btnPrivateProfile = (Button) activity.findViewById(activity
                .getResources().getIdentifier("btn_private_profile", "id",
                        activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnPrivateProfile);
        btnPrivateProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the profile button, but asks for the PRIVATE profile type.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_PROTOCOL);
                bundle.putInt(Constants.PROFILE,
                        Constants.PROFILE_TYPE.PRIVATE.getValue());
                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }
        });

        Button btnClose = (Button) activity.findViewById(activity
                .getResources().getIdentifier("btn_back", "id",
                        activity.getPackageName()));
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the close result code before finish, so the caller that started this
                // container can tell a plain close apart from FUNC_CODE_REGISTER after a
                // successful sign-up.
                activity.setResult(Constants.FUNC_CODE_REGISTER_CLOSE);
                activity.finish();
            }
        });
    }

    /**
     * Safe to call from the timer thread or a network callback because all work is posted to the
     * UI thread. Disabling leaves the text alone so the countdown digits can replace it; only
     * enabling restores the default label.
     */
    private void changeButton(final boolean enable) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (enable) {
                    btnVerify.setText(activity.getResources().getString(
                            activity.getResources().getIdentifier(
                                    "verify_button_text", "string",
                                    activity.getPackageName())));
                }
                btnVerify.setEnabled(enable);
            }
        });
    }

    /**
     * Builds the same +region_code number as the verify request and shows a loading dialog with
     * the start_to_register text. It then sends number, password, code and app version to
     * LittleApiImp.register.
     */
    private void startRegister() {
        final String username = editUser.getText().toString().trim();
        String region_code = activity.getResources().getString(
                activity.getResources().getIdentifier("region_code", "string",
                        activity.getPackageName()));
        String phoneNumber = "+" + region_code + username;
        final String password = editPassword.getText().toString().trim();
        String verifyCode = editVerify.getText().toString().trim();

        String version_name = CommonUtils.instance().getAppVersionName(
                activity);

        final LoadingDialog dialog = new LoadingDialog(activity, activity
                .getResources().getString(
                        activity.getResources().getIdentifier(
                                "start_to_register", "string",
                                activity.getPackageName())));
        dialog.show();

        // The callback handles both outcomes. onFailure only dismisses and toasts, while onSuccess
        // does tracking first and then branches on the code in the body.
        LittleApiImp.register(phoneNumber, password, verifyCode, version_name,
                new WebAPICallback() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        // The registration event, the saved timestamp and the
                        // Complete_Registration SDK event all run on every onSuccess call, before
                        // the code field is checked.
                        TurboAgent.onRegister();

                        // Mode 0 opens the private preferences file. commit() writes
                        // synchronously, so the stored time is on disk before the code branches.
                        SharedPreferences localTime = activity.getSharedPreferences("REGISTER_TIME", 0);
                        SharedPreferences.Editor localeditor = localTime.edit();
                        localeditor.putString("time", String.valueOf(System.currentTimeMillis()));
                        localeditor.commit();

                        Log.e("kuaishou","register = "+System.currentTimeMillis());

                        Bundle bundle = new Bundle();
                        bundle.putString("method", "mobile");
                        YoFiSdkImp.instance().eventRecord(Constants.YoFiEventName.Complete_Registration, bundle);

                        // Defaults used for any key the data object lacks, for example age 18 and
                        // empty strings for token, uuid and user id.
                        int code = 0;
                        boolean isAuthentication = false;
                        int age = 18;
                        String nickname = "";
                        String phone = "";
                        String accessToken = "";
                        String uuid = "";
                        String userId = "";
                        String msg = "";
                        int isForceAuthen = 0;
                        // One try block covers all parsing. If a lookup throws, say because data
                        // is missing, the fields not yet read keep their defaults and control
                        // still reaches the code check.
                        try {
                            code = response.getInt("code");
                            msg = response.getString("msg");
                            JSONObject data = response.getJSONObject("data");
                            if (data.has("accessToken"))
                                accessToken = data
                                        .getString("accessToken");
                            if (data.has("nickname"))
                                nickname = data.getString("nickname");
                            if (data.has("isAuthentication"))
                                isAuthentication = data
                                        .getBoolean("isAuthentication");
                            if (data.has("phone"))
                                phone = data.getString("phone");
                            if (data.has("age"))
                                age = data.getInt("age");
                            if (data.has("uuid"))
                                uuid = data.getString("uuid");
                            // userId is read as a long and then turned into its decimal string for
                            // YoFiSdkImp.setUserId.
                            if (data.has("userId"))
                                userId = "" + data.getLong("userId");
                            // Each holiday number is added to UserManager as it is read, before
                            // the code check. A later parse failure keeps the ones already added.
                            if (data.has("holidays")) {
                                JSONArray holidays = data.getJSONArray("holidays");
                                for (int i = 0; i < holidays.length(); i++) {
                                    int holiday = holidays.getInt(i);
                                    UserManager.instance().addHoliday(holiday);
                                }
                            }
                            if (data.has("isForceAuthentication"))
                                isForceAuthen = data.getInt("isForceAuthentication");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The dialog is dismissed only after parsing, so it stays up while the
                        // response is processed.
                        dialog.dismiss();
                        if (code == 0) {

                            // Only the value 1 turns forced authentication on; 0, a missing key,
                            // or any other number leaves it off.
                            boolean isForceAuthentication = isForceAuthen == 1? true:false;
                            YoFiSdkImp.instance().setIsForceAuthen(isForceAuthentication);

                            // Marks the session as a real account and saves the login as PHONE
                            // type with the typed username and password. The server's phone field
                            // is stored apart through setPhoneNumber and setPhone.
                            UserManager.instance().setTourist(false);
                            UserManager.instance().saveUserInfo(username,
                                    password, Constants.LOGIN_TYPE.PHONE.getValue(),
                                    nickname);

                            UserManager.instance().put(username, password);

                            UserManager.instance().setAuthen(isAuthentication);
                            UserManager.instance().setAge(age);
                            UserManager.instance().setPhoneNumber(phone);
                            YoFiSdkImp.instance().setNickname(nickname);
                            YoFiSdkImp.instance().setAccessToken(accessToken);
                            YoFiSdkImp.instance().setUuid(uuid);
                            YoFiSdkImp.instance().setUserId(userId);
                            YoFiSdkImp.instance().setPhone(phone);
                            // Chains straight into the certification screen. PRE_FUNCTION_CODE
                            // records this container's function, SHOW_BACK false hides its back
                            // control, and DIRECT_LOGIN with the fresh access token is passed
                            // along.
                            Intent intent = new Intent();
                            Bundle bundle1 = new Bundle();
                            bundle1.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_CERTIFICATION);
                            bundle1.putInt(Constants.PRE_FUNCTION_CODE,
                                    activity.getFunctionCode());
                            bundle1.putBoolean(Constants.SHOW_BACK, false);
                            bundle1.putBoolean(Constants.DIRECT_LOGIN, true);
                            bundle1.putString(Constants.ACCESS_TOKEN, accessToken);
                            intent.putExtras(bundle1);
                            intent.setClass(activity, ContainerActivity.class);
                            activity.startActivity(intent);
                            // The result is set before finish so it is delivered to whoever
                            // launched this container, while the new certification activity takes
                            // over the screen.
                            activity.setResult(Constants.FUNC_CODE_REGISTER);
                            activity.finish();
                        } else {
                            // A nonzero code keeps the user on this screen with the fields intact
                            // and shows the server's msg.
                            ToastUtils.show(activity, msg);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        dialog.dismiss();
                        ToastUtils.show(activity, msg);
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestory() {
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
    }
}
