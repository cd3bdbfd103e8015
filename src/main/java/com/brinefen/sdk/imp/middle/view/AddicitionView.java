/*
 * Shows the anti-addiction policy page from a layout found by resource name, with a single back
 * button. That button sets FUNC_CODE_ADDICTION_POLICY as the activity result before finishing, so
 * the launching activity can tell the page was closed through it. The IContainerView hooks do
 * nothing, and those returning a boolean return false.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.widget.WidgetUtil;

/**
 * 抗沉迷页面
 * 
 */
public class AddicitionView implements IContainerView {

	public AddicitionView(final ContainerActivity activity, Bundle bundle) {
		activity.setContentView(activity.getResources().getIdentifier("anti_addiction_policy", "layout", activity.getPackageName()));

		//返回按钮点击回调
		Button backButton = (Button) activity.findViewById(activity.getResources().getIdentifier("btn_back", "id", activity.getPackageName()));
		WidgetUtil.setButtonStateChangeListener(backButton);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result must be set before finish to reach the caller.
				activity.setResult(Constants.FUNC_CODE_ADDICTION_POLICY);
				activity.finish();
			}
		});
	}

	/**
	 * Returns false, so this view does not consume the back event.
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
