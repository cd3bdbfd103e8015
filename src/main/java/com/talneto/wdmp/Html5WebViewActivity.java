/*
 * Hosts the game's web pages in an X5 WebView and lets page JavaScript drive the YoFiSDK channel
 * SDK and social image sharing through this activity, which is registered as the JS object "yofi".
 * Most bridge methods take a JSON string whose "callback" field names a page function. Results go
 * back by posting a "javascript:callback(code, ...)" load onto the WebView, where 0 means success
 * and 1 means failure. onCreate sets window flags, crash reporting, the WeChat and Weibo APIs and
 * the SDK, then installs the WebView clients. init() then configures settings and the caching
 * interceptor and loads the start page. The fields bitmap, bitmapImgUrl and path cache the last
 * share image between share() calls.
 */
package com.talneto.wdmp;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.OnLoginCallback;
import com.brinefen.sdk.YoFiSDK;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.notchlib.NotchScreenManager;
import com.talneto.wdmp.cachewebviewlib.CacheType;
import com.talneto.wdmp.cachewebviewlib.WebViewCacheInterceptor;
import com.talneto.wdmp.cachewebviewlib.WebViewCacheInterceptorInst;
import com.talneto.wdmp.cachewebviewlib.config.CacheExtensionConfig;

import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Html5WebViewActivity extends FragmentActivity {
    /**
     * Created from the layout in onCreate. Every bridge reply is posted to and loaded into this
     * view.
     */
    private WebView webView;
    /**
     * WeChat API created and registered with appId in onCreate; share() uses it for share types 1
     * and 2.
     */
    private IWXAPI api;
    /**
     * Weibo API created in initSdk; share() uses it for share type 4.
     */
    private IWBAPI mWBAPI;
    private String appId = "YOUR_WECHAT_APP_ID";
    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    /**
     * Comma-separated permission list handed to AuthInfo together with APP_KEY and REDIRECT_URL.
     */
    private static final String SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";
    private static final int THUMB_SIZE = 150;
    /** The game's own pages; only they load next to the yofi bridge. */
    private static final String GAME_HOST = "web.example";
    /**
     * Constructed while the activity object is created, so it posts to the main looper; share()
     * uses it to run the QQ share there.
     */
    Handler handler = new Handler();
    /**
     * Decoded share image, reused by later shares as long as the same imgUrl comes in.
     */
    Bitmap bitmap;
    /** The imgUrl that bitmap and path were made from. */
    String bitmapImgUrl;
    /**
     * File path returned by saveBitmap for bitmap, or null if saving failed; the QQ share reads
     * the image from here.
     */
    String path;

    /**
     * Registers the Weibo API with the key, redirect URL and scope; both listener methods are
     * empty, so the outcome of registration is not observed.
     */
    private void initSdk() {
        AuthInfo mAuthInfo = new AuthInfo(this, APP_KEY, REDIRECT_URL, SCOPE);
        mWBAPI = WBAPIFactory.createWBAPI(this);
        mWBAPI.registerApp(this, mAuthInfo, new SdkListener() {
            @Override
            public void onInitSuccess() {
            }

            @Override
            public void onInitFailure(Exception e) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: window features are requested before setContentView, the SDKs
        // are set up before the page loads, and the WebView clients are installed before init()
        // starts the first load.
        super.onCreate(savedInstanceState);
        //设置全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置当前Activity为全屏模式
        //初始化腾讯Bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // registerApp has to run before share() calls api.sendReq for WeChat.
        api = WXAPIFactory.createWXAPI(this, appId, true);
        api.registerApp(appId);
        initSdk();

        //初始化渠道SDK
        YoFiSDK.init(this, new IFlashCallback() {
            // Both init callbacks are empty; a page that needs the init result calls sdkInit,
            // which runs init again and replies.
            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onFailed(int code) {
            }
        });
        // webView is only valid after this inflation, so the clients and init() must follow it.
        setContentView(R.layout.yofi_html5_webview);
        webView = findViewById(R.id.wv_pay);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                Log.i("YoFiSdk", "setWebViewClient onPageFinished");
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);

            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView webView, KeyEvent keyEvent) {
                return super.shouldOverrideKeyEvent(webView, keyEvent);
            }

            // Decides per navigation: URLs on GAME_HOST stay in the WebView, and anything else is
            // handed to the system.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Any other page opens outside the game, away from the bridge.
                if (!GAME_HOST.equals(Uri.parse(url).getHost())) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Log.w("YoFiSdk", "no app opens " + url);
                    }
                    // Returning true tells the WebView not to load the URL itself, so the outside
                    // page never opens inside the game even when no app handled it.
                    return true;
                }
                // Game pages are loaded through the interceptor instead of returning false, so
                // their loads go through the same cache as the start page.
                WebViewCacheInterceptorInst.getInstance().loadUrl(Html5WebViewActivity.this.webView, url);
                return true;
            }

            // Every resource request, on any host, goes to the interceptor. Whatever it returns is
            // served, and under the WebView contract a null response lets the WebView fetch the
            // resource itself.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
                String url = webResourceRequest.getUrl().toString();
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
            }

            // Older URL-only overload, routed the same way so both WebView versions share one
            // caching path.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            // The chrome callbacks only log and defer to the default dialogs.
            @Override
            public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
                Log.i("YoFiSdk", "setWebChromeClient onJsConfirm");
                return super.onJsConfirm(webView, url, message, jsResult);
            }

            // Does not call super and keeps no reference to the view, so a request to show a
            // custom view is only logged.
            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                Log.i("YoFiSdk", "setWebChromeClient onShowCustomView");
            }

            @Override
            public void onHideCustomView() {
                Log.i("YoFiSdk", "setWebChromeClient onHideCustomView");
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                Log.i("YoFiSdk", "setWebChromeClient onJsAlert");
                return super.onJsAlert(null, url, message, jsResult);
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
            }
        });
        // Runs after both clients are set, so the first load at 258 already passes through
        // shouldInterceptRequest.
        init();
    }

    private void init() {
        //支持javascript WebSettings.setJavaScriptEnabled()
        //设置可以访问文件 WebSettings.setAllowFileAccess()
        //设置支持缩放 WebSettings.setBuildInZoomControls()
        //设置能够解析Html的Meta标签 WebSetting.setUseWideViewPort()
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on both for the game and for the yofi bridge added at 231.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setBuiltInZoomControls(true); // 启用内置缩放装置
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // getDir creates these private app directories if they are missing, so the paths exist
        // before the WebView uses them.
        webSettings.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        // Turns off the WebView's own HTTP cache; the interceptor configured below does the
        // caching instead.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Exposes every @JavascriptInterface method of this activity to page script as
        // window.yofi, e.g. yofi.pay(jsonString).
        webView.addJavascriptInterface(this, "yofi");


        // Interceptor settings: a cache directory under the app cache dir, 30-second connect and
        // read timeouts and CacheType.FORCE.
        WebViewCacheInterceptor.Builder mBuilder = new WebViewCacheInterceptor.Builder(this);
        // 如果你资源存放在assets目录 这个方法传true
        mBuilder.isAssetsSuffixMod(false);
        mBuilder.setDebug(false);
        mBuilder.setCachePath(new File(getCacheDir(), "cache_path_name")).setCacheSize(Integer.MIN_VALUE)
                .setConnectTimeoutSecond(30)
                .setReadTimeoutSecond(30)
                .setCacheType(CacheType.FORCE);

        // Adds game asset suffixes to the extension config handed to the interceptor through
        // setCacheExtensionConfig.
        CacheExtensionConfig mCacheExtensionConfig = new CacheExtensionConfig();
        mCacheExtensionConfig.addExtension("json")
                .addExtension("wave")
                .addExtension("ttf")
                .addExtension("bin")
                .addExtension("atlas")
                .addExtension("ogg")
                .addExtension("zip")
                .addExtension("mem");
        mBuilder.setAssetsDir("");
        mBuilder.setCacheExtensionConfig(mCacheExtensionConfig);

        // The singleton has to be initialised with the builder before initAssetsData and before
        // any loadUrl or interceptRequest calls reach it.
        WebViewCacheInterceptorInst.getInstance().init(mBuilder);
        WebViewCacheInterceptorInst.getInstance().initAssetsData();

        // Start page on GAME_HOST, loaded through the interceptor like later in-game navigations.
        WebViewCacheInterceptorInst.getInstance().loadUrl(webView,"https://web.example/menpai/appointment/index.html?type=99");
        //去除刘海和打孔屏
        NotchScreenManager.getInstance().setDisplayInNotch(this);
    }


    @Override
    protected void onResume() {
        // Forwards the lifecycle to the SDK and hides the system bars again each time the activity
        // returns to the front.
        super.onResume();
        YoFiSDK.onResume(this);
        hideBottomUIMenu();
    }

    @Override
    protected void onPause() {
        // Lifecycle forwarding paired with onResume.
        super.onPause();
        YoFiSDK.onPause(this);
    }

    @JavascriptInterface
    public void yofi(String str) {
        Log.d("string",str);
    }

    @JavascriptInterface
    public void sdkInit(String param) {
        String jsCallback = null;
        try {
            JSONObject calldata = new JSONObject(param);
            // getString throws when the key is absent or param is not JSON. The empty catch then
            // leaves jsCallback null, which is turned into "" below.
            if (calldata.getString("callback") != null && calldata.getString("callback").length() > 0)
                jsCallback = calldata.getString("callback");
        } catch (JSONException e) {
        }

        if (jsCallback == null || jsCallback.length() <= 0)
            jsCallback = "";

        final String finalJsCallback = jsCallback;
        YoFiSDK.init(Html5WebViewActivity.this, new IFlashCallback() {

            @Override
            public void onSuccess(String data) {
                if (finalJsCallback != null && finalJsCallback.length() > 0) {
                    final String loadUrl = "javascript:" + finalJsCallback + "(0)";
                    // Bridge methods and SDK callbacks can run off the UI thread, and WebView
                    // calls belong on the UI thread, so each reply is posted to the view.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(loadUrl);
                        }
                    }
                    );
                }
            }

            @Override
            public void onFailed(int ret) {
                final String loadUrl = "javascript:" + finalJsCallback + "(1)";
                webView.post(new Runnable() {
                                 @Override
                                 public void run() {
                                     webView.loadUrl(loadUrl);
                                 }
                             }
                );
            }
        });
    }

    @JavascriptInterface
    public void login(String param) {
        String jsCallback = null;
        try {
            JSONObject calldata = new JSONObject(param);
            if (calldata.getString("callback") != null && calldata.getString("callback").length() > 0)
                jsCallback = calldata.getString("callback");
        } catch (JSONException e) {
        }

        if (jsCallback == null || jsCallback.length() <= 0)
            jsCallback = "";

        String finalJsCallback = jsCallback;
        // The SDK login starts 3000 ms after the page asks for it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                System.out.println("---------->我是handler的延迟操作");
                YoFiSDK.login(Html5WebViewActivity.this, new OnLoginCallback() {
                    @Override
                    public void onLoginSuccess(String data) {
                        // Example: data {"code":0,"accessToken":"t","msg":"ok"} produces
                        // javascript:cb(0,{"code":0,"accessToken":"t","msg":"ok"}), and any other
                        // code produces javascript:cb(1).
                        try {
                            JSONObject jsonData = new JSONObject(data);
                            int code = jsonData.getInt("code");
                            // The value is discarded, but getString throws if accessToken is
                            // missing, which sends the reply down the catch path with code 1.
                            jsonData.getString("accessToken");
                            Log.d("LittleDemo", "code:" + code + " | msg:" + jsonData.getString("msg"));
                            if (finalJsCallback != null && finalJsCallback.length() > 0) {
                                if (code == 0) {
                                    final String loadUrl = "javascript:" + finalJsCallback + "(0," + jsonData.toString() + ")";
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.loadUrl(loadUrl);
                                        }
                                    }
                                    );
                                }
                                else {
                                    final String loadUrl = "javascript:" + finalJsCallback + "(1)";
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.loadUrl(loadUrl);
                                        }
                                    }
                                    );
                                }
                            }
                            // Reached only after the login JSON parsed. It also calls the page
                            // function deviceName, e.g. a model "Pixel 7" gives
                            // javascript:deviceName('Pixel 7'), whether or not a callback was
                            // named.
                            final String modelStr = Build.MODEL;      //获取手机型号
                            String callbackName = "javascript:deviceName('" + modelStr + "')";
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(callbackName);
                                }
                            }
                            );
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (finalJsCallback != null && finalJsCallback.length() > 0) {
                                final String loadUrl = "javascript:" + finalJsCallback + "(1)";
                                webView.post(new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     webView.loadUrl(loadUrl);
                                                 }
                                             }
                                );
                            }
                        }
                    }

                    @Override
                    public void onLoginFailed(int code) {
                        if (finalJsCallback != null && finalJsCallback.length() > 0) {
                            final String loadUrl = "javascript:" + finalJsCallback + "(1)";
                            webView.post(new Runnable() {
                                             @Override
                                             public void run() {
                                                 webView.loadUrl(loadUrl);
                                             }
                                         }
                            );
                        }
                    }

                    @Override
                    public void onLogoutSuccess(String data) {

                        if (finalJsCallback != null && finalJsCallback.length() > 0) {
                            final String loadUrl = "javascript:" + finalJsCallback + "(4)";
                            webView.post(new Runnable() {
                                             @Override
                                             public void run() {
                                                 webView.loadUrl(loadUrl);
                                             }
                                         }
                            );
                        }
                    }

                    @Override
                    public void onHaveNewMessages() {

                        if (finalJsCallback != null && finalJsCallback.length() > 0) {
                            final String loadUrl = "javascript:" + finalJsCallback + "(5)";
                            webView.post(new Runnable() {
                                             @Override
                                             public void run() {
                                                 webView.loadUrl(loadUrl);
                                             }
                                         }
                            );
                        }
                    }
                });
            }
        }, 3000);

    }

    @JavascriptInterface
    public void logout(String param) {
        String jsCallback = null;
        try {
            JSONObject calldata = new JSONObject(param);
            if (calldata.getString("callback") != null && calldata.getString("callback").length() > 0)
                jsCallback = calldata.getString("callback");
        } catch (JSONException e) {
        }

        YoFiSDK.logout();
    }

    @JavascriptInterface
    public void pay(String param) {
        PayInfo payInfo = new PayInfo();
        String jsCallback = null;
        try {
            JSONObject calldata = new JSONObject(param);
            if (calldata.getString("callback") != null && calldata.getString("callback").length() > 0)
                jsCallback = calldata.getString("callback");


            // getJSONObject throws if param is missing or not an object. A missing field further
            // down also throws and stops the filling at that field, yet pay still runs with
            // whatever was set so far.
            if (calldata.getJSONObject("param") != null && calldata.getJSONObject("param").length() > 0) {
                JSONObject jsonObject = calldata.getJSONObject("param");
                payInfo.setCpOrderId(jsonObject.getString("cpOrderId"));
                payInfo.setAmount(jsonObject.getString("amount"));
                payInfo.setProductId(jsonObject.getString("productId"));
                payInfo.setProductName(jsonObject.getString("productName"));
                payInfo.setServerId(jsonObject.getString("serverId"));
                payInfo.setServerName(jsonObject.getString("serverName"));
                payInfo.setRoleId(jsonObject.getString("roleId"));
                payInfo.setRoleName(jsonObject.getString("roleName"));
                payInfo.setRoleLevel(jsonObject.getInt("roleLevel"));
                payInfo.setExtraParam(jsonObject.getString("extraParam"));

            }
        } catch (JSONException e) {
        }

        if (jsCallback == null || jsCallback.length() <= 0)
            jsCallback = "";

        String finalJsCallback = jsCallback;
        // The reply is code 0 on success and 1 on failure, built from finalJsCallback.
        YoFiSDK.pay(Html5WebViewActivity.this, payInfo, new IFlashCallback() {
            @Override
            public void onSuccess(String state) {
                final String loadUrl = "javascript:" + finalJsCallback + "(0)";
                webView.post(new Runnable() {
                                 @Override
                                 public void run() {
                                     webView.loadUrl(loadUrl);
                                 }
                             }
                );
            }

            @Override
            public void onFailed(int state) {
                final String loadUrl = "javascript:" + finalJsCallback + "(1)";
                webView.post(new Runnable() {
                                 @Override
                                 public void run() {
                                     webView.loadUrl(loadUrl);
                                 }
                             }
                );
            }
        });
    }

    @JavascriptInterface
    public void submitGameData(String jsonData) {
        Log.d("submitGameData", jsonData);
        GameData gameData = new GameData();
        try {
            JSONObject obj = new JSONObject(jsonData);
            // For an object value, getString returns its JSON text, so this check passes whenever
            // param holds a non-empty object.
            if (obj.getString("param") != null && obj.getString("param").length() > 0) {
                JSONObject paramObject = obj.getJSONObject("param");
                gameData.setRoleId(paramObject.getString("roleId"));
                gameData.setRoleName(paramObject.getString("roleName"));
                gameData.setRoleLevel(paramObject.getInt("roleLevel"));
                // roleCreateTime is read as text and parsed, e.g. "1700000000" gives 1700000000L.
                // Non-numeric text throws NumberFormatException, which the JSONException catch
                // does not handle.
                gameData.setRoleCreateTime(Long.valueOf(paramObject.getString("roleCreateTime")));
                gameData.setServerId(paramObject.getString("serverId"));
                gameData.setServerName(paramObject.getString("serverName"));
                gameData.setBattlePoint(paramObject.getInt("battlePoint"));
                gameData.setVipLevel(paramObject.getInt("vipLevel"));
                // submitType is not stored in GameData; it goes to the SDK as a separate argument.
                YoFiSDK.submitGameData(gameData, paramObject.getInt("submitType"));
            }
        } catch (JSONException e) {

        }
    }

    @JavascriptInterface
    public void gameStage(String jsonData) {
        try {
            JSONObject calldata = new JSONObject(jsonData);
            if (calldata.getString("param") != null && calldata.getString("param").length() > 0) {
                // getString also turns a number into text, so both {"param":"3"} and {"param":3}
                // end up as gameStage(3).
                YoFiSDK.gameStage(Integer.parseInt(calldata.getString("param")));
            }
        } catch (JSONException e) {
        }
    }

    @JavascriptInterface
    public void getSDKName(String param) {
        String jsCallback = null;
        try {
            JSONObject calldata = new JSONObject(param);
            if (calldata.getString("callback") != null && calldata.getString("callback").length() > 0)
                jsCallback = calldata.getString("callback");
        } catch (JSONException e) {
        }
        if (jsCallback == null || jsCallback.length() <= 0)
            jsCallback = "";

        if (jsCallback != null && jsCallback.length() > 0) {
            final String loadUrl = "javascript:" + jsCallback + "(0,YoFiSDK)";
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(loadUrl);
                }
            });
        }
    }

    @JavascriptInterface
    public void getServerState(String param) {
        String jsCallback = null;
        try {
            JSONObject calldata = new JSONObject(param);
            if (calldata.getString("callback") != null && calldata.getString("callback").length() > 0)
                jsCallback = calldata.getString("callback");
        } catch (JSONException e) {
        }

        if (jsCallback == null || jsCallback.length() <= 0)
            jsCallback = "";
        String finalJsCallback = jsCallback;
        // On success the SDK data must hold an int "state". The whole object is passed back, e.g.
        // {"state":1} gives cb(0,{"state":1}), and a parse failure gives cb(1).
        YoFiSDK.getServerState(Html5WebViewActivity.this, new IFlashCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject obj = new JSONObject(data);
                    obj.getInt("state");
                    if (finalJsCallback != null && finalJsCallback.length() > 0) {
                        final String loadUrl = "javascript:" + finalJsCallback + "(0," + obj + ")";
                        webView.post(new Runnable() {
                                         @Override
                                         public void run() {
                                             webView.loadUrl(loadUrl);
                                         }
                                     }
                        );
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (finalJsCallback != null && finalJsCallback.length() > 0) {
                        final String loadUrl = "javascript:" + finalJsCallback + "(1)";
                        webView.post(new Runnable() {
                                         @Override
                                         public void run() {
                                             webView.loadUrl(loadUrl);
                                         }
                                     }
                        );
                    }
                }
            }

            @Override
            public void onFailed(int ret) {
                if (finalJsCallback != null && finalJsCallback.length() > 0) {
                    final String loadUrl = "javascript:" + finalJsCallback + "(1)";
                    webView.post(new Runnable() {
                                     @Override
                                     public void run() {
                                         webView.loadUrl(loadUrl);
                                     }
                                 }
                    );
                }

            }
        });
    }

    @JavascriptInterface
    public void eventRecord(String param) {
        Bundle payParams = new Bundle();
        String eventName = null;
        try {
            JSONObject calldata = new JSONObject(param);
            if (calldata.getJSONObject("param") != null && calldata.getJSONObject("param").length() > 0) {
                JSONObject jsonObject = calldata.getJSONObject("param");
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (key.equals("name")) {
                        eventName = jsonObject.getString("name");
                    } else if (key.equals("amount")) {
                        // Only the key "amount" is stored as an int; getInt throws if its value
                        // cannot be read as a number, which drops the whole event.
                        payParams.putInt(key, jsonObject.getInt(key));
                    } else {
                        payParams.putString(key, jsonObject.getString(key));
                    }
                }
            }
            // An event is sent only if a name key was present. Because the call sits inside the
            // try, any exception during the loop also skips it.
            if (eventName != null) {
                YoFiSDK.eventRecord(eventName, payParams);
            }
        } catch (JSONException e) {
        }
    }

    @JavascriptInterface
    public void getPhoneNum(String param) {
        // The number is fetched before the callback is parsed. It is spliced into the script
        // without quotes, so e.g. 12345 arrives in the page as the number 12345; an empty or null
        // value gives cb(1).
        final String phoneNum = YoFiSDK.getPhoneNum();
        String jsCallback = null;
        try {
            JSONObject calldata = new JSONObject(param);
            if (calldata.getString("callback") != null && calldata.getString("callback").length() > 0)
                jsCallback = calldata.getString("callback");
        } catch (JSONException e) {
        }
        if (jsCallback != null && jsCallback.length() > 0) {
            final String finalJsCallback = jsCallback;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (phoneNum != null && phoneNum.length() > 0) {
                        final String loadUrl = "javascript:" + finalJsCallback + "(0," + phoneNum + ")";
                        webView.loadUrl(loadUrl);
                    } else {
                        final String loadUrl = "javascript:" + finalJsCallback + "(1)";
                        webView.loadUrl(loadUrl);
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void getAge(String param) {
        // Always replies with code 0, e.g. cb(0,18), whatever value the SDK returns.
        final int age = YoFiSDK.getAge();
        String jsCallback = null;
        try {
            JSONObject calldata = new JSONObject(param);
            if (calldata.getString("callback") != null && calldata.getString("callback").length() > 0)
                jsCallback = calldata.getString("callback");
        } catch (JSONException e) {
        }
        if (jsCallback != null && jsCallback.length() > 0) {
            final String finalJsCallback = jsCallback;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    final String loadUrl = "javascript:" + finalJsCallback + "(0," + age + ")";
                    webView.loadUrl(loadUrl);
                }
            });
        }
    }

    @JavascriptInterface
    public void showUserCenter(String param) {
        // param is ignored; the SDK shows its own UI.
        YoFiSDK.showUserCenter();
    }

    @JavascriptInterface
    public void showContact(String param) {
        String jsCallback = null;
        String roleId = null;
        String roleName = null;
        String serverId = null;
        String serverName = null;
        try {
            JSONObject calldata = new JSONObject(param);

            // Read first, so a missing param object skips every field below and nothing is shown.
            JSONObject jsonObject = calldata.getJSONObject("param");

            if (calldata.getString("callback") != null && calldata.getString("callback").length() > 0)
                jsCallback = calldata.getString("callback");

            // Fields are read in order and a missing key throws. For example, without roleName the
            // serverId line is never reached and no contact opens, while a missing serverName
            // still opens it.
            if (jsonObject.getString("roleId") != null && jsonObject.getString("roleId").length() > 0)
                roleId = jsonObject.getString("roleId");

            if (jsonObject.getString("roleName") != null && jsonObject.getString("roleName").length() > 0)
                roleName = jsonObject.getString("roleName");

            if (jsonObject.getString("serverId") != null && jsonObject.getString("serverId").length() > 0)
                serverId = jsonObject.getString("serverId");

            if (jsonObject.getString("serverName") != null && jsonObject.getString("serverName").length() > 0)
                serverName = jsonObject.getString("serverName");

        } catch (JSONException e) {
        }
        if (roleId != null && roleName != null && serverId != null) {
            YoFiSDK.showContact(roleId, roleName, serverId, serverName);
        }
    }

    @JavascriptInterface
    public void isTourist(String param) {
        final Boolean isTourist = YoFiSDK.isTourist();
        String jsCallback = null;
        try {
            JSONObject calldata = new JSONObject(param);
            if (calldata.getString("callback") != null && calldata.getString("callback").length() > 0)
                jsCallback = calldata.getString("callback");
        } catch (JSONException e) {
        }
        if (jsCallback != null && jsCallback.length() > 0) {
            final String finalJsCallback = jsCallback;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // The Boolean is sent as a bare digit, so a tourist account gives cb(0,1) and
                    // a normal one cb(0,0).
                    String isTouristState = isTourist ? "1" : "0";
                    final String loadUrl = "javascript:" + finalJsCallback + "(0," + isTouristState + ")";
                    webView.loadUrl(loadUrl);
                }
            });
        }
    }

    @JavascriptInterface
    public void getVersion(String param) {
        final String version = getAppVersionName(Html5WebViewActivity.this);
        String jsCallback = null;
        try {
            JSONObject calldata = new JSONObject(param);
            if (calldata.getString("callback") != null && calldata.getString("callback").length() > 0)
                jsCallback = calldata.getString("callback");
        } catch (JSONException e) {
        }
        if (jsCallback != null && jsCallback.length() > 0) {
            final String finalJsCallback = jsCallback;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (version != null && version.length() > 0) {
                        // Unlike the phone number, the version is quoted, e.g. cb(0,'1.2.0'). The
                        // "" returned on errors by getAppVersionName turns into cb(1).
                        final String loadUrl = "javascript:" + finalJsCallback + "(0,'" + version + "')";
                        webView.loadUrl(loadUrl);
                    } else {
                        final String loadUrl = "javascript:" + finalJsCallback + "(1)";
                        webView.loadUrl(loadUrl);
                    }
                }
            });
        }
    }

    //分享
    @JavascriptInterface
    public void share(final String message) {
        // The permission request and its result handling run on the UI thread. message is
        // {"type":1..4,"title","summary","imgUrl","targetUrl"}; title, summary and targetUrl must
        // be present but only imgUrl is used.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RxPermissions rxPermission = new RxPermissions(Html5WebViewActivity.this);
                rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    try {
                                        JSONObject obj = new JSONObject(message);
                                        int type = obj.getInt("type");
                                        obj.getString("title");
                                        obj.getString("summary");
                                        String imgUrl = obj.getString("imgUrl");
                                        obj.getString("targetUrl");
                                        // Decodes and saves only when the image changed. For
                                        // example, two shares with the same imgUrl decode once and
                                        // the second reuses bitmap and path.
                                        if (bitmap == null || !imgUrl.equals(bitmapImgUrl)) {
                                            bitmap = base64ToBitmap(imgUrl);
                                            path = saveBitmap(bitmap);
                                            bitmapImgUrl = imgUrl;
                                        }
                                        // type 3 is QQ with a local file, 1 is a WeChat chat, 2 is
                                        // the WeChat timeline and 4 is Weibo. Any other value does
                                        // nothing after the image is saved.
                                        if (type == 3) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // A Tencent instance is created for each share,
                                                    // using the file provider authority given here.
                                                    Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", Html5WebViewActivity.this, "com.talneto.mlbbsq.fileprovider");

                                                    Bundle params = new Bundle();
                                                    params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
                                                    params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, path);
                                                    params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getApplicationName());
                                                    //分享操作要在主线程中完成
                                                    mTencent.shareToQQ(Html5WebViewActivity.this, params, qqShareListener);

                                                }
                                            });
                                        } else if (type == 1) {
                                            // Scaled to the bitmap's own width and height, so this
                                            // is a full-size copy rather than a reduced thumbnail.
                                            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);

                                            WXImageObject imgObj = new WXImageObject(thumbBmp);
                                            WXMediaMessage msg = new WXMediaMessage(imgObj);
                                            msg.mediaObject = imgObj;

                                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                                            // Produces e.g. "img1700000000000", so each request
                                            // carries a time-based transaction id.
                                            req.transaction = buildTransaction("img");
                                            req.message = msg;
                                            req.scene = SendMessageToWX.Req.WXSceneSession;
                                            api.sendReq(req);
                                        } else if (type == 2) {
                                            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);

                                            WXImageObject imgObj = new WXImageObject(thumbBmp);
                                            WXMediaMessage msg = new WXMediaMessage(imgObj);
                                            msg.mediaObject = imgObj;

                                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                                            req.transaction = buildTransaction("img");
                                            req.message = msg;
                                            req.scene =  SendMessageToWX.Req.WXSceneTimeline;
                                            api.sendReq(req);
                                        } else if (type == 4) {
                                            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

                                            ImageObject imageObject = new ImageObject();
                                            // Weibo gets the decoded bitmap directly, not the
                                            // saved file.
                                            imageObject.setImageData(bitmap);
                                            weiboMessage.imageObject = imageObject;
                                            mWBAPI.shareMessage(Html5WebViewActivity.this, weiboMessage, true);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Shown when storage permission is refused; the share is
                                    // skipped.
                                    Toast.makeText(Html5WebViewActivity.this, "允许“我的门派”访问相册权限帮助您实现图片保存", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });

            }
        });
    }

    /**
     * Only QQ share errors reach the user, as a toast with the SDK's message; cancel, completion
     * and warnings are ignored.
     */
    IUiListener qqShareListener = new DefaultUiListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(Html5WebViewActivity.this, e.errorMessage, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onWarning(int code) {
        }

    };

    //参数1为目标图片，参数2为是否需要回收
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        // PNG is lossless, so the quality value 100 has no effect. The bytes are captured before
        // an optional recycle, so the caller must not use bmp after passing true.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private String buildTransaction(final String type) {
        // The ternary binds looser than +, so a non-null type gives type + millis, e.g.
        // "img1700000000000", and null gives only the millis.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    //获取应用程序名称
    public String getApplicationName() {
        // Label of this package from PackageManager; share() passes it to QQ as the app name.
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        String applicationName =
                (String) packageManager.getApplicationLabel(applicationInfo);
        System.out.println(applicationName);
        return applicationName;
    }

    //分享模块结束

    @JavascriptInterface
    public void clearCache(final String param) {
        // Work is done in handleMessage of a Handler created here and triggered at once by
        // sendEmptyMessage(0). It clears the interceptor cache and then replies cb(0) if a
        // callback was named.
        new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                WebViewCacheInterceptorInst.getInstance().clearCache();

                String jsCallback = null;
                try {
                    JSONObject calldata = new JSONObject(param);
                    if (calldata.getString("callback") != null && calldata.getString("callback").length() > 0)
                        jsCallback = calldata.getString("callback");
                } catch (JSONException e) {
                }

                if (jsCallback == null || jsCallback.length() <= 0)
                    jsCallback = "";

                if (jsCallback != null && jsCallback.length() > 0) {
                    final String loadUrl = "javascript:" + jsCallback + "(0)";
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(loadUrl);
                        }
                    });
                }
            }
        }.sendEmptyMessage(0);
    }

    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Skipping super.onKeyDown for BACK keeps the activity's default back handling from
        // running, so the game neither leaves the activity nor goes back in WebView history.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                //按下BACK时不作任何动作
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }


    public static String getAppVersionName(Context context) {
        // Returns "" when the name is missing or empty, or when lookup throws; callers treat "" as
        // failure.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    //将base64转换为bitmap
    public Bitmap base64ToBitmap(String base64Data) {
        // Expects a data URL such as "data:image/png;base64,AAAA". The part after the first comma
        // is decoded, and a string without a comma throws. decodeByteArray returns null when the
        // bytes are not an image.
        byte[] bytes = Base64.decode(base64Data.split(",")[1], Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Writes the image as JPEG at quality 100 to one fixed file, fenxiang.jpg in the zupubao
     * folder on external storage, so each share overwrites the previous one. Returns the path, or
     * null when opening or writing throws.
     */
    public String saveBitmap(Bitmap bm) {
        File folder = new File(Environment.getExternalStorageDirectory() + "/zupubao/");
        String path = null;
        try {
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File myCaptureFile = new File(Environment.getExternalStorageDirectory() + "/zupubao/", "fenxiang.jpg");
            FileOutputStream bos = new FileOutputStream(myCaptureFile);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            Log.e("saveBitMap", "saveBitmap: 图片保存到" + Environment.getExternalStorageDirectory() + "/zupubao/fenxiang.jpg");
            // path is set only after compress returned, so a null result means the write did not
            // get that far.
            path = Environment.getExternalStorageDirectory() + "/zupubao/fenxiang.jpg";
            bos.flush();
            bos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }
}
