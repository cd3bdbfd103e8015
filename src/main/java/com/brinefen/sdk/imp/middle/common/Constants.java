/*
 * Gathers the shared keys and numbers the SDK passes between its parts: string keys for bundles
 * and settings, request header and server values, bit-flag gravity values, the integer function
 * codes that YoFiViewBuilder dispatches on, and enums that pair each constant with an int code.
 * Every enum keeps that code in an int field, read through getValue and written through setValue,
 * so the number sent or stored is that field rather than the ordinal.
 */
package com.brinefen.sdk.imp.middle.common;

public class Constants {

    public static final String TAG = "YoFiSdk";
    public static final String YOFI_SDK_NAME = "YoFiSDK";
    public static final String MAIN_ACTIVITY = "YoFiGame.MainActivity.Path";

    public static final String VERSION="v1";
    public static final String YOFI_INITIALIZED = "YOFI_INITIALIZED";
    public static final String YOFI_PACKAGENAME = "YOFI_PACKAGENAME";
    public static final String YOFI_APPID = "YOFI_APPID";
    public static final String YOFI_APPKEY = "YOFI_APPKEY";
    public static final String YOFI_PRIVATEKEY = "YOFI_PRIVATEKEY";
    public static final String YOFI_CHANNEL = "YOFI_CHANNEL";
    public static final String YOFI_IMEI = "YOFI_IMEI";
    public static final String YOFI_IS_DEBUG = "YOFI_IS_DEBUG";
    public static final String YOFI_SHOW_FLOAT_BUTTON = "YOFI_SHOW_FLOAT_BUTTON";

    public static final String ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final String APP_ORDER_ID = "APP_ORDER_ID";
    public static final String CONTENT = "CONTENT";
    public static final String WECHAT_BROADCAST = "WECHAT_BROADCAST";
    public static final String WECHAT_PAY_BROADCAST = "WECHAT_PAY_BROADCAST";
    public static final String ERROR_CODE = "errCode";
    public static final String ERROR_STR = "errStr";
    public static final String UPDATE_TYPE_KEY = "UPDATE_TYPE";
    /**
     * Bundle key whose int value YoFiViewBuilder reads to choose a view. PRE_FUNCTION_CODE is a
     * separate key and is not read there.
     */
    public static final String FUNCTION_CODE = "FUNCTION_CODE";
    public static final String PAY_INFO = "PAY_INFO";
    public static final String ADDICITION = "ADDICITION";
    public static final String PRE_FUNCTION_CODE = "PRE_FUNCTION_CODE";
    public static final String SHOW_BACK = "SHOW_BACK";
    public static final String DIRECT_LOGIN = "DIRECT_LOGIN";
    public static final String FORCE_AUTHEN = "FORCE_AUTHEN";
    public static final String BOTH_H5 = "BOTH_H5";
    public static final String GRAVITY = "GRAVITY";
    public static final String CONTENT_CLOSED = "CONTENT_CLOSED";
    public static final String DOWNLOAD_URL= "DOWNLOAD_URL";
    public static final String LOGIN_TYPE_KEY = "LOGIN_TYPE";
    public static final String PAY_TYPE_KEY = "PAY_TYPE";
    public static final String SIGN_NAME = "sign";
    public static final String PROFILE = "PROFILE";

    public static final String REQUEST_ID = "REQUEST_ID";
    /**
     * Sent unchanged as the yofiSdkVersion header on every form POST built by HttpUtils.
     */
    public static final String CLIENT_VERSION = "2.1.2";
    public static final String SERVER_URL = "https://sdk.gateway.example/";
    public static final String DEBUG_SERVER_URL = "https://test.sdk.gateway.example/";

    /**
     * Gravity values are bit flags. Vertical uses bits 1 and 2, horizontal uses 4 and 8. Centre
     * values are ORs: CENTER_VERTICAL 3 = 1|2, CENTER_HORIZONTAL 12 = 4|8, CENTER 15 = 3|12.
     * Combine and test them with bitwise operators.
     */
    public static final int GRAVITY_TOP=1;
    public static final int GRAVITY_BOTTOM=2;
    /**
     * Testing for vertical centre needs (g & GRAVITY_CENTER_VERTICAL) == GRAVITY_CENTER_VERTICAL,
     * because a nonzero test alone also passes for plain TOP (1 & 3 = 1) or BOTTOM (2 & 3 = 2).
     */
    public static final int GRAVITY_CENTER_VERTICAL=3;
    public static final int GRAVITY_LEFT=4;
    public static final int GRAVITY_RIGHT=8;
    public static final int GRAVITY_CENTER_HORIZONTAL=12;
    /**
     * CENTER sets all four bits, so ANDing it with any other gravity value returns that value
     * unchanged, for example 15 & 6 = 6.
     */
    public static final int GRAVITY_CENTER=15;


    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    public static final String SCOPE = "";
    public static final String SANDBOX = "SANDBOX";
    public static final int WECHAT_CODE = 1;
    /**
     * Function codes serve as case labels in YoFiViewBuilder, so two codes handled by the same
     * switch must keep distinct values or the switch will not compile. WECHAT_CODE also equals 1,
     * but it is a separate constant and is not one of those labels.
     */
    public static final int FUNC_CODE_LOGIN = 1;
    public static final int FUNC_CODE_REGISTER = 2;
    /**
     * This code, FUNC_CODE_SETTINGS, FUNC_CODE_NOSETTINGS, FUNC_CODE_FIND_PASSWORD,
     * FUNC_CODE_CERTIFICATION_FINISH and FUNC_CODE_LOGING_NOTCANCEL have no case in
     * YoFiViewBuilder, so create returns null for them.
     */
    public static final int FUNC_CODE_REGISTER_CLOSE = 200;
    public static final int FUNC_CODE_PAY = 3;
    public static final int FUNC_CODE_SETTINGS = 4;
    public static final int FUNC_CODE_NOSETTINGS = 5;
    public static final int FUNC_CODE_CHANGE_PASSWORD = 6;
    public static final int FUNC_CODE_FIND_PASSWORD = 7;
    public static final int FUNC_CODE_FLOAT = 8;
    public static final int FUNC_CODE_BIND_PHONE = 9;
    public static final int FUNC_CODE_SWITCH_ACCOUNT = 10;
    public static final int FUNC_CODE_PROTOCOL = 11;
    public static final int FUNC_CODE_CERTIFICATION = 12;
    public static final int FUNC_CODE_CERTIFICATION_FINISH = 1201;
    public static final int FUNC_CODE_MODIFY_PASSWORD = 13;
    public static final int FUNC_CODE_ADDICTION_POLICY = 14;
    public static final int FUNC_CODE_ADDICTION_ALERT = 15;
    public static final int FUNC_CODE_CONTACT = 16;
    public static final int FUNC_CODE_CHECK_UPDATE = 17;
    public static final int FUNC_CODE_LOGING = 18;
    public static final int FUNC_CODE_LOGING_NOTCANCEL = 1801;
    public static final int FUNC_CODE_NEW_CONTACT = 19;
    public static final int FUNC_CODE_CHAT = 20;
    public static final int FUNC_CODE_POP = 21;
    public static final int FUNC_CODE_SERVICE = 22;
    public static final int FUNC_CODE_VERIFICATION_BIND = 101;


    public static final int DEFAULTACCOUNT=1;
    public static final int USERACCOUNT=2;
   /**
    * Interface fields are implicitly public static final, so these are compile-time string
    * constants shared by name.
    */
   public interface YoFiEventName {

        String Activation = "Activation";
        String Complete_Registration = "Complete_Registration";
        String Purchase = "Purchase";
    }
    /**
     * ANDROID's value 1 becomes the yofiSystem header string "1" in HttpUtils form requests.
     */
    public enum SYSTEM_TYPE {
        ANDROID(1),
        IOS(2);
        private int value;

        SYSTEM_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Enum constants are single shared instances, so setValue changes the code for the whole
         * process: after SYSTEM_TYPE.ANDROID.setValue(3), every later form request sends
         * yofiSystem 3. The same holds for setValue in each enum below.
         */
        public void setValue(int value) {
            this.value = value;
        }
    }
    /**
     * Values skip 5 and 6, so getValue and ordinal differ: TAPTAP.ordinal() is 5 but getValue() is
     * 7. Convert with getValue, and map an int back by scanning values() for a matching getValue.
     */
    public enum LOGIN_TYPE {
        TOURIST(0),
        PHONE(1),
        WECHAT(2),
        QQ(3),
        WEIBO(4),
        TAPTAP(7);
        private int value;

        LOGIN_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
    public enum PROFILE_TYPE {
        USER(0),
        PRIVATE(1),
        YOFI(2),
        fcmPolicy(3);
        private int value;

        PROFILE_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
    /**
     * SANDBOX has code 99 but ordinal 3. The String constant SANDBOX above is a separate key with
     * no link to this value.
     */
    public enum PAY_TYPE {
        ALI(1),
        WECHAT(2),
        WEB(3),
        SANDBOX(99);
        private int value;

        PAY_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
    public enum SUBMIT_TYPE {
        CREATE(1),
        LOGIN(2),
        LEVELUP(3);
        private int value;

        SUBMIT_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * Here codes match ordinals 0 to 7, but only while the constants stay in this order. Inserting
     * one in the middle shifts the ordinals but not the codes.
     */
    public enum ADDICITION_TYPE {
        PRELOGIN(0),
        LOGIN(1),
        PAY(2),
        TOURIST(3),
        PRETOURIST(4),
        ONLINE_TIME_LOGOUT(5),
        TOKEN_INVALID(6),
        NONE(7);
        private int value;

        ADDICITION_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
    public enum UPDATE_TYPE {
        NONE(0),
        NOTPOSSIBLE(1),
        POSSIBLE(2);
        private int value;

        UPDATE_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    public enum MESSAGE_TYPE {
        SEND(0),
        RECEIVE(1),
        END(99);
        private int value;

        MESSAGE_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

    }

    public enum MESSAGE_CONTENT_TYPE {
        TEXT(0),
        PIC(1),
        END(99);
        private int value;

        MESSAGE_CONTENT_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

    }
}
