/*
 * Shows a real-name check form, checks a name and an ID number locally, sends them to
 * LittleApiImp.identify, and on success stores the authentication flag and age in UserManager
 * before handing off to directLogin. Both the confirm and cancel buttons end in directLogin.
 * Depending on its flag and the age, it opens an age alert screen, reports login success through
 * the SDK login callback, or just sets a result code, and it may also launch the floating settings
 * view before finishing the hosting ContainerActivity. The user id and phone are read from
 * YoFiSdkImp once, at construction, and reused by every later step. All views and strings are
 * looked up by resource name at run time through getIdentifier.
 */
package com.brinefen.sdk.imp.middle.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.YoFiSDK;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.dialog.LoadingDialog;
import com.brinefen.sdk.imp.middle.manager.LittleApiImp;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.utils.ToastUtils;
import com.brinefen.sdk.web.WebAPICallback;
import com.brinefen.sdk.web.WebResult;
import com.brinefen.sdk.widget.WidgetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificationView implements IContainerView
{
	/**
	 * Host activity, used for resources, toasts, starting follow-up screens and setting the result
	 * code before finishing.
	 */
	ContainerActivity containerActivity = null;
	
	EditText editUser;
	EditText editId;
	
	/**
	 * Captured from YoFiSdkImp in the constructor and passed unchanged into the login-success
	 * JSON, as is phoneNum.
	 */
	String userId;
	String phoneNum;
	
	/**
	 * The bundle supplies the show-back flag, the direct-login flag and the access token; a
	 * missing boolean reads as false and a missing token as null.
	 */
	public CertificationView(final ContainerActivity activity, Bundle bundle) {
		YoFiSdkImp.instance().sdkStage(40);		
		containerActivity = activity;
		activity.setContentView(activity.getResources().getIdentifier("certification", "layout", activity.getPackageName()));
		boolean showBack       = bundle.getBoolean(Constants.SHOW_BACK);
		final boolean directLogin    = bundle.getBoolean(Constants.DIRECT_LOGIN);	
		editUser = (EditText) activity.findViewById(activity.getResources().getIdentifier("edit_user", "id", activity.getPackageName()));
		editId   = (EditText) activity.findViewById(activity.getResources().getIdentifier("edit_id", "id", activity.getPackageName()));
		
		final String accessToken = bundle.getString(Constants.ACCESS_TOKEN);
		userId = YoFiSdkImp.instance().getUserId();
		phoneNum = YoFiSdkImp.instance().getPhone();
		boolean forceAuthen = YoFiSdkImp.instance().isForceAuthen();			
		
		Button btnOk = (Button)activity.findViewById(activity.getResources().getIdentifier("btn_ok","id", activity.getPackageName()));
		WidgetUtil.setButtonStateChangeListener(btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both confirm buttons run the same validation and request; which of them is
				// visible depends on forceAuthen below.
				click(accessToken, directLogin);
			}
		});
        
		Button btnSure = (Button)activity.findViewById(activity.getResources().getIdentifier("btn_sure","id", activity.getPackageName()));
		WidgetUtil.setButtonStateChangeListener(btnSure);
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				click(accessToken, directLogin);
			}
		});	
        
		Button btnCancel = (Button)activity.findViewById(activity.getResources().getIdentifier("btn_cancel","id", activity.getPackageName()));
		WidgetUtil.setButtonStateChangeListener(btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel skips verification with age 18, which passes both age alerts. The empty
				// id later makes the floating-view callback stop the play timer instead of
				// starting one.
				directLogin(directLogin,18,accessToken,"",userId,phoneNum);
			}
		});	
        
		// When verification is optional, the single confirm button is swapped for a confirm plus
		// cancel pair; when it is forced, the layout's own visibility is left as is.
		if (!forceAuthen) {
			btnOk.setVisibility(View.GONE);
			btnSure.setVisibility(View.VISIBLE);
			btnCancel.setVisibility(View.VISIBLE);
		}
        
		// 防沉迷专栏
		Button btnAnti = (Button)activity.findViewById(activity.getResources().getIdentifier("btn_authen_tips","id", activity.getPackageName()));
		WidgetUtil.setButtonStateChangeListener(btnAnti);
		// Opens the anti-addiction policy page in a new ContainerActivity on top of this screen,
		// which stays open underneath.
		btnAnti.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				Intent intent = new Intent();
		        Bundle bundle = new Bundle();
		        bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_PROTOCOL);
		        bundle.putInt(Constants.PROFILE, Constants.PROFILE_TYPE.fcmPolicy.getValue());
		        intent.putExtras(bundle);
		        intent.setClass(activity, ContainerActivity.class);
		        activity.startActivity(intent);
			}
		});
        
		Button btnBack = (Button)activity.findViewById(activity.getResources().getIdentifier("btn_back","id", activity.getPackageName()));
		// The back button is made visible only when the caller asks; otherwise it keeps the
		// layout's visibility.
		if (showBack)
		{
			btnBack.setVisibility(View.VISIBLE);
		}
		WidgetUtil.setButtonStateChangeListener(btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 登出状态返回
				activity.setResult(Constants.FUNC_CODE_CERTIFICATION);
				// Leaving here gives the same result code as directLogin with its flag false, so
				// the caller sees no difference between the two.
				activity.finish();								
			}
		});
		TextView txAntiTips = (TextView) activity.findViewById(activity.getResources().getIdentifier("tx_authen_tips_3", "id", activity.getPackageName()));	
		// Builds the tip from two string resources and wraps the policy name in a red font tag,
		// which Html.fromHtml renders as coloured text.
		txAntiTips.setText(Html.fromHtml(		
		activity.getResources().getString(activity.getResources().getIdentifier("authen_tips_3", "string", activity.getPackageName())) + 
		"<font color='#ff513a'>" + activity.getResources().getString(activity.getResources().getIdentifier("anti_addiction_policy", "string", activity.getPackageName())) + "</font>"));		
	}

	/**
	 * Checks run in order and stop at the first failure with a toast: empty name, empty ID, then
	 * an ID length other than 15 or 18. A 17-character ID, for example, is rejected before any
	 * request is sent. Both fields are trimmed first, so input of only spaces counts as empty.
	 */
	private void click(String accessToken, boolean directLogin) {
		String username = editUser.getText().toString().trim();
		String id = editId.getText().toString().trim();
		
		if (username.length() == 0) {
			String tip = containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("identitify_name_empty", "string", containerActivity.getPackageName()));
			ToastUtils.show(containerActivity, tip);
			return;
		}
		
		if (id.length() == 0) {
			String tip = containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("identitify_id_empty", "string", containerActivity.getPackageName()));					
			ToastUtils.show(containerActivity, tip);
			return;
		}
		
		if (id.length() != 15 && id.length() != 18) {
			String tip = containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("identitify_id_length_err", "string", containerActivity.getPackageName()));					
			ToastUtils.show(containerActivity, tip);
			return;
		}
		
		// The loading dialog is dismissed in both the success and the failure callback.
		final LoadingDialog dialog = new LoadingDialog(containerActivity, "");
		dialog.show();
		
        LittleApiImp.identify(username, id, accessToken, new WebAPICallback() {

			@Override
			public void onSuccess(JSONObject obj) {
				// Default age, kept when the response has no "age" field or fails to parse; 18
				// clears both age alerts in directLogin.
				int age = 18;
				
				try 
				{
					JSONObject data = obj.getJSONObject("data");
					obj.getInt("code");
	
					if(data.has("age"))
					{
						age = data.getInt("age");
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}					
				YoFiSdkImp.instance().sdkStage(50);					
				dialog.dismiss();					
				// Authentication and age must be stored before directLogin runs, because its login
				// JSON reads isAuthened and the floating-view callback reads getAge.
				UserManager.instance().setAuthen(true);
				UserManager.instance().setAge(age);
				directLogin(directLogin,age,accessToken,id,userId,phoneNum);										
			}

			@Override
			public void onFailure(int code, String msg) {
				dialog.dismiss();
				
				// A 401 identify error shows the ID-error string. A 111 token error shows an alert
				// and reports a logout to the login callback with the payload {"type":"2"}. Any
				// other code shows the server's message.
				if (code == WebResult.IDENTIFY_ERROR_401.code) {
					String tip = containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("identitify_id_err", "string", containerActivity.getPackageName()));
					ToastUtils.show(containerActivity, tip);
				}
				else if (code == WebResult.TOKEN_ERROR_111.code) {
					String tip = containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("addiction_alert_16", "string", containerActivity.getPackageName()));
					ToastUtils.show(containerActivity, tip);
					
					JSONObject jsonObject = new JSONObject();
					try 
					{
						jsonObject.put("type", "2");
					}
					catch (JSONException e) 
					{
					}
					
					String message = jsonObject.toString();
					
		            YoFiSdkImp.instance().getLoginCallback().onLogoutSuccess(message);
				}
				else {
					ToastUtils.show(containerActivity, msg);
				}
			}
        	
        });
	}
	
	/**
	 * Routes by the direct-login flag and the age. With the flag false, it only sets
	 * FUNC_CODE_CERTIFICATION and finishes. With the flag true, an age below 8 opens the prelogin
	 * alert with addiction_alert_6 and finishes without reporting a login. An age of 8 to 17 opens
	 * the alert with addiction_alert_11 and still reports login success, and 18 or above goes
	 * straight to login success. For example, age 12 fails the first check, passes the second and
	 * continues below.
	 */
	private void directLogin(boolean directLogin, int age, String accessToken, String id, String userId, String phoneNum) {
		if (directLogin) {
			if (age < 8) {
				// 8岁以内 登录信息
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_ADDICTION_ALERT);
				bundle.putInt(Constants.ADDICITION, Constants.ADDICITION_TYPE.PRELOGIN.getValue());
				bundle.putString(Constants.CONTENT , containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("addiction_alert_6", "string", containerActivity.getPackageName())));
				intent.putExtras(bundle);
				intent.setClass(containerActivity, ContainerActivity.class);
				containerActivity.startActivity(intent);
				containerActivity.finish();
				// Returning here skips both setResult and the login callback.
				return;
			}
			
			if (age < 18) {
				// 18岁以内 登录信息
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_ADDICTION_ALERT);
				bundle.putInt(Constants.ADDICITION, Constants.ADDICITION_TYPE.PRELOGIN.getValue());
				bundle.putString(Constants.CONTENT , containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("addiction_alert_11", "string", containerActivity.getPackageName())));
				intent.putExtras(bundle);
				intent.setClass(containerActivity, ContainerActivity.class);
				containerActivity.startActivity(intent);
			}			
			
            // set callback
	        JSONObject obj = new JSONObject();
	        // The login JSON carries code 0, the token, the authentication flag read from
	        // UserManager, the user id and the phone.
	        boolean authened = UserManager.instance().isAuthened();
	        try 
	        {
	        	obj.put("code", 0);
	        	obj.put("accessToken", accessToken);
	        	obj.put("authened", authened);
	        	obj.put("msg",  "ok");
	        	obj.put("userId", userId);
	        	obj.put("phone", phoneNum);
	        } 
	        catch (JSONException e) 
	        {
				e.printStackTrace();
			}
	        Log.d("PandaCertificationView","========login success, authened:"+authened );
	        
	        YoFiSdkImp.instance().sdkStage(80);	
            YoFiSdkImp.instance().getLoginCallback().onLoginSuccess(obj.toString());
            Activity mainActivity = YoFiSdkImp.instance().getMainActivity();
            Boolean isShowFloatButton = YoFiSdkImp.instance().getIsShowFloatButton();
            // The floating settings view is launched only when a main activity is registered and
            // the float option is on; the result code and finish below run either way.
            if ( mainActivity != null && isShowFloatButton)
            {
	            // show float view
		        Intent intent = new Intent();
		        Bundle bundle = new Bundle();
		        bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_SETTINGS);
		        bundle.putString(Constants.ACCESS_TOKEN, accessToken);
		        bundle.putInt(Constants.GRAVITY, 7);
		        intent.putExtras(bundle);
		        YoFiSDK.execute(mainActivity, intent, new IFlashCallback() 
		        {
					@Override
					public void onFailed(int ret) {}

					@Override
					public void onSuccess(String content) 
					{					
						// Runs after the floating view opens. For an authenticated user with a
						// non-empty ID, the play timer is stopped at age 18 or over and started
						// with the ID below 18. Any other case, including arriving from cancel
						// with an empty ID, stops the timer.
						if (UserManager.instance().isAuthened() && !id.equals("")) 
						{
							// 检查用户年龄 如果不满18岁 则需要开启计时器
							if (UserManager.instance().getAge() >= 18) 
							{
								UserManager.instance().stopTimer();	
								return ;
							}
							
							UserManager.instance().startTimer(id);
						}					
						else 
						{
							UserManager.instance().stopTimer();
						}
					}		
				});
            }
			// Set before finishing, so the caller can tell a completed direct login from the plain
			// FUNC_CODE_CERTIFICATION result.
			containerActivity.setResult(Constants.FUNC_CODE_CERTIFICATION_FINISH);
		}
		else {
            containerActivity.setResult(Constants.FUNC_CODE_CERTIFICATION);
		}
		containerActivity.finish();
	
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
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

}
