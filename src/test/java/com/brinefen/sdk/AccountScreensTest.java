/*
 * Drives the SDK's account screens as a player would, using base-class helpers to type text, click
 * views, follow the next started activity and wait for conditions. The test gateway is seeded with
 * players and then queried for sessions, SMS codes and stored passwords. Each test follows one
 * path from the login screen to a result the game's Recorder sees.
 */
package com.brinefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.utils.CommonUtils;

import org.json.JSONObject;
import org.junit.Test;

import standin.Gateway;

/** Register, find password, real-name certification and the agreement pages. */
public class AccountScreensTest extends SdkTestCase {

    @Test
    public void registerSendsAnSmsCodeThenLogsInAfterCertification() throws Exception {
        initSdk();
        // Another account logs in and out first: the game must then hear of the new player, not of it.
        servers.gateway.addPlayer("+8613800000012", CommonUtils.instance().getPassword("abc123"), "110101199001011234");
        // An earlier account logs in first so that the later login callback can be checked against
        // the new player.
        Recorder earlier = login("13800000012", "abc123");
        YoFiSDK.logout();
        await(() -> earlier.last().startsWith("logout "));
        Recorder game = new Recorder();
        // A fresh Recorder collects the game's callbacks for this login only.
        YoFiSDK.login(this.game, game);
        ContainerActivity login = next(this.game);
        click(login, "btn_register");
        ContainerActivity register = next(login);

        // A seven-digit number fails the length check, so no code is requested.
        type(register, "edit_user", "1380000");
        click(register, "btn_verify");
        assertEquals("请输入11位手机号", toast(register));
        type(register, "edit_user", "13800000002");
        click(register, "btn_verify");
        Button verify = view(register, "btn_verify");
        // Once the code is sent, the button shows a countdown of digits and stays disabled.
        await(() -> verify.getText().toString().matches("\\d+"));
        assertFalse(verify.isEnabled());

        // Unticking the agreement disables registering, and the second click ticks it again.
        click(register, "btn_check");
        assertFalse(view(register, "btn_register").isEnabled());
        click(register, "btn_check");
        // sms returns the code the gateway sent to that number.
        type(register, "edit_verify", sms("+8613800000002"));
        // Letters alone fail the letters-and-digits rule even at six characters.
        type(register, "edit_pwd", "abcdef");
        click(register, "btn_register");
        assertEquals("密码须为6-20位字母和数字组合", toast(register));
        type(register, "edit_pwd", "abc123");
        click(register, "btn_register");
        await(register::isFinishing);

        // A new registration leads to real-name certification before any login callback.
        ContainerActivity certification = next(register);
        type(certification, "edit_user", "李四");
        // Seventeen digits fit neither the 15- nor the 18-digit length.
        type(certification, "edit_id", "11010119900101123");
        click(certification, "btn_sure");
        assertEquals("请输入15位或18位身份证号", toast(certification));
        type(certification, "edit_id", "110101199001011234");
        click(certification, "btn_sure");
        await(() -> game.last() != null);
        assertTrue(game.last(), game.last().startsWith("login "));
        Gateway.Player player = servers.gateway.session(sdk().getAccessToken());
        assertTrue(player.authenticated);
        // substring(6) drops the "login " prefix and leaves the JSON payload.
        JSONObject json = new JSONObject(game.last().substring(6));
        assertEquals("" + player.userId, json.getString("userId"));
        assertEquals(player.phone, json.getString("phone"));
    }

    @Test
    public void findPasswordSetsANewOne() {
        initSdk();
        // Passwords are stored in the form that getPassword produces, which is also what the last
        // assert compares against.
        Gateway.Player player = servers.gateway.addPlayer("+8613800000003", CommonUtils.instance().getPassword("old123"), null);
        YoFiSDK.login(this.game, new Recorder());
        ContainerActivity login = next(this.game);
        click(login, "btn_forget_no_guest");
        ContainerActivity find = next(login);
        type(find, "edit_user", "13800000003");
        click(find, "btn_verify");
        await(() -> sms("+8613800000003") != null);
        // This picks a code that surely differs from the one sent, so the first submit must be
        // rejected.
        type(find, "edit_verify", "000000".equals(sms("+8613800000003")) ? "111111" : "000000");
        type(find, "edit_pwd", "new123");
        click(find, "btn_ok");
        await(() -> "验证码错误".equals(toast(find)));
        type(find, "edit_verify", sms("+8613800000003"));
        click(find, "btn_ok");
        await(() -> "修改成功".equals(toast(find)));
        assertEquals(CommonUtils.instance().getPassword("new123"), player.password);
        // The screen finishes with result code 6 after a successful reset.
        assertEquals(6, shadowOf(find).getResultCode());
    }

    @Test
    public void aChildIsStoppedByTheAntiAddictionAlert() {
        initSdk();
        Recorder game = new Recorder();
        ContainerActivity certification = tapTapToCertification(game);
        type(certification, "edit_user", "小明");
        // This ID has the right length, but the gateway rejects it.
        type(certification, "edit_id", "110101201899999999");
        click(certification, "btn_sure");
        await(() -> "身份证信息有误，请核对后重试".equals(toast(certification)));
        // The birth year is five years back, so the player is under 8 and sees the refusal.
        type(certification, "edit_id", "110101" + (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 5) + "01011234");
        click(certification, "btn_sure");
        await(() -> shadowOf(certification).peekNextStartedActivity() != null);
        ContainerActivity alert = next(certification);
        assertEquals("根据防沉迷规定，未满8周岁用户无法登录游戏", ((TextView) view(alert, "tv_content")).getText().toString());
        // A refused child produces no game callbacks at all.
        assertTrue(game.events.isEmpty());
    }

    @Test
    public void aTeenIsToldOfTheLimitsAndLoggedIn() {
        initSdk();
        Recorder game = new Recorder();
        ContainerActivity certification = tapTapToCertification(game);
        type(certification, "edit_user", "小红");
        // A birth year twelve years back makes the player a minor, but not under 8, so login goes
        // ahead and a notice follows.
        type(certification, "edit_id", "110101" + (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 12) + "01011234");
        click(certification, "btn_sure");
        await(() -> game.last() != null);
        assertTrue(game.last(), game.last().startsWith("login "));
        ContainerActivity notice = next(certification);
        assertEquals("您是未成年人，将受到防沉迷系统限制", ((TextView) view(notice, "tv_content")).getText().toString());
    }

    @Test
    public void agreementPagesLoadFromTheGateway() {
        initSdk();
        YoFiSDK.login(this.game, new Recorder());
        ContainerActivity login = next(this.game);
        click(login, "btn_profile");
        ContainerActivity page = next(login);
        WebView web = view(page, "wv_protocol");
        // The agreement page loads its HTML from the gateway host and not from bundled files.
        assertEquals("https://test.sdk.gateway.example/sdk/api/v1/h5/licenseServiceAgreement.html", shadowOf(web).getLastLoadedUrl());
    }
}
