/*
 * Covers the btn_taptap login path. A new player passes the certification screen with a name and
 * an identity number, and the login callback carries an access token that matches the SDK's own.
 * The second test shows that a later login opens an auto-login screen over the form, which logs in
 * by the saved token and receives a new token, and that btn_switch on that screen brings the form
 * back. Results between the screens built by next are handed over with returnResult.
 */
package com.brinefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brinefen.sdk.activity.ContainerActivity;

import org.json.JSONObject;
import org.junit.Test;

public class TapTapLoginTest extends SdkTestCase {

    private String tapTapLogin(Recorder game) throws Exception {
        ContainerActivity certification = tapTapToCertification(game);
        type(certification, "edit_user", "张三");
        type(certification, "edit_id", "110101199001011234");
        click(certification, "btn_sure");
        await(() -> game.last() != null);
        assertTrue(game.last(), game.last().startsWith("login "));
        // substring(6) drops the "login " prefix before reading the token.
        return new JSONObject(game.last().substring(6)).getString("accessToken");
    }

    @Test
    public void tapTapLoginReachesTheGateway() throws Exception {
        initSdk();
        String token = tapTapLogin(new Recorder());
        assertTrue(servers.gateway.calls.contains("player/login"));
        assertEquals(token, sdk().getAccessToken());
    }

    @Test
    public void autoLoginScreenLogsInByTokenOrGoesBackToTheForm() throws Exception {
        initSdk();
        String first = tapTapLogin(new Recorder());

        // The next login shows the auto-login screen, then logs in by the saved token.
        Recorder game = new Recorder();
        YoFiSDK.login(this.game, game);
        ContainerActivity login = next(this.game);
        // The login form immediately starts the auto-login screen, which is taken from it.
        ContainerActivity loging = next(login);
        await(loging::isFinishing);
        returnResult(login, loging);
        await(() -> game.last() != null);
        assertTrue(servers.gateway.calls.contains("player/tokenLogin"));
        String second = new JSONObject(game.last().substring(6)).getString("accessToken");
        // The token login issues a fresh token rather than reusing the first one.
        assertNotEquals(first, second);

        // Cancelling the auto-login screen brings back the form.
        sdk().resetLoginProcessing();
        YoFiSDK.login(this.game, new Recorder());
        login = next(this.game);
        loging = next(login);
        click(loging, "btn_switch");
        returnResult(login, loging);
        // After btn_switch and the returned result, the form's main layout is visible again.
        assertEquals(View.VISIBLE, view(login, "layout_main").getVisibility());
    }
}
