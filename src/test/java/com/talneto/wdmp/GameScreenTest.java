/*
 * Starts the game screen under Robolectric and checks how it sets up its window and WebView. It
 * then checks which requests its client answers from the disk cache or the app's assets, where
 * links go, how the back key is handled, and that pause and resume reach the AppLog log.
 */
package com.talneto.wdmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.brinefen.sdk.SdkTestCase;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class GameScreenTest extends SdkTestCase {

    /**
     * The address the screen loads first, which the client leaves to the WebView itself.
     */
    static final String PAGE = "https://web.example/menpai/appointment/index.html?type=99";

    /**
     * Drains the response in 4096-byte chunks until read returns -1 (or 0), then decodes the bytes
     * as UTF-8.
     */
    private static String read(WebResourceResponse response) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = response.getData();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    @Test
    public void gameScreenStartsTheSdkAndLoadsThePageThroughTheCache() throws Exception {
        ActivityController<Html5WebViewActivity> controller = Robolectric.buildActivity(Html5WebViewActivity.class).setup();
        Html5WebViewActivity screen = controller.get();
        // A non-zero result of the mask means the window has FLAG_FULLSCREEN set.
        assertNotEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WebView web = screen.findViewById(R.id.wv_pay);
        assertEquals(PAGE, web.getUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertNotNull(web.getJavascriptInterface("yofi"));
        // Starting the screen also sends gameConfig/update to the gateway.
        await(() -> servers.gateway.calls.contains("gameConfig/update"));

        // The page itself is left to the WebView; the kept extensions go through the disk cache.
        WebViewClient client = web.getWebViewClient();
        assertNull(client.shouldInterceptRequest(web, PAGE));
        // game.json is read twice but the server counts one request, so the second read came from
        // the disk cache.
        String json = "https://web.example/menpai/appointment/game.json";
        assertEquals("{\"name\":\"我的门派\",\"version\":1}", read(client.shouldInterceptRequest(web, json)));
        assertEquals("{\"name\":\"我的门派\",\"version\":1}", read(client.shouldInterceptRequest(web, json)));
        assertEquals(Integer.valueOf(1), servers.webRequests.get("/menpai/appointment/game.json"));
        // A file the app ships in its assets is served from there.
        assertEquals("image/png", client.shouldInterceptRequest(web, "https://web.example/splash_image/splash.png").getMimeType());
        assertNull(servers.webRequests.get("/splash_image/splash.png"));

        String link = "https://web.example/menpai/appointment/index.html?type=1";
        // A link on the game's own site is loaded in place and returns true.
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        assertEquals(link, web.getUrl());
        // A page elsewhere opens outside the game, away from its bridge.
        String away = "https://news.example/article";
        // It still returns true, but the WebView keeps the previous link and an ACTION_VIEW intent
        // carries the address instead.
        assertTrue(client.shouldOverrideUrlLoading(web, away));
        assertEquals(link, web.getUrl());
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(away, opened.getDataString());

        // The back key is refused with false and does not finish the screen.
        assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(screen.isFinishing());

        controller.pause().resume();
        // Pause then resume leave the last two AppLog entries, each naming this activity.
        assertEquals("pause " + screen, ShadowLog.getLogsForTag("AppLog").get(ShadowLog.getLogsForTag("AppLog").size() - 2).msg);
        assertEquals("resume " + screen, ShadowLog.getLogsForTag("AppLog").get(ShadowLog.getLogsForTag("AppLog").size() - 1).msg);
    }
}
