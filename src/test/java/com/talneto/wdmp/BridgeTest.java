/*
 * Calls the game screen's "yofi" bridge methods directly, passing the JSON string the page would
 * pass with a callback named in its "callback" field. Each answer is read from the javascript:
 * URLs the WebView was handed, shaped as javascript:name(code,...). One test covers calls that
 * need no login, one logs in through the SDK's screens and runs a player's calls, and one covers
 * sharing.
 */
package com.talneto.wdmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Environment;

import com.brinefen.sdk.SdkTestCase;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.activity.VerticalContainerActivity;
import com.brinefen.sdk.utils.CommonUtils;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.Gateway;

/** Each method of the page's "yofi" bridge, called as the page calls it; its callback is loaded into the page. */
public class BridgeTest extends SdkTestCase {

    /**
     * A new screen is built before each test; web is its WebView with id wv_pay, and its loaded
     * URLs carry the bridge answers.
     */
    private Html5WebViewActivity screen;
    private WebView web;

    @Before
    public void openGameScreen() {
        screen = Robolectric.buildActivity(Html5WebViewActivity.class).setup().get();
        web = screen.findViewById(R.id.wv_pay);
    }

    private String call(String callback) {
        return "{\"callback\":\"" + callback + "\"}";
    }

    /** Waits for the page to be handed the javascript: URL that starts so. */
    private String loaded(String prefix) {
        await(() -> lastLoaded(prefix) != null);
        return lastLoaded(prefix);
    }

    /**
     * Scans from the newest URL back, so a callback answered twice yields its latest answer; it
     * gives null if no URL starts with the prefix.
     */
    private String lastLoaded(String prefix) {
        List<String> urls = web.getLoadedUrls();
        for (int i = urls.size() - 1; i >= 0; i--) {
            if (urls.get(i).startsWith(prefix)) {
                return urls.get(i);
            }
        }
        return null;
    }

    @Test
    public void callsThatNeedNoLogin() throws Exception {
        screen.yofi("hello");
        // yofi's argument shows up as the first log entry under the tag "string".
        assertEquals("hello", ShadowLog.getLogsForTag("string").get(0).msg);
        screen.sdkInit(call("onInit"));
        assertEquals("javascript:onInit(0)", loaded("javascript:onInit"));
        screen.getSDKName(call("onName"));
        assertEquals("javascript:onName(0,YoFiSDK)", loaded("javascript:onName"));
        screen.getVersion(call("onVersion"));
        assertEquals("javascript:onVersion(0,'1.0')", loaded("javascript:onVersion"));
        // The state comes from the gateway: set to 3 there, it returns inside
        // {"code":0,"state":3}.
        servers.gateway.serverState = 3;
        screen.getServerState(call("onState"));
        assertEquals("javascript:onState(0,{\"code\":0,\"state\":3})", loaded("javascript:onState"));
        screen.getPhoneNum(call("onPhone"));
        // Before any login, the phone call answers a lone 1; after login it answers 0 and the +86
        // number.
        assertEquals("javascript:onPhone(1)", loaded("javascript:onPhone"));
        screen.getAge(call("onAge"));
        assertEquals("javascript:onAge(0,0)", loaded("javascript:onAge"));
        screen.isTourist(call("onTourist"));
        assertEquals("javascript:onTourist(0,0)", loaded("javascript:onTourist"));
        // A cached file reaches the web server again once the page has cleared the cache.
        String json = "https://web.example/menpai/appointment/game.json";
        // This first fetch goes to the server and fills the cache, so the count of 2 below shows
        // the second fetch was not served from it.
        web.getWebViewClient().shouldInterceptRequest(web, json).getData().readAllBytes();
        screen.clearCache(call("onClear"));
        assertEquals("javascript:onClear(0)", loaded("javascript:onClear"));
        web.getWebViewClient().shouldInterceptRequest(web, json).getData().readAllBytes();
        assertEquals(Integer.valueOf(2), servers.webRequests.get("/menpai/appointment/game.json"));

        // A Purchase event with amount "6" reaches GameReportHelper, whose log line shows the
        // amount as the int 6 and success as true.
        screen.eventRecord("{\"param\":{\"name\":\"Purchase\",\"amount\":\"6\"}}");
        List<ShadowLog.LogItem> appLog = ShadowLog.getLogsForTag("AppLog");
        assertEquals("purchase amount=6 success=true", appLog.get(appLog.size() - 1).msg);
    }

    @Test
    public void loginThenTheCallsOfAPlayer() throws Exception {
        Gateway.Player player = servers.gateway.addPlayer("+8613800000012", CommonUtils.instance().getPassword("abc123"), "110101199001011234");
        screen.login(call("onLogin"));
        // login starts the SDK's login screen from the game screen, and the test fills it in as a
        // player would.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        ContainerActivity login = next(screen);
        type(login, "edit_user", "13800000012");
        type(login, "edit_pwd", "abc123");
        click(login, "btn_login");
        // The answer looks like javascript:onLogin(0,{...}); the pattern strips the leading
        // javascript:onLogin(0, and the closing ), so only the JSON is parsed.
        JSONObject json = new JSONObject(loaded("javascript:onLogin(0,").replaceAll("^javascript:onLogin\\(0,|\\)$", ""));
        assertEquals("" + player.userId, json.getString("userId"));
        assertEquals("javascript:deviceName('" + Build.MODEL + "')", loaded("javascript:deviceName"));

        screen.getPhoneNum(call("onPhone"));
        assertEquals("javascript:onPhone(0,+8613800000012)", loaded("javascript:onPhone"));
        screen.getAge(call("onAge"));
        // Once logged in, age answers 0 and exactly two digits.
        assertTrue(loaded("javascript:onAge").matches("javascript:onAge\\(0,\\d\\d\\)"));

        screen.submitGameData("{\"param\":{\"roleId\":\"r1\",\"roleName\":\"侠客\",\"roleLevel\":3,\"roleCreateTime\":\"1700000000\",\"serverId\":\"s1\","
                + "\"serverName\":\"一区\",\"battlePoint\":50,\"vipLevel\":0,\"submitType\":1}}");
        screen.gameStage("{\"param\":\"4\"}");
        // submitType 1 leads to report/createRole and the stage "4" to report/gameStage at the
        // gateway.
        await(() -> servers.gateway.calls.contains("report/createRole") && servers.gateway.calls.contains("report/gameStage"));

        screen.showUserCenter("{}");
        // The user center is an activity started with FUNCTION_CODE 8; showContact instead opens
        // VerticalContainerActivity, even with an empty callback.
        assertEquals(8, shadowOf(screen).getNextStartedActivity().getIntExtra("FUNCTION_CODE", 0));
        screen.showContact("{\"callback\":\"\",\"param\":{\"roleId\":\"r1\",\"roleName\":\"侠客\",\"serverId\":\"s1\",\"serverName\":\"一区\"}}");
        assertEquals(VerticalContainerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.pay("{\"callback\":\"onPay\",\"param\":{\"cpOrderId\":\"cp9\",\"amount\":\"6.00\",\"productId\":\"gem60\",\"productName\":\"60钻石\","
                + "\"serverId\":\"s1\",\"serverName\":\"一区\",\"roleId\":\"r1\",\"roleName\":\"侠客\",\"roleLevel\":3,\"extraParam\":\"x\"}}");
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // Closing the pay screen answers onPay(1), yet the order the gateway received keeps its
        // cpOrderId.
        Activity pay = next(screen);
        click(pay, "wypay_bt_close");
        assertEquals("javascript:onPay(1)", loaded("javascript:onPay"));
        Map<String, String> order = servers.gateway.orders.get(0);
        assertEquals("cp9", order.get("cpOrderId"));

        screen.logout(call("onLogout"));
        // Logout's answer is looked for on the login callback, as onLogin(4).
        assertEquals("javascript:onLogin(4)", loaded("javascript:onLogin(4"));
    }

    @Test
    public void shareNeedsStorageThenSavesThePictureForEachApp() throws Exception {
        String png = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR42mOwrr0LAAKMAZYhTdiWAAAAAElFTkSuQmCC";
        String message = "{\"type\":3,\"title\":\"我的门派\",\"summary\":\"来玩\",\"imgUrl\":\"" + png + "\",\"targetUrl\":\"https://web.example/\"}";
        // Type 3 shares the picture to QQ; without storage permission, the share stops at a toast
        // asking for album access.
        screen.share(message);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("允许“我的门派”访问相册权限帮助您实现图片保存", ShadowToast.getTextOfLatestToast());

        // With both storage permissions granted, the picture lands in zupubao/fenxiang.jpg on
        // external storage and the share ends with a toast that QQ is not installed.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.share(message);
        await(() -> "没有安装QQ".equals(ShadowToast.getTextOfLatestToast()));
        File saved = new File(Environment.getExternalStorageDirectory(), "zupubao/fenxiang.jpg");
        byte[] first = Files.readAllBytes(saved.toPath());
        assertTrue(first.length > 0);
        // Another picture is saved anew, not the first one again.
        screen.share(message.replace(png, "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg=="));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(Arrays.equals(first, Files.readAllBytes(saved.toPath())));
        screen.share(message.replace("\"type\":3", "\"type\":4"));
        // Type 4 shares through Weibo and ends with the toast asking the player to install its
        // client.
        await(() -> "请先安装微博客户端".equals(ShadowToast.getTextOfLatestToast()));
        // Types 1 and 2 are only run until the main looper is idle, and nothing is asserted about
        // them beyond not throwing.
        screen.share(message.replace("\"type\":3", "\"type\":1"));
        screen.share(message.replace("\"type\":3", "\"type\":2"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
