/*
 * Shows an alert whose text comes from the bundle, and on OK acts on the integer type from the
 * bundle, compared against ADDICITION_TYPE values. LOGIN, PRELOGIN and ONLINE_TIME_LOGOUT all log
 * out with the SDK's current access token and treat a failed logout exactly like a successful one,
 * so the screen closes either way. They differ only in what they report: a logout notice, an
 * activity result, or a JSON body. TOURIST and PRETOURIST open a phone-binding container when no
 * phone number is stored. Any other type just closes.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.widget.WidgetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddicitionAlertView implements IContainerView {

	ContainerActivity containerActivity;

	public AddicitionAlertView(final ContainerActivity activity, final Bundle bundle) {
		containerActivity = activity;
		activity.setContentView(activity.getResources().getIdentifier("addiction_alert", "layout", activity.getPackageName()));

		// Bundle.getInt returns 0 when the key is absent, so a missing type matches whichever
		// ADDICITION_TYPE has value 0, or else reaches the final branch.
		final int type = bundle.getInt(Constants.ADDICITION);
		String content = bundle.getString(Constants.CONTENT);
		TextView contentTV = (TextView) activity.findViewById(activity.getResources().getIdentifier("tv_content", "id", activity.getPackageName()));
		contentTV.setText(content);

		Button okButton = (Button) activity.findViewById(activity.getResources().getIdentifier("btn_ok", "id", activity.getPackageName()));
		WidgetUtil.setButtonStateChangeListener(okButton);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == Constants.ADDICITION_TYPE.LOGIN.getValue()) {
					// The token comes from the SDK instance, not from the bundle.
					YoFiSdkImp.instance().logout(YoFiSdkImp.instance().getAccessToken(), new IFlashCallback() {

						@Override
						public void onSuccess(String result) {
							YoFiSdkImp.instance().hideFloat();
							YoFiSdkImp.instance().getLoginCallback().onLogoutSuccess(result);
							activity.finish();
						}

						@Override
						public void onFailed(int errorCode) {
							YoFiSdkImp.instance().hideFloat();
							// Failure is still reported to the game as a logout, using the literal
							// "success" in place of a server result.
							YoFiSdkImp.instance().getLoginCallback().onLogoutSuccess("success");
							activity.finish();
						}
					});
				} else if (type == Constants.ADDICITION_TYPE.PRELOGIN.getValue()) {
					YoFiSdkImp.instance().logout(YoFiSdkImp.instance().getAccessToken(), new IFlashCallback() {

						@Override
						public void onSuccess(String result) {
							YoFiSdkImp.instance().hideFloat();
							// No login callback here; only the FUNC_CODE_ADDICTION_ALERT result
							// tells the caller what happened.
							activity.setResult(Constants.FUNC_CODE_ADDICTION_ALERT);
							activity.finish();
						}

						@Override
						public void onFailed(int errorCode) {
							YoFiSdkImp.instance().hideFloat();
							activity.setResult(Constants.FUNC_CODE_ADDICTION_ALERT);
							activity.finish();
						}
					});
				} else if (type == Constants.ADDICITION_TYPE.ONLINE_TIME_LOGOUT.getValue()) {
					YoFiSdkImp.instance().logout(YoFiSdkImp.instance().getAccessToken(), new IFlashCallback() {

						@Override
						public void onSuccess(String result) {
							YoFiSdkImp.instance().hideFloat();
							JSONObject jsonObject = new JSONObject();
							// put declares JSONException, hence the try; the body passed on is
							// {"type":"1"}.
							try {
								jsonObject.put("type", "1");
							} catch (JSONException e) {
							}
							String json = jsonObject.toString();
							YoFiSdkImp.instance().getLoginCallback().onLogoutSuccess(json);
							Log.d("YoFi", "LogoutSuccess:onLogoutSuccess");
							activity.finish();
						}

						@Override
						public void onFailed(int errorCode) {
							// Same {"type":"1"} notice as on success; only the log line differs.
							YoFiSdkImp.instance().hideFloat();
							JSONObject jsonObject1 = new JSONObject();
							try {
								jsonObject1.put("type", "1");
							} catch (JSONException e) {
							}
							String json1 = jsonObject1.toString();
							YoFiSdkImp.instance().getLoginCallback().onLogoutSuccess(json1);
							Log.d("YoFi", "LogoutFail:onLogoutSuccess");
							activity.finish();
						}
					});
				} else if (type == Constants.ADDICITION_TYPE.NONE.getValue()) {
					activity.finish();
				} else if (type == Constants.ADDICITION_TYPE.TOURIST.getValue() || type == Constants.ADDICITION_TYPE.PRETOURIST.getValue()) {
					String phoneNumber = UserManager.instance().getPhoneNumber();
					// A null and an empty phone number are both treated as no bound phone.
					if (phoneNumber == null || phoneNumber.length() == 0) {
						String token = YoFiSdkImp.instance().getAccessToken();
						Intent intent = new Intent();
						Bundle addictionBundle = new Bundle();
						// The new ContainerActivity gets FUNC_CODE_BIND_PHONE, the original
						// addiction type, SHOW_BACK false, DIRECT_LOGIN true and the current
						// token.
						addictionBundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_BIND_PHONE);
						addictionBundle.putInt(Constants.ADDICITION, type);
						addictionBundle.putBoolean(Constants.SHOW_BACK, false);
						addictionBundle.putBoolean(Constants.DIRECT_LOGIN, true);
						addictionBundle.putString(Constants.ACCESS_TOKEN, token);
						intent.putExtras(addictionBundle);
						intent.setClass(activity, ContainerActivity.class);
						activity.startActivity(intent);
					}
					// Finishes whether or not the phone screen was started, so the alert never
					// stays open beneath it.
					activity.finish();
				} else {
					// Types matching no ADDICITION_TYPE checked above just close the alert.
					activity.finish();
				}
			}
		});
	}

	/**
	 * This and the hooks below do nothing; the boolean ones return false, consuming no event.
	 */
	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onResume() {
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
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
