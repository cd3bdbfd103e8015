/*
 * Drives a phone-and-password login end to end through the login screen against the gateway in
 * servers. It checks each validation toast, the password visibility toggle, a rejected password
 * and then a successful login. The Recorder passed as the login callback turns every callback into
 * a line, so the test waits on its last line before asserting. After success it checks that the
 * access token maps back to the registered player, that the querySession and heartbeat calls
 * reached the gateway and that a FloatDialog is showing. A second login call then proves the phone
 * number was remembered.
 */
package com.brinefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.dialog.FloatDialog;
import com.brinefen.sdk.utils.CommonUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Gateway;

public class LoginTest extends SdkTestCase {

    static final String PHONE = "+8613800000001";

    /** A registered, certified adult player with the password abc123. */
    protected Gateway.Player addPlayer() {
        // The gateway stores the password as CommonUtils.getPassword transforms abc123, while the
        // screen below types plain abc123, so the two must agree for the login to pass.
        return servers.gateway.addPlayer(PHONE, CommonUtils.instance().getPassword("abc123"), "110101199001011234");
    }

    @Test
    public void accountLoginReportsTheGameAndStartsHeartbeatAndPolling() throws Exception {
        initSdk();
        Gateway.Player player = addPlayer();
        Recorder game = new Recorder();
        // The local game is the callback Recorder and shadows the field; this.game is the activity
        // the screen starts from.
        YoFiSDK.login(this.game, game);
        ContainerActivity login = next(this.game);

        click(login, "btn_login");
        assertEquals("请输入手机号", toast(login));
        type(login, "edit_user", "13800000001");
        click(login, "btn_login");
        assertEquals("请输入密码", toast(login));

        EditText pwd = view(login, "edit_pwd");
        click(login, "btn_password_visible");
        // One click shows the password as visible text; the second click restores the masked input
        // type.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
        click(login, "btn_password_visible");
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT, pwd.getInputType());

        type(login, "edit_pwd", "wrong123");
        click(login, "btn_login");
        // The rejected login comes back from the gateway asynchronously, so the callback is
        // awaited before the toast is read.
        await(() -> game.last() != null);
        assertEquals("loginFailed 1001", game.last());
        assertEquals("账号或密码错误", toast(login));

        type(login, "edit_pwd", "abc123");
        click(login, "btn_login");
        await(() -> game.last().startsWith("login "));
        // substring(6) strips the "login " prefix the Recorder adds, leaving the JSON the SDK
        // passed to the game.
        JSONObject json = new JSONObject(game.last().substring(6));
        assertEquals(0, json.getInt("code"));
        assertEquals("" + player.userId, json.getString("userId"));
        assertEquals(player, servers.gateway.session(json.getString("accessToken")));
        assertEquals("玩家" + player.userId + "，欢迎回来", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());

        // querySession is awaited because it follows the login asynchronously; by then the
        // heartbeat call must already be in the gateway's call list.
        await(() -> servers.gateway.calls.contains("playerCenter/chat/querySession"));
        assertTrue(servers.gateway.calls.contains("playerCenter/heartbeat"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof FloatDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The account is remembered: the next login screen fills it in and lists it.
        YoFiSDK.login(this.game, game);
        ContainerActivity again = next(this.game);
        // lv_default lists the remembered accounts, which is one here because one phone number
        // logged in.
        ListView accounts = view(again, "lv_default");
        assertEquals(1, accounts.getAdapter().getCount());
        assertEquals("13800000001", ((EditText) view(again, "edit_user")).getText().toString());
    }
}
