/*
 * Hosts a WebView that loads the server's H5 payment page for one order and turns the page's
 * outcome into a call on the SDK pay callback. onCreate builds the page URL from Intent extras and
 * the debug flag, and exposes this activity to the page as the JavaScript object "android". The
 * page reports back through payResult, which stores the parsed result and the success flag on the
 * UI thread and, on success, records purchase events. The close button and the back key read those
 * two fields to choose onSuccess or onFailed, then finish. Links using the "alipay" or "weixin"
 * schemes go to the installed app instead of the WebView.
 */
package com.brinefen.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.kwai.monitor.log.TurboAgent;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.notchlib.NotchScreenManager;
import com.brinefen.sdk.notchlib.utils.ScreenUtil;
import com.brinefen.sdk.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5 Webview
 */
public class WebPayView extends Activity {

    private WebView webView;
    private Button btnClose;
    /**
     * Last bridge result that parsed as JSON; it stays null until the page reports one, which lets
     * close and back tell "no result yet" (onFailed(0)) from "result that was not code 0"
     * (onFailed(-1)).
     */
    private JSONObject payResult;
    /**
     * True only while the most recent parsed result had code 0; cleared in onCreate and by any
     * later non-zero result.
     */
    private boolean paySuccess;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name with getIdentifier, so they resolve against
        // the host app's package rather than compiled R constants.
        setContentView(getResources().getIdentifier("yofi_pay_webview", "layout", getPackageName()));
        // In portrait the top_view spacer is given the status bar's pixel height; in other
        // orientations it keeps the height from the layout.
        if (ScreenUtil.isPortrait(this)) {
            int height = getStatusBarHeight(this);
            LinearLayout.LayoutParams hp = (LinearLayout.LayoutParams) findViewById(getResources().getIdentifier("top_view", "id", getPackageName())).getLayoutParams();
            hp.height = height;
        }
        webView = (WebView) findViewById(getResources().getIdentifier("wv_pay", "id", getPackageName()));
        btnClose = (Button) findViewById(getResources().getIdentifier("btn_close", "id", getPackageName()));
        paySuccess = false;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i(Constants.TAG, "setWebViewClient onPageFinished");
            }

            // A matching scheme is opened with ACTION_VIEW in the app that handles it, and
            // returning true keeps the WebView from loading it; without such an app, or for any
            // other URL, the default handling lets the WebView load it. A URL starting with
            // "alipay" cannot also start with "weixin", so at most one branch acts.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("alipay")) {
                    boolean flag = checkAppInstalled(WebPayView.this, "alipays://");
                    if (flag) {
                        Log.d(Constants.TAG, "alipay installed");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else {
                        Log.d(Constants.TAG, "alipay not installed");
                    }
                }
                if (url.startsWith("weixin")) {
                    boolean flag = checkAppInstalled(WebPayView.this, "weixin://");
                    if (flag) {
                        Log.d(Constants.TAG, "weixin installed");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else {
                        Log.d(Constants.TAG, "weixin not installed");
                        // Only the "weixin" branch tells the user the app is missing; the "alipay"
                        // branch just logs.
                        ToastUtils.show(WebPayView.this, getResources().getString(getResources().getIdentifier("wechat_app_install", "string", getPackageName())));
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Log.i(Constants.TAG, "setWebChromeClient onJsConfirm");
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                Log.i(Constants.TAG, "setWebChromeClient onShowCustomView");
            }

            @Override
            public void onHideCustomView() {
                Log.i(Constants.TAG, "setWebChromeClient onHideCustomView");
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.i(Constants.TAG, "setWebChromeClient onJsAlert");
                return super.onJsAlert(null, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true); // 设置可以访问文件
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setBuiltInZoomControls(true); // 设置内置的缩放控件
        webSettings.setUseWideViewPort(true); // 打开页面时， 自适应屏幕
        webSettings.setSupportMultipleWindows(false); // 是否支持多窗口
        webSettings.setAppCacheEnabled(true); // 开启 Application Caches 功能
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true); // 启用地理定位
        // 设置 Application Caches 的路径
        webSettings.setAppCachePath(this.getDir("appcache", 0).getPath());
        // 设置定位的数据库路径
        webSettings.setGeolocationDatabasePath(this.getDir("geolocation", 0).getPath());

        // Only payResult carries @JavascriptInterface, so it is the single method the page can
        // call, as android.payResult(json).
        webView.addJavascriptInterface(this,"android");
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The outcome mapping is: paySuccess true gives onSuccess; a parsed result without
                // success gives onFailed(-1); no parsed result gives onFailed(0). The back key
                // uses the same mapping.
                if(paySuccess){
                    YoFiSdkImp.instance().getPayCallback().onSuccess("pay success");
                }else{
                    if(payResult != null){
                        YoFiSdkImp.instance().getPayCallback().onFailed(-1);
                    }else{
                        YoFiSdkImp.instance().getPayCallback().onFailed(0);
                    }
                }
                finish();
                // The WebView is destroyed right after finish is requested; any exception from
                // destroy is ignored.
                if (webView != null){
                    try{
                        webView.destroy();
                    }catch (Exception exception){
                    }
                }
            }
        });
        // The extras carry the order id, whether the page handles channel choice itself (BOTH_H5),
        // and the chosen channel id; the debug flag picks the test or live host.
        if (getIntent() != null){
            Bundle bs = getIntent().getExtras();
            String orderId = bs.getString(Constants.APP_ORDER_ID);
            boolean bothH5 = bs.getBoolean(Constants.BOTH_H5);
            int payChannelId = bs.getInt(Constants.PAY_TYPE_KEY);
            String base;
            if (YoFiSdkImp.instance().getIsDebug()) {
                base = "https://test.sdk.gateway.paygate.example/";
            } else {
                base = "https://sdk.gateway.paygate.example/";
            }
            String url;
            // With BOTH_H5 the index page gets only the order id; otherwise the channel id is
            // appended as a second query parameter.
            if (bothH5) {
                url = base + "sdk/api/v1/pay/h5/index?orderId=" + orderId;
            } else {
                url = base + "sdk/api/v1/pay/h5?orderId=" + orderId + "&payChannelId=" + payChannelId;
            }
            webView.loadUrl(url);
        }

        // Registers with the SDK's activity list; onDestroy removes it again.
        YoFiSdkImp.instance().addActivity(this);
        NotchScreenManager.getInstance().setDisplayInNotch(this);
    }

    @JavascriptInterface
    public void payResult(final String json) {
        Log.d(Constants.TAG, "payResult = " + json);
        // Bridge calls arrive on a WebView background thread, so the fields are updated on the UI
        // thread, where the close and back handlers read them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // payResult is replaced before the code is read; if the JSON does not parse,
                    // the exception leaves both fields as they were.
                    payResult = new JSONObject(json);
                    // optInt returns 0 when "code" is absent or not numeric, and this test handles
                    // that the same as an explicit 0.
                    int resultCode = payResult.optInt("code");
                    int price = 0;
                    if (resultCode == 0) {
                        paySuccess = true;
                        // The "time" entry holds a registration time in milliseconds as a string;
                        // it reads as "" when never stored.
                        SharedPreferences sharedPreferences = getSharedPreferences("REGISTER_TIME", Context.MODE_PRIVATE);
                        String time = sharedPreferences.getString("time", "");
                        // getJSONObject throws when "data" is missing; paySuccess is already true
                        // by then, and only the event recording below is skipped.
                        JSONObject jsonObject = payResult.getJSONObject("data");
                        if (jsonObject.has("amount")){
                            // The amount is truncated toward zero, e.g. "12.99" gives 12 and "0.5"
                            // gives 0.
                            price = (int) Float.parseFloat(jsonObject.getString("amount"));
                        }
                        if ( checkTimeInWeek(time)) {
                            // A price of 0, from a missing or sub-1 amount, is reported to
                            // TurboAgent as 1.0; the SDK event below still gets 0.
                            TurboAgent.onPay(price == 0 ? 1.0 : price);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putInt("amount", price);
                        YoFiSdkImp.instance().eventRecord(Constants.YoFiEventName.Purchase, bundle);
                    } else {
                        paySuccess = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true when fewer than seven whole days have passed since the stored time, and false
     * for an empty string. Example: 3 days ago gives 259,200,000 / 86,400,000 = 3, which is true;
     * 6.9 days truncates to 6, also true; exactly 7 days gives 7, which is false.
     */
    private boolean checkTimeInWeek(String registerTime){
        if(registerTime.equals("")){
            return false;
        }else{
            long currentTime = System.currentTimeMillis();
            long time = currentTime - Long.parseLong(registerTime);
            int day = (int) (time / (1000 * 60 * 60 * 24));
            if(day < 7){
                return true;
            }
        }
        return false;
    }

    /**
     * 监测手机是否安装相应的app
     */
    public static boolean checkAppInstalled(Context context, String scheme) {
        // An app counts as installed when some activity resolves ACTION_VIEW for a URI with this
        // scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(scheme));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports the outcome just as the close button does, then finishes; returning false
        // does not pass the key to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(paySuccess){
                YoFiSdkImp.instance().getPayCallback().onSuccess("pay success");
            }else{
                if(payResult != null){
                    YoFiSdkImp.instance().getPayCallback().onFailed(-1);
                }else{
                    YoFiSdkImp.instance().getPayCallback().onFailed(0);
                }
            }
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onResult(int requestCode, int resultCode, Intent intent) {
        Log.d(Constants.TAG, "requestCode = " + requestCode);
    }

    /**
     * 判断URL是否是支付宝协议
     */
    public boolean parseScheme(String url) {
        // True whenever the URL contains both "platformapi" and "startapp" anywhere; a URL
        // containing "platformapi/startapp" already meets that test.
        return url.contains("platformapi/startapp") || url.contains("platformapi") && url.contains("startapp");
    }

    public int getStatusBarHeight(Context context) {
        int result = 0;
        // The height comes from the framework's "android" dimen resource; 0 is returned when that
        // id is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The notch display setting is applied again on each resume as well as in onCreate.
        NotchScreenManager.getInstance().setDisplayInNotch(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YoFiSdkImp.instance().removeActivity(this);
    }
}
