/*
 * Checks SDK start-up: the stored config and getters, the first calls to the gateway and the
 * analytics log, message-id seeding from the local database, failure without a network, player
 * getters before and after login, and which events reach the attribution log.
 */
package com.brinefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.brinefen.sdk.imp.middle.common.SQLFunction;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class InitTest extends SdkTestCase {

    @Test
    public void firstInitStoresTheConfigAndStartsEverything() {
        // The Android ID set here is what getImei later returns.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        initSdk();
        SharedPreferences prefs = game.getSharedPreferences("YoFiSdk", Context.MODE_PRIVATE);
        assertEquals("10001", prefs.getString("YOFI_APPID", null));
        assertEquals(1, prefs.getInt("YOFI_CHANNEL", 0));
        assertEquals("com.talneto.wdmp", prefs.getString("YOFI_PACKAGENAME", null));
        assertEquals("a1b2c3d4", YoFiSDK.getImei());
        assertEquals("10001", YoFiSDK.getAppId());
        assertEquals(1, YoFiSDK.getAppChannel());
        // The first line logged under each tag is the SDK's start-up line.
        assertTrue(ShadowLog.getLogsForTag("AppLog").get(0).msg.startsWith("init aid=0 channel=0"));
        assertTrue(ShadowLog.getLogsForTag("TurboAgent").get(0).msg.startsWith("init appId=YOUR_KUAISHOU_APP_ID"));
        // Init sends exactly two gateway requests.
        await(() -> servers.gateway.calls.size() == 2);
        // The two requests run at once, in either order.
        assertTrue(servers.gateway.calls.containsAll(java.util.Arrays.asList("gameConfig/update", "report/sdkStage")));
    }

    @Test
    public void messageIdsGoOnAfterTheLargestStoredInEitherTable() {
        // Id 41 goes into one table and id 7 into the chat table, so the next id is the larger one
        // plus 1, which is 42.
        SQLFunction.insert(game, new Object[]{41, "u1", 0, "你好", null, "", 0, 0, 0, 0, 0, 0, 0, 0});
        SQLFunction.insertChat(game, new Object[]{7, "u1", 0, "你好", null, "", 0, 0, 0, 0, 0, 0, 0, 0, ""});
        initSdk();
        assertEquals(42, SQLFunction.getMessageId());
    }

    @Test
    public void offlineInitFails() {
        // With no active network, init reports failure at once, and so does getServerState.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Recorder r = new Recorder();
        YoFiSDK.init(game, r);
        assertEquals("failed -1000", r.last());
        YoFiSDK.getServerState(game, r);
        assertEquals("failed 64536", r.last());
    }

    @Test
    public void gettersBeforeAndAfterLogin() {
        initSdk();
        assertEquals("YoFiSDK", YoFiSDK.getSDKName());
        assertEquals("2.1.2", YoFiSDK.getVersion());
        // Before login there is no phone number and the age reads 0.
        assertEquals("", YoFiSDK.getPhoneNum());
        assertEquals(0, YoFiSDK.getAge());
        assertEquals(false, YoFiSDK.isTourist());
        // The ID's birth date makes the logged-in player at least 25.
        servers.gateway.addPlayer("+8613800000010", com.brinefen.sdk.utils.CommonUtils.instance().getPassword("abc123"), "110101200001011234");
        login("13800000010", "abc123");
        assertEquals("+8613800000010", YoFiSDK.getPhoneNum());
        assertTrue(YoFiSDK.getAge() >= 25);
        assertEquals(false, YoFiSDK.isTourist());
    }

    @Test
    public void eventsReachTheAttributionSdk() {
        initSdk();
        android.os.Bundle purchase = new android.os.Bundle();
        purchase.putInt("amount", 6);
        YoFiSDK.eventRecord("Purchase", purchase);
        android.os.Bundle registration = new android.os.Bundle();
        registration.putString("method", "taptap");
        YoFiSDK.eventRecord("Complete_Registration", registration);
        YoFiSDK.eventRecord("Other");
        assertEquals("purchase amount=6 success=true", ShadowLog.getLogsForTag("AppLog").get(1).msg);
        assertEquals("register method=taptap success=true", ShadowLog.getLogsForTag("AppLog").get(2).msg);
        assertEquals(3, ShadowLog.getLogsForTag("AppLog").size());
    }
}
