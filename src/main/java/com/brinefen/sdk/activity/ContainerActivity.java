/*
 * Hosts an SDK screen in landscape-style full screen. onCreate reads the function code from the
 * launching intent's extras and asks the SDKLoader view builder for an IContainerView. Resume,
 * key, back, activity-result and destroy events are then forwarded to that view. The activity
 * registers itself with YoFiSdkImp on create and removes itself on destroy, applies notch display
 * handling, and hides the navigation bar on every resume.
 */
package com.brinefen.sdk.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.brinefen.sdk.SDKLoader;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.notchlib.NotchScreenManager;

public class ContainerActivity extends FragmentActivity {

	/**
	 * Assigned once in createView; the key, back, result and destroy handlers call it directly, so
	 * it relies on onCreate having run.
	 */
	private IContainerView view;
	private int functionCode;//在生命周期死亡重建后恢复之前的状态
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getExtras is used directly, so the launching intent must carry extras that include the
		// function code.
		createView(getIntent().getExtras());
		YoFiSdkImp.instance().addActivity(this);
		NotchScreenManager.getInstance().setDisplayInNotch(this);
	}



	@Override
	protected void onStart() {
		super.onStart();
		// Lets the window draw the system bar backgrounds itself, which the translucent navigation
		// set in hideBottomUIMenu builds on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}
	
	/**
	 * 用来恢复的activity时候用的是跳转来的类的问题需要重新赋值
	 * */
	public int getFunctionCode() {
		return functionCode;
	}

	public void setFunctionCode(int functionCode) {
		this.functionCode = functionCode;
	}

	/*
	 * 恢复时隐藏底部导航栏
	 */
	@Override
	protected void onResume() {
		// The hosted view gets its resume callback before the framework's own onResume.
		if(view != null) {
			view.onResume();
		}
		super.onResume();
			NotchScreenManager.getInstance().setDisplayInNotch(this);
			// This is repeated on each resume because immersive mode's hidden navigation bar comes
			// back once the user reveals it, and must be hidden again.
			hideBottomUIMenu();

	}

	protected void hideBottomUIMenu() {
		//隐藏虚拟按键，并且全屏
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
			View v = this.getWindow().getDecorView();
			v.setSystemUiVisibility(View.GONE);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//for new api versions.
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE;
			decorView.setSystemUiVisibility(uiOptions);

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}
	/*
	 * 添加视图
	 */
	private void createView(Bundle bundle) {
		functionCode=bundle.getInt(Constants.FUNCTION_CODE);
		//创建视图构造器
		view = SDKLoader.instance().getViewBuilder().create(this, bundle);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK is returned unhandled before either the view or super is asked, which is how the
		// back key is blocked. The view sees every other key first.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			//屏蔽返回按钮
			return false;
		}
		if(view.onKeyDown(keyCode, event)) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		// The view may consume back by returning true; only otherwise does the default finish
		// happen.
		if(!view.onBackPressed())
			super.onBackPressed();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The view gets results after super has dispatched them to any fragments.
		view.onResult(requestCode, resultCode, data);
	}

	/**
	 * The view is torn down before super.onDestroy, and the activity leaves YoFiSdkImp's list only
	 * after both.
	 */
	@Override
	protected void onDestroy() {
		//销毁视图
		view.onDestory();
		super.onDestroy();
		YoFiSdkImp.instance().removeActivity(this);
	}

}
