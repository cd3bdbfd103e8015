/*
 * Shows one legal or policy document in a WebView, with the page chosen by the bundle's profile
 * value and the SDK debug flag. Debug mode picks a test host and release mode picks the production
 * host for the same page name. The title is set only for the private and fcmPolicy profiles, and
 * otherwise keeps the layout's text. In portrait, a top spacer is sized to the status bar height,
 * and the back button finishes the activity.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.notchlib.utils.ScreenUtil;

public class ProtocolView implements IContainerView {

    public ProtocolView(ContainerActivity activity, Bundle bundle) {
        activity.setContentView(activity.getResources().getIdentifier("protocol", "layout", activity.getPackageName()));
        TextView textView = activity.findViewById(activity.getResources().getIdentifier("tv_title", "id", activity.getPackageName()));
        // The user agreement is the default page, kept when profile matches none of the branches
        // below.
        String url = YoFiSdkImp.instance().getIsDebug()
                ? "https://test.sdk.gateway.example/sdk/api/v1/h5/userAgreement.html"
                : "https://sdk.gateway.example/sdk/api/v1/h5/userAgreement.html";
        // Bundle.getInt gives 0 when PROFILE is absent, which then selects whichever branch, if
        // any, has value 0.
        int profile = bundle.getInt(Constants.PROFILE);
        if (profile == Constants.PROFILE_TYPE.PRIVATE.getValue()) {
            textView.setText(activity.getResources().getString(activity.getResources().getIdentifier("private_profile", "string", activity.getPackageName())));
            url = YoFiSdkImp.instance().getIsDebug()
                    ? "https://test.sdk.gateway.example/sdk/api/v1/h5/privacyPolicy.html"
                    : "https://sdk.gateway.example/sdk/api/v1/h5/privacyPolicy.html";
        } else if (profile == Constants.PROFILE_TYPE.YOFI.getValue()) {
            // The YOFI profile changes only the URL, so the title stays as defined in the layout.
            url = YoFiSdkImp.instance().getIsDebug()
                    ? "https://test.sdk.gateway.example/sdk/api/v1/h5/licenseServiceAgreement.html"
                    : "https://sdk.gateway.example/sdk/api/v1/h5/licenseServiceAgreement.html";
        }else if (profile == Constants.PROFILE_TYPE.fcmPolicy.getValue()){
            // The title here is a literal string, not a resource like the private-profile title.
            textView.setText("防沉迷政策");
            url = YoFiSdkImp.instance().getIsDebug()
                    ? "https://test.sdk.gateway.example/sdk/api/v1/h5/fcmPolicy.html"
                    : "https://sdk.gateway.example/sdk/api/v1/h5/fcmPolicy.html";
        }
        // Portrait only: the spacer height is set in place on its LayoutParams before the first
        // layout, so content starts below the status bar. The cast requires the spacer's parent to
        // be a LinearLayout.
        if (ScreenUtil.isPortrait(activity)) {
            int statusBarHeight = getStatusBarHeight(activity);
            View topView = activity.findViewById(activity.getResources().getIdentifier("top_view", "id", activity.getPackageName()));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topView.getLayoutParams();
            layoutParams.height = statusBarHeight;
        }
        WebView webView = activity.findViewById(activity.getResources().getIdentifier("wv_protocol", "id", activity.getPackageName()));
        webView.loadUrl(url);
        Button back = activity.findViewById(activity.getResources().getIdentifier("btn_back", "id", activity.getPackageName()));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }


    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight(Context context) {
        // The height is looked up as the platform dimen "status_bar_height" in the "android"
        // package. getIdentifier returns 0 when it is absent, so the result stays 0 and the spacer
        // collapses.
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key, leaving the event unconsumed.
        return false;
    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestory() {

    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch events are never consumed here, so they are left to the views.
        return false;
    }
}
