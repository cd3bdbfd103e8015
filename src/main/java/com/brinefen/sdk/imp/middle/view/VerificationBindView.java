/*
 * Checks the user's identity on the current phone before a phone rebinding. The user requests an
 * SMS code for the stored number, enters an ID number and the code, and the check is sent through
 * LittleApiImp.verifyOldPhone. A successful check opens a new ContainerActivity for the
 * phone-binding function, passes on the bundle flags read here plus the returned requestId, and
 * closes this screen. Requesting a code disables its button and starts a Timer whose countdown
 * runs on a background thread; runOnUiThread writes each number to the button until the button is
 * re-enabled. onDestory cancels that timer. The tips line shows the stored number with four digits
 * masked.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationBindView implements IContainerView {

    Button btnVerify;
    private ContainerActivity activity;
    private Timer timer;
    private EditText editIdCard;
    private EditText editVerify;
    private TextView tvTips;
    /**
     * These launch flags come from the bundle; showback controls the back button here, and all
     * three are passed unchanged to the phone-binding screen.
     */
    boolean showback=false;
    boolean directLogin=false;
    int addicition=0;
    public VerificationBindView(final ContainerActivity activity, Bundle bundle) {
        this.activity = activity;
        activity.setContentView(activity.getResources().getIdentifier("verification_bind","layout", activity.getPackageName()));
        editIdCard = (EditText) activity.findViewById(activity.getResources().getIdentifier("edit_idcard", "id",activity.getPackageName()));
        btnVerify = (Button) activity.findViewById(activity.getResources().getIdentifier("btn_verify", "id",activity.getPackageName()));
        editVerify = (EditText) activity.findViewById(activity.getResources().getIdentifier("edit_verify", "id",activity.getPackageName()));
        tvTips = (TextView) activity.findViewById(activity.getResources().getIdentifier("tv_tips", "id",activity.getPackageName()));
        Button btn_ok = (Button) activity.findViewById(activity.getResources().getIdentifier("btn_ok", "id",activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btn_ok);
        // Bundle.getBoolean and getInt fall back to false and 0 when a key is absent.
        showback= bundle.getBoolean(Constants.SHOW_BACK);
        directLogin= bundle.getBoolean(Constants.DIRECT_LOGIN);
        addicition=bundle.getInt(Constants.ADDICITION);
        Button btn_back = (Button) activity.findViewById(activity.getResources().getIdentifier("btn_back","id", activity.getPackageName()));
        if (showback) {
        	btn_back.setVisibility(View.VISIBLE);
		}else {
			btn_back.setVisibility(View.GONE);
		}
        btn_back.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// Back reports FUNC_CODE_VERIFICATION_BIND, the same result code that is set after
        		// a successful check.
        		activity.setResult(Constants.FUNC_CODE_VERIFICATION_BIND);
                activity.finish();
        	}
		});
        btnVerify.setOnClickListener(new View.OnClickListener() {    //验证码
            @Override
            public void onClick(View view) {
                String phonenum = UserManager.instance().getPhoneNumber();
                // An empty stored number stops here with a toast. An 11-digit number gets "+" and
                // the region_code string put in front of it, while a number of any other length is
                // sent unchanged.
                if(phonenum.length() == 0) {
                    ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("yofi_no_account", "string", activity.getPackageName())));
                    return;
                } else if(phonenum.length() == 11) {
                    phonenum = "+" + activity.getResources().getString(activity.getResources().getIdentifier("region_code", "string", activity.getPackageName())) + phonenum;
                }

                final LoadingDialog dialog = new LoadingDialog(activity, "");
                dialog.show();
                WebAPI.getVerifyCode(phonenum, 4, YoFiSdkImp.instance().getAppChannel(), CommonUtils.instance().getAppVersionName(activity)
                        , activity.getPackageName(), new WebAPICallback() {     //获取验证码
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // The loading dialog is dismissed in both callbacks, so it is always
                        // closed once the request returns.
                        dialog.dismiss();
                        // The button stays disabled for the whole countdown, so no second request
                        // can be started from it.
                        changeButton(false);
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            // ticker starts at 61 and is decremented before it is shown. The first
                            // tick fires at once (delay 0) and shows 60; the 61st, about 60 s
                            // later, shows 0 and ends the countdown.
                            int ticker = 61;

                            @Override
                            public void run() {
                                ticker--;
                                // TimerTask runs on the Timer's own thread, so the text change is
                                // posted to the UI thread.
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        btnVerify.setText(String.valueOf(ticker));
                                    }
                                });
                                if(ticker == 0) {
                                    // At 0 the timer stops, and changeButton(true) restores the
                                    // label and re-enables the button through a later UI post.
                                    timer.cancel();
                                    changeButton(true);
                                }
                            }

                        }, 0, 1000);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        dialog.dismiss();
                        ToastUtils.show(activity, msg);
                    }
                });
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	
                String id = editIdCard.getText().toString().trim();
                // The trimmed ID must be 15 or 18 characters long; a 17-character entry, for
                // example, shows the length error and sends nothing.
                if(id.length()==0){
                	 ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("identitify_id_empty", "string", activity.getPackageName())));
                     return;
                }else if( id.length()!=15&& id.length()!=18){
                    ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("identitify_id_length_err", "string", activity.getPackageName())));
                    return;
                }
                // Unlike the ID, the verification code is not trimmed.
                String verifyCode = editVerify.getText().toString();
                if(verifyCode.length() == 0) {
                    ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("yofi_no_verifycode", "string", activity.getPackageName())));
                    return;
                }
                // The number is sent here as stored, without the region prefix added for the code
                // request.
                String phonenum = UserManager.instance().getPhoneNumber();
                final LoadingDialog dialog = new LoadingDialog(activity, "");
                dialog.show();
                LittleApiImp.verifyOldPhone(YoFiSdkImp.instance().getAccessToken(),phonenum,verifyCode,id, new WebAPICallback() {
                    
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        dialog.dismiss();
                        // The keys are read in order, and a JSONException stops at the first one
                        // that is missing. Later values keep their starting 0 or null, so a
                        // missing "code" still takes the code-0 path.
                        int code=0;
                        String msg=null,requestId = null;
                        try {
                             code = jsonObject.getInt("code");
                             msg = jsonObject.getString("msg");
                             requestId=jsonObject.getJSONObject("data").getString("requestId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(code==0){
                            // The next screen is a new ContainerActivity with
                            // FUNC_CODE_BIND_PHONE. It carries this screen's function code as the
                            // previous one, the forwarded flags, the requestId from the check and
                            // the current access token.
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_BIND_PHONE);
                            bundle.putInt(Constants.PRE_FUNCTION_CODE, activity.getFunctionCode());
                            bundle.putInt(Constants.ADDICITION, addicition);
                            bundle.putBoolean(Constants.SHOW_BACK, showback);
                            bundle.putBoolean(Constants.DIRECT_LOGIN, directLogin);
                            bundle.putString(Constants.REQUEST_ID, requestId);
                            bundle.putString(Constants.ACCESS_TOKEN,YoFiSdkImp.instance().getAccessToken());
                            
                            intent.putExtras(bundle);
                            intent.setClass(activity, ContainerActivity.class);
                            activity.startActivityForResult(intent, 0);
                            // This screen then sets its result code and finishes, so the bind
                            // screen takes its place.
                            activity.setResult(Constants.FUNC_CODE_VERIFICATION_BIND);
                            activity.finish();
                        }else{
                            // A non-zero code with no readable msg shows nothing.
                            if(msg!=null)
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
        });

        String phoneNumber = UserManager.instance().getPhoneNumber();
        // An empty number hides the tip. Otherwise characters 6 to 9 are masked, so "12345678901"
        // becomes "123456****1", and the result fills the placeholder in the tip's existing text.
        if("".equals(phoneNumber)) {
            tvTips.setVisibility(View.GONE);
        } else {

            StringBuilder sb = new StringBuilder(phoneNumber);
            sb.replace(6,10,"****");
            tvTips.setText(String.format(tvTips.getText().toString(), sb.toString()));
        }
    }

    /**
     * Work is posted to the UI thread so that the timer thread can call this. true also resets the
     * label to its default text, while false only disables the button.
     */
    private void changeButton(final boolean state) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(state) {
                    btnVerify.setText(activity.getResources().getString(activity.getResources().getIdentifier("verify_button_text", "string", activity.getPackageName())));
                }
                btnVerify.setEnabled(state);
            }
        });
    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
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
    public void onResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestory() {
        // Cancelling stops any pending ticks, so no button updates run after teardown. timer is
        // still null if no code was ever requested successfully.
        if (timer != null) {
            timer.cancel();
        }
    }
}
