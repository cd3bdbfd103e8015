/*
 * Implements the SDK facade that a game calls into. initialize reads build resources and manifest
 * meta-data, caches identifiers and config in the private "YoFiSdk" SharedPreferences, starts the
 * AppLog, TapLoginHelper and TurboAgent libraries, then asks the server whether an update is
 * needed. Login, payment, real-name checks, the user center and chat are not handled here: they
 * start ContainerActivity, VerticalContainerActivity or WebPayView with a FUNCTION_CODE extra.
 * Network work goes through WebAPI and LittleApiImp with WebAPICallback results, and the heartbeat
 * and session polls reschedule themselves with Handler delays. All state lives in one instance
 * reached through the static instance(), and initialize must run first because it sets
 * mainActivity, the activity list and the preferences that most other methods read.
 */
package com.brinefen.sdk.imp.middle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.taptap.sdk.LoginSdkConfig;
import com.taptap.sdk.RegionType;
import com.taptap.sdk.TapLoginHelper;
import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.OnHasNotchCallback;
import com.brinefen.sdk.OnLoginCallback;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.activity.VerticalContainerActivity;
import com.brinefen.sdk.activity.WebPayView;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.common.SQLFunction;
import com.brinefen.sdk.imp.middle.common.WebAPI;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.imp.middle.dialog.FloatDialog;
import com.brinefen.sdk.imp.middle.dialog.LoadingDialog;
import com.brinefen.sdk.imp.middle.manager.LittleApiImp;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.interfaces.ISDKApi;
import com.brinefen.sdk.notchlib.INotchScreen;
import com.brinefen.sdk.notchlib.NotchScreenManager;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.utils.ToastUtils;
import com.brinefen.sdk.web.WebAPICallback;
import com.brinefen.sdk.web.WebResult;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each construction overwrites the static imp, so instance() always returns the most recently
 * created object, and the callbacks below reach shared state through it.
 */
public class YoFiSdkImp implements ISDKApi {

    /**
     * Opened lazily by initialize or setAccessToken; until one of them runs, every getter that
     * reads it throws NullPointerException.
     */
    private SharedPreferences settings = null;

    /**
     * Set only by initializeAnyway. Once true, login is allowed, and a later initialize skips the
     * network check, preference and library setup and only reshows the float window.
     */
    private boolean initialized = false;
    /**
     * Cleared only through resetLoginProcessing; while it is true, login fails at once with 64523.
     */
    private boolean isLoginProcessing = false; // 这个是为了控制用户在登录过程中重复执行

    /**
     * Filled by initializeAnyway with a folder inside the app-private "tmp" directory.
     */
    private String externalStorageDirectory = "";

    static final String LOG_TAG = "YoFiSdkImp";

    /**
     * Created lazily by execute for FUNC_CODE_SETTINGS; hideFloat and FUNC_CODE_NOSETTINGS drop it
     * back to null.
     */
    private FloatDialog floatWindow = null;

    /**
     * Set by login or setLoginCallback. logout, pay's token-expiry branches and querySession call
     * it directly, so it has to be set before any of them reports.
     */
    private OnLoginCallback loginCallback = null;
    private IFlashCallback payCallback = null;

    /**
     * True while the server-requested update screen is pending; login returns without calling its
     * callback during that time.
     */
    private boolean isCheckUpdate = false;
    /**
     * Combined with the stored FORCE_AUTHEN preference by isForceAuthen(), so either source can
     * turn forced real-name checks on.
     */
    private boolean isForceAuthen = false;

    private boolean isDebug = false;
    /**
     * Defaults to true and is overwritten only when the YOFI_SHOW_FLOAT_BUTTON bool resource
     * exists.
     */
    private boolean isShowFloatButton = true;

    private Activity mainActivity = null;

    private String nickname = "";
    private String accessToken = "";
    private String userId = "";
    private String phone = "";
    /**
     * androidId, oaid and mac stay null until initialize or setOaid fills them.
     */
    private String androidId = null;
    private String oaid = null;
    private String mac = null;

    private String uuid;

    /**
     * Null until initialize creates it, so addActivity, removeActivity, clearAllActivity and
     * getTopActivity all need initialize to have run first.
     */
    private List<Activity> activityList;  // 保存到栈

    /**
     * socketUrl, wsHeartbeatIntervalSecond and chatIntervalSecond change only when a getInitParams
     * response carries their keys; otherwise they keep null or 0.
     */
    private String socketUrl;
    private int chatIntervalSecond;
    private int wsHeartbeatIntervalSecond;
    /**
     * Heartbeat delay in seconds. It starts at 30 and is replaced by each heartbeat response's
     * intervalSecond.
     */
    private int intervalSecond = 30;
    /**
     * Last readFlag received by querySession; 0 triggers onHaveNewMessages.
     */
    private int readFlag;

    private static YoFiSdkImp imp = null;

    public void setUserId(String id) {
        userId = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setPhone(String p) {
        phone = p;
    }

    public String getPhone() {
        return phone;
    }

    public void addActivity(Activity a) {
        activityList.add(a);
    }

    public void removeActivity(Activity a) {
        activityList.remove(a);
    }

    /**
     * Finishes each tracked activity but does not empty the list; entries leave it only through
     * removeActivity.
     */
    public void clearAllActivity() {
        for (Activity a : activityList) {
            a.finish();
        }
    }

    /**
     * The most recently added activity counts as the top one. With nothing tracked, the main
     * activity from initialize is returned instead, which is null before initialize.
     */
    public Activity getTopActivity() {
        if (activityList.size() == 0) {
            return mainActivity;
        }

        return activityList.get(activityList.size() - 1);
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String id) {
        oaid = id;
    }

    public String getMac() {
        return mac;
    }

    @Override
    public String getAppId() {
        // Returns an empty string until the first full initialize copies YOFI_APPID from resources
        // into preferences.
        return settings.getString(Constants.YOFI_APPID, "");
    }

    @Override
    public String getAppKey() {
        return settings.getString(Constants.YOFI_APPKEY, "");
    }

    @Override
    public String getPhoneNum() {
        // A non-empty accessToken is taken to mean a user is logged in; without one, "" is
        // returned and UserManager is not consulted.
        if (accessToken != null && accessToken.length() > 0) {
            return UserManager.instance().getPhoneNumber();
        }
        return "";
    }

    @Override
    public int getAge() {
        // Same logged-in test as getPhoneNum: 0 when there is no token.
        if (accessToken != null && accessToken.length() > 0) {
            return UserManager.instance().getAge();
        }
        return 0;
    }

    @Override
    public Boolean isTourist() {
        // Same logged-in test: false when there is no token.
        if (accessToken != null && accessToken.length() > 0) {
            return UserManager.instance().isTourist();
        }
        return false;
    }

    public Boolean getIsDebug() {
        return isDebug;
    }

    public Boolean getIsShowFloatButton() {
        return isShowFloatButton;
    }

    @Override
    public String getAppPrivateKey() {
        return settings.getString(Constants.YOFI_PRIVATEKEY, "");
    }

    @Override
    public int getAppChannel() {
        // 0 until the first full initialize stores the YOFI_CHANNEL resource.
        return settings.getInt(Constants.YOFI_CHANNEL, 0);
    }

    @Override
    public String getImei() {
        // Holds CommonUtils' unique ID, stored by initialize only when it was non-null; otherwise
        // this returns "".
        return settings.getString(Constants.YOFI_IMEI, "");
    }

    public String getPackageName() {
        return settings.getString(Constants.YOFI_PACKAGENAME, "");
    }

    public boolean isForceAuthen() {
        // The stored flag wins; the in-memory flag only matters when the preference is false or
        // absent.
        if (settings.getBoolean(Constants.FORCE_AUTHEN, false)) {
            return true;
        }
        return isForceAuthen;
    }

    @Override
    public String getModel() {
        return android.os.Build.MODEL;
    }

    @Override
    public String getOS() {
        return android.os.Build.VERSION.RELEASE;
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * The token is kept in memory and also persisted with a synchronous commit under
     * "YoFI_AccessToken".
     */
    public void setAccessToken(String token) {
        accessToken = token;

        // When preferences are not yet open, they are opened through mainActivity, so this needs
        // initialize to have set it.
        if (settings == null) {
            settings = mainActivity.getSharedPreferences("YoFiSdk", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("YoFI_AccessToken", token);
        editor.commit();
    }

    public void setIsCheckUpdate(boolean f) {
        isCheckUpdate = f;
    }

    public void setIsForceAuthen(boolean f) {
        isForceAuthen = f;
    }

    public OnLoginCallback getLoginCallback() {
        return loginCallback;
    }

    public IFlashCallback getPayCallback() {
        return payCallback;
    }

    public void setLoginCallback(OnLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public void resetLoginProcessing() {
        isLoginProcessing = false;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Reads any string preference by key, with "" when it is absent.
     */
    public String getError(String key) {
        return settings.getString(key, "");
    }

    public void setUuid(String id) {
        uuid = id;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Epoch seconds stamped by login(userId, gateway, callback) and subtracted in logout(userId,
     * gateway, callback) to get elapse.
     */
    private long currentTime;

    /**
     * Works before initialize: it initializes CommonUtils itself and reads package, channel and
     * version straight from the Activity's resources, not from preferences.
     */
    @Override
    public void getServerState(Activity activity, final IFlashCallback callback) {
        CommonUtils.instance().init(activity);

        // Inactive network is the only case reported through callback.onFailed; every server
        // outcome ends in onSuccess.
        if (!CommonUtils.instance().isNetWorkActive()) {
            Log.v(LOG_TAG, "network is bad");
            callback.onFailed(WebResult.NETWORK_NOT_ALLOWED.code);
            return;
        }

        String packageName = activity.getPackageName();
        String versionName = CommonUtils.instance().getAppVersionName(activity);
        // getIdentifier returns 0 for a missing resource and the lookup then throws, so
        // YOFI_CHANNEL, YOFI_APPID and YOFI_APPKEY must all be defined.
        int channelId = activity.getResources().getInteger(activity.getResources().getIdentifier("YOFI_CHANNEL", "integer", activity.getPackageName()));
        String appId = activity.getResources().getString(activity.getResources().getIdentifier("YOFI_APPID", "string", activity.getPackageName())).trim();
        String appKey = activity.getResources().getString(activity.getResources().getIdentifier("YOFI_APPKEY", "string", activity.getPackageName()));

        WebAPI.getServerState(packageName, channelId, versionName, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject response) {

                JSONObject result = new JSONObject();

                try {
                    JSONObject data = response.getJSONObject("data");

                    // On success the caller receives {"code":0,"state":N}, with N taken from
                    // data.state.
                    result.put("code", 0);
                    result.put("state", data.getInt("state"));

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response without data or data.state is passed to onFailure below, so the
                    // caller still gets a result.
                    onFailure(1, e.getMessage());
                    return;
                }

                callback.onSuccess(result.toString());
            }

            @Override
            public void onFailure(int code, String msg) {
                // Server or parse failure is reported as success with state 0. For example, a
                // timeout gives the caller {"code":0,"state":0}.
                JSONObject json = new JSONObject();
                try {
                    json.put("code", 0);
                    json.put("state", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onSuccess(json.toString());
            }
        });
    }

    public int getChatIntervalSecond() {
        return chatIntervalSecond;
    }

    public int getWsHeartbeatIntervalSecond() {
        return wsHeartbeatIntervalSecond;
    }

    public String getSocketUrl() {
        return socketUrl;
    }

    /**
     * Uses CommonUtils without initializing it here, so getServerState or initialize must have run
     * first.
     */
    public void getInitParams(final IFlashCallback callback) {

        if (!CommonUtils.instance().isNetWorkActive()) {
            Log.v(LOG_TAG, "network is bad");
            callback.onFailed(WebResult.NETWORK_NOT_ALLOWED.code);
            return;
        }


        WebAPI.getInitParams(new WebAPICallback() {
            @Override public void onSuccess(JSONObject response) {

                JSONObject result = new JSONObject();

                try {
                    JSONObject data = response.getJSONObject("data");

                    // Each key is optional. Fields whose key is missing keep their previous value,
                    // which is null or 0 on first use.
                    if (data.has("wsUrl")){
                        socketUrl = data.getString("wsUrl");
                    }

                    if (data.has("wsHeartbeatIntervalSecond")){
                        wsHeartbeatIntervalSecond = data.getInt("wsHeartbeatIntervalSecond");
                    }

                    if (data.has("chatIntervalSecond")){
                        chatIntervalSecond = data.getInt("chatIntervalSecond");
                    }

                    result.put("code", 0);

                    // Callers receive an empty string on success, not the result object built
                    // above.
                    callback.onSuccess("");

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error after some fields were set keeps those fields and reports
                    // through onFailure, which still calls onSuccess.
                    onFailure(1, e.getMessage());
                }

            }

            @Override public void onFailure(int code, String msg) {
                // Failure also ends in callback.onSuccess, with {"code":0}, so callers cannot tell
                // it apart from a normal start.
                JSONObject json = new JSONObject();
                try {
                    json.put("code", 0);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onSuccess(json.toString());
            }
        });
    }

    /**
     * Returns 0 once setup has reached initializeAnyway, or WebResult.NETWORK_NOT_ALLOWED.code
     * when offline. Steps before the initialized check run on every call, refreshing mainActivity
     * and the device identifiers.
     */
    @Override
    public int initialize(final Activity activity) {
        try {
            // Reads the debug switch from manifest meta-data. Any exception is swallowed, leaving
            // isDebug unchanged.
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                isDebug = info.metaData.getBoolean(Constants.YOFI_IS_DEBUG);
            }
        } catch (Exception e) {}

        // Replaced on every call, so the latest Activity passed in becomes the one used for
        // preferences, toasts and launched screens.
        mainActivity = activity;
        if (activityList == null) {
            activityList = new LinkedList<>();
        }

        androidId = Settings.System.getString(activity.getContentResolver(),
                Settings.System.ANDROID_ID);
        mac = CommonUtils.instance().getMac(activity);

        try {
            isShowFloatButton = activity.getResources().getBoolean(
                    activity.getResources().getIdentifier("YOFI_SHOW_FLOAT_BUTTON", "bool", activity.getPackageName()));
        } catch (Exception e) {}


        // Repeat calls after success return 0 early, reshowing a hidden float window and skipping
        // the rest of setup.
        if (initialized) {
            maybeShowFloat();
            return 0;
        }

        // These run before the network check, so they happen even when initialize then returns the
        // offline code.
        UserManager.instance().init(activity);
        SQLFunction.initTable(activity);

        CommonUtils.instance().init(activity);
        Log.v(LOG_TAG, "init start");

        // Returning here leaves initialized false, so the next call repeats the whole setup.
        if (!CommonUtils.instance().isNetWorkActive()) {
            Log.v(LOG_TAG, "network is bad");
            return WebResult.NETWORK_NOT_ALLOWED.code;
        }
        Log.v(LOG_TAG, "network is good");

        if (settings == null) {
            settings = mainActivity.getSharedPreferences("YoFiSdk", Context.MODE_PRIVATE);
        }

        final String gameName = activity.getResources().getString(activity.getResources().getIdentifier("app_name", "string", activity.getPackageName()));
        // Read from preferences before they are written. On the very first launch YOFI_CHANNEL is
        // not stored yet, so AppLog gets channel "0"; later launches pass the stored value.
        final String channel = "" + instance().getAppChannel();
        String aid = activity.getResources().getString(activity.getResources().getIdentifier("toutiao_id", "string", activity.getPackageName()));
        Log.d("toutiaoAid:", aid);
        // Integer.parseInt throws NumberFormatException if toutiao_id is not a decimal integer,
        // which aborts initialize at this point.
        Log.d("intValue", "" + Integer.parseInt(aid));
        String imei = CommonUtils.instance().getIMEI();
        InitConfig config = new InitConfig(aid, channel);
        config.setUriConfig(0);//设置上报的服务器地址（国内、新加坡、美国）
        config.setImeiEnable(true); //是否允许非 oaid 之外获取 imei (设备标识符)
        config.setAppImei(imei);//开发者可以指定唯一 id
        config.setEnablePlay(true);  //是否允许 Google Play 获取广告 id（game 默认无需设置）
        config.setAbEnable(true);
        config.setAutoStart(true);//自动收集基础事件
        AppLog.init(activity, config);

        // TapLoginHelper is set up with the TAPTAP_CLIENTID resource and the CN region.
        String tapTapClientId = activity.getResources().getString(activity.getResources().getIdentifier("TAPTAP_CLIENTID", "string", activity.getPackageName()));
        LoginSdkConfig tapConfig = new LoginSdkConfig();
        tapConfig.regionType = RegionType.CN;
        TapLoginHelper.init(activity, tapTapClientId, tapConfig);

        String kuaishouid = activity.getResources().getString(activity.getResources().getIdentifier("kuaishou_id", "string", activity.getPackageName()));
        String ksChannelName = activity.getResources().getString(activity.getResources().getIdentifier("channel", "string", activity.getPackageName()));
        String appName = activity.getResources().getString(activity.getResources().getIdentifier("ks_app_name", "string", activity.getPackageName()));
        // TurboAgent takes its app id, name and channel from the kuaishou_id, ks_app_name and
        // channel resources, with debug logging switched on.
        TurboAgent.init(TurboConfig
                .TurboConfigBuilder
                .create(activity)
                .setAppId(kuaishouid)
                .setAppName(appName)
                .setAppChannel(ksChannelName)
                .setEnableDebug(true)
                .build());

        // After the first full run the resource values are not read again, so resources changed in
        // a later build keep their stored values until app data is cleared.
        if (settings.getBoolean(Constants.YOFI_INITIALIZED, false)) {
            Log.v(LOG_TAG, "second init resource");
            return initializeAnyway(activity, false);
        }

        SharedPreferences.Editor editor = settings.edit();

        Log.v(LOG_TAG, "meta init start");
        // The app id is trimmed before storing, so surrounding whitespace in the resource does not
        // reach server calls.
        editor.putString(Constants.YOFI_APPID, activity.getResources().getString(activity.getResources().getIdentifier("YOFI_APPID", "string", activity.getPackageName())).trim());
        editor.putString(Constants.YOFI_APPKEY, activity.getResources().getString(activity.getResources().getIdentifier("YOFI_APPKEY", "string", activity.getPackageName())));
        editor.putInt(Constants.YOFI_CHANNEL, activity.getResources().getInteger(activity.getResources().getIdentifier("YOFI_CHANNEL", "integer", activity.getPackageName())));
        // FORCE_AUTHEN is optional; when the resource is missing, nothing is stored and
        // isForceAuthen reads false from preferences.
        try {
            editor.putBoolean(Constants.FORCE_AUTHEN, activity.getResources().getBoolean(activity.getResources().getIdentifier("FORCE_AUTHEN", "bool", activity.getPackageName())));
        } catch (Exception e) {}
        // 包名
        String packageName = activity.getPackageName();

        String uniqueId = CommonUtils.instance().getUniqueID(activity);
        if(uniqueId!=null) {
            editor.putString(Constants.YOFI_IMEI,uniqueId);
        }

        // The initialized marker goes into the same commit as the copied values, so a later launch
        // never sees the marker without them.
        editor.putBoolean(Constants.YOFI_INITIALIZED, true);
        editor.putString(Constants.YOFI_PACKAGENAME, packageName);
        Log.d("packageName", packageName);
        editor.commit();

        Log.v(LOG_TAG, "init resource");
        return initializeAnyway(activity, true);
    }


    /**
     * Unregisters through mainActivity rather than the argument, so the receiver must have been
     * registered on mainActivity.
     */
    public void unregisterReceiver(final Activity activity) {
        if (receiver != null) {
            mainActivity.unregisterReceiver(receiver);
        }
    }

    BroadcastReceiver receiver;

    /**
     * Finishes setup shared by first and later launches: creates the temp folder, marks the SDK
     * initialized, then starts the update check.
     */
    private int initializeAnyway(final Activity activity, boolean needTrackInstall) {
        externalStorageDirectory = activity.getDir("tmp", Context.MODE_PRIVATE).getAbsolutePath() + "/YoFi Created/";
        File f = new File(externalStorageDirectory);

        // mkdir creates only the last folder. That is enough here because getDir has already
        // created its parent.
        if (!f.exists()) {
            f.mkdir();
        }

        Log.v(LOG_TAG, "resource init 1");

        initialized = true;

        Log.v(LOG_TAG, "resource init success");

        // Runs after initialized is set. The update answer arrives asynchronously, so a login
        // started before the response is not blocked by isCheckUpdate.
        checkUpdate(activity);

        return 0;
    }

    protected void uploadInstall() {

        try {

            JSONObject json = new JSONObject();
            json.put("app_id", getAppId());
            json.put("imei", getImei());
            json.put("channel", getAppChannel());
            json.put("model", android.os.Build.MODEL);
            json.put("os", android.os.Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void uploadUninstall() {
        try {
            JSONObject json = new JSONObject();
            json.put("app_id", getAppId());
            json.put("imei", getImei());
            json.put("channel", getAppChannel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers this object as the shared instance; instance() returns null until a constructor
     * has run.
     */
    public YoFiSdkImp() {
        imp = this;
    }

    public static YoFiSdkImp instance() {
        return imp;
    }

    /**
     * Only reshows a float window that already exists but is hidden; it never creates one.
     */
    public void maybeShowFloat() {
        if (floatWindow != null && !floatWindow.isShowing()) {
            floatWindow.show();
        }
    }

    /**
     * Unregisters the receiver if it was set and dismisses the float window without clearing the
     * field, so maybeShowFloat can still show it again.
     */
    @Override
    public void destory(Context c) {
        if (receiver != null) {
            mainActivity.unregisterReceiver(receiver);
        }
        if (floatWindow != null) {
            floatWindow.dismiss();
        }
    }

    public void release() {
    }

    /**
     * Runs its guards in order: a pending update returns silently, an uninitialized SDK fails with
     * 64532, and a login already in progress fails with 64523.
     */
    @Override
    public void login(Activity activity, final OnLoginCallback callback) {
        if (isCheckUpdate) return;
        if (!initialized) {
            callback.onLoginFailed(64532);
            return;
        }

        if (isLoginProcessing) {
            callback.onLoginFailed(64523);
            return;
        }
        // Set before the login screen opens; whoever handles the result must call
        // resetLoginProcessing, or every later login fails with 64523.
        isLoginProcessing = true;

        loginCallback = callback;

        // The login UI runs in ContainerActivity, chosen by FUNC_CODE_LOGIN, and opens with no
        // transition animation.
        final Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_LOGIN);
        intent.putExtras(b);
        intent.setClass(activity, ContainerActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void logout() {
        // Uses the stored accessToken. On success, the float window is hidden, the login callback
        // is told, and then the UserManager session is cleared.
        logout(accessToken, new IFlashCallback() {
            @Override
            public void onSuccess(String data) {

                YoFiSdkImp.instance().hideFloat();

                YoFiSdkImp.instance().getLoginCallback().onLogoutSuccess(data);
                UserManager.instance().clearSession();
            }

            @Override
            public void onFailed(int code) {

                // Only an expired-token failure is turned into a logout, reported with type "2".
                // Every other failure code is ignored and the callback hears nothing.
                if (code == WebResult.TOKEN_ERROR_111.code) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("type", "2");
                    } catch (JSONException e) {

                    }
                    String data = json.toString();
                    YoFiSdkImp.instance().getLoginCallback().onLogoutSuccess(data);
                }
            }
        });
    }

    public void logout(String accessToken, final IFlashCallback callback) {

        LittleApiImp.logout(accessToken, callback);
    }

    /**
     * Runs two gates before creating an order. An authenticated user under age 8 gets the
     * addiction alert screen. An unauthenticated tourist, when forced real-name is on, gets the
     * certification screen with a back button. Either way pay returns without calling cb.
     */
    @Override
    public void pay(final Context context, final PayInfo payInfo, final IFlashCallback cb) {

        if (UserManager.instance().isAuthened() && UserManager.instance().getAge() < 8) {
            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_ADDICTION_ALERT);
            b.putInt(Constants.ADDICITION, Constants.ADDICITION_TYPE.PAY.getValue());
            b.putString(Constants.CONTENT, context.getResources().getString(context.getResources().getIdentifier("addiction_alert_5", "string", context.getPackageName())));
            intent.putExtras(b);
            intent.setClass(context, ContainerActivity.class);
            context.startActivity(intent);
            return;
        } else if (!UserManager.instance().isAuthened() && UserManager.instance().isTourist() && isForceAuthen()) {
            final Intent realNameIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_CERTIFICATION);
            bundle.putBoolean(Constants.SHOW_BACK, true);
            bundle.putBoolean(Constants.DIRECT_LOGIN, false);
            bundle.putString(Constants.ACCESS_TOKEN, accessToken);
            realNameIntent.putExtras(bundle);
            realNameIntent.setClass(context, ContainerActivity.class);
            context.startActivity(realNameIntent);
            return;
        }

        // The pay callback is stored only once both gates pass, so a blocked payment leaves the
        // previous callback in place.
        payCallback = cb;

        final String versionName = CommonUtils.instance().getAppVersionName(context);

        // Shown before the order request and dismissed in both the success and the failure
        // handler.
        final LoadingDialog dialog = new LoadingDialog(context, context.getResources().getString(context.getResources().getIdentifier("paying", "string", context.getPackageName())));

        dialog.show();

        LittleApiImp.createOrder(accessToken, payInfo, versionName, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Absent optional keys leave orderId empty and alipayH5 and sandBox at 0, which
                // selects the in-app pay screen outside sandbox mode.
                int code = 0, alipayH5 = 0;
                String orderId = "";

                int sandBox = 0;
                try {
                    code = response.getInt("code");

                    JSONObject data = response.getJSONObject("data");

                    if (data.has("orderId")) {
                        orderId = data.getString("orderId");
                    }

                    if (data.has("alipayH5")) {
                        alipayH5 = data.getInt("alipayH5");
                    }
                    if (data.has("isSandbox")) {
                        sandBox = data.getInt("isSandbox");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                dialog.dismiss();

                if (code == 0) {
                    // When alipayH5 is 1, payment happens in WebPayView with only the order id and
                    // BOTH_H5 set; any other value opens ContainerActivity's pay function with the
                    // sandbox flag, the PayInfo parcel and the order id.
                    if (alipayH5 == 1) {
                        final Intent intent = new Intent();
                        Bundle b = new Bundle();
                        intent.setClass(context, WebPayView.class);
                        b.putString(Constants.APP_ORDER_ID, orderId);
                        b.putBoolean(Constants.BOTH_H5, true);
                        intent.putExtras(b);
                        context.startActivity(intent);

                    } else {
                        final Intent intent = new Intent();
                        Bundle b = new Bundle();
                        b.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_PAY);
                        b.putInt(Constants.SANDBOX, sandBox);
                        b.putParcelable(Constants.PAY_INFO, payInfo);
                        b.putString(Constants.APP_ORDER_ID, orderId);
                        intent.putExtras(b);
                        intent.setClass(context, ContainerActivity.class);
                        context.startActivity(intent);
                    }
                } else if (code == WebResult.TOKEN_ERROR_111.code) {
                    YoFiSdkImp.instance().hideFloat();
                    ToastUtils.show(mainActivity, "登录过期，请重新登录");

                    JSONObject json = new JSONObject();
                    try {
                        json.put("type", "2");
                    } catch (JSONException e) {

                    }
                    String data = json.toString();
                    YoFiSdkImp.instance().getLoginCallback().onLogoutSuccess(data);

                } else {
                    try {
                        // The server message is shown with context cast to Activity, so pay needs
                        // an Activity context whenever this branch can run.
                        ToastUtils.show((Activity) context, response.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                dialog.dismiss();

                // Order codes 900, 901, 902 and 905 to 908 open the addiction alert screen, each
                // with its own text. For example, 905 and 906 share addiction_alert_4, while 900
                // keeps the default addiction_alert_5.
                if (code == WebResult.ORDER_ERROR_900.code || code == WebResult.ORDER_ERROR_901.code || code == WebResult.ORDER_ERROR_902.code
                        || code == WebResult.ORDER_ERROR_905.code || code == WebResult.ORDER_ERROR_906.code || code == WebResult.ORDER_ERROR_907.code || code == WebResult.ORDER_ERROR_908.code) {
                    String content = context.getResources().getString(context.getResources().getIdentifier("addiction_alert_5", "string", context.getPackageName()));
                    if (code == WebResult.ORDER_ERROR_901.code) {
                        content = context.getResources().getString(context.getResources().getIdentifier("addiction_alert_1", "string", context.getPackageName()));
                    } else if (code == WebResult.ORDER_ERROR_902.code) {
                        content = context.getResources().getString(context.getResources().getIdentifier("addiction_alert_2", "string", context.getPackageName()));
                    } else if (code == WebResult.ORDER_ERROR_905.code || code == WebResult.ORDER_ERROR_906.code) {
                        content = context.getResources().getString(context.getResources().getIdentifier("addiction_alert_4", "string", context.getPackageName()));
                    } else if (code == WebResult.ORDER_ERROR_907.code) {
                        content = context.getResources().getString(context.getResources().getIdentifier("addiction_alert_14", "string", context.getPackageName()));
                    } else if (code == WebResult.ORDER_ERROR_908.code) {
                        content = context.getResources().getString(context.getResources().getIdentifier("addiction_alert_15", "string", context.getPackageName()));

                    }
                    Intent intent = new Intent();
                    Bundle b = new Bundle();
                    b.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_ADDICTION_ALERT);
                    b.putInt(Constants.ADDICITION, Constants.ADDICITION_TYPE.PAY.getValue());
                    b.putString(Constants.CONTENT, content);
                    intent.putExtras(b);
                    intent.setClass(context, ContainerActivity.class);
                    context.startActivity(intent);

                } else if (code == WebResult.TOKEN_ERROR_111.code) {
                    ToastUtils.show(mainActivity, "登录过期，请重新登录");
                    YoFiSdkImp.instance().hideFloat();

                    JSONObject json = new JSONObject();
                    try {
                        json.put("type", "2");
                    } catch (JSONException e) {
                    }
                    String data = json.toString();
                    YoFiSdkImp.instance().getLoginCallback().onLogoutSuccess(data);
                } else {
                    // Any other failure shows the transport message as a toast, which again needs
                    // an Activity context.
                    ToastUtils.show((Activity) context, msg);
                }
            }
        });
    }

    /**
     * Dispatches on type to role creation, role login or level-up reporting with the current
     * token; any other type is ignored.
     */
    @Override
    public void submitGameData(GameData data, int type) {
        if (type == Constants.SUBMIT_TYPE.CREATE.getValue()) {
            LittleApiImp.createRole(accessToken, data);
        } else if (type == Constants.SUBMIT_TYPE.LOGIN.getValue()) {
            LittleApiImp.roleLogin(accessToken, data);
        } else if (type == Constants.SUBMIT_TYPE.LEVELUP.getValue()) {
            LittleApiImp.roleLevel(accessToken, data);
        }
    }

    /**
     * Reports only forward progress. With a stored stage of 3, a call with 3 or lower does
     * nothing, while 4 is sent and becomes the new stored stage. Before initialize sets
     * mainActivity, nothing happens.
     */
    @Override
    public void gameStage(int stage) {
        if (mainActivity == null) {
            return;
        }

        int s = UserManager.instance().getGameStage();

        if (stage <= s) {
            return;
        }

        LittleApiImp.gameStage(stage, CommonUtils.instance().getAppVersionCode(mainActivity),
                CommonUtils.instance().getAppVersionName(mainActivity)
        );

        UserManager.instance().setGameStage(stage);
    }

    /**
     * Same forward-only rule as gameStage, tracked through UserManager's separate SDK stage.
     */
    public void sdkStage(int stage) {
        if (mainActivity == null) {
            return;
        }

        int s = UserManager.instance().getSdkStage();

        if (stage <= s) {
            return;
        }
        LittleApiImp.sdkStage(stage, CommonUtils.instance().getAppVersionCode(mainActivity),
                CommonUtils.instance().getAppVersionName(mainActivity)
        );
        UserManager.instance().setSdkStage(stage);
    }

    /**
     * Starts or continues a self-rescheduling loop. Each run sends one heartbeat, and the loop
     * ends once the token is empty or the server reports an expired or ended login.
     */
    public void heartbeat() {
        if (accessToken != null && accessToken.length() > 0) {

            WebAPI.heartbeat(accessToken, new WebAPICallback() {
                @Override
                public void onSuccess(JSONObject response) {

                    JSONObject data = new JSONObject();
                    int code = 0;
                    String msg = "";

                    // Parsing stops at the first missing key; values read before it are kept, and
                    // intervalSecond keeps its previous value when absent.
                    try {
                        code = response.getInt("code");
                        msg = response.getString("msg");
                        data = response.getJSONObject("data");

                        intervalSecond = data.getInt("intervalSecond");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Token expiry shows a fixed message, while LOGIN_ERROR_909 shows the server's
                    // own message. Both stop the loop by returning before it is rescheduled.
                    if (code == WebResult.TOKEN_ERROR_111.code) {
                        showLogoutAlert("会话已过期，请重新登录。");
                        return;

                    } else if (code == WebResult.LOGIN_ERROR_909.code) {
                        showLogoutAlert(msg);
                        return;
                    }

                    // The next heartbeat goes through instance() after intervalSecond seconds;
                    // with the default of 30, the delay is 30000 ms.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            YoFiSdkImp.instance().heartbeat();
                        }
                    }, intervalSecond * 1000);
                }

                // Transport failures keep the loop running, except for the two session-ending
                // codes handled the same way as in onSuccess.
                @Override
                public void onFailure(int code, String msg) {

                    if (code == WebResult.TOKEN_ERROR_111.code) {
                        showLogoutAlert("会话已过期，请重新登录。");
                        return;
                    } else if (code == WebResult.LOGIN_ERROR_909.code) {
                        showLogoutAlert(msg);
                        return;
                    }
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            YoFiSdkImp.instance().heartbeat();
                        }
                    }, intervalSecond * 1000);
                }
            });
        }
    }

    /**
     * Polls the chat session for userId while a token exists, rescheduling itself each time.
     */
    public void querySession(String userId) {
        if (accessToken != null && accessToken.length() > 0) {

            WebAPI.querySession(accessToken, userId, new WebAPICallback() {
                @Override
                public void onSuccess(JSONObject response) {

                    JSONObject data = new JSONObject();

                    // a malformed response stops the polling
                    try {
                        int code = response.getInt("code");
                        response.getString("msg");
                        data = response.getJSONObject("data");

                        // readFlag is read before the code check, so the response has to carry
                        // data.readFlag before token expiry can be noticed here.
                        readFlag = data.getInt("readFlag");

                        if (code == WebResult.TOKEN_ERROR_111.code) {
                            showLogoutAlert("会话已过期，请重新登录。");
                            return;
                        }

                        // 0 means unread messages, and the login callback is told on every poll
                        // that still sees 0.
                        if (readFlag == 0) {
                            Log.e("readFlag = ", "0");

                            YoFiSdkImp.instance().getLoginCallback().onHaveNewMessages();

                        }

                        // The poll is rescheduled whatever readFlag is. The delay is
                        // chatIntervalSecond seconds, for example 5 gives 5000 ms, and it is 0
                        // until getInitParams supplies the value.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                Log.e("readFlag = ", "1");
                                YoFiSdkImp.instance().querySession(userId);
                            }
                        }, YoFiSdkImp.instance().getChatIntervalSecond() * 1000);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Only token expiry stops polling after a transport failure; any other failure
                // retries after the same chat interval.
                @Override
                public void onFailure(int code, String msg) {

                    if (code == WebResult.TOKEN_ERROR_111.code) {
                        showLogoutAlert("会话已过期，请重新登录。");
                        return;
                    }
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            YoFiSdkImp.instance().querySession(userId);
                        }
                    }, YoFiSdkImp.instance().getChatIntervalSecond() * 1000);
                }
            });
        }
    }

    /**
     * Does nothing when UserManager's login type is -1. Otherwise it finishes the tracked
     * activities, logs out, and shows msg with 6000 as the duration argument.
     */
    private void showLogoutAlert(String msg) {
        if (UserManager.instance().getLoginType() == -1) {
            return;
        }
        // Screens are finished before logout runs, so the logout callbacks fire with the SDK
        // screens already closing.
        instance().clearAllActivity();
        instance().logout();

        ToastUtils.show(mainActivity, msg, 6000);
    }

    @Override
    public void eventRecord(String eventName) {
        eventRecord(eventName, new Bundle());
    }

    /**
     * Only registration and purchase events are forwarded to GameReportHelper; any other name is
     * ignored.
     */
    @Override
    public void eventRecord(String eventName, Bundle param) {
        if (eventName.equals(Constants.YoFiEventName.Complete_Registration)) {
            GameReportHelper.onEventRegister(param.getString("method"), true);
        } else if (eventName.equals(Constants.YoFiEventName.Purchase)) {
            // The amount comes from the "amount" int in param; Bundle.getInt returns 0 when the
            // key is missing.
            GameReportHelper.onEventPurchase(null, null, null, 1, null, null, true, param.getInt("amount"));
        }
    }

    /**
     * Switches to the UI thread because the float dialog is created and shown there. Codes other
     * than the two settings codes leave the callback uncalled.
     */
    @Override
    public void execute(final Activity activity, final Intent intent, final IFlashCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle b = intent.getExtras();
                // The intent must carry extras, since getExtras returns null otherwise and the
                // next call would throw.
                int code = b.getInt(Constants.FUNCTION_CODE);
                // 显示悬浮框
                if (code == Constants.FUNC_CODE_SETTINGS) {
                    if (floatWindow == null) {
                        floatWindow = new FloatDialog(activity, 1, 0.55f);
                    }
                    floatWindow.setAccessToken(b.getString(Constants.ACCESS_TOKEN));
                    // The window is shown only when GRAVITY is non-zero; with 0 it is created or
                    // updated but stays hidden.
                    if (b.getInt(Constants.GRAVITY) != 0) {
                        if (!floatWindow.isShowing()) {
                            floatWindow.show();
                        }
                    }
                    callback.onSuccess("");
                } else if (code == Constants.FUNC_CODE_NOSETTINGS) {
                    if (floatWindow != null) {
                        if (floatWindow.isShowing()) {
                            floatWindow.dismiss();
                        }
                        // Dropping the reference means the next FUNC_CODE_SETTINGS builds a new
                        // dialog.
                        floatWindow = null;
                    }
                    callback.onSuccess("");
                }
            }
        });
    }

    /**
     * A window that exists but is hidden is kept, so maybeShowFloat can still reshow it later.
     */
    public void hideFloat() {
        if (floatWindow != null && floatWindow.isShowing()) {
            floatWindow.dismiss();
            floatWindow = null;
        }
    }

    @Override
    public void loading(IFlashCallback callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("app_id", getAppId());
            json.put("imei", getImei());
            json.put("channel", getAppChannel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 激活
    @Override
    public void active(String userId, String gateway, IFlashCallback callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("app_id", getAppId());
            json.put("imei", getImei());
            json.put("channel", getAppChannel());
            json.put("user_id", userId);
            json.put("gateway", gateway);
            json.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 创建
    @Override
    public void createRole(String userId, String gateway, IFlashCallback callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("app_id", getAppId());
            json.put("imei", getImei());
            json.put("channel", getAppChannel());
            json.put("user_id", userId);
            json.put("gateway", gateway);
            json.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 登陆
    @Override
    public void login(String userId, String gateway, IFlashCallback callback) {
        try {
            currentTime = System.currentTimeMillis() / 1000;
            JSONObject json = new JSONObject();
            json.put("app_id", getAppId());
            json.put("imei", getImei());
            json.put("channel", getAppChannel());
            json.put("user_id", userId);
            json.put("gateway", gateway);
            json.put("timestamp", currentTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 注销
    @Override
    public void logout(String userId, String gateway, IFlashCallback callback) {
        try {
            long time = System.currentTimeMillis() / 1000;
            // elapse is the number of seconds since the last login stamp. With no earlier login,
            // currentTime is 0, so elapse equals the current epoch second.
            long diff = time - currentTime;
            JSONObject json = new JSONObject();
            json.put("app_id", getAppId());
            json.put("imei", getImei());
            json.put("channel", getAppChannel());
            json.put("user_id", userId);
            json.put("gateway", gateway);
            json.put("timestamp", time);
            json.put("elapse", diff);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 游戏等级
    @Override
    public void level(String userId, String gateway, String lvl, IFlashCallback callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("app_id", getAppId());
            json.put("imei", getImei());
            json.put("channel", getAppChannel());
            json.put("user_id", userId);
            json.put("gateway", gateway);
            json.put("timestamp", System.currentTimeMillis() / 1000);
            json.put("level", lvl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void submitName(final Activity activity, final Intent intent, final IFlashCallback callback) {}

    @Override
    public void bindPhone(final Activity activity, final Intent intent, final IFlashCallback callback) {}

    @Override
    public void error(Context context, String log, IFlashCallback callback) {
        // 包名
        String packageName = context.getPackageName();
        // app id
        String appId = null;
        try {
            // Here the app id comes from manifest meta-data, not from preferences; appId stays
            // null when the package, its meta-data or the key is missing.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (info == null) {
                Log.v(LOG_TAG, "meta init 2");
            } else if (info.metaData == null) {
                Log.v(LOG_TAG, "meta init 3");
            } else if (info.metaData.getString(Constants.YOFI_APPID) != null) {
                appId = info.metaData.getString(Constants.YOFI_APPID).trim();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 设备名称
        String deviceName = android.os.Build.MODEL;
        // 手机版本号
        String phoneVersion = android.os.Build.VERSION.RELEASE;
        // 手机型号
        String phoneModel = android.os.Build.MODEL;
        try {
            JSONObject json = new JSONObject();
            json.put("appId", appId);
            json.put("deviceName", deviceName);
            json.put("phoneVersion", phoneVersion);
            json.put("phoneModel", phoneModel);
            json.put("log", log);
            json.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the resume to AppLog, reapplies notch display on the resumed Activity, and tells
     * UserManager the app is online again; onPause undoes the AppLog and UserManager parts.
     */
    @Override
    public void onResume(final Activity context) {
        AppLog.onResume(context);

        NotchScreenManager.getInstance().setDisplayInNotch(context);

        UserManager.instance().onlineResume();
    }

    @Override
    public void onPause(final Activity context) {
        AppLog.onPause(context);

        UserManager.instance().onlinePause();
    }

    @Override
    public String getSDKName() {
        return Constants.YOFI_SDK_NAME;
    }

    @Override
    public String getVersion() {
        return Constants.CLIENT_VERSION;
    }

    @Override
    public void openCommunity(Activity activity, Intent intent) {}

    @Override
    public void checkRight(Activity activity) {}

    @Override
    public void checkFcm(Activity activity, Intent intent, IFlashCallback callback) {}

    /**
     * Asks the server with the stored channel and the version name of mainActivity. When data.need
     * is anything other than NONE, the update screen opens and isCheckUpdate is set, which blocks
     * login.
     */
    private void checkUpdate(final Context context) {
        String version = CommonUtils.instance().getAppVersionName(mainActivity);
        int channel = getAppChannel();

        WebAPI.checkUpdate(channel, version, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject data = response.getJSONObject("data");

                    int need = data.getInt("need");

                    // A malformed response throws before this point and leaves isCheckUpdate as it
                    // was.
                    if (need == Constants.UPDATE_TYPE.NONE.getValue()) {
                        isCheckUpdate = false;
                    } else {
                        String downloadUrl = data.getString("url");

                        Intent intent = new Intent();
                        Bundle b = new Bundle();
                        b.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_CHECK_UPDATE);
                        b.putInt(Constants.UPDATE_TYPE_KEY, need);
                        b.putString(Constants.DOWNLOAD_URL, downloadUrl);
                        intent.putExtras(b);
                        intent.setClass(context, ContainerActivity.class);
                        context.startActivity(intent);

                        isCheckUpdate = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed check clears the flag, so the game can still log in without an update
                // answer.
                isCheckUpdate = false;
            }
        });
    }

    /**
     * Only null values stop it, so an empty token or userId still opens the user center. Nothing
     * opens before initialize sets mainActivity.
     */
    @Override
    public void showUserCenter() {

        if (accessToken == null) return;
        if (userId == null) return;

        Activity activity = YoFiSdkImp.instance().getMainActivity();
        if (activity != null) {
            final Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_FLOAT);
            b.putString(Constants.ACCESS_TOKEN, accessToken);
            intent.putExtras(b);
            intent.setClass(activity, ContainerActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public void showContact(String rId, String rName, String sId, String sName) {
        // Always opens the chat with closed set to 0.
        showChat(0, rId, rName, sId, sName);
    }

    /**
     * Opens the new-contact function in VerticalContainerActivity, adding role name, server id and
     * role id only when they are non-null.
     */
    private void toContactView(String rId, String rName, String sId) {

        final Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_NEW_CONTACT);

        if (rName != null) {
            b.putString("roleName", rName);
        }

        if (sId != null) {
            b.putString("serverId", sId);
        }

        if (rId != null) {
            b.putString("roleId", rId);
        }

        intent.putExtras(b);
        intent.setClass(mainActivity, VerticalContainerActivity.class);
        mainActivity.startActivity(intent);
        mainActivity.overridePendingTransition(0, 0);
    }

    /**
     * Bundle keys are added only for non-null arguments, so the chat screen must cope with any of
     * the four being absent.
     */
    private void showChat(int closed, String rId, String rName, String sId, String sName) {

        final Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_CHAT);
        b.putInt(Constants.CONTENT_CLOSED, closed);

        if (rName != null) {
            b.putString("roleName", rName);
        }

        if (sId != null) {
            b.putString("serverId", sId);
        }

        if (rId != null) {
            b.putString("roleId", rId);
        }

        if (sName != null) {
            b.putString("serverName", sName);
        }

        intent.putExtras(b);
        intent.setClass(mainActivity, VerticalContainerActivity.class);
        mainActivity.startActivity(intent);
        mainActivity.overridePendingTransition(0, 0);
    }

    /**
     * Asks NotchScreenManager about mainActivity's screen and passes only the hasNotch flag on to
     * the callback.
     */
    private void hasNotch(final OnHasNotchCallback callback) {
        NotchScreenManager.getInstance().getNotchInfo(mainActivity, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {

                callback.onHasNotchSuccess(notchScreenInfo.hasNotch);
            }
        });
    }


}
