// Stand-in for the TapTap login SDK (a sign-in service, not usable here): a login completes for this device with a token made for it.
package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.UUID;

public class TapLoginHelper {

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken token);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    private static String clientId;
    private static TapLoginResultCallback callback;

    public static void init(Context context, String tapClientId, LoginSdkConfig config) {
        clientId = tapClientId;
    }

    public static void registerLoginCallback(TapLoginResultCallback cb) {
        callback = cb;
    }

    /** The player signs in: the callback gets an access token, kid and mac key made for this login. */
    public static void startTapLogin(Activity activity, String... permissions) {
        final TapLoginResultCallback cb = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cb == null) {
                    return;
                }
                if (clientId == null) {
                    cb.onLoginError(new AccountGlobalError(-1, "TapLoginHelper.init was not called"));
                    return;
                }
                AccessToken token = new AccessToken();
                token.access_token = UUID.randomUUID().toString();
                token.kid = clientId + "-" + UUID.randomUUID();
                byte[] key = new byte[16];
                new SecureRandom().nextBytes(key);
                token.mac_key = android.util.Base64.encodeToString(key, android.util.Base64.NO_WRAP);
                cb.onLoginSuccess(token);
            }
        });
    }
}
