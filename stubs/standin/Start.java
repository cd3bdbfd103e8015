// The start command's host (not a test): starts the stand-in servers and the app from its launcher under Robolectric, runs the main looper through each screen, prints what it shows and writes a screenshot of it to target/screens/.
package standin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinefen.sdk.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

public class Start {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Host.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host {

        @Test
        public void run() throws Exception {
            StandInServers servers = new StandInServers().start();
            try {
                Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                Activity screen = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
                for (int i = 0; i < 3; i++) {
                    show(screen);
                    Intent next = null;
                    for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
                        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                        next = Shadows.shadowOf(screen).getNextStartedActivity();
                        // On the third screen the poll idles only once. If that finds an activity,
                        // it is built but never shown.
                        if (i == 2) {
                            break;
                        }
                    }
                    if (next == null) {
                        break;
                    }
                    screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).create().start().resume().visible().get();
                    Thread.sleep(600);
                    Shadows.shadowOf(Looper.getMainLooper()).idle();
                }
            } finally {
                servers.shutdown();
            }
        }

        private static void show(Activity screen) throws Exception {
            View root = screen.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collect(root, texts);
            System.out.println("[screen] " + screen.getClass().getSimpleName() + ":" + texts);
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                File file = new File("target/screens/" + screen.getClass().getSimpleName() + ".png");
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("[screen] screenshot " + file);
            }
        }

        private static void collect(View v, StringBuilder texts) {
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                texts.append(" \"").append(((TextView) v).getText()).append('"');
            }
            if (v instanceof com.tencent.smtt.sdk.WebView) {
                texts.append(" page ").append(((com.tencent.smtt.sdk.WebView) v).getUrl());
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    collect(((ViewGroup) v).getChildAt(i), texts);
                }
            }
        }
    }
}
