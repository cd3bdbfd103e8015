/*
 * Defines result codes with default messages and turns them into JSON replies holding code, msg
 * and data. toJson writes code and msg into a given or new JSONObject, and makeResult builds on
 * toJson to add data. The static build helpers forward to makeResult, and findResult maps an
 * integer code back to a constant. JSON errors are printed and swallowed, so callers always get an
 * object back, though it may lack a key.
 */
package com.brinefen.sdk.web;

import org.json.JSONException;
import org.json.JSONObject;

public enum WebResult {
    NETWORK_NOT_ALLOWED(0xfc18, "网络连接被禁止"),
    OPERATION_TOO_FREQUENTLY(-7, "操作过于频繁"),
    PARAM_ERROR(-6, "参数错误"),
    METHOD_INVOKE_ERROR(-5, "Method Invoke Error"),
    METHOD_ACCESS_ERROR(-4, "Method Access Error"),
    METHOD_NOT_FOUND(-3, "No such Method"),
    NO_RESULT(-2, "No Result"),
    UNKNOWN_ERROR(-1, "Unknown Error"),
    FALSE(0, "False"),
    OK(1, "Ok"),
    IDENTIFY_ERROR_401(401, "param error"),
    ORDER_ERROR_900(900, "age under 18, invalid order"),
    ORDER_ERROR_901(901, "age under 18, invalid order"),
    ORDER_ERROR_902(902, "age under 18, invalid order"),
    LOGIN_ERROR_903(903, "age under 18, login time limit"),
    LOGIN_ERROR_904(904, "age under 8, can't login"),
    LOGIN_ERROR_909(909, ""),
    ORDER_ERROR_905(905, "age under 18, invalid order"),
    ORDER_ERROR_906(906, "age under 18, invalid order"),
    ORDER_ERROR_907(907, "age under 18, invalid order"),
    ORDER_ERROR_908(908, "age under 18, invalid order"),
    TOKEN_ERROR_111(111, "登录过期，请重新登录"),
    ;
    /**
     * Key names shared by every toJson and makeResult output.
     */
    public static final String CODE = "code";
    public static final String MSG = "msg";
    public static final String DATA = "data";
    public final int code;
    public final String msg;

    WebResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Compares by numeric code only, so another constant with the same code also matches. A Long
     * is narrowed with intValue, so 4294967297L compares as 1 and matches OK. Null or any other
     * type gives false.
     */
    public boolean equal(Object code) {
        if (null == code)
            return false;
        if (code instanceof WebResult)
            return this.code == ((WebResult) code).code;
        if (code instanceof Integer)
            return this.code == (int) code;
        if (code instanceof Long)
            return this.code == ((Long) code).intValue();
        return false;
    }

    public JSONObject toJson(JSONObject json) {
        try {
            json.put(CODE, this.code);
            json.put(MSG, this.msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        toJson(json);
        return json;
    }

    /**
     * Like toJson(JSONObject), but the caller's msg replaces the constant's default; a null msg
     * makes JSONObject.put remove the msg key.
     */
    public JSONObject toJson(JSONObject json, String msg) {
        try {
            json.put(CODE, this.code);
            json.put(MSG, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public JSONObject toJson(String msg) {
        JSONObject json = new JSONObject();
        toJson(json, msg);
        return json;
    }

    /**
     * data is put as-is, so it should be a type JSONObject accepts; a null data leaves no data
     * key.
     */
    public <T> JSONObject makeResult(T data) {
        JSONObject json = toJson();
        try {
            json.put(DATA, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public <T> JSONObject makeResult(T data, String msg) {
        JSONObject json = toJson(msg);
        try {
            json.put(DATA, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Linear scan over values(); an unmatched code such as 123 falls back to UNKNOWN_ERROR rather
     * than null.
     */
    static public WebResult findResult(int code) {
        for (WebResult r : WebResult.values()) {
            if (r.code == code) {
                return r;
            }
        }
        return WebResult.UNKNOWN_ERROR;
    }

    public static <T> JSONObject build(WebResult result, T data) {
        return result.makeResult(data);
    }

    public static <T> JSONObject build(WebResult result, T data, String msg) {
        return result.makeResult(data, msg);
    }
}
