/*
 * Static facade that reads device and app identifiers from the YoFiSdkImp singleton and forwards
 * account, login, payment, role and stage requests to WebAPI. No state is kept between calls; each
 * method rereads the identifiers it needs at call time. Most methods wrap the caller's
 * WebAPICallback in an anonymous callback that relays onSuccess and onFailure unchanged, and the
 * login and order paths also write a log line. logout is the one place where the result is
 * reshaped, into an IFlashCallback. The role and stage reports pass no callback, so their outcome
 * never reaches the caller through this class.
 */
package com.brinefen.sdk.imp.middle.manager;

import android.util.Log;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.common.WebAPI;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.web.WebAPICallback;

import org.json.JSONObject;

/**
 * All members are static, so callers use the class directly, and nothing here needs to be set up
 * before a call beyond what YoFiSdkImp.instance() itself requires.
 */
public class LittleApiImp {
    /**
     * Tag for the Log.e calls below; success messages are also logged at error level, so they show
     * under an error-level filter.
     */
    static final String LOG_TAG = "LittleApi";

    /**
     * Sends the phone, transformed password and SMS code together with six device and app
     * identifiers, then relays the server's answer unchanged; callback must be non-null, since it
     * is dereferenced when the result arrives.
     */
    public static void register(String phone, String password, String smsCode, String version, WebAPICallback callback) {
        // The identifiers are fetched on every call rather than cached here, so the request
        // carries whatever the singleton returns at that moment.
        String deviceId = YoFiSdkImp.instance().getImei();
        int channel = YoFiSdkImp.instance().getAppChannel();
        String packageName = YoFiSdkImp.instance().getPackageName();
        String androidId = YoFiSdkImp.instance().getAndroidId();
        String oaId = YoFiSdkImp.instance().getOaid();
        String macId = YoFiSdkImp.instance().getMac();
        // The password goes through CommonUtils.getPassword before sending, while phone and smsCode
        // go as given.
        WebAPI.register(phone,
                CommonUtils.instance().getPassword(password),
                smsCode, deviceId, channel, version, packageName, androidId, oaId, macId, new WebAPICallback() {
                    @Override
                    public void onSuccess(JSONObject info) {
                        // The JSON object is passed through as received; any parsing of account
                        // data is left to the caller.
                        callback.onSuccess(info);
                    }

                    @Override
                    public void onFailure(int error, String msg) {
                        // Error code and message are relayed as WebAPI produced them, with no
                        // mapping to local codes.
                        callback.onFailure(error, msg);
                    }
                });
    }

    /**
     * The caller's loginName and password fill the second and third login slots, and the
     * singleton's getImei() fills the deviceId slot.
     */
    public static void touristLogin(String loginName, String password, String version, WebAPICallback callback) {
        String deviceId = YoFiSdkImp.instance().getImei();
        int channel = YoFiSdkImp.instance().getAppChannel();
        String packageName = YoFiSdkImp.instance().getPackageName();
        String androidId = YoFiSdkImp.instance().getAndroidId();
        String oaId = YoFiSdkImp.instance().getOaid();
        String macId = YoFiSdkImp.instance().getMac();
        // WebAPI.login takes its arguments by position, and most of them are Strings, so swapping
        // two of them still compiles. Each login type fills a different slot. Tourist uses slots
        // two and three (loginName, password). Phone uses the same two slots (phone, transformed
        // password). TapTap and QQ use slot four (token), and WeChat uses slot five (code). Unused
        // slots get "". Keep this layout in step with the other login methods.
        WebAPI.login(Constants.LOGIN_TYPE.TOURIST.getValue(),
                loginName,
                password,
                "",
                "",
                deviceId,
                "",
                channel,
                packageName,
                version,
                androidId, oaId, macId, new WebAPICallback() {
                    @Override
                    public void onSuccess(JSONObject info) {
                        // Logging happens before the caller's callback runs, so the log line
                        // appears even if the caller's handler throws.
                        Log.e(LOG_TAG, "Tourist Login Success");
                        callback.onSuccess(info);
                    }

                    @Override
                    public void onFailure(int error, String msg) {
                        Log.e(LOG_TAG, "Tourist Login Failed");
                        callback.onFailure(error, msg);
                    }
                });
    }

    /**
     * Sends the WeChat code in slot five, with slots two to four left as "", plus the same six
     * identifiers as the other login paths.
     */
    public static void wechatLogin(String code, String version, WebAPICallback callback) {
        String deviceId = YoFiSdkImp.instance().getImei();
        int channel = YoFiSdkImp.instance().getAppChannel();
        String packageName = YoFiSdkImp.instance().getPackageName();
        String androidId = YoFiSdkImp.instance().getAndroidId();
        String oaId = YoFiSdkImp.instance().getOaid();
        String macId = YoFiSdkImp.instance().getMac();
        WebAPI.login(Constants.LOGIN_TYPE.WECHAT.getValue(),
                "",
                "",
                "",
                code,
                deviceId,
                "",
                channel,
                packageName,
                version,
                androidId, oaId, macId, new WebAPICallback() {
                    @Override
                    public void onSuccess(JSONObject info) {
                        Log.e(LOG_TAG, "Wechat Login Success");
                        // The success JSON is relayed without inspection, unlike logout, which
                        // checks for an "error" key.
                        callback.onSuccess(info);
                    }

                    @Override
                    public void onFailure(int error, String msg) {
                        Log.e(LOG_TAG, "Wechat Login Failed");
                        callback.onFailure(error, msg);
                    }
                });
    }

    /**
     * Puts the token in slot four and leaves the name, password and code slots as ""; the shape
     * matches qqLogin, which differs only in the login type value and log text.
     */
    public static void taptapLogin(String token, String version, WebAPICallback callback) {
        String deviceId = YoFiSdkImp.instance().getImei();
        int channel = YoFiSdkImp.instance().getAppChannel();
        String packageName = YoFiSdkImp.instance().getPackageName();
        String androidId = YoFiSdkImp.instance().getAndroidId();
        String oaId = YoFiSdkImp.instance().getOaid();
        String macId = YoFiSdkImp.instance().getMac();
        WebAPI.login(Constants.LOGIN_TYPE.TAPTAP.getValue(),
                "",
                "",
                token,
                "",
                deviceId,
                "",
                channel,
                packageName,
                version,
                androidId, oaId, macId, new WebAPICallback() {
                    @Override
                    public void onSuccess(JSONObject info) {
                        Log.e(LOG_TAG, "TapTap Login Success");
                        // Relays the server result unchanged after logging.
                        callback.onSuccess(info);
                    }

                    @Override
                    public void onFailure(int error, String msg) {
                        Log.e(LOG_TAG, "TapTap Login Failed");
                        callback.onFailure(error, msg);
                    }
                });
    }

    /**
     * Same argument layout as taptapLogin, so a token from either provider lands in the same slot
     * and only the LOGIN_TYPE value tells the server which one it is.
     */
    public static void qqLogin(String token, String version, WebAPICallback callback) {
        String deviceId = YoFiSdkImp.instance().getImei();
        int channel = YoFiSdkImp.instance().getAppChannel();
        String packageName = YoFiSdkImp.instance().getPackageName();
        String androidId = YoFiSdkImp.instance().getAndroidId();
        String oaId = YoFiSdkImp.instance().getOaid();
        String macId = YoFiSdkImp.instance().getMac();
        WebAPI.login(Constants.LOGIN_TYPE.QQ.getValue(),
                "",
                "",
                token,
                "",
                deviceId,
                "",
                channel,
                packageName,
                version,
                androidId, oaId, macId, new WebAPICallback() {
                    @Override
                    public void onSuccess(JSONObject info) {
                        Log.e(LOG_TAG, "QQ Login Success");
                        // Relays the server result unchanged after logging.
                        callback.onSuccess(info);
                    }

                    @Override
                    public void onFailure(int error, String msg) {
                        Log.e(LOG_TAG, "QQ Login Failed");
                        callback.onFailure(error, msg);
                    }
                });
    }

    /**
     * Phone is sent as given in slot two while the password is transformed for slot three,
     * matching the layout that touristLogin uses without the transform.
     */
    public static void phoneLogin(String phone, String password, String version, WebAPICallback callback) {
        String deviceId = YoFiSdkImp.instance().getImei();
        int channel = YoFiSdkImp.instance().getAppChannel();
        String packageName = YoFiSdkImp.instance().getPackageName();
        String androidId = YoFiSdkImp.instance().getAndroidId();
        String oaId = YoFiSdkImp.instance().getOaid();
        String macId = YoFiSdkImp.instance().getMac();
        // The password goes through getPassword before sending, the same way register treats its
        // second argument.
        WebAPI.login(Constants.LOGIN_TYPE.PHONE.getValue(),
                phone,
                CommonUtils.instance().getPassword(password),
                "",
                "",
                deviceId,
                "",
                channel,
                packageName,
                version,
                androidId, oaId, macId, new WebAPICallback() {
                    @Override
                    public void onSuccess(JSONObject info) {
                        Log.e(LOG_TAG, "Phone Login Success");
                        // Relays the server result unchanged after logging.
                        callback.onSuccess(info);
                    }

                    @Override
                    public void onFailure(int error, String msg) {
                        Log.e(LOG_TAG, "Phone Login Failed");
                        callback.onFailure(error, msg);
                    }
                });

    }

    /**
     * The caller's callback goes straight to WebAPI with no wrapper and no logging. Only channel,
     * package name and deviceId are added. The Android ID, OAID and MAC used by the other login
     * methods are not sent here.
     */
    public static void tokenLogin(String accessToken, int loginType, String version, WebAPICallback callback) {
        String deviceId = YoFiSdkImp.instance().getImei();
        int channel = YoFiSdkImp.instance().getAppChannel();
        String packageName = YoFiSdkImp.instance().getPackageName();
        // loginType is the caller's raw int rather than a Constants.LOGIN_TYPE value, so no
        // mapping or check happens here before it is sent.
        WebAPI.tokenLogin(channel, accessToken, loginType, version, deviceId, packageName,callback);
    }

    /**
     * Adapts a WebAPI result to the IFlashCallback interface: success is reported with an empty
     * string, and failure with an int code only.
     */
    public static void logout(String accessToken, IFlashCallback callback) {
        WebAPI.logout(accessToken, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject info) {
                // A response that arrives through onSuccess still counts as failure when it has an
                // "error" key, whatever that key holds; for example {"error":"x"} gives
                // onFailed(-1006), while {} gives onSuccess("").
                if (info.has("error")) {
                    callback.onFailed(-1006);
                } else {
                    // The server's JSON is not passed on; callers learn only that logout
                    // succeeded.
                    callback.onSuccess("");
                }
            }

            @Override
            public void onFailure(int error, String msg) {
                Log.e(LOG_TAG, "Logout Failed");
                // Only the numeric code reaches the caller; msg is dropped, and the log line does
                // not include it either.
                callback.onFailed(error);
            }
        });

    }

    /**
     * Sends only the name, ID card number and access token; no device identifiers or channel are
     * added, and the result is relayed unchanged.
     */
    public static void identify(String name, String idCard, String accessToken, WebAPICallback callback) {
        WebAPI.identify(name, idCard, accessToken, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject info) {
                callback.onSuccess(info);
            }

            @Override
            public void onFailure(int error, String msg) {
                callback.onFailure(error, msg);
            }
        });
    }

    /**
     * Sends the same six identifiers as register along with the phone, transformed password and
     * SMS code, and relays the result unchanged.
     */
    public static void changePassword(String phone, String password, String smsCode, String version, WebAPICallback callback) {
        String deviceId = YoFiSdkImp.instance().getImei();
        int channel = YoFiSdkImp.instance().getAppChannel();
        String packageName = YoFiSdkImp.instance().getPackageName();
        String androidId = YoFiSdkImp.instance().getAndroidId();
        String oaId = YoFiSdkImp.instance().getOaid();
        String macId = YoFiSdkImp.instance().getMac();
        // Only the password goes through getPassword here, and smsCode is sent as given. This
        // differs from modifyPassword, which transforms both old and new values. Changing either side
        // alters what the server receives.
        WebAPI.changePassword(phone, CommonUtils.instance().getPassword(password), smsCode, deviceId, channel, version, packageName, androidId, oaId, macId, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject info) {
                // Relays the server result without inspecting it.
                callback.onSuccess(info);
            }

            @Override
            public void onFailure(int error, String msg) {
                callback.onFailure(error, msg);
            }
        });
    }

    /**
     * Each password is transformed by its own getPassword call before sending; only the access
     * token identifies the user, and no device identifiers or channel are added.
     */
    public static void modifyPassword(String accessToken, String oldPassword, String newPassword, WebAPICallback callback) {
        WebAPI.modifyPassword(accessToken, CommonUtils.instance().getPassword(oldPassword), CommonUtils.instance().getPassword(newPassword), new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject info) {
                // Relays the server result unchanged.
                callback.onSuccess(info);
            }

            @Override
            public void onFailure(int error, String msg) {
                callback.onFailure(error, msg);
            }
        });
    }

    /**
     * deviceId is the only identifier added here; requestId and smsCode go through as given, while
     * the password is transformed as in register.
     */
    public static void bindPhone(String accessToken, String phone, String password, String requestId, String smsCode, WebAPICallback callback) {
        String deviceId = YoFiSdkImp.instance().getImei();
        WebAPI.bindPhone(accessToken, phone, CommonUtils.instance().getPassword(password), requestId, smsCode, deviceId,
                new WebAPICallback() {
                    @Override
                    public void onSuccess(JSONObject info) {
                        // Relays the server result unchanged.
                        callback.onSuccess(info);
                    }

                    @Override
                    public void onFailure(int error, String msg) {
                        callback.onFailure(error, msg);
                    }
                });
    }

    /**
     * Forwards the token, phone, SMS code and ID card as given, with no transform and no device
     * identifiers, and relays the result unchanged.
     */
    public static void verifyOldPhone(String accessToken, String phone, String smsCode, String idCard, WebAPICallback callback) {
        WebAPI.verifyOldPhone(accessToken, phone, smsCode, idCard, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject info) {
                callback.onSuccess(info);
            }

            @Override
            public void onFailure(int error, String msg) {
                callback.onFailure(error, msg);
            }
        });
    }

    /**
     * Adds deviceId, package name and channel to the caller's token and payInfo, and logs both
     * outcomes before relaying them.
     */
    public static void createOrder(String accessToken, PayInfo payInfo, String version, WebAPICallback callback) {
        String deviceId = YoFiSdkImp.instance().getImei();
        int channel = YoFiSdkImp.instance().getAppChannel();
        String packageName = YoFiSdkImp.instance().getPackageName();
        // The order request adds deviceId, package name and channel. payInfo is passed whole, so its
        // fields are whatever the caller set.
        WebAPI.createOrder(accessToken, payInfo, deviceId, packageName, channel, version, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject info) {
                Log.e(LOG_TAG, "Create Order Success");
                // The server's order JSON is passed on unchanged; any order number in it is left
                // for the caller to read.
                callback.onSuccess(info);
            }

            @Override
            public void onFailure(int error, String msg) {
                Log.e(LOG_TAG, "Create Order Failed");
                // The failure is relayed unchanged after logging.
                callback.onFailure(error, msg);
            }
        });
    }

    /**
     * Takes only an order number, with no access token or device fields, and relays the result
     * unchanged.
     */
    public static void alipay(String orderNo, WebAPICallback callback) {
        WebAPI.alipay(orderNo, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject info) {
                callback.onSuccess(info);
            }

            @Override
            public void onFailure(int error, String msg) {
                callback.onFailure(error, msg);
            }
        });
    }

    /**
     * Reports role creation without a callback, so the caller cannot see failures; unlike
     * roleLogin and roleLevel, it adds only the channel and not deviceId.
     */
    public static void createRole(String token, GameData gameInfo) {
        int channel = YoFiSdkImp.instance().getAppChannel();
        // The GameData object is handed over whole, so whatever fields the caller set are what
        // WebAPI reads.
        WebAPI.createRole(token, gameInfo, channel);
    }

    /**
     * Adds deviceId and channel to the token and role data and gives no callback, so the result is
     * not reported back.
     */
    public static void roleLogin(String token, GameData gameInfo) {
        String deviceId = YoFiSdkImp.instance().getImei();
        int channel = YoFiSdkImp.instance().getAppChannel();
        WebAPI.roleLogin(token, gameInfo, deviceId, channel);
    }

    /**
     * Same shape as roleLogin: token, role data, deviceId and channel, with no callback.
     */
    public static void roleLevel(String token, GameData gameInfo) {
        String deviceId = YoFiSdkImp.instance().getImei();
        int channel = YoFiSdkImp.instance().getAppChannel();
        WebAPI.roleLevel(token, gameInfo, deviceId, channel);
    }

    /**
     * Reports a game stage with no callback; the package name is read inline in the call rather
     * than into a local.
     */
    public static void gameStage(int stage, String appBuildVersion, String appVersion) {
        String deviceId = YoFiSdkImp.instance().getImei();
        int channel = YoFiSdkImp.instance().getAppChannel();
        // The first argument is always "" from this entry point. The stage is forwarded as an int
        // without any range check here.
        WebAPI.gameStage("", stage, appBuildVersion, appVersion, YoFiSdkImp.instance().getPackageName(), deviceId, channel);
    }

    /**
     * Same shape as gameStage, but also reads the Android ID, OAID and MAC inline, so this report
     * carries the full identifier set that the login paths use.
     */
    public static void sdkStage(int stage, String appBuildVersion, String appVersion) {
        String deviceId = YoFiSdkImp.instance().getImei();
        int channel = YoFiSdkImp.instance().getAppChannel();
        // The first argument is "" here as in gameStage, and no result comes back to the caller.
        WebAPI.sdkStage("", stage, appBuildVersion, appVersion, YoFiSdkImp.instance().getPackageName(), deviceId, channel, YoFiSdkImp.instance().getAndroidId(), YoFiSdkImp.instance().getOaid(), YoFiSdkImp.instance().getMac());
    }

    /**
     * All rating fields are Strings passed through as given, so closeTime, isOk and score are not
     * parsed or checked here; the result is relayed unchanged.
     */
    public static void evaluateChat(String accessToken, String closeTime, String isOk, String message, String score, WebAPICallback callback) {
        WebAPI.evaluateChat(accessToken, closeTime, isOk, message, score, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject info) {
                // Relays the server result unchanged.
                callback.onSuccess(info);
            }

            @Override
            public void onFailure(int error, String msg) {
                // Relays the error code and message unchanged.
                callback.onFailure(error, msg);
            }
        });
    }
}
