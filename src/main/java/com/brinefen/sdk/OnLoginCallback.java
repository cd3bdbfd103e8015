/*
 * Login session callback for login results, logout, and new messages arriving.
 */
package com.brinefen.sdk;

public interface OnLoginCallback {
    void onLoginSuccess(String data);

    void onLoginFailed(int code);

    void onLogoutSuccess(String data);

    void onHaveNewMessages();
}
