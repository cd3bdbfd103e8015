/*
 * Shows a switch-account confirmation screen inside a ContainerActivity and wires its confirm and
 * cancel buttons, both found by resource name at runtime. Confirm reads the access token from the
 * bundle given at construction and asks YoFiSdkImp to log out. On success it hides the float,
 * tells the login callback, clears the UserManager session, then sets FUNC_CODE_SWITCH_ACCOUNT as
 * the activity result and finishes. Cancel just finishes. The IContainerView hooks do nothing,
 * returning false where a boolean is asked.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.widget.WidgetUtil;

public class AccountView implements IContainerView {

	public AccountView(final ContainerActivity activity, final Bundle bundle) {
		// The layout must be set before the findViewById calls below, or they find no views;
		// getIdentifier returns 0 when the name is missing from the host package.
		activity.setContentView(activity.getResources().getIdentifier("yofi_switch_account", "layout", activity.getPackageName()));

		Button enterGameButton = (Button) activity.findViewById(activity.getResources().getIdentifier("btn_ok", "id", activity.getPackageName()));
		WidgetUtil.setButtonStateChangeListener(enterGameButton);
		enterGameButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The token is read at click time from the bundle captured by the constructor.
				String accessToken = bundle.getString(Constants.ACCESS_TOKEN);
				YoFiSdkImp.instance().logout(accessToken, new IFlashCallback() {

					@Override
					public void onSuccess(String result) {
						YoFiSdkImp.instance().hideFloat();
						YoFiSdkImp.instance().getLoginCallback().onLogoutSuccess(result);
						UserManager.instance().clearSession();

						// setResult has to come before finish so the launching activity receives
						// this code.
						activity.setResult(Constants.FUNC_CODE_SWITCH_ACCOUNT);
						activity.finish();
					}

					@Override
					public void onFailed(int errorCode) {

					}
				});
			}
		});

		Button backButton = (Button) activity.findViewById(activity.getResources().getIdentifier("btn_cancel", "id", activity.getPackageName()));
		WidgetUtil.setButtonStateChangeListener(backButton);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No result is set, so the caller gets the default RESULT_CANCELED.
				activity.finish();
			}
		});
	}

	/**
	 * Returns false, leaving the back event unconsumed.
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
