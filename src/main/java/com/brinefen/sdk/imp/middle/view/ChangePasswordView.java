/*
 * Resets the password of a phone account in two steps. A verification code is first requested for
 * the entered number, then the number, code and new password are sent to
 * LittleApiImp.changePassword. Both requests prefix the number with "+" and the region_code string
 * resource. After a code is sent, a Timer ticks once a second, shows the remaining seconds on the
 * verify button and re-enables the button at zero; the timer field is shared with onDestory, which
 * cancels it. After a successful change, the account and password are written to UserManager and
 * the screen closes after a short delay.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

public class ChangePasswordView implements IContainerView
{
	private ContainerActivity activity;
	/**
	 * Null until the first code request succeeds; each success assigns a new Timer.
	 */
	private Timer timer;
	private EditText editUser;
	private EditText editVerify;
	private EditText editPassword;
	private Button   btnVerify;
	/**
	 * Holds the state the toggle last set; true means the password is shown as plain text.
	 */
	private boolean  passwordVisible;
	
	public ChangePasswordView(final ContainerActivity activity, Bundle bundle) {
		this.activity = activity;
		
		activity.setContentView(activity.getResources().getIdentifier("yofi_change_pw", "layout", activity.getPackageName()));

		passwordVisible = true; // yes means shown
		
		editUser = (EditText) activity.findViewById(activity.getResources().getIdentifier("edit_user", "id", activity.getPackageName()));
		editVerify = (EditText) activity.findViewById(activity.getResources().getIdentifier("edit_verify", "id", activity.getPackageName()));
		editPassword = (EditText) activity.findViewById(activity.getResources().getIdentifier("edit_pwd", "id", activity.getPackageName()));
		
		btnVerify = (Button)activity.findViewById(activity.getResources().getIdentifier("btn_verify","id", activity.getPackageName()));
		WidgetUtil.setButtonStateChangeListener(btnVerify);
		btnVerify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The verify button trims the input and requires exactly 11 characters, so a
				// 10-character entry is rejected. The OK button below checks only that the field
				// is not empty.
				String username = editUser.getText().toString().trim();
				
				if (username.length() == 0) {
					String tip = activity.getResources().getString(activity.getResources().getIdentifier("yofi_no_account", "string", activity.getPackageName()));					
					ToastUtils.show(activity, tip);
					return;
				}
				
				if (username.length() != 11) {
					String tip = activity.getResources().getString(activity.getResources().getIdentifier("yofi_account_length_too_short", "string", activity.getPackageName()));					
					ToastUtils.show(activity, tip);
					return;
				}
				
				// The number sent is "+" followed by the region_code string and then the 11
				// entered characters.
				username = "+" + activity.getResources().getString(activity.getResources().getIdentifier("region_code", "string", activity.getPackageName())) + username;
				
				final LoadingDialog dialog = new LoadingDialog(activity, "");
				dialog.show();
				
				WebAPI.getVerifyCode(username, 2, YoFiSdkImp.instance().getAppChannel(), CommonUtils.instance().getAppVersionName(activity), activity.getPackageName(), new WebAPICallback() {

					@Override
					public void onSuccess(JSONObject data) {
						dialog.dismiss();
						
						// The button is disabled before the countdown starts, so no second code
						// can be requested until the timer re-enables it.
						changeButton(false);
						
						timer = new Timer();
			            timer.schedule(new TimerTask() {
			            	// Starts at 61 and is decremented before being shown, so the first
			            	// tick, with no initial delay, displays 60 and the last displays 0.
			            	int ticker = 61;
			                @Override
			                public void run() {
			                	ticker--;
			                	// The task runs on the Timer's own thread, so the button text is
			                	// changed through runOnUiThread.
			                	activity.runOnUiThread(new Runnable() {

			                		@Override
			                		public void run() {
			                			btnVerify.setText(String.valueOf(ticker));
			                					
			                		}
			                	});			
			                	// At zero the timer stops, and changeButton posts its label reset
			                	// after the "0" text update, so the label is what stays on the
			                	// button.
			                	if (ticker == 0) {
			                		timer.cancel();
			                		changeButton(true);
			                	}
			                }
			            }, 0, 1000);
						
					}

					@Override
					public void onFailure(int code, String msg) {
						dialog.dismiss();						
						ToastUtils.show(activity, msg);					}
				});
			}
		});
        
		final Button btnPasswordShow = (Button)activity.findViewById(activity.getResources().getIdentifier("btn_password_visible","id", activity.getPackageName()));
		btnPasswordShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press flips the input type between hidden and visible password and swaps
				// the eye icon to match.
				if (passwordVisible) {
					passwordVisible = false;
					editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);					
					btnPasswordShow.setBackgroundResource(activity.getResources().getIdentifier("btn_password_close_2x", "drawable", activity.getPackageName()));
				}
				else {
					passwordVisible = true;
					editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					btnPasswordShow.setBackgroundResource(activity.getResources().getIdentifier("btn_password_open_2x", "drawable", activity.getPackageName()));
				}
			}
		});        
        
		Button btnOK = (Button)activity.findViewById(activity.getResources().getIdentifier("btn_ok","id", activity.getPackageName()));
		WidgetUtil.setButtonStateChangeListener(btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = editUser.getText().toString();
				if (username.length() == 0) {
					String tip = activity.getResources().getString(activity.getResources().getIdentifier("yofi_no_account", "string", activity.getPackageName()));					
					ToastUtils.show(activity, tip);
					return;
				}
				
				String verify = editVerify.getText().toString();
				if (verify.length() == 0) {
					String tip = activity.getResources().getString(activity.getResources().getIdentifier("yofi_no_verifycode", "string", activity.getPackageName()));					
					ToastUtils.show(activity, tip);
					return;	
				}
				
				String password = editPassword.getText().toString();
				if (password.length() == 0) {
					String tip = activity.getResources().getString(activity.getResources().getIdentifier("yofi_no_password", "string", activity.getPackageName()));					
					ToastUtils.show(activity, tip);
					return;	
				}
				// Length must be 6 to 20 inclusive, so 5 or 21 characters are rejected before the
				// pattern check in isValidPassword.
				if (password.length() < 6 || password.length() > 20) {
					String tip = activity.getResources().getString(activity.getResources().getIdentifier("yofi_password_length_too_short", "string", activity.getPackageName()));					
					ToastUtils.show(activity, tip);
					return;
				}
				
				if (!CommonUtils.instance().isValidPassword(password)) {
					String tip = activity.getResources().getString(activity.getResources().getIdentifier("login_password_hint", "string", activity.getPackageName()));					
					ToastUtils.show(activity, tip);				
					return;
				}
				
				// All checks have passed; startChangePassword trims the fields again before
				// sending.
				startChangePassword();
			}

		});
		
        
		Button btnBack = (Button)activity.findViewById(activity.getResources().getIdentifier("btn_back","id", activity.getPackageName()));
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same result code as a successful change, so the caller cannot tell the
				// two apart by the code alone.
				activity.setResult(Constants.FUNC_CODE_CHANGE_PASSWORD);
				activity.finish();								
			}
		});		
	}
	
	/**
	 * Posts to the UI thread because it is also called from the Timer thread. Enabling restores
	 * the verify_button_text label, while disabling leaves the text for the countdown to
	 * overwrite.
	 */
	private void changeButton(final boolean enable) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (enable) {
					String tip = activity.getResources().getString(activity.getResources().getIdentifier("verify_button_text", "string", activity.getPackageName()));				
					btnVerify.setText(tip);
				}
				btnVerify.setEnabled(enable);
			}
			
		});
	}
	
	private void startChangePassword() {
		final String username = editUser.getText().toString().trim();
		// The server account carries the "+" region prefix, while UserManager later stores the
		// bare trimmed username.
		String account = "+" + activity.getResources().getString(activity.getResources().getIdentifier("region_code", "string", activity.getPackageName())) + username;
		
		final String password = editPassword.getText().toString().trim();
		String verify = editVerify.getText().toString().trim();
		
		String version = CommonUtils.instance().getAppVersionName(activity);
		final LoadingDialog dialog = new LoadingDialog(activity, "");
		dialog.show();
		LittleApiImp.changePassword(account,  password, verify, version, new WebAPICallback() {

			@Override
			public void onSuccess(JSONObject data) {
				dialog.dismiss();
				
				// Defaults for the parsed fields; the fields inside "data" are read only when
				// present and otherwise keep these values.
				int code = 0;
				String msg = "";
				boolean authen = false;
				String phone = "";
				String nickname = "";
				
				try {
					code = data.getInt("code");
					msg = data.getString("msg");
					
					JSONObject secondary = data.getJSONObject("data");
					if (secondary.has("isAuthentication")) {
						authen = secondary.getBoolean("isAuthentication");
					}					
					
					if (secondary.has("phone")) {
						phone = secondary.getString("phone");
					}
					
					if (secondary.has("nickname")) {
						nickname = secondary.getString("nickname");						
					}					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Code 0 is success. The bare username, the password, the phone login type and the
				// nickname are saved, together with the authentication flag and the phone from the
				// response.
				if (code == 0) {					
					UserManager.instance().saveUserInfo(username, password, Constants.LOGIN_TYPE.PHONE.getValue(), nickname);					
					UserManager.instance().put(username, password);
					UserManager.instance().setAuthen(authen);
					UserManager.instance().setPhoneNumber(phone);					
					String tip = activity.getResources().getString(activity.getResources().getIdentifier("modify_success", "string", activity.getPackageName()));					
					ToastUtils.show(activity, tip);
					activity.setResult(Constants.FUNC_CODE_CHANGE_PASSWORD);
					
					// delay for 1.5 seconds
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
				else {
					// A non-zero code shows the server message and leaves the form open for
					// another try.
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
	public void onResume() {
		
	}

	@Override
	public void onDestory() {
		// Stops a countdown that is still running when the view is destroyed; timer is null if no
		// code was ever sent.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		return false;
	}	
}
