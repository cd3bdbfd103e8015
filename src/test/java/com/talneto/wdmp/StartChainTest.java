/*
 * Follows the launch chain under Robolectric. SplashActivity shows its image and then starts
 * MainActivity, or toasts when its manifest meta-data is missing. MainActivity shows a
 * first-launch tip with progress, records the first launch and then opens the game screen.
 */
package com.talneto.wdmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinefen.sdk.SdkTestCase;
import com.brinefen.sdk.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartChainTest extends SdkTestCase {

    @Test
    public void splashShowsForTwoSecondsThenOpensTheGamesActivity() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(((ImageView) splash.findViewById(R.id.splash_imageview)).getDrawable());
        long start = System.currentTimeMillis();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Any wait of at least 1500 ms passes, a margin below the two seconds the test name gives.
        assertTrue(System.currentTimeMillis() - start >= 1500);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash finishes itself once it has started MainActivity.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashWithoutItsMetaDataSaysSo() throws Exception {
        Context app = game.getApplicationContext();
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, SplashActivity.class), PackageManager.GET_META_DATA);
        // Removing the meta-data from the registered activity info makes the splash start without
        // knowing which game activity to open.
        info.metaData = null;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> toast(splash) != null);
        assertEquals("未配置游戏入口Activity", toast(splash));
        // Without that entry it toasts and stays open.
        assertTrue(!splash.isFinishing());
    }

    @Test
    public void firstLaunchShowsTheTipAndProgressThenOpensTheGameScreen() throws Exception {
        // Only create() is called, so the test drives time itself: a 700 ms sleep and an idle main
        // looper let progress move past zero.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = controller.get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tips_label).getVisibility());
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        // The label must read a whole percentage of 1 or more, for example "35%"; "0%" fails the
        // pattern.
        assertTrue(((TextView) main.findViewById(R.id.progress_label)).getText().toString().matches("[1-9]\\d*%"));
        // The first launch stores isFirst 1 in first_data, and a second MainActivity then keeps
        // the tip hidden.
        assertEquals(1, main.getSharedPreferences("first_data", Context.MODE_PRIVATE).getInt("isFirst", 0));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Html5WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(View.GONE, again.findViewById(R.id.tips_label).getVisibility());
    }
}
