/*
 * Builds form-POST requests for the SDK's account, payment, reporting, chat and configuration
 * endpoints, and turns the JSON replies into WebAPICallback results. Most public methods follow
 * the same steps. They fill a HashMap with their fields plus a millisecond timestamp, pass the map
 * to CommonUtils.getSign and store the result under Constants.SIGN_NAME. They then choose the
 * plain-HTTP test gateway or the HTTPS gateway from YoFiSdkImp's debug flag and hand the map to
 * one of two private postWithFormData overloads built on the shared HttpUtils instance. The
 * overload with a callback reports a reply whose code is 0 as success and everything else as
 * failure; the report methods use the overload that discards the reply. The class keeps no state
 * of its own between calls.
 */
package com.brinefen.sdk.imp.middle.common;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.web.WebAPICallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Only static methods are declared, so callers use the class without creating an instance.
 */
public class WebAPI {

    private static final String LOG_TAG = "WebAPI";

    /**
     * Posts the form and reports the outcome to callback. A null callback is allowed: the reply is
     * still parsed, but nobody is told the result. Every failure detected on the client side is
     * reported with code 1, so code 1 is never produced by a successful reply.
     */
    private static void postWithFormData(String url, Map<String, String> parameters, final WebAPICallback callback) {
        HttpUtils.getInstance().postWithFormData(url, parameters, new MyCallBack() {
            @Override
            public void onLoadingBefore(Request request) {
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // A body that is not a JSON object throws here and ends in the catch below, so
                    // a malformed reply is reported as code 1 with the network-error text rather
                    // than as a parse error.
                    JSONObject jsonObject = new JSONObject(response);
                    if (callback != null) {
                        // getInt throws when code is missing or not numeric, which also lands in
                        // the catch. Example: a body of {"code":0} reaches onSuccess with the
                        // whole parsed object, so callers read their own payload from it;
                        // {"code":1003,"msg":"x"} becomes onFailure(1003, "x").
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            callback.onSuccess(jsonObject);
                        } else {
                            // getString throws when msg is absent, so a non-zero reply without msg
                            // loses its own code and is reported as code 1 with the fixed
                            // network-error message instead.
                            callback.onFailure(code, jsonObject.getString("msg"));
                        }
                    }
                } catch (Exception e) {
                    // The try block also wraps the caller's onSuccess and onFailure, so an
                    // exception thrown inside either of them ends here and triggers a further
                    // onFailure(1, ...) on the same callback.
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(1, "网络异常，请检查网络是否正常");
                    }
                }
            }

            @Override
            public void onError(Response response) {
                if (callback != null) {
                    // The Response body is not read. The caller gets code 1 with an empty message,
                    // which differs from the text used for a transport failure, so UI code that
                    // shows the message will show nothing here.
                    callback.onFailure(1, "");
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                if (callback != null) {
                    // A request that failed with an exception before any response gets the same
                    // code and text as an unparseable body, so callers cannot tell these two cases
                    // apart.
                    callback.onFailure(1, "网络异常，请检查网络是否正常");
                }
            }
        });
    }

    // Fire-and-forget request; the response is ignored.
    private static void postWithFormData(String url, Map<String, String> parameters) {
        // Used only by the report methods below. Failures are neither logged nor retried here, so
        // a report that does not arrive is simply dropped.
        HttpUtils.getInstance().postWithFormData(url, parameters, new MyCallBack() {
            @Override
            public void onLoadingBefore(Request request) {
            }

            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onError(Response response) {

            }

            @Override
            public void onFailure(Request request, Exception e) {

            }
        });
    }

    /**
     * Registers a phone account. The device id from the parameters and the one CommonUtils reads
     * are both sent: deviceId under its own key and the getIMEI result under realDeviceId.
     */
    public static void register(String phone, String password
            , String smsCode, String deviceId, int channelId, String version, String packageName
            , String androidId, String oaid, String mac, final WebAPICallback callback) {

        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", password);
        map.put("smsCode", smsCode);
        // Milliseconds since the epoch as decimal text. It is put before signing, so it is part of
        // what getSign receives.
        map.put("timestamp", "" + System.currentTimeMillis());
        map.put("deviceId", deviceId);
        map.put("channelId", "" + channelId);
        map.put("packageName", packageName);
        map.put("system", "" + Constants.SYSTEM_TYPE.ANDROID.getValue());
        map.put("version", version);
        // The getIMEI result is put as it is. Because HashMap accepts null values, a null here
        // becomes a null entry, unlike the guarded optional ids below.
        String realDeviceId = CommonUtils.instance().getIMEI();
        map.put("realDeviceId", realDeviceId);
        // androidId, oaid and mac are left out entirely when null, so the key is absent from the
        // map that is signed and posted rather than present with an empty value.
        if (androidId != null) {
            map.put("androidId", androidId);
        }
        if (oaid != null) {
            map.put("oaid", oaid);
        }
        if (mac != null) {
            map.put("mac", mac);
        }

        // getSign receives the map before the sign entry exists. Any field a maintainer adds must
        // be put before this call to be among its input.
        String sign = CommonUtils.instance().getSign(map);

        // The sign is stored after signing, so it is not part of the map getSign saw. A field put
        // after this line would be posted but would not have been passed to getSign.
        map.put(Constants.SIGN_NAME, sign);

        // When getIsDebug returns true the plain-HTTP test gateway is used; otherwise the URL is
        // replaced with the HTTPS one. Every public method repeats this choice with its own pair
        // of literals, so a host change has to be made in each method.
        String url = "http://test.sdk.gateway.example/sdk/api/v1/player/register";
        if (!YoFiSdkImp.instance().getIsDebug()) {
            url = "https://sdk.gateway.example/sdk/api/v1/player/register";
        }
        postWithFormData(url, map, callback);
    }

    /**
     * Requests an SMS code for phone. type is sent as its decimal text and is not range-checked
     * here.
     */
    public static void getVerifyCode(String phone, int type, Integer channelId
            , String version, String packageName, final WebAPICallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);

        map.put("type", "" + type);
        // channelId is a boxed Integer here. String concatenation turns a null into the text null
        // instead of throwing, so that literal text is what gets signed and sent.
        map.put("channelId", "" + channelId);
        map.put("system", "" + Constants.SYSTEM_TYPE.ANDROID.getValue());
        map.put("version", version);
        map.put("packageName", packageName);
        map.put("timestamp", "" + System.currentTimeMillis());

        String sign = CommonUtils.instance().getSign(map);
        map.put(Constants.SIGN_NAME, sign);

        String url = "http://test.sdk.gateway.example/sdk/api/v1/sms/send";
        if (!YoFiSdkImp.instance().getIsDebug()) {
            url = "https://sdk.gateway.example/sdk/api/v1/sms/send";
        }
        postWithFormData(url, map, callback);
    }

    /**
     * Every credential slot is put whether or not it applies to loginType. Unused ones may arrive
     * as null and are stored as null entries; only the three device ids are filtered.
     */
    public static void login(int loginType, String loginName, String password, String accessToken, String code, String deviceId
            , String uid, int channelId, String packageName, String version,
                             String androidId, String oaid, String mac, final WebAPICallback callback) {
        Map<String, String> map = new HashMap<>();

        map.put("loginType", "" + loginType);
        map.put("timestamp", "" + System.currentTimeMillis());

        map.put("accessToken", accessToken);
        map.put("code", code);
        map.put("deviceId", deviceId);
        map.put("loginName", loginName);
        map.put("password", password);
        map.put("uid", uid);
        map.put("channelId", "" + channelId);
        map.put("version", version);
        map.put("system", "" + Constants.SYSTEM_TYPE.ANDROID.getValue());

        // This is read the same way as in register: a device id CommonUtils supplies, independent
        // of the deviceId parameter.
        String realDeviceId = CommonUtils.instance().getIMEI();
        map.put("realDeviceId", realDeviceId);
        map.put("packageName", packageName);
        if (androidId != null) {
            map.put("androidId", androidId);
        }
        if (oaid != null) {
            map.put("oaid", oaid);
        }
        if (mac != null) {
            map.put("mac", mac);
        }
        String sign = CommonUtils.instance().getSign(map);

        map.put(Constants.SIGN_NAME, sign);

        String url = "http://test.sdk.gateway.example/sdk/api/v1/player/login";
        if (!YoFiSdkImp.instance().getIsDebug()) {
            url = "https://sdk.gateway.example/sdk/api/v1/player/login";
        }
        postWithFormData(url, map, callback);
    }

    /**
     * Signs in again with an existing accessToken. Unlike login it carries no androidId, oaid or
     * mac, and it has no credential fields.
     */
    public static void tokenLogin(int channelId, String accessToken, int loginType, String version, String deviceId,
                                  String packageName, final WebAPICallback callback) {

        Map<String, String> map = new HashMap<>();
        map.put("channelId", "" + channelId);
        map.put("loginType", "" + loginType);
        map.put("timestamp", "" + System.currentTimeMillis());
        map.put("accessToken", accessToken);

        map.put("version", version);
        map.put("system", "" + Constants.SYSTEM_TYPE.ANDROID.getValue());
        map.put("deviceId", deviceId);
        String realDeviceId = CommonUtils.instance().getIMEI();
        map.put("realDeviceId", realDeviceId);
        map.put("packageName", packageName);

        String sign = CommonUtils.instance().getSign(map);
        map.put(Constants.SIGN_NAME, sign);
        String url = "http://test.sdk.gateway.example/sdk/api/v1/player/tokenLogin";
        if (!YoFiSdkImp.instance().getIsDebug()) {
            url = "https://sdk.gateway.example/sdk/api/v1/player/tokenLogin";
        }
        postWithFormData(url, map, callback);
    }

    /**
     * Only accessToken and timestamp are signed and posted. The reply follows the same code-0 rule
     * as every callback method.
     */
    public static void logout(String accessToken, WebAPICallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", accessToken);
        map.put("timestamp", "" + System.currentTimeMillis());

        String sign = CommonUtils.instance().getSign(map);
        map.put(Constants.SIGN_NAME, sign);
        String url = "http://test.sdk.gateway.example/sdk/api/v1/playerCenter/loginOut";
        if (!YoFiSdkImp.instance().getIsDebug()) {
            url = "https://sdk.gateway.example/sdk/api/v1/playerCenter/loginOut";
        }
        postWithFormData(url, map, callback);
    }

    /**
     * Name and idCard are sent together with the token for identity verification. Neither value is
     * checked or trimmed here.
     */
    public static void identify(String name, String idCard, String accessToken, WebAPICallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("idCard", idCard);
        map.put("accessToken", accessToken);
        map.put("timestamp", "" + System.currentTimeMillis());
        String sign = CommonUtils.instance().getSign(map);
        map.put(Constants.SIGN_NAME, sign);
        String url = "http://test.sdk.gateway.example/sdk/api/v1/playerCenter/verification/idCard";
        if (!YoFiSdkImp.instance().getIsDebug()) {
            url = "https://sdk.gateway.example/sdk/api/v1/playerCenter/verification/idCard";
        }
        postWithFormData(url, map, callback);
    }


    /**
     * Posts to the retrievePass path: the password is reset from phone plus SMS code, with the
     * same device fields as register and no accessToken. realDeviceId is put directly from getIMEI
     * without a local variable.
     */
    public static void changePassword(String phone, String password, String smsCode, String deviceId,
                                      int channelId, String version, String packageName, String androidId,
                                      String oaid, String mac, WebAPICallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", password);
        map.put("smsCode", smsCode);
        map.put("deviceId", deviceId);
        map.put("channelId", "" + channelId);
        map.put("version", version);
        map.put("packageName", packageName);
        map.put("system", "" + Constants.SYSTEM_TYPE.ANDROID.getValue());
        map.put("realDeviceId", CommonUtils.instance().getIMEI());
        map.put("timestamp", "" + System.currentTimeMillis());
        if (androidId != null) {
            map.put("androidId", androidId);
        }
        if (oaid != null) {
            map.put("oaid", oaid);
        }
        if (mac != null) {
            map.put("mac", mac);
        }
        String sign = CommonUtils.instance().getSign(map);
        map.put(Constants.SIGN_NAME, sign);
        String url = "http://test.sdk.gateway.example/sdk/api/v1/player/retrievePass";
        if (!YoFiSdkImp.instance().getIsDebug()) {
            url = "https://sdk.gateway.example/sdk/api/v1/player/retrievePass";
        }
        postWithFormData(url, map, callback);
    }

    /**
     * Changes the password of a player identified by token. It needs the old and new passwords but
     * no SMS code or device fields.
     */
    public static void modifyPassword(String accessToken, String oldPassword, String newPassword, WebAPICallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", accessToken);
        map.put("oldPassword", oldPassword);
        map.put("newPassword", newPassword);
        map.put("timestamp", "" + System.currentTimeMillis());

        String sign = CommonUtils.instance().getSign(map);
        map.put(Constants.SIGN_NAME, sign);
        String url = "http://test.sdk.gateway.example/sdk/api/v1/playerCenter/updatePass";
        if (!YoFiSdkImp.instance().getIsDebug()) {
            url = "https://sdk.gateway.example/sdk/api/v1/playerCenter/updatePass";
        }
        postWithFormData(url, map, callback);
    }

    /**
     * password must be non-null because length() is called on it without a check; callers pass an
     * empty string to leave it out. requestId may be null or empty, and in either case it is
     * omitted.
     */
    public static void bindPhone(String accessToken, String phone, String password, String requestId, String smsCode, String deviceId, WebAPICallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", accessToken);
        map.put("phone", phone);

        // An empty password is omitted from the map. For example, "" sends no password key, while
        // "abc" sends password=abc and includes it in the signed input.
        if (password.length() > 0) {
            map.put("password", password);
        }
        // The null check comes first, so both null and "" leave the requestId key out.
        if (requestId != null && requestId.length() > 0) {
            map.put("requestId", requestId);
        }
        map.put("smsCode", smsCode);
        map.put("deviceId", deviceId);
        map.put("timestamp", "" + System.currentTimeMillis());

        String sign = CommonUtils.instance().getSign(map);
        map.put(Constants.SIGN_NAME, sign);
        String url = "http://test.sdk.gateway.example/sdk/api/v1/playerCenter/updatePhone";
        if (!YoFiSdkImp.instance().getIsDebug()) {
            url = "https://sdk.gateway.example/sdk/api/v1/playerCenter/updatePhone";
        }
        postWithFormData(url, map, callback);
    }

    /**
     * Sends phone, SMS code and idCard for the current token. All four fields are put even when
     * null.
     */
    public static void verifyOldPhone(String accessToken, String phone, String smsCode, String idCard, WebAPICallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", accessToken);
        map.put("phone", phone);

        map.put("smsCode", smsCode);
        map.put("idCard", idCard);
        map.put("timestamp", "" + System.currentTimeMillis());

        String sign = CommonUtils.instance().getSign(map);
        map.put(Constants.SIGN_NAME, sign);
        String url = "http://test.sdk.gateway.example/sdk/api/v1/playerCenter/verifyOldPhone";
        if (!YoFiSdkImp.instance().getIsDebug()) {
            url = "https://sdk.gateway.example/sdk/api/v1/playerCenter/verifyOldPhone";
        }
        postWithFormData(url, map, callback);
    }

    /**
     * Creates a payment order from PayInfo. info must be non-null because its getters are called
     * directly. productId and productName are sent under the keys goodsId and goodsName, and
     * roleLevel under level.
     */
    public static void createOrder(String accessToken, PayInfo info, String deviceId,
                                   String packageName, int channelId,
                                   String version, WebAPICallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", accessToken);
        map.put("amount", info.getAmount());
        map.put("timestamp", "" + System.currentTimeMillis());
        map.put("cpOrderId", info.getCpOrderId());
        map.put("deviceId", deviceId);
        map.put("extraParam", info.getExtraParam());
        map.put("goodsId", info.getProductId());
        map.put("goodsName", info.getProductName());
        map.put("roleId", info.getRoleId());
        map.put("roleName", info.getRoleName());
        // Concatenating with "" turns whatever getRoleLevel returns into text; for example, 30
        // becomes "30".
        map.put("level", "" + info.getRoleLevel());
        map.put("packageName", packageName);
        map.put("serverId", info.getServerId());
        map.put("serverName", info.getServerName());
        map.put("channelId", "" + channelId);
        map.put("version", version);
        map.put("system", Constants.SYSTEM_TYPE.ANDROID.getValue() + "");

        String sign = CommonUtils.instance().getSign(map);
        map.put(Constants.SIGN_NAME, sign);
        String url = "http://test.sdk.gateway.example/sdk/api/v1/pay/createOrder";
        if (!YoFiSdkImp.instance().getIsDebug()) {
            url = "https://sdk.gateway.example/sdk/api/v1/pay/createOrder";
        }
        postWithFormData(url, map, callback);
    }

    /**
     * Reports role creation through the overload that ignores the reply, so the caller learns
     * nothing of the outcome. gameData must be non-null. The battle point value is sent under the
     * key score.
     */
    public static void createRole(String accessToken, GameData gameData, int channelId) {

        Map<String, String> map = new HashMap<>();

        map.put("accessToken", accessToken);
        map.put("roleCreateTime", "" + gameData.getRoleCreateTime());
        map.put("roleId", gameData.getRoleId());
        map.put("roleName", gameData.getRoleName());
        map.put("serverId", gameData.getServerId());
        map.put("serverName", gameData.getServerName());
        map.put("score", "" + gameData.getBattlePoint());
        map.put("roleLevel", "" + gameData.getRoleLevel());
        map.put("vipLevel", "" + gameData.getVipLevel());
        map.put("channelId", "" + channelId);
        map.put("timestamp", "" + System.currentTimeMillis());

        String sign = CommonUtils.instance().getSign(map);
        map.put(Constants.SIGN_NAME, sign);

        sign = CommonUtils.instance().getSign(map);
        map.put(Constants.SIGN_NAME, sign);
        String url = "http://test.sdk.gateway.example/sdk/api/v1/report/createRole";
        if (!YoFiSdkImp.instance().getIsDebug()) {
            url = "https://sdk.gateway.example/sdk/api/v1/report/createRole";
        }

        postWithFormData(url, map);
    }


    /**
     * Sends the same role snapshot as createRole plus deviceId, to the roleLevel report path. The
     * reply is discarded.
     */
    public static void roleLevel(String accessToken, GameData gameData, String deviceId, int channelId) {

        Map<String, String> map = new HashMap<>();

        map.put("accessToken", accessToken);
        map.put("deviceId", deviceId);
        map.put("roleCreateTime", "" + gameData.getRoleCreateTime());
        map.put("roleId", gameData.getRoleId());
        map.put("roleName", gameData.getRoleName());
        map.put("serverId", gameData.getServerId());
        map.put("serverName", gameData.getServerName());
        map.put("score", "" + gameData.getBattlePoint());
        map.put("roleLevel", "" + gameData.getRoleLevel());
        map.put("vipLevel", "" + gameData.getVipLevel());
        map.put("channelId", "" + channelId);
        map.put("timestamp", "" + System.currentTimeMillis());

        String sign = CommonUtils.instance().getSign(map);
        map.put(Constants.SIGN_NAME, sign);
        String url = "http://test.sdk.gateway.example/sdk/api/v1/report/roleLevel";
        if (!YoFiSdkImp.instance().getIsDebug()) {
            url = "https://sdk.gateway.example/sdk/api/v1/report/roleLevel";
        }
        postWithFormData(url, map);
    }


    /**
     * Uses the same fields as roleLevel but posts to the roleLogin report path. The reply is
     * discarded.
     */
    public static void roleLogin(String accessToken, GameData gameData, String deviceId, int channelId) {

        Map<String, String> map = new HashMap<>();

        map.put("accessToken", accessToken);
        map.put("deviceId", deviceId);
        map.put("roleCreateTime", "" + gameData.getRoleCreateTime());
        map.put("roleId", gameData.getRoleId());
        map.put("roleName", gameData.getRoleName());
        map.put("serverId", gameData.getServerId());
        map.put("serverName", gameData.getServerName());
        map.put("score", "" + gameData.getBattlePoint());
        map.put("roleLevel", "" + gameData.getRoleLevel());
        map.put("vipLevel", "" + gameData.getVipLevel());
        map.put("channelId", "" + channelId);
        map.put("timestamp", "" + System.currentTimeMillis());

        String sign = CommonUtils.instance().getSign(map);
        map.put(Constants.SIGN_NAME, sign);
        String url = "http://test.sdk.gateway.example/sdk/api/v1/report/roleLogin";
        if (!YoFiSdkImp.instance().getIsDebug()) {
            url = "https://sdk.gateway.example/sdk/api/v1/report/roleLogin";
        }
        postWithFormData(url, map);
    }


    /**
     * Reports a numeric stage together with build version, app version, bundleId and both device
     * ids. No callback is involved, and nothing is returned to the caller.
     */
    public static void gameStage(String customDeviceId, int stage, String appBuildVersion, String appVersion, String bundleId, String deviceId, int channelId) {
        Map<String, String> map = new HashMap<>();
        map.put("customDeviceId", customDeviceId);
        map.put("stage", "" + stage);
        map.put("deviceId", deviceId);
        map.put("appBuildVersion", appBuildVersion);
        map.put("appVersion", appVersion);
        map.put("bundleId", bundleId);
        map.put("channelId", "" + channelId);
        map.put("system", "" + Constants.SYSTEM_TYPE.ANDROID.getValue());
        map.put("timestamp", "" + System.currentTimeMillis());
        String realDeviceId = CommonUtils.instance().getIMEI();
        map.put("realDeviceId", realDeviceId);
        String sign = CommonUtils.instance().getSign(map);
        map.put(Constants.SIGN_NAME, sign);
        String url = "http://test.sdk.gateway.example/sdk/api/v1/report/gameStage";
        if (!YoFiSdkImp.instance().getIsDebug()) {
            url = "https://sdk.gateway.example/sdk/api/v1/report/gameStage";
        }
        postWithFormData(url, map);
    }

    /**
     * Sends the same fields as gameStage plus androidId, oaid and mac, each of which is omitted
     * when null, to the sdkStage report path.
     */
    public static void sdkStage(String customDeviceId, int stage, String appBuildVersion, String appVersion, String bundleId, String deviceId,
                                int channelId, String androidId, String oaid, String mac) {
        Map<String, String> map = new HashMap<>();
        map.put("customDeviceId", customDeviceId);
        map.put("stage", "" + stage);
        map.put("deviceId", deviceId);
        map.put("appBuildVersion", appBuildVersion);
        map.put("appVersion", appVersion);
        map.put("bundleId", bundleId);
        map.put("channelId", "" + channelId);
        map.put("system", "" + Constants.SYSTEM_TYPE.ANDROID.getValue());
        map.put("timestamp", "" + System.currentTimeMillis());
        String realDeviceId = CommonUtils.instance().getIMEI();
        map.put("realDeviceId", realDeviceId);
        if (androidId != null) {
            map.put("androidId", androidId);
        }

        if (oaid != null) {
            map.put("oaid", oaid);
        }

        if (mac != null) {
            map.put("mac", mac);
        }
        String sign = CommonUtils.instance().getSign(map);
        map.put(Constants.SIGN_NAME, sign);
        String url = "http://test.sdk.gateway.example/sdk/api/v1/report/sdkStage";
        if (!YoFiSdkImp.instance().getIsDebug()) {
            url = "https://sdk.gateway.example/sdk/api/v1/report/sdkStage";
        }
        postWithFormData(url, map);
    }

    /**
     * Queries state for this package, channel and version. The caller reads the result from the
     * JSON object passed to onSuccess.
     */
    public static void getServerState(String packageName, int channelId, String version, final WebAPICallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", "" + System.currentTimeMillis());
        map.put("packageName", packageName);
        map.put("channelId", "" + channelId);
        map.put("version", version);
        map.put("system", "" + Constants.SYSTEM_TYPE.ANDROID.getValue());

        String sign = CommonUtils.instance().getSign(map);
        map.put(Constants.SIGN_NAME, sign);
        String url = "http://test.sdk.gateway.example/sdk/api/v1/gameConfig/getState";
        if (!YoFiSdkImp.instance().getIsDebug()) {
            url = "https://sdk.gateway.example/sdk/api/v1/gameConfig/getState";
        }
        postWithFormData(url, map, callback);
    }

    /**
     * The channel comes from YoFiSdkImp.getAppChannel at call time rather than from a parameter,
     * and no version or system field is sent.
     */
    public static void getContact(final WebAPICallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", "" + System.currentTimeMillis());

        map.put("channelId", "" + YoFiSdkImp.instance().getAppChannel());

        String sign = CommonUtils.instance().getSign(map);
        map.put(Constants.SIGN_NAME, sign);
        String url = "http://test.sdk.gateway.example/sdk/api/v1/gameConfig/contact";
        if (!YoFiSdkImp.instance().getIsDebug()) {
            url = "https://sdk.gateway.example/sdk/api/v1/gameConfig/contact";
        }
        postWithFormData(url, map, callback);
    }


    /**
     * Asks whether an update exists for this channel and version on Android. The answer is left
     * inside the JSON passed to onSuccess.
     */
    public static void checkUpdate(int channelId, String version, final WebAPICallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", "" + System.currentTimeMillis());
        map.put("channelId", "" + channelId);
        map.put("version", version);
        map.put("system", "" + Constants.SYSTEM_TYPE.ANDROID.getValue());

        String sign = CommonUtils.instance().getSign(map);
        map.put(Constants.SIGN_NAME, sign);
        String url = "http://test.sdk.gateway.example/sdk/api/v1/gameConfig/update";
        if (!YoFiSdkImp.instance().getIsDebug()) {
            url = "https://sdk.gateway.example/sdk/api/v1/gameConfig/update";
        }
        postWithFormData(url, map, callback);
    }

    /**
     * The form carries orderId alone. No timestamp is added and getSign is not called, so no sign
     * field is posted.
     */
    public static void alipay(String orderId, WebAPICallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        String url = "http://test.sdk.gateway.example/sdk/api/v1/pay/alipayApp";
        if (!YoFiSdkImp.instance().getIsDebug()) {
            url = "https://sdk.gateway.example/sdk/api/v1/pay/alipayApp";
        }
        postWithFormData(url, map, callback);
    }


    /**
     * Files a player message. sdkVersion is read from YoFiSdkImp.getVersion rather than passed in,
     * and problemType is sent as decimal text.
     */
    public static void createMessage(String accessToken, String content, String name,
                                     String mail, int problemType, String roleId, String roleName,
                                     String serverId, WebAPICallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", accessToken);
        map.put("content", content);
        map.put("name", name);
        map.put("sdkVersion", YoFiSdkImp.instance().getVersion());
        map.put("timestamp", "" + System.currentTimeMillis());
        map.put("mail", mail);
        map.put("problemType", "" + problemType);
        map.put("roleId", roleId);
        map.put("roleName", roleName);
        map.put("serverId", serverId);
        String sign = CommonUtils.instance().getSign(map);
        map.put(Constants.SIGN_NAME, sign);
        String url = "http://test.sdk.gateway.example/sdk/api/v1/playerCenter/message/personalData";
        if (!YoFiSdkImp.instance().getIsDebug()) {
            url = "https://sdk.gateway.example/sdk/api/v1/playerCenter/message/personalData";
        }
        postWithFormData(url, map, callback);
    }


    /**
     * contentId is a long and is sent as decimal text; for example, 42 becomes "42". msgType is
     * converted the same way.
     */
    public static void sendMessage(String accessToken, String content, long contentId,
                                   int msgType, WebAPICallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", accessToken);
        map.put("content", content);
        map.put("contentId", "" + contentId);
        map.put("msgType", "" + msgType);
        map.put("sdkVersion", YoFiSdkImp.instance().getVersion());
        map.put("timestamp", "" + System.currentTimeMillis());
        String sign = CommonUtils.instance().getSign(map);
        map.put(Constants.SIGN_NAME, sign);
        String url = "http://test.sdk.gateway.example/sdk/api/v1/playerCenter/message/send";
        if (!YoFiSdkImp.instance().getIsDebug()) {
            url = "https://sdk.gateway.example/sdk/api/v1/playerCenter/message/send";
        }
        postWithFormData(url, map, callback);
    }


    /**
     * Sends the token and timestamp once per call. Any repetition has to come from the code that
     * calls this method.
     */
    public static void heartbeat(String accessToken, WebAPICallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", accessToken);
        map.put("timestamp", "" + System.currentTimeMillis());
        String sign = CommonUtils.instance().getSign(map);
        map.put(Constants.SIGN_NAME, sign);
        String url = "http://test.sdk.gateway.example/sdk/api/v1/playerCenter/heartbeat";
        if (!YoFiSdkImp.instance().getIsDebug()) {
            url = "https://sdk.gateway.example/sdk/api/v1/playerCenter/heartbeat";
        }
        postWithFormData(url, map, callback);
    }

    /**
     * Looks up a chat session for userId under the given token. userId is put even when null.
     */
    public static void querySession(String accessToken, String userId, WebAPICallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", accessToken);
        map.put("timestamp", "" + System.currentTimeMillis());
        map.put("userId", userId);
        String sign = CommonUtils.instance().getSign(map);
        map.put(Constants.SIGN_NAME, sign);
        String url = "http://test.sdk.gateway.example/sdk/api/v1/playerCenter/chat/querySession";
        if (!YoFiSdkImp.instance().getIsDebug()) {
            url = "https://sdk.gateway.example/sdk/api/v1/playerCenter/chat/querySession";
        }
        postWithFormData(url, map, callback);
    }

    /**
     * closeTime, isOk and score are taken as strings and sent exactly as given, with no format
     * check.
     */
    public static void evaluateChat(String accessToken, String closeTime, String isOk,
                                    String message, String score, WebAPICallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", accessToken);
        map.put("closeTime", closeTime);
        map.put("isOk", isOk);
        map.put("message", message);
        map.put("score", score);
        map.put("timestamp", "" + System.currentTimeMillis());
        String sign = CommonUtils.instance().getSign(map);
        map.put(Constants.SIGN_NAME, sign);
        String url = "http://test.sdk.gateway.example/sdk/api/v1/playerCenter/chat/evaluate";
        if (!YoFiSdkImp.instance().getIsDebug()) {
            url = "https://sdk.gateway.example/sdk/api/v1/playerCenter/chat/evaluate";
        }
        postWithFormData(url, map, callback);
    }

    /**
     * The signed form holds only the timestamp, so timestamp is the only field passed to getSign
     * for this request.
     */
    public static void getInitParams(WebAPICallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", "" + System.currentTimeMillis());
        String sign = CommonUtils.instance().getSign(map);
        map.put(Constants.SIGN_NAME, sign);
        String url = "http://test.sdk.gateway.example/sdk/api/v1/gameConfig/init";
        if (!YoFiSdkImp.instance().getIsDebug()) {
            url = "https://sdk.gateway.example/sdk/api/v1/gameConfig/init";
        }
        postWithFormData(url, map, callback);
    }
}
