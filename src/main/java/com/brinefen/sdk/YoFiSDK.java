/*
 * Static entry point the game calls for every SDK operation. Each method gets the implementation
 * object from SDKLoader.instance().getSDK(), forwards its arguments unchanged and returns that
 * object's result. Every method that takes a callback, except init, first checks whether getSDK()
 * is null; if it is, the callback gets onFailed(-1007) and nothing is forwarded. The getters,
 * lifecycle hooks and reporting methods forward with no such check. init is meant to run first: it
 * sets up CommonUtils with the activity, checks connectivity, and only then asks the
 * implementation to initialize.
 */
package com.brinefen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.utils.CommonUtils;

/**
 * 此类对外提供SDK的相关方法，包括登录、切换账号、支付、加载中接口等。
 */
public class YoFiSDK {
    /**
     * The getters from here through isTourist each return whatever the loaded implementation
     * reports, with no conversion.
     */
    public static String getVersion() {
        return SDKLoader.instance().getSDK().getVersion();
    }

    /**
     * The annotation only silences the lint MissingPermission check at this call site; no runtime
     * permission is requested here.
     */
    @SuppressLint("MissingPermission")
    public static String getAppId() {
        return SDKLoader.instance().getSDK().getAppId();
    }

    @SuppressLint("MissingPermission")
    public static String getAppKey() {
        return SDKLoader.instance().getSDK().getAppKey();
    }

    @SuppressLint("MissingPermission")
    public static String getSDKName() {
        return SDKLoader.instance().getSDK().getSDKName();
    }

    @SuppressLint("MissingPermission")
    public static String getAppPrivateKey() {
        return SDKLoader.instance().getSDK().getAppPrivateKey();
    }

    @SuppressLint("MissingPermission")
    public static int getAppChannel(){
        return SDKLoader.instance().getSDK().getAppChannel();
    }

    @SuppressLint("MissingPermission")
    public static String getImei(){
        return SDKLoader.instance().getSDK().getImei();
    }

    @SuppressLint("MissingPermission")
    public static String getModel(){
        return SDKLoader.instance().getSDK().getModel();
    }

    @SuppressLint("MissingPermission")
    public static String getOS(){
        return SDKLoader.instance().getSDK().getOS();
    }
    @SuppressLint("MissingPermission")
    public static String getPhoneNum(){
        return SDKLoader.instance().getSDK().getPhoneNum();
    }

    public static int getAge(){
        return SDKLoader.instance().getSDK().getAge();
    }

    /**
     * Declared as a boxed Boolean, so callers that unbox it into a boolean depend on the
     * implementation's value.
     */
    @SuppressLint("MissingPermission")
    public static Boolean isTourist(){
        return SDKLoader.instance().getSDK().isTourist();
    }

    /**
     * Records a named event with no parameters; the overload below attaches a Bundle of event
     * parameters.
     */
    @SuppressLint("MissingPermission")
    public static void eventRecord(String eventName){
        SDKLoader.instance().getSDK().eventRecord(eventName);
    }

    @SuppressLint("MissingPermission")
    public static void eventRecord(String eventName,Bundle bundle){
        SDKLoader.instance().getSDK().eventRecord(eventName,bundle);
    }

    /**
     * This is the null guard that the callback methods below repeat: with no implementation
     * loaded, only onFailed(-1007) runs.
     */
    public static void getServerState(Activity activity,IFlashCallback callback) {
        if (SDKLoader.instance().getSDK() == null) {
            callback.onFailed(-1007);
        } else {
            SDKLoader.instance().getSDK().getServerState(activity, callback);
        }
    }

    /**
     * SDK的初始化方法，游戏启动时游戏方需要调用此方法。（1）成功，返回成功信息；（2）失败，返回错误信息，错误信息请查看错误码列表。
     * **/
    public static void init(Activity activity,IFlashCallback callback) {

        // CommonUtils is set up with the activity first, and isNetWorkActive is then asked of that
        // same singleton.
        CommonUtils.instance().init(activity);
        if(CommonUtils.instance().isNetWorkActive()){
             // initialize returns an int status: 0 is success, and any other value is passed to
             // onFailed unchanged as the error code.
             int ret = SDKLoader.instance().getSDK().initialize(activity);
             if(ret==0){
                 // The stage is reported only after a successful initialize, and before the game's
                 // onSuccess runs.
                 YoFiSdkImp.instance().sdkStage(10);
                 callback.onSuccess("");
             }else {
                 callback.onFailed(ret);
             }
        }else {
            // With no active network, initialize is never called and the callback gets -1000.
            callback.onFailed(-1000);
        }
    }

    /**
     * SDK的销毁方法，游戏推出时游戏方需要调用此方法。无返回值。
     * **/
    public static void destory(Activity activity) {
        SDKLoader.instance().getSDK().destory(activity);
    }

    /**
     * SDK的登出方法，游戏退出时游戏方需要调用此方法。无返回值。
     * **/
    public static void logout(){
        // Account logout with no arguments or callback. dataLogout below instead forwards to the
        // three-argument logout overload.
        SDKLoader.instance().getSDK().logout();
    }
    /**
     * SDK的登录方法，在init方法之后游戏方需要调用此方法，进行玩家登录。
     * （1）调用此方法对游戏服务器发送http请求验证用户信息时，需要重试机制。
     *   推荐策略：第一次请求等待0s，第二次3s，第三次5s，第四次10s，第五次15s。
     * （2）调用此方法时建议先检测网络环境是否可用，可用情况下再进行登录。
     * **/
    public static void login(Activity activity,OnLoginCallback callback) {
        // Only the failure path is taken here; on success the implementation drives
        // OnLoginCallback itself.
        if (SDKLoader.instance().getSDK() == null) {
            callback.onLoginFailed(-1007);
        } else {
            SDKLoader.instance().getSDK().login(activity,callback);
        }
    }

    /**
     * SDK的支付方法，调起SDK支付界面使用。
     * （1）调用此方法对游戏服务器发送http请求验证用户信息时，需要重试机制。
     *   推荐策略：第一次请求等待0s，第二次3s，第三次5s，第四次10s，第五次15s。
     * （2）调用此方法时建议先检测网络环境是否可用，可用情况下再进行购买。
     * **/
    public static void pay(Context context, PayInfo payInfo, IFlashCallback callback) {
        // payInfo is handed to the implementation as is, and the outcome arrives only through the
        // callback.
        if (SDKLoader.instance().getSDK() == null) {
            callback.onFailed(-1007);
        } else {
            SDKLoader.instance().getSDK().pay(context, payInfo, callback);
        }
    }
    /**
     * SDK的游戏数据上传接口，游戏数据上传至SDK服务器。
     * 接口中参数说明，如下所示：（1）Role_Id为角色Id。 （2）Role_Name为角色名字。
     * （3）Role_Level为角色Level。 （4）Role_Vip为角色VIP等级。
     * （5）可自行根据实际游戏需要选择在创建角色、升级、进入游戏后调用此接口。
     * **/
    public static void submitGameData(GameData gameData,int dataType) {
        // Forwards with no null check and no callback, so the game gets no result for this upload.
        SDKLoader.instance().getSDK().submitGameData(gameData,dataType);
    }

    /**
     * SDK的游戏阶段上报接口。
     * **/
    public static void gameStage(int dataType) {
        SDKLoader.instance().getSDK().gameStage(dataType);
    }

    /**
     * SDK的手机绑定方法，游戏方法存在手机绑定调用此方法。
     * （1）成功，返回成功信息；（2）失败，返回错误信息，错误信息请查看错误码列表。
     * **/
    public static void bindPhone(Activity activity,Intent intent, IFlashCallback callback) {
        if (SDKLoader.instance().getSDK() == null) {
            callback.onFailed(-1007);
        } else {
            SDKLoader.instance().getSDK().bindPhone(activity,intent, callback);
        }
    }

    /**
     * SDK的实名认证方法，游戏方法存在实名认证调用此方法。
     * （1）成功，返回成功信息；（2）失败，返回错误信息，错误信息请查看错误码列表。
     * **/
    public static void identity(Activity activity,Intent intent, IFlashCallback callback) {
        if (SDKLoader.instance().getSDK() == null) {
            callback.onFailed(-1007);
        } else {
            // identity forwards to the implementation's checkFcm, not to a method called identity.
            SDKLoader.instance().getSDK().checkFcm(activity,intent, callback);
        }
    }

    /**
     * 绑自定义页面方法，游戏方跳转一个页面在，SDK同时显示
     * （1）成功，返回成功信息；（2）失败，返回错误信息，错误信息请查看错误码列表。
     * **/
    public static void execute(Activity activity,Intent intent,IFlashCallback callback){
        if (SDKLoader.instance().getSDK() == null) {
            callback.onFailed(-1007);
        } else {
            SDKLoader.instance().getSDK().execute(activity,intent, callback);
        }
    }

    /**
     * SDK的加载中方法，游戏方需要弹出加载中的地方调用此方法。
     * （1）成功，返回成功信息；（2）失败，返回错误信息，错误信息请查看错误码列表。
     * **/
    public static void loading(IFlashCallback callback) {
        if (SDKLoader.instance().getSDK() == null) {
            callback.onFailed(-1007);
        } else {
            SDKLoader.instance().getSDK().loading(callback);
        }
    }

    /**
     *activation
     * yofibox打点接口
     */
    public static void active(String serverId,String roleId,IFlashCallback callback){
        if (SDKLoader.instance().getSDK() == null) {
            callback.onFailed(-1007);
        } else {
            SDKLoader.instance().getSDK().active(serverId, roleId,callback);
        }
    }

    /**
     *yofibox创角打点接口
     */
    public static void createRole(String serverId,String roleId,IFlashCallback callback){
        if (SDKLoader.instance().getSDK() == null) {
            callback.onFailed(-1007);
        } else {
            SDKLoader.instance().getSDK().createRole(serverId, roleId,callback);
        }
    }

    /**
     *yofibox登录打点接口
     */
    public static void login(String serverId,String roleId,IFlashCallback callback){
        // Overloads login(Activity, OnLoginCallback) by parameter types. This one forwards the
        // server and role ids to the implementation's login(String, String, IFlashCallback).
        if (SDKLoader.instance().getSDK() == null) {
            callback.onFailed(-1007);
        } else {
            SDKLoader.instance().getSDK().login(serverId, roleId,callback);
        }
    }

    /**
     *yofibox登出打点接口
     */
    public static void dataLogout(String serverId, String roleId, IFlashCallback callback){
        if (SDKLoader.instance().getSDK() == null) {
            callback.onFailed(-1007);
        } else {
            // Maps to the implementation's three-argument logout, which is separate from the
            // account logout above.
            SDKLoader.instance().getSDK().logout(serverId, roleId, callback);
        }
    }

    /**
     * yofibox角色升级打点接口
     * **/
    public static void level(String serverId,String roleId, String roleLevel,IFlashCallback callback){
        if (SDKLoader.instance().getSDK() == null) {
            callback.onFailed(-1007);
        } else {
            // roleLevel travels as a String, exactly as the game passes it.
            SDKLoader.instance().getSDK().level(serverId, roleId, roleLevel,callback);
        }
    }

    /**
     * SDK的error上传接口，游戏方的异常、崩溃等信息上传至SDK服务器。
     * @param context
     * @param errorMessage
     */
    public static void error(Context context, String errorMessage, IFlashCallback callback) {
        // Unlike the other guarded methods, error sets up CommonUtils before the null check, so
        // that setup happens even when no implementation is loaded.
        CommonUtils.instance().init(context);
        if (SDKLoader.instance().getSDK() == null) {
            callback.onFailed(-1007);
        }else {
            SDKLoader.instance().getSDK().error(context, errorMessage,callback);
        }
    }


    /**
     * SDK的生命周期onResume方法
     * @param activity
     */
    public static void onResume(Activity activity){
        // Forwarded with no null check; the game calls this and onPause from its own activity's
        // matching lifecycle methods.
        SDKLoader.instance().getSDK().onResume(activity);
    }

    /**
     * SDK的生命周期onPause方法
     * @param activity
     */
    public static void onPause(Activity activity){
        SDKLoader.instance().getSDK().onPause(activity);
    }

    /**
     * 显示USER_CENTER页面
     */
   public static void showUserCenter(){
        SDKLoader.instance().getSDK().showUserCenter();
   }

    /**
     * 显示客服页面
     */
    public static void showContact(String uid, String eid, String name, String phone){
        // The four contact values go through unchanged and in the same order.
        SDKLoader.instance().getSDK().showContact(uid,eid,name,phone);
    }

}
