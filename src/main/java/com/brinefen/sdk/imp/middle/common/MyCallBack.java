/*
 * OkHttp request lifecycle hooks: before sending, on success body text, on an error response, and
 * on a thrown failure.
 */
package com.brinefen.sdk.imp.middle.common;

import okhttp3.Request;
import okhttp3.Response;

public interface MyCallBack {
    void onLoadingBefore(Request request);

    void onSuccess(String result);

    void onError(Response response);

    void onFailure(Request request, Exception e);
}
