/*
 * Result callback: string data on success, an integer code on failure.
 */
package com.brinefen.sdk;

public interface IFlashCallback {
    void onSuccess(String data);

    void onFailed(int code);
}
