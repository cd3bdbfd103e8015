/*
 * Runs the bind-phone screen inside a ContainerActivity: it checks an 11-digit phone number, asks
 * the server for an SMS verification code, and then sends the phone number, code and, when needed,
 * a password to LittleApiImp.bindPhone. The verify button starts a per-second Timer countdown
 * whose UI updates are posted through runOnUiThread. onDestory cancels that Timer. On a successful
 * bind, UserManager and YoFiSdkImp are updated. The screen then either opens certification,
 * reports a login to the host app, or just returns a result, and finishes itself after 1.5
 * seconds.
 */
package com.brinefen.sdk.imp.middle.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.YoFiSDK;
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
import com.brinefen.sdk.web.WebResult;
import com.brinefen.sdk.widget.WidgetUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneView implements IContainerView {
	// 标记是否要求输入密码
	private boolean needPassword;
	/**
	 * Read from the Constants.ADDICITION bundle entry; startBindPhone compares it with
	 * ADDICITION_TYPE.PRETOURIST to decide whether the login is reported from this screen.
	 */
	private int type;
	private Timer timer;
	private String accessToken;
	/**
	 * The constructor always overwrites this initializer with bundle.getBoolean, which gives false
	 * when the key is absent.
	 */
	boolean directLogin = true;
	private ContainerActivity activity;
	private Button btnVerify;
	private EditText editUser, editVerify, editPassword;
	/**
	 * Starts as true, so the first tap on the eye button switches the field to masked password
	 * input.
	 */
	private boolean passwordVisible;
	/**
	 * Forwarded unchanged to LittleApiImp.bindPhone.
	 */
	private String requestId;

	public BindPhoneView(final ContainerActivity activity, Bundle bundle) {
		this.activity = activity;
		// Every view and string on this screen is looked up by name through getIdentifier, so the
		// layout and resource names must exist in the host package.
		activity.setContentView(activity.getResources().getIdentifier("bind_phone", "layout", activity.getPackageName()));
		accessToken = bundle.getString(Constants.ACCESS_TOKEN);
		boolean showBack = bundle.getBoolean(Constants.SHOW_BACK);
		directLogin = bundle.getBoolean(Constants.DIRECT_LOGIN);
		type = bundle.getInt(Constants.ADDICITION);

		passwordVisible = true;

		editUser = (EditText) activity.findViewById(activity.getResources().getIdentifier("edit_user", "id", activity.getPackageName()));
		editVerify = (EditText) activity.findViewById(activity.getResources().getIdentifier("edit_verify", "id", activity.getPackageName()));
		editPassword = (EditText) activity.findViewById(activity.getResources().getIdentifier("edit_pwd", "id", activity.getPackageName()));

		needPassword = false;
		final RelativeLayout layout_edit_pass = (RelativeLayout) activity.findViewById(activity.getResources().getIdentifier("layout_pass", "id", activity.getPackageName()));

		View line_password = activity.findViewById(activity.getResources().getIdentifier("password_line", "id", activity.getPackageName()));

		// A password is asked for only when UserManager holds an empty phone number. In that case
		// the hidden password row and its divider are shown, and the OK handler checks the
		// password.
		if ("".equals(UserManager.instance().getPhoneNumber())) {
			layout_edit_pass.setVisibility(View.VISIBLE);
			line_password.setVisibility(View.VISIBLE);
			needPassword = true;
		}
		requestId = bundle.getString(Constants.REQUEST_ID);

		btnVerify = (Button) activity.findViewById(activity.getResources().getIdentifier("btn_verify", "id", activity.getPackageName()));
		WidgetUtil.setButtonStateChangeListener(btnVerify);
		btnVerify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = editUser.getText().toString().trim();
				if (username.length() == 0) {
					ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("yofi_no_account", "string", activity.getPackageName())));
					return;
				}

				// Only an exact length of 11 passes. Longer input also gets the "too short"
				// message.
				if (username.length() != 11) {
					ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("yofi_account_length_too_short", "string", activity.getPackageName())));
					return;
				}

				// Builds the international form "+" + the region_code string resource + the local
				// digits. startBindPhone builds the same form, so the number that gets the code
				// matches the number that is bound.
				final String number = "+" + activity.getResources().getString(activity.getResources().getIdentifier("region_code", "string", activity.getPackageName())) + username;
				final LoadingDialog dialog = new LoadingDialog(activity, "");
				dialog.show();
				WebAPI.getVerifyCode(number, 3, YoFiSdkImp.instance().getAppChannel(), CommonUtils.instance().getAppVersionName(activity), activity.getPackageName(),
						new WebAPICallback() {
							@Override
							public void onSuccess(JSONObject result) {
								dialog.dismiss();
								// Disables the button before the countdown starts, so it cannot be
								// tapped again while a code is pending.
								changeButton(false);
								timer = new Timer();
								timer.schedule(new TimerTask() {
									// Decremented before display and run first with no delay. The
									// label shows 60 at once, then counts down to 0 about 60
									// seconds later, when the timer is cancelled and the button is
									// re-enabled.
									int ticker = 61;

									public void run() {
										ticker--;
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												btnVerify.setText(String.valueOf(ticker));
											}
										});
										// This check runs on the Timer thread, so changeButton
										// posts the re-enable back to the UI thread.
										if (ticker == 0) {
											timer.cancel();
											changeButton(true);
										}
									}
								}, 0L, 1000L);
							}

							@Override
							public void onFailure(int errorcode, String errorString) {
								dialog.dismiss();
								ToastUtils.show(activity, errorString);
							}
						});
			}

		});

		final Button btnOk = (Button) activity.findViewById(activity.getResources().getIdentifier("btn_ok", "id", activity.getPackageName()));
		WidgetUtil.setButtonStateChangeListener(btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editUser.getText().toString().length() == 0) {
					ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("yofi_no_account", "string", activity.getPackageName())));
					return;
				}
				if (editVerify.getText().toString().length() == 0) {
					ToastUtils.show(activity, activity.getResources().getString(
							activity.getResources().getIdentifier("yofi_no_verifycode", "string", activity.getPackageName())));
					return;
				}

				// The password is checked only when the field was shown. It must be non-empty, 6
				// to 20 characters long, and pass CommonUtils.isValidPassword, each failure giving
				// its own toast.
				if (needPassword) {
					String pwd = editPassword.getText().toString();
					if (pwd.length() == 0) {
						ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("yofi_no_password", "string", activity.getPackageName())));
						return;
					}
					if (pwd.length() < 6 || pwd.length() > 20) {
						ToastUtils.show(activity, activity.getResources().getString(
								activity.getResources().getIdentifier("yofi_password_length_too_short", "string", activity.getPackageName())));
						return;
					}
					if (!CommonUtils.instance().isValidPassword(pwd)) {
						ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("login_password_hint", "string", activity.getPackageName())));
						return;
					}
				}
				startBindPhone();
			}
		});

		final Button btnPasswordShow = (Button) activity.findViewById(activity.getResources().getIdentifier("btn_password_visible", "id", activity.getPackageName()));
		btnPasswordShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches between masked and visible password input and swaps the eye icon to
				// match, with passwordVisible tracking the current state.
				if (passwordVisible) {
					passwordVisible = false;
					editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					btnPasswordShow.setBackgroundResource(activity.getResources().getIdentifier("btn_password_close_2x", "drawable", activity.getPackageName()));
				} else {
					passwordVisible = true;
					editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					btnPasswordShow.setBackgroundResource(activity.getResources().getIdentifier("btn_password_open_2x", "drawable", activity.getPackageName()));
				}
			}
		});

		Button btnBack = (Button) activity.findViewById(activity.getResources().getIdentifier("btn_back", "id", activity.getPackageName()));
		if (showBack) {
			btnBack.setVisibility(View.VISIBLE);
		}
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving through the back button still returns FUNC_CODE_BIND_PHONE as the result
				// code to the caller.
				activity.setResult(Constants.FUNC_CODE_BIND_PHONE);
				activity.finish();
			}
		});
	}

	/**
	 * Can be called from any thread, because the button is changed inside runOnUiThread. The label
	 * is reset only on enable, so while disabled it keeps the countdown number.
	 */
	private void changeButton(final boolean enabled) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (enabled) {
					btnVerify.setText(activity.getResources().getString(activity.getResources().getIdentifier("verify_button_text", "string", activity.getPackageName())));
				}
				btnVerify.setEnabled(enabled);
			}
		});
	}

	@Override
	public void onResume() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false from these callbacks leaves key, back and touch handling to the
		// container activity.
		return false;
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
	public void onResult(int requestCode, int resultCode, Intent intent) {

	}

	private void startBindPhone() {
		// Captures the addiction type once for use inside the asynchronous callback.
		final int type = this.type;
		final String username = editUser.getText().toString().trim();
		final String number = "+" + activity.getResources().getString(activity.getResources().getIdentifier("region_code", "string", activity.getPackageName())) + username;
		final String password = editPassword.getText().toString().trim();
		final String verifycode = editVerify.getText().toString().trim();
		final LoadingDialog dialog = new LoadingDialog(activity, "");
		dialog.show();
		LittleApiImp.bindPhone(accessToken, number, password, requestId, verifycode, new WebAPICallback() {
			@Override
			public void onSuccess(final JSONObject result) {
				// When the password field was left empty, because it was hidden or not filled in,
				// the password already stored in UserManager is saved with the account.
				String loginPassword = password;
				if (loginPassword.length() == 0) {
					loginPassword = UserManager.instance().getPassword();
				}

				// If parsing throws partway, fields read so far keep their values and the rest
				// keep these defaults. responseCode stays 0 if "code" itself could not be read.
				int responseCode = 0, age = 18;
				String responseMsg = "", nickname = "", idCard = "";
				boolean isAuthentication = false;
				try {
					responseCode = result.getInt("code");
					responseMsg = result.getString("msg");
					JSONObject data = result.getJSONObject("data");
					isAuthentication = data.has("isAuthentication") ? data.getBoolean("isAuthentication") : false;
					idCard = data.has("idCard") ? data.getString("idCard") : "";
					age = data.has("age") ? data.getInt("age") : 18;
					nickname = data.has("nickname") ? data.getString("nickname") : "";
				} catch (JSONException e) {
					e.printStackTrace();
				}

				dialog.dismiss();
				// A code of 0 means success. Any other code shows the server message and leaves
				// the screen open.
				if (responseCode == 0) {
					// Saves the account as a phone login under the bare 11-digit username, while
					// the full "+"-prefixed number is stored as the phone number.
					UserManager.instance().saveUserInfo(username, loginPassword, Constants.LOGIN_TYPE.PHONE.getValue(), nickname);
					UserManager.instance().put(username, loginPassword);

					UserManager.instance().setPhoneNumber(number);
					UserManager.instance().setAuthen(isAuthentication);
					UserManager.instance().setAge(age);
					UserManager.instance().setTourist(false);
					YoFiSdkImp.instance().setNickname(nickname);
					ToastUtils.show(activity,
							activity.getResources().getString(activity.getResources().getIdentifier("bind_success", "string", activity.getPackageName())));
					// An account that is not yet authenticated is sent on to the certification
					// screen, with back disabled and the current function code passed as the
					// previous one.
					if (!isAuthentication) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_CERTIFICATION);
						bundle.putInt(Constants.PRE_FUNCTION_CODE, activity.getFunctionCode());
						bundle.putBoolean(Constants.SHOW_BACK, false);
						bundle.putBoolean(Constants.DIRECT_LOGIN, directLogin);
						bundle.putString(Constants.ACCESS_TOKEN, accessToken);
						intent.putExtras(bundle);
						intent.setClass(activity, ContainerActivity.class);
						activity.startActivity(intent);

						// 1.5s后关闭页面
						new Thread(new Runnable() {
							public void run() {
								try {
									Thread.sleep(1500L);
									// The setResult and finish calls run on this background thread
									// after the 1.5 second delay, which leaves the success toast
									// and the new screen time to appear.
									activity.setResult(Constants.FUNC_CODE_BIND_PHONE);
									activity.finish();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else {
						// PRETOURIST binding and a direct login report the login to the host app
						// here, not through the normal login flow.
						if (type == Constants.ADDICITION_TYPE.PRETOURIST.getValue() || directLogin) {
							// 向接入商返回登录信息
							if (!idCard.equals("") && (age < 18)) {
								UserManager.instance().startTimer(idCard);
							} else {
								UserManager.instance().stopTimer();
							}
							// The login result is sent to the host app as a JSON string with code
							// 0 and an empty accessToken, along with the authentication flag and
							// the user id and phone taken from YoFiSdkImp.
							JSONObject obj = new JSONObject();
							try {
								obj.put("code", 0);
								obj.put("accessToken", "");

								obj.put("authened", isAuthentication);
								obj.put("msg", "ok");
								obj.put("userId", YoFiSdkImp.instance().getUserId());
								obj.put("phone", YoFiSdkImp.instance().getPhone());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							YoFiSdkImp.instance().getLoginCallback().onLoginSuccess(obj.toString());

							// 显示悬浮按钮
							Activity mainActivity = YoFiSdkImp.instance().getMainActivity();
							// The floating settings button is requested through YoFiSDK.execute
							// only when a main activity is registered and the float option is on.
							// The callbacks passed with it ignore the outcome.
							Boolean showFloat = YoFiSdkImp.instance().getIsShowFloatButton();
							if (mainActivity != null && showFloat) {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_SETTINGS);
								bundle.putString(Constants.ACCESS_TOKEN, "");
								// The gravity value is passed to the settings function as given.
								bundle.putInt(Constants.GRAVITY, 7);
								intent.putExtras(bundle);
								YoFiSDK.execute(mainActivity, intent, new IFlashCallback() {
									@Override
									public void onFailed(int error_code) {

									}

									@Override
									public void onSuccess(String message) {

									}
								});
							}

							// 1.5s后关闭页面
							new Thread(new Runnable() {
								public void run() {
									try {
										Thread.sleep(1500L);
										activity.finish();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}).start();
						} else {
							// 1.5s后关闭页面
							activity.setResult(Constants.FUNC_CODE_BIND_PHONE);
							new Thread(new Runnable() {
								public void run() {
									try {
										Thread.sleep(1500L);
										activity.finish();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}).start();
						}
					}
				} else {
					ToastUtils.show(activity, responseMsg);
				}
			}

			@Override
			public void onFailure(int errorcode, String errorString) {
				dialog.dismiss();
				// TOKEN_ERROR_111 is handled differently from other failures: it shows a fixed
				// message and tells the host app about a logout, instead of showing the server's
				// error text.
				if (errorcode == WebResult.TOKEN_ERROR_111.code) {
					String msg = activity.getResources().getString(activity.getResources().getIdentifier("addiction_alert_16", "string", activity.getPackageName()));
					ToastUtils.show(activity, msg);
					// 通知接入商
					JSONObject json = new JSONObject();
					try {
						// The JSON line cannot normally fail, so the empty catch still lets the
						// logout callback receive {"type":"2"}.
						json.put("type", "2");
					} catch (JSONException e) {
					}
					String param = json.toString();
					YoFiSdkImp.instance().getLoginCallback().onLogoutSuccess(param);
				} else {
					ToastUtils.show(activity, errorString);
				}
			}
		});
	}

	@Override
	public void onDestory() {
		// Stops the countdown so its task no longer posts label updates once the view is
		// destroyed. timer is null if no code was ever requested.
		if (timer != null) {
			timer.cancel();
		}
	}
}
