/*
 * Shows an update prompt inside a ContainerActivity, reading a download URL and an update type
 * from the extras bundle. The constructor inflates the layout, wires three buttons and adjusts
 * which of them are visible. The remaining IContainerView callbacks do nothing and report events
 * as unhandled.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.activity.DownloadView;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.widget.WidgetUtil;

public class CheckUpdateView implements IContainerView {

    public CheckUpdateView(
            ContainerActivity activity,
            final Bundle extras)
    {
        // Both values come from the launching intent's extras. A missing URL leaves null, which is
        // still forwarded to DownloadView on click. A missing type reads as 0.
        String downloadUrl = extras.getString(Constants.DOWNLOAD_URL);
        int updateType = extras.getInt(Constants.UPDATE_TYPE_KEY);

        // Final copies let the anonymous click listeners below capture the URL and the activity.
        final String url = downloadUrl;
        final ContainerActivity ac = activity;

        // Layout and view ids are looked up by name at run time, so these resource names must
        // exist in the host package; otherwise getIdentifier returns 0.
        ac.setContentView(ac.getResources().getIdentifier("check_update", "layout", activity.getPackageName()));

        Button btnOk = (Button)ac.findViewById(ac.getResources().getIdentifier("btn_ok", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnOk);
        btnOk.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // Opens DownloadView with only the URL. This activity is not finished, so it stays
                // below the download screen.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(ac, DownloadView.class);
                bundle.putString(Constants.DOWNLOAD_URL, url);
                intent.putExtras(bundle);
                ac.startActivity(intent);
            }
        });

        Button btnCancel = (Button)ac.findViewById(ac.getResources().getIdentifier("btn_cancel", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // Resets the SDK-wide check-update flag before closing this screen; the two
                // download buttons leave that flag untouched.
                YoFiSdkImp.instance().setIsCheckUpdate(false);
                ac.finish();
            }
        });

        Button btnSure = (Button)ac.findViewById(ac.getResources().getIdentifier("btn_sure", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnSure);
        btnSure.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // Does the same as the OK button; the two differ only in which update type leaves
                // them visible.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(ac, DownloadView.class);
                bundle.putString(Constants.DOWNLOAD_URL, url);
                intent.putExtras(bundle);
                ac.startActivity(intent);
            }
        });

        // For the POSSIBLE type only btnSure stays visible, replacing the OK/Cancel pair. For any
        // other type the visibility set in the layout is kept.
        if(updateType == Constants.UPDATE_TYPE.POSSIBLE.getValue()) {
            btnCancel.setVisibility(View.GONE);
            btnOk.setVisibility(View.GONE);
            btnSure.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        return;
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Empty because this view starts no activity for a result.
     */
    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestory() {
        return;
    }
}
