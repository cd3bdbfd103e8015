/*
 * Shows a service-rating screen inside the host activity, with a back button, a three-level rating
 * group, a yes/no "resolved" group and a free-text box. Each radio change updates score or isOk
 * and then calls setClick, which enables the commit button only once both have been chosen. Commit
 * runs evaluateChat, which sends the access token, the close time from the bundle, the resolved
 * flag, the text and the rating through LittleApiImp.evaluateChat. On code 0 a ServiceDialog is
 * shown, and cancelling it sets result 101 and closes the activity; any other outcome is shown as
 * a toast.
 */
package com.brinefen.sdk.imp.middle.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brinefen.sdk.activity.VerticalContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.dialog.ServiceDialog;
import com.brinefen.sdk.imp.middle.manager.LittleApiImp;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.utils.ToastUtils;
import com.brinefen.sdk.web.WebAPICallback;

import org.json.JSONObject;

public class ServiceAppraiseView implements IContainerView{
	Activity activity;
	Button btn_commit;
	String closeTime;
	/**
	 * Sentinel 3 means the resolved question is still unanswered; the yes/no group replaces it
	 * with 1 or 0.
	 */
	int isOk=3;
	/**
	 * 0 means no rating has been chosen yet; the first radio group sets 1, 2 or 3.
	 */
	int score=0;
	EditText et_content;
	public ServiceAppraiseView(final VerticalContainerActivity activity, Bundle bundle){
		this.activity = activity;
		// The bundle's createTime is sent as the close time; Bundle.getLong returns 0 when the key
		// is absent, which gives the string "0".
		closeTime= String.valueOf(bundle.getLong("createTime"));
		// The layout and every view below are looked up by resource name at runtime, so these
		// names must match the packaged resources.
		activity.setContentView(activity.getResources().getIdentifier("serciveappraise", "layout", activity.getPackageName()));
		activity.findViewById(activity.getResources().getIdentifier("btn_back", "id", activity.getPackageName())).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
		btn_commit=(Button)activity.findViewById(activity.getResources().getIdentifier("btn_commit", "id", activity.getPackageName()));
		btn_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				evaluateChat();
			}
		});
		et_content=(EditText) activity.findViewById(activity.getResources().getIdentifier("et_content", "id", activity.getPackageName()));
		RadioGroup group = (RadioGroup) activity.findViewById(activity.getResources().getIdentifier("radioGroup","id", activity.getPackageName()));
		final RadioButton radio_1 = (RadioButton) activity.findViewById(activity.getResources().getIdentifier("radio_1","id", activity.getPackageName()));
		final RadioButton radio_2 = (RadioButton) activity.findViewById(activity.getResources().getIdentifier("radio_2","id", activity.getPackageName()));
		final RadioButton radio_3 = (RadioButton) activity.findViewById(activity.getResources().getIdentifier("radio_3","id", activity.getPackageName()));
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked id is compared with the buttons found above; an id that matches none
				// leaves score unchanged.
				if (checkedId == radio_1.getId()) {
					score=1;
				}else if (checkedId == radio_2.getId()) {
					score=2;
				}else if(checkedId == radio_3.getId()){
					score=3;
				}
				setClick();
			}
		});
		
		RadioGroup group2 = (RadioGroup) activity.findViewById(activity.getResources().getIdentifier("rg2","id", activity.getPackageName()));
		final RadioButton rb_yes = (RadioButton) activity.findViewById(activity.getResources().getIdentifier("rb_yes","id", activity.getPackageName()));
		final RadioButton rb_no = (RadioButton) activity.findViewById(activity.getResources().getIdentifier("rb_no","id", activity.getPackageName()));
		group2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == rb_yes.getId()) {
					isOk=1;
				}else if (checkedId == rb_no.getId()) {
					isOk=0;
				}
				
				setClick();
			}
		});
		
	}
	
	private void setClick(){
		// Both sentinels must be replaced: score 2 with isOk 0 enables the button, but score 2
		// with isOk 3 does not. Nothing here disables it again.
		if (score!=0&&isOk!=3) {
			btn_commit.setEnabled(true);
		}
	}
	private void evaluateChat(){
		 // All values are read when commit is pressed, so the latest choices and text are sent,
		 // each converted to a string.
		 String accessToken = YoFiSdkImp.instance().getAccessToken();
         String isResolved = String.valueOf(isOk);
         String evaluate = et_content.getText().toString();
         String star = String.valueOf(score);
         LittleApiImp.evaluateChat(accessToken, closeTime, isResolved, evaluate, star, new WebAPICallback() {

			@Override
			public void onSuccess(JSONObject jsonObject) {

				try {
					int code = jsonObject.getInt("code");
					// Code 0 means the rating was accepted; any other code comes with a msg that
					// is shown as a toast.
					if (code == 0) {
                        ServiceDialog dialog=new ServiceDialog(activity);
                        dialog.setDialogInterface(new ServiceDialog.Callback() {
                            @Override
                            public void onCancel() {
                                // Result 101 is set before finishing, so the launching activity
                                // receives it as the result code.
                                activity.setResult(101);
                                activity.finish();
                            }
                        });
                        dialog.show();
					}else{
						String msg = jsonObject.getString("msg");
						ToastUtils.show(activity, msg);
					}
				} catch (Exception e) {
				}
			
			}
			@Override
			public void onFailure(int code, String msg) {
				ToastUtils.show(activity, msg);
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
	}

}
