/*
 * Contains two checks that the SDK's screens lay out usably under Robolectric. The first opens
 * ContainerActivity for each listed FUNCTION_CODE and VerticalContainerActivity for four more, all
 * with the same extras, and asserts the content view got children. The second walks through the
 * login screen, the pay screen and a minor's top-up alert, pressing controls with tap. tap sends a
 * real down and up pair at a view's centre through the decor view, so hit testing and layout must
 * place the control there, which performClick would not check.
 */
package com.brinefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.activity.VerticalContainerActivity;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.utils.CommonUtils;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Every SDK screen opens by its FUNCTION_CODE and finds its views in its layout. */
public class ScreensTest extends SdkTestCase {

    @Test
    public void everyScreenInflatesWithItsViews() {
        initSdk();
        // The user id and the init params, awaited until the socket URL is set, are in place
        // before any screen opens.
        sdk().setUserId("100001");
        sdk().getInitParams(new Recorder());
        await(() -> sdk().getSocketUrl() != null);
        int[] codes = {1, 2, 3, 6, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 101};
        for (int code : codes) {
            open(ContainerActivity.class, code);
        }
        for (int code : new int[]{19, 20, 21, 22}) {
            open(VerticalContainerActivity.class, code);
        }
    }

    private void open(Class<? extends Activity> container, int code) {
        Bundle b = new Bundle();
        b.putInt("FUNCTION_CODE", code);
        // Every screen gets every extra, so a screen that reads PAY_INFO, CONTENT or DOWNLOAD_URL
        // finds a value whatever its code.
        b.putParcelable("PAY_INFO", new PayInfo());
        b.putString("CONTENT", "");
        b.putString("DOWNLOAD_URL", "");
        // setup() runs create, start and resume, so the layout is inflated before the content
        // check.
        Activity screen = Robolectric.buildActivity(container, new Intent(game, container).putExtras(b)).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        assertTrue("screen " + code, content.getChildCount() > 0);
    }

    /** A finger's tap at the centre of each control reaches it: no bar lies over the screens, no control is laid out 0 px tall. */
    @Test
    public void tapsAtTheCentreOfLoginPayAndAlertControlsReachThem() {
        initSdk();
        // A birth year of this year minus 12 makes the player a minor, which the top-up alert at
        // the end depends on.
        servers.gateway.addPlayer("+8613800000021", CommonUtils.instance().getPassword("abc123"), "110101" + (Calendar.getInstance().get(Calendar.YEAR) - 12) + "01011234");
        Recorder r = new Recorder();
        YoFiSDK.login(game, r);
        ContainerActivity login = next(game);
        tap(login, "btn_register");
        // The register tap starts a screen with FUNCTION_CODE 2; its intent is read and consumed
        // without launching it.
        assertEquals(2, shadowOf(login).getNextStartedActivity().getIntExtra("FUNCTION_CODE", 0));
        type(login, "edit_user", "13800000021");
        type(login, "edit_pwd", "abc123");
        tap(login, "btn_login");
        await(() -> r.last() != null);
        assertTrue(r.last(), r.last().startsWith("login "));

        Recorder pay = new Recorder();
        YoFiSDK.pay(game, PayTest.order("6.00"), pay);
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        // Closing the pay screen through wypay_bt_close reports failed 0 to the pay callback.
        tap(next(game), "wypay_bt_close");
        assertEquals("failed 0", pay.last());

        // A minor's top-up over 50 opens the restriction alert.
        YoFiSDK.pay(game, PayTest.order("60.00"), new Recorder());
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        ContainerActivity alert = next(game);
        tap(alert, "btn_ok");
        assertTrue(alert.isFinishing());
    }

    private static void tap(Activity a, String id) {
        View v = view(a, id);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The centre is in window coordinates; for example, a view at (100, 200) that is 80 by 40
        // px is tapped at (140, 220).
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View decor = a.getWindow().getDecorView();
        // Both events share one down time, and the up event follows 50 ms later, so the view sees
        // a short tap.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the click that the view posts on the up event.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
