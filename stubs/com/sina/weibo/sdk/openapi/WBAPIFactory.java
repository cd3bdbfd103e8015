// Stand-in for the Weibo SDK (a sign-in and share service, not usable here): registration succeeds; a share behaves as on a device without the Weibo app.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;

public class WBAPIFactory {

    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI() {
            @Override
            public void registerApp(Context c, AuthInfo authInfo, SdkListener listener) {
                listener.onInitSuccess();
            }

            /** Without the Weibo app a client-only share cannot happen: the player is told so. */
            @Override
            public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
                Toast.makeText(activity, "请先安装微博客户端", Toast.LENGTH_SHORT).show();
            }
        };
    }
}
