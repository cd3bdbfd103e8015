/*
 * Base class for the SDK tests. Before each test it clears the SDK's static singletons by
 * reflection, starts the gateway servers in servers and builds a bare FragmentActivity as the
 * game; after each test it hides the floating window, drains the main looper and shuts the servers
 * down. Subclasses call initSdk first, then drive screens with next, view, click and type, and
 * wait on asynchronous results with await. await advances Robolectric's main looper while network
 * replies arrive on other threads in real time. Recorder turns every callback into a line of text,
 * so tests compare plain strings.
 */
package com.brinefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServers;

/** Starts the stand-in servers and a fresh SDK for each test, on a game activity. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    protected StandInServers servers;
    protected Activity game;

    @Before
    public void startServersAndSdk() throws Exception {
        // Each named static field is set to null so that no singleton state of one test, such as a
        // logged-in user, reaches the next.
        reset("com.brinefen.sdk.SDKLoader", "instance");
        reset("com.brinefen.sdk.imp.middle.YoFiSdkImp", "imp");
        reset("com.brinefen.sdk.imp.middle.manager.UserManager", "sharedUserManager");
        reset("com.brinefen.sdk.utils.CommonUtils", "instance");
        reset("com.brinefen.sdk.imp.middle.common.HttpUtils", "instance");
        reset("com.brinefen.sdk.socket.SocketManager", "instance");
        servers = new StandInServers().start();
        game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void stopServers() throws Exception {
        // hideFloat is called only when an SDK instance exists.
        if (sdk() != null) {
            sdk().hideFloat();
        }
        // Idling lets the dismissal run before the servers go down.
        shadowOf(Looper.getMainLooper()).idle();
        servers.shutdown();
    }

    private static void reset(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        // The null target works because the field is static.
        f.set(null, null);
    }

    /** Runs the main looper, its clock keeping up with real time, until the condition holds, for at most 10 s. */
    protected static void await(BooleanSupplier condition) {
        // The deadline uses the wall clock, because the looper's clock only moves when it is
        // idled.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advancing the looper 10 ms and sleeping 10 ms keeps its virtual clock close to wall
            // time, so delays posted on the main thread fire about when replies from network
            // threads land.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Records what the SDK tells the game, one line each. */
    protected static class Recorder implements IFlashCallback, OnLoginCallback {
        /**
         * Events are kept in arrival order; tests read the newest with last or index the list.
         */
        public final List<String> events = new ArrayList<>();

        @Override
        public void onSuccess(String data) {
            events.add("success " + data);
        }

        @Override
        public void onFailed(int code) {
            events.add("failed " + code);
        }

        @Override
        public void onLoginSuccess(String json) {
            events.add("login " + json);
        }

        @Override
        public void onLoginFailed(int code) {
            events.add("loginFailed " + code);
        }

        @Override
        public void onLogoutSuccess(String data) {
            events.add("logout " + data);
        }

        @Override
        public void onHaveNewMessages() {
            events.add("newMessages");
        }

        public String last() {
            // Returns null when nothing has arrived, so await(() -> r.last() != null) waits for
            // the first callback.
            return events.isEmpty() ? null : events.get(events.size() - 1);
        }
    }

    protected void initSdk() {
        Recorder r = new Recorder();
        YoFiSDK.init(game, r);
        // Init must succeed synchronously: the callback is checked without waiting, and the empty
        // data leaves "success " with a trailing space.
        assertEquals("success ", r.last());
    }

    /** Opens the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        // getNextStartedActivity removes the intent from the queue, so successive calls return
        // successive screens; the peek calls elsewhere leave it in place.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        try {
            // The class is taken from the intent's component; a caller expecting another type
            // fails with ClassCastException where it uses the result.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // The screen is built with the original intent, so its extras reach it.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the result the finished screen set back to the screen that started it. */
    protected static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        // The caller receives the finished screen's result code and intent as its own activity
        // result; idling runs what that triggers.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the given registered player in through the login screen; returns the game's callback. */
    protected Recorder login(String phone, String password) {
        Recorder r = new Recorder();
        YoFiSDK.login(game, r);
        Activity login = next(game);
        type(login, "edit_user", phone);
        type(login, "edit_pwd", password);
        click(login, "btn_login");
        await(() -> !r.events.isEmpty());
        // The first event must be a login; otherwise its text becomes the failure message.
        assertTrue(r.events.get(0), r.events.get(0).startsWith("login "));
        return r;
    }

    /** Starts a TapTap login; a new TapTap player is not certified yet, so the real-name screen comes first. */
    protected ContainerActivity tapTapToCertification(Recorder r) {
        YoFiSDK.login(game, r);
        ContainerActivity login = next(game);
        assertEquals(View.VISIBLE, view(login, "btn_taptap").getVisibility());
        click(login, "btn_taptap");
        // The certification screen starts only after a network reply, so it is polled with peek
        // before next consumes it.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login);
    }

    protected static <V extends View> V view(Activity a, String id) {
        // The id is resolved by name at run time; an unknown name gives id 0.
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    protected static void click(Activity a, String id) {
        // performClick returns false when the view has no click listener, so the assertion,
        // labelled with the id, fails for such a control.
        assertTrue(id, view(a, id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly, without key events.
     */
    protected static void type(Activity a, String id, String text) {
        ((TextView) view(a, id)).setText(text);
    }

    /** The text of the SDK's newest toast (XToast) shown over the activity, or null. */
    protected static String toast(Activity a) {
        // Searches the whole decor view tree for views with the message_text id.
        return lastText(a.getWindow().getDecorView(), a.getResources().getIdentifier("message_text", "id", a.getPackageName()));
    }

    private static String lastText(View v, int id) {
        // The search is depth-first, and a later match in child order replaces an earlier one, so
        // with two toasts stacked the second child's text is returned, taken as the newest.
        String text = v.getId() == id ? ((TextView) v).getText().toString() : null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = lastText(((ViewGroup) v).getChildAt(i), id);
                text = t != null ? t : text;
            }
        }
        return text;
    }

    protected String sms(String phone) {
        return servers.gateway.smsCode(phone);
    }

    protected YoFiSdkImp sdk() {
        return YoFiSdkImp.instance();
    }
}
