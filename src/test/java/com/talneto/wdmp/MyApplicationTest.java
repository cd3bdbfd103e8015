/*
 * Checks that the app boots with MyApplication as its application class, and that
 * NotchScreenManager lets an activity draw into the display cutout.
 */
package com.talneto.wdmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.WindowManager;

import org.robolectric.RuntimeEnvironment;

import com.brinefen.sdk.notchlib.NotchScreenManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void applicationStartsAndActivitiesDrawIntoTheCutout() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The manager sets the window's cutout mode to short edges, so content may extend into the
        // notch area.
        NotchScreenManager.getInstance().setDisplayInNotch(activity);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }
}
