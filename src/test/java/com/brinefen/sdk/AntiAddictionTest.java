/*
 * Checks that a minor's stored daily online time stops growing while the game is paused and that,
 * after resume, reaching the limit shows the anti-addiction alert.
 */
package com.brinefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.utils.CommonUtils;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;

/** A minor's online time counts only while the game is in front, and ends play at the daily limit. */
public class AntiAddictionTest extends SdkTestCase {

    /**
     * Reads the CONTENT extra of the next activity the game started, or returns null if none was
     * started yet.
     */
    private String contentOfNextScreen() {
        Intent next = shadowOf(game).getNextStartedActivity();
        return next == null ? null : next.getStringExtra("CONTENT");
    }

    @Test
    public void onlineTimeOfAMinorEndsPlayAtTheLimit() throws Exception {
        // A birth year sixteen years back makes the player a minor.
        String idCard = "110101" + (Calendar.getInstance().get(Calendar.YEAR) - 16) + "01011234";
        // Today's play so far: two seconds short of the 90 minutes a minor may play.
        game.getSharedPreferences("LittleSDKAllUser", Context.MODE_PRIVATE).edit().putString(idCard,
                new JSONObject().put("id", idCard).put("onlineTime", 5398).put("loginTime", CommonUtils.instance().getCurrentDay()).toString()).commit();
        initSdk();
        // Certification is made mandatory at the gateway for this login.
        servers.gateway.forceAuthentication = 1;
        servers.gateway.addPlayer("+8613800000011", CommonUtils.instance().getPassword("abc123"), idCard);
        login("13800000011", "abc123");

        YoFiSDK.onPause(game);
        long paused = System.currentTimeMillis();
        // Waiting 2.5 s would pass the limit if paused time were counted, so the unchanged 5398
        // proves the count stopped.
        await(() -> System.currentTimeMillis() - paused > 2500);
        assertEquals(5398, UserManager.instance().getOnlineTime());

        YoFiSDK.onResume(game);
        String alert = game.getString(game.getResources().getIdentifier("addiction_alert_8", "string", game.getPackageName()));
        // After resume, the two remaining seconds run out and the next screen carries the
        // addiction_alert_8 text.
        await(() -> alert.equals(contentOfNextScreen()));
    }
}
