/*
 * Builds the floating-menu screen, which shows the nickname, the channel, the version and a
 * configured id. Its buttons mostly launch another ContainerActivity, passing a function code, the
 * caller's own code and usually the access token. Sub-screens are started with
 * startActivityForResult, and onResult finishes this screen when the switch-account code comes
 * back. The user state checked on each click is read from the UserManager and YoFiSdkImp
 * singletons at click time.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.utils.ToastUtils;
import com.brinefen.sdk.widget.WidgetUtil;

public class FloatView implements IContainerView {
    /**
     * Kept so that onResult, which gets no activity parameter, can finish this screen.
     */
    private ContainerActivity containerActivity;
    public FloatView(final ContainerActivity activity, Bundle extras)
    {
        containerActivity = activity;
        // Read once here and captured by the click listeners. If the extras lack it, null is
        // passed on to the sub-screens.
        final String accessToken = extras.getString(Constants.ACCESS_TOKEN);

        activity.setContentView(activity.getResources().getIdentifier("yofi_float_main", "layout", activity.getPackageName()));

        TextView txtUser = (TextView)activity.findViewById(activity.getResources().getIdentifier("txt_user", "id", activity.getPackageName()));
        // The label joins the localized "user_name" string, a colon and the nickname held by
        // YoFiSdkImp.
        txtUser.setText(activity.getResources().getString(activity.getResources().getIdentifier("user_name", "string", activity.getPackageName())) + ":" + YoFiSdkImp.instance().getNickname());

        Button btnClose = (Button)activity.findViewById(activity.getResources().getIdentifier("btn_close", "id", activity.getPackageName()));
        // Close gets no state-change listener, unlike the other buttons, and simply finishes the
        // screen.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)	{
                activity.finish();
            }
        });

        Button btnPhone = (Button)activity.findViewById(activity.getResources().getIdentifier("btn_phone", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnPhone);
        btnPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are three cases. With no phone number, the phone-binding screen opens. A
                // number without completed authentication only shows a tip. A number with
                // authentication opens the verification-bind screen.
                String number = UserManager.instance().getPhoneNumber();

                // Null and empty both count as no number here, while btnPass below checks only for
                // an empty string.
                if(number == null || number.length() == 0) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_BIND_PHONE);
                    bundle.putInt(Constants.PRE_FUNCTION_CODE, activity.getFunctionCode());
                    bundle.putInt(Constants.ADDICITION, -1);
                    bundle.putBoolean(Constants.SHOW_BACK, true);
                    bundle.putBoolean(Constants.DIRECT_LOGIN, false);
                    bundle.putString(Constants.ACCESS_TOKEN, accessToken);
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    // Request code 0 is used for every sub-screen, so onResult tells them apart by
                    // resultCode alone.
                    activity.startActivityForResult(intent, 0);
                }

                else if(!UserManager.instance().isAuthened()) {
                    ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("change_bind_tips", "string", activity.getPackageName())) );
                }

                else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_VERIFICATION_BIND);
                    bundle.putInt(Constants.PRE_FUNCTION_CODE, activity.getFunctionCode());
                    bundle.putInt(Constants.ADDICITION, -1);
                    bundle.putBoolean(Constants.SHOW_BACK, true);
                    bundle.putBoolean(Constants.DIRECT_LOGIN, false);
                    bundle.putString(Constants.ACCESS_TOKEN, accessToken);
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivityForResult(intent, 0);
                }
            }
        });

        Button btnPass = (Button)activity.findViewById(activity.getResources().getIdentifier("btn_pass", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnPass);
        btnPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an exact empty string triggers a toast and the bind-phone screen. Otherwise
                // the password-change screen opens without the ADDICITION, SHOW_BACK and
                // DIRECT_LOGIN extras.
                if( "".equals(UserManager.instance().getPhoneNumber()) ) {
                    ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("bind_phone_first", "string", activity.getPackageName())));

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_BIND_PHONE);
                    bundle.putInt(Constants.PRE_FUNCTION_CODE, activity.getFunctionCode());
                    bundle.putInt(Constants.ADDICITION, -1);
                    bundle.putBoolean(Constants.SHOW_BACK, true);
                    bundle.putBoolean(Constants.DIRECT_LOGIN, false);
                    bundle.putString(Constants.ACCESS_TOKEN, accessToken);
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivityForResult(intent, 0);
                }
                else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_MODIFY_PASSWORD);
                    bundle.putInt(Constants.PRE_FUNCTION_CODE, activity.getFunctionCode());
                    bundle.putString(Constants.ACCESS_TOKEN, accessToken);
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivityForResult(intent, 0);
                }
            }
        });

        Button btnReal = (Button)activity.findViewById(activity.getResources().getIdentifier("btn_real", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnReal);
        btnReal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An already-authenticated user gets a toast, and no screen opens.
                if( UserManager.instance().isAuthened() ) {
                    ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("identited", "string", activity.getPackageName())));
                    return;
                }

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_CERTIFICATION);
                bundle.putInt(Constants.PRE_FUNCTION_CODE, activity.getFunctionCode());
                bundle.putBoolean(Constants.SHOW_BACK, true);
                bundle.putBoolean(Constants.DIRECT_LOGIN, false);
                bundle.putString(Constants.ACCESS_TOKEN, accessToken);
                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivityForResult(intent, 0);
            }
        });

        Button btnService = (Button)activity.findViewById(activity.getResources().getIdentifier("btn_service", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnService);
        btnService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The contact screen gets no access token. ContactView's back button returns
                // FUNC_CODE_CONTACT, which onResult ignores.
                bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_CONTACT);
                bundle.putInt(Constants.PRE_FUNCTION_CODE, activity.getFunctionCode());
                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivityForResult(intent, 0);
            }
        });

        Button btnSwitch = (Button)activity.findViewById(activity.getResources().getIdentifier("btn_switch", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnSwitch);
        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_SWITCH_ACCOUNT);
                bundle.putInt(Constants.PRE_FUNCTION_CODE, activity.getFunctionCode());
                bundle.putString(Constants.ACCESS_TOKEN, accessToken);
                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivityForResult(intent, 0);
                // Zero enter and exit animations make the switch to the account screen appear
                // instant.
                activity.overridePendingTransition(0, 0);
            }
        });

        TextView txtAid = (TextView)activity.findViewById(activity.getResources().getIdentifier("text_channel_id", "id", activity.getPackageName()));
        // The channel label is a literal in code rather than a resource, followed by the channel
        // value from YoFiSdkImp.
        txtAid.setText("渠道号:" + YoFiSdkImp.instance().getAppChannel());

        TextView txtVersion = (TextView)activity.findViewById(activity.getResources().getIdentifier("text_version", "id", activity.getPackageName()));
        // When the SDK reports debug mode, the version gets a fixed test-build prefix.
        if( YoFiSdkImp.instance().getIsDebug() ) {
            txtVersion.setText("测试版本 Version:" + YoFiSdkImp.instance().getVersion());
        }
        else {
            txtVersion.setText("Version:" + YoFiSdkImp.instance().getVersion());
        }

        TextView txtToutiao = (TextView)activity.findViewById(activity.getResources().getIdentifier("t_text", "id", activity.getPackageName()));
        // The id is read from a string resource and parsed as an integer. It is shown only when
        // greater than 0; for example, "0" hides the view.
        String tid = activity.getResources().getString(activity.getResources().getIdentifier("toutiao_id", "string", activity.getPackageName()));
        if(tid != null && Integer.valueOf(tid) > 0) {
            txtToutiao.setVisibility(View.VISIBLE);
            txtToutiao.setText(tid);
        }
        else {
            txtToutiao.setVisibility(View.GONE);
        }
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
        // Finishes only on the switch-account result. Account switching therefore closes this menu
        // as well, while other sub-screens return to it.
        if(resultCode == Constants.FUNC_CODE_SWITCH_ACCOUNT ) {
            containerActivity.finish();
        }
    }

    @Override
    public void onDestory() {
        return;
    }
}
