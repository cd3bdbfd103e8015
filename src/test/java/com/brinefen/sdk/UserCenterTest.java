/*
 * Drives the SDK's user-center pages under Robolectric as a logged-in player. Before each test
 * loginFirst starts the SDK, adds a player to the gateway in servers and logs in. Each test then
 * follows one button or call, and checks both the screen and what the gateway now holds for the
 * player or its sessions.
 */
package com.brinefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.dialog.FloatDialog;
import com.brinefen.sdk.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.Gateway;

/** The user center and its pages, the float window and logout. */
public class UserCenterTest extends SdkTestCase {

    private Gateway.Player player;
    private Recorder callbacks;

    @Before
    public void loginFirst() {
        initSdk();
        // The gateway stores the +86 phone and the getPassword form of the password, while the
        // player types the bare digits and the plain password.
        player = servers.gateway.addPlayer("+8613800000005", CommonUtils.instance().getPassword("abc123"), "110101199001011234");
        callbacks = login("13800000005", "abc123");
    }

    private ContainerActivity userCenter() {
        YoFiSDK.showUserCenter();
        ContainerActivity center = next(this.game);
        // Proves the center opened for the player who logged in above.
        assertEquals("用户名:" + player.nickname, ((TextView) view(center, "txt_user")).getText().toString());
        return center;
    }

    @Test
    public void changePassword() {
        ContainerActivity modify = next(clickIn(userCenter(), "btn_pass"));
        type(modify, "edit_old_pass", "abc999");
        click(modify, "btn_ok");
        // A wrong old password is refused with a toast.
        assertEquals("原密码错误", toast(modify));
        type(modify, "edit_old_pass", "abc123");
        type(modify, "edit_new_pass", "xyz789");
        type(modify, "edit_renew_pass", "xyz789");
        click(modify, "btn_ok");
        // Success ends the page with result code 13, and the gateway then holds the new password
        // in getPassword form.
        await(() -> shadowOf(modify).getResultCode() == 13);
        assertEquals(CommonUtils.instance().getPassword("xyz789"), player.password);
    }

    @Test
    public void contactInfoComesFromTheGateway() {
        ContainerActivity contact = next(clickIn(userCenter(), "btn_service"));
        // The text comes from the gateway after the page opens, so the test waits until it is
        // non-empty before comparing.
        await(() -> ((TextView) view(contact, "content")).getText().length() > 0);
        assertEquals("客服工作时间：每天 9:00-21:00", ((TextView) view(contact, "content")).getText().toString());
        assertEquals("客服QQ：10001", ((TextView) view(contact, "contact_textview1")).getText().toString());
        assertEquals(View.VISIBLE, view(contact, "contact_textview2").getVisibility());
    }

    @Test
    public void verifyOldPhoneThenBindANewOne() {
        ContainerActivity verify = next(clickIn(userCenter(), "btn_phone"));
        click(verify, "btn_verify");
        // The code goes to the bound phone and is read back through sms under the +86 number.
        await(() -> sms("+8613800000005") != null);
        type(verify, "edit_idcard", "110101199001011234");
        type(verify, "edit_verify", sms("+8613800000005"));
        click(verify, "btn_ok");
        await(verify::isFinishing);
        ContainerActivity bind = next(verify);
        // After verification, the bind page hides its password row.
        assertEquals(View.GONE, view(bind, "layout_pass").getVisibility());
        type(bind, "edit_user", "13900000005");
        click(bind, "btn_verify");
        await(() -> sms("+8613900000005") != null);
        type(bind, "edit_verify", sms("+8613900000005"));
        click(bind, "btn_ok");
        await(() -> "绑定成功".equals(toast(bind)));
        assertEquals("+8613900000005", player.phone);
    }

    @Test
    public void switchAccountLogsOut() {
        ContainerActivity account = next(clickIn(userCenter(), "btn_switch"));
        click(account, "btn_ok");
        await(() -> callbacks.last().startsWith("logout"));
        // Switching ends the page with result code 10 and leaves no gateway session for the SDK's
        // token.
        assertEquals(10, shadowOf(account).getResultCode());
        assertNull(servers.gateway.session(sdk().getAccessToken()));
    }

    @Test
    public void floatWindowShowsAndGoes() {
        Recorder r = new Recorder();
        android.content.Intent show = new android.content.Intent().putExtra("FUNCTION_CODE", 4).putExtra("GRAVITY", 7);
        // Code 4 with gravity 7 shows the float window and reports exactly "success ", trailing
        // space included; code 5 then hides that same dialog.
        YoFiSDK.execute(game, show, r);
        assertEquals("success ", r.last());
        FloatDialog window = (FloatDialog) ShadowDialog.getLatestDialog();
        assertTrue(window.isShowing());
        YoFiSDK.execute(game, new android.content.Intent().putExtra("FUNCTION_CODE", 5), r);
        assertFalse(window.isShowing());
    }

    @Test
    public void logoutTellsTheGame() {
        YoFiSDK.logout();
        await(() -> callbacks.last().startsWith("logout"));
        assertEquals("logout ", callbacks.last());
        assertNull(servers.gateway.session(sdk().getAccessToken()));
    }

    /**
     * Returns the same activity, so next() can find what the click started from it.
     */
    private static ContainerActivity clickIn(ContainerActivity a, String id) {
        click(a, id);
        return a;
    }
}
