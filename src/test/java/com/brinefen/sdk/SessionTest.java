/*
 * Logs in with the gateway's heartbeat interval set to one second, then ends the session from the
 * server side in two ways. One test expires the token; the other sends a second login for the same
 * account straight to the gateway with OkHttp, as another device would. Each case waits for the
 * toast the SDK shows on the game activity and the logout callback.
 */
package com.brinefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinefen.sdk.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The heartbeat ends the session with a logout alert when the gateway says it is over. */
public class SessionTest extends SdkTestCase {

    private Recorder loginWithFastHeartbeat() {
        initSdk();
        // The interval is set before the login.
        servers.gateway.heartbeatIntervalSecond = 1;
        servers.gateway.addPlayer("+8613800000008", CommonUtils.instance().getPassword("abc123"), "110101199001011234");
        return login("13800000008", "abc123");
    }

    @Test
    public void anExpiredSessionLogsOutWithAnAlert() {
        Recorder game = loginWithFastHeartbeat();
        servers.gateway.expire(sdk().getAccessToken());
        await(() -> game.last().startsWith("logout"));
        assertEquals("logout {\"type\":\"2\"}", game.last());
        assertEquals("会话已过期，请重新登录。", toast(this.game));
    }

    @Test
    public void aLoginOnAnotherDeviceLogsOutWithTheGatewaysMessage() throws Exception {
        Recorder game = loginWithFastHeartbeat();
        FormBody form = new FormBody.Builder().add("loginType", "1").add("loginName", "+8613800000008")
                .add("password", CommonUtils.instance().getPassword("abc123")).build();
        // The form carries the same login type, phone and transformed password as the SDK's own
        // login; the response is closed at once.
        new OkHttpClient().newCall(new Request.Builder().url("http://test.sdk.gateway.example/sdk/api/v1/player/login").post(form).build()).execute().close();
        await(() -> "您的账号已在其他设备登录".equals(toast(this.game)));
        await(() -> game.last().startsWith("logout "));
        // The SDK also calls loginOut on the gateway.
        assertTrue(servers.gateway.calls.contains("playerCenter/loginOut"));
        // No dialog is left showing after the logout.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
