/*
 * Builds a change-password screen inside a ContainerActivity, inflating a layout and finding its
 * views by resource name at runtime. The confirm handler checks the three text fields in a fixed
 * order and stops at the first failure with a toast. If all checks pass, it sends the change with
 * the access token taken from the constructor's bundle. On success it stores the new password in
 * UserManager, sets the activity result and closes the activity after a delay; on a token error it
 * reports a logout through the SDK's login callback. The back button sets the same result code and
 * finishes at once.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.dialog.LoadingDialog;
import com.brinefen.sdk.imp.middle.manager.LittleApiImp;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.utils.ToastUtils;
import com.brinefen.sdk.web.WebAPICallback;
import com.brinefen.sdk.web.WebResult;
import com.brinefen.sdk.widget.WidgetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordView implements IContainerView {

	public ModifyPasswordView(final ContainerActivity activity, final Bundle bundle) {
		
		// Layouts, ids and strings are resolved by name with getIdentifier rather than R
		// constants; a name that is not found yields 0.
		int viewId = activity.getResources().getIdentifier("modify_password", "layout", activity.getPackageName());
		activity.setContentView(viewId);
		
		// 原密码
		int password_edit_id = activity.getResources().getIdentifier("edit_old_pass", "id", activity.getPackageName());
		// The fields are final so the anonymous click listener can read them later, when the
		// button is pressed.
		final EditText oldPasswordEdit = (EditText)activity.findViewById(password_edit_id);
		
		// 新密码
		int new_password_edit_id = activity.getResources().getIdentifier("edit_new_pass", "id", activity.getPackageName());
		final EditText newPasswordEdit = (EditText)activity.findViewById(new_password_edit_id);
		
		// 再次输入
		int renew_password_edit_id = activity.getResources().getIdentifier("edit_renew_pass", "id", activity.getPackageName());
		final EditText renewPasswordEdit = (EditText)activity.findViewById(renew_password_edit_id);
		
		int submit_btn_id = activity.getResources().getIdentifier("btn_ok", "id", activity.getPackageName());
		Button confirmBtn = (Button)activity.findViewById(submit_btn_id);
		WidgetUtil.setButtonStateChangeListener(confirmBtn);
		
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The token is read at click time from the bundle given to the constructor and is
				// only used in the request below.
				final String accessToken = bundle.getString(Constants.ACCESS_TOKEN);
				
				/**
				 * 1.判断原密码是否不为空
				 * 2.判断原密码是否正确
				 * 3.判断新密码是否不为空
				 * 4.判断新密码长度要在6-20,并且格式有效
				 * 5.判断新密码不能与原密码一致
				 * 6.判断重复密码和新密码是否一致
				 */
				final String oldPassword = oldPasswordEdit.getText().toString().trim();
				// Inputs are trimmed, so surrounding spaces never become part of a password: "
				// abc123 " is checked and sent as "abc123".
				final String newPassword = newPasswordEdit.getText().toString().trim();
				String renewPassword = renewPasswordEdit.getText().toString().trim();
				
				if(oldPassword.length() == 0) {
					ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("old_password_empty", "string", activity.getPackageName())));
					return;
				}
				
				// Compares against the password held by UserManager, which onSuccess below
				// overwrites, so a second change in the same session is checked against the newest
				// password.
				String userPassword = UserManager.instance().getPassword();
				if(!oldPassword.equals(userPassword)) {
					ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("old_password_error", "string", activity.getPackageName())));
					return;
				}
				
				if(newPassword.length() == 0) {
					ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("new_password_empty", "string", activity.getPackageName())));
					return;
				}
				
				// Accepts 6 to 20 characters inclusive: a 5-character password stops here, while a
				// 6-character one goes on to the format check.
				if(newPassword.length() < 6 || newPassword.length() > 20) {
					ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("yofi_password_length_too_short", "string", activity.getPackageName())));
					return;
				}

				if(!CommonUtils.instance().isValidPassword(newPassword)) {
					ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("login_password_hint", "string", activity.getPackageName())));
					return;
				}		
				
				// Runs after the length and format checks, so identical old and new passwords are
				// reported only once the new one is otherwise valid.
				if(oldPassword.equals(newPassword)) {
					ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("new_password_equal_old_password", "string", activity.getPackageName())));
					return;
				}

				// The confirmation is checked last; a mismatch never reaches the network call.
				if(!renewPassword.equals(newPassword)) {
					ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("renew_password_not_equal_new_password", "string", activity.getPackageName())));
					return;
				}		
				
				final LoadingDialog dialog = new LoadingDialog(activity, "");
				dialog.show();
				
				LittleApiImp.modifyPassword(accessToken, oldPassword, newPassword, new WebAPICallback() {
					
					@Override
					public void onSuccess(JSONObject result) {
						
						// The dialog is dismissed first in both callback branches, so it closes
						// whatever the outcome.
						dialog.dismiss();
						
						// Saved before the screen closes, so later old-password checks made
						// through UserManager match the new value.
						UserManager.instance().saveUserPassword(newPassword);
						
						activity.setResult(Constants.FUNC_CODE_MODIFY_PASSWORD);
						ToastUtils.show(activity, "修改成功");
						
						// A separate thread sleeps 1500 ms before finishing, so the success toast
						// stays visible while the screen is still open.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									Thread.sleep(1500);
									activity.finish();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
					
					@Override
					public void onFailure(final int code, String message) {
						
						dialog.dismiss();
						
						// A token error is treated as an invalid account: a hint is shown and the
						// login callback receives {"type":"2"} through onLogoutSuccess.
						if(code == WebResult.TOKEN_ERROR_111.code) {
							
							String hint = activity.getResources().getString(activity.getResources().getIdentifier("addiction_alert_16", "string", activity.getPackageName()));
							ToastUtils.show(activity, hint);
							
							JSONObject object = new JSONObject();
							try {
								object.put("type", "2"); //账号失效
							} catch (JSONException e) {
							}
							
							String value = object.toString();
							YoFiSdkImp.instance().getLoginCallback().onLogoutSuccess(value);
							
						} else {
							// Any other failure shows the message passed to onFailure unchanged.
							ToastUtils.show(activity, message);
						}
					}
				});
			}
		});
		
		Button backBtn = (Button) activity.findViewById(activity.getResources().getIdentifier("btn_back", "id", activity.getPackageName()));
		WidgetUtil.setButtonStateChangeListener(backBtn);
		// Returns the same result code as a successful change, so the code alone does not tell the
		// caller whether the password changed.
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.setResult(Constants.FUNC_CODE_MODIFY_PASSWORD);
				activity.finish();
			}
		});
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onDestory() {
		
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		
	}

	/**
	 * Returns false for touch, key and back events, reporting them as not handled by this view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
}
