/*
 * Receives a web API call's outcome: a JSON response, or a code and message.
 */
package com.brinefen.sdk.web;

import org.json.JSONObject;

public interface WebAPICallback {
    void onSuccess(JSONObject response);

    void onFailure(int code, String msg);
}
