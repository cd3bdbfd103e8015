/*
 * Declares the SDK surface a game calls. It covers app and device identity getters, initialization
 * and teardown, account login and logout, payment, game data and event reporting, and several
 * account actions. Most asynchronous operations report through IFlashCallback with string data or
 * an int code. The Activity-based login reports through OnLoginCallback instead. Login and logout
 * each have two overloads: the Activity login and the no-argument logout, beside versions taking
 * userId and gateway strings with a callback.
 */
package com.brinefen.sdk.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.OnLoginCallback;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;

public interface ISDKApi {
    String getAppId();

    String getAppKey();

    String getPhoneNum();

    int getAge();

    /**
     * Returns a boxed Boolean, so unboxing it directly throws if an implementation returns null.
     */
    Boolean isTourist();

    String getAppPrivateKey();

    int getAppChannel();

    String getImei();

    String getModel();

    String getOS();

    void getServerState(Activity activity, IFlashCallback callback);

    int initialize(Activity activity);

    void destory(Context c);

    void login(Activity activity, OnLoginCallback callback);

    void logout();

    void pay(Context context, PayInfo payInfo, IFlashCallback cb);

    void submitGameData(GameData data, int type);

    void gameStage(int stage);

    void eventRecord(String eventName);

    /**
     * The Bundle overload carries extra event parameters alongside the event name.
     */
    void eventRecord(String eventName, Bundle param);

    void execute(Activity activity, Intent intent, IFlashCallback callback);

    void loading(IFlashCallback callback);

    void active(String userId, String gateway, IFlashCallback callback);

    void createRole(String userId, String gateway, IFlashCallback callback);

    void login(String userId, String gateway, IFlashCallback callback);

    void logout(String userId, String gateway, IFlashCallback callback);

    void level(String userId, String gateway, String lvl, IFlashCallback callback);

    void submitName(Activity activity, Intent intent, IFlashCallback callback);

    void bindPhone(Activity activity, Intent intent, IFlashCallback callback);

    void error(Context context, String log, IFlashCallback callback);

    void onResume(Activity context);

    void onPause(Activity context);

    String getSDKName();

    String getVersion();

    void openCommunity(Activity activity, Intent intent);

    void checkRight(Activity activity);

    void checkFcm(Activity activity, Intent intent, IFlashCallback callback);

    void showUserCenter();

    void showContact(String rId, String rName, String sId, String sName);
}
