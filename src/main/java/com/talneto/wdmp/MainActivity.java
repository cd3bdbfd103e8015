/*
 * Splash screen that shows an image from assets, initialises the X5 web core through QbSdk, then
 * hands off to Html5WebViewActivity. A first launch is marked by an isFirst value of 0 in the
 * first_data preferences. On that launch a Timer posts a message every 200 ms to the main-thread
 * Handler, which counts a percentage label up by one. When the X5 init callback fires, it records
 * the launch, cancels the timer, starts the web activity and finishes this one.
 */
package com.talneto.wdmp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.smtt.sdk.QbSdk;
import com.brinefen.sdk.notchlib.NotchScreenManager;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private boolean initOk = false;
    private TextView progress_label;
    private TimerTask task;
    private Runnable runnable = null;
    private int progressValue = 0;

    private final Timer timer = new Timer();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ImageView imageview = (ImageView) findViewById(getResources().getIdentifier("splash_imageview", "id", getPackageName()));
        AssetManager assetManager = getAssets();
        // The splash image is optional: a missing asset or read error is swallowed and the
        // ImageView keeps its layout state.
        try (InputStream splash = assetManager.open("splash_image/splash.png")) {
            Bitmap bitmap = BitmapFactory.decodeStream(splash);
            imageview.setImageBitmap(bitmap);
        } catch (Exception e) {
        }

        progress_label = (TextView) findViewById(R.id.progress_label);
        TextView tips_label = (TextView) findViewById(R.id.tips_label);
        SharedPreferences sharedPre = getSharedPreferences("first_data", MODE_PRIVATE);
        // 0, also the default when the key is absent, means first launch; the callback in initX5
        // writes 1.
        int isFirst = sharedPre.getInt("isFirst", 0);

        if (isFirst == 0) {
            tips_label.setVisibility(View.VISIBLE);
            // The TimerTask runs on the Timer's background thread, so it only posts a message and
            // leaves the view update to handler.
            task = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
            // Starts after 200 ms and repeats every 200 ms, so the label gains 5% per second with
            // no upper bound; it shows 100% at about 20 s if init is still running.
            timer.schedule(task, 200, 200);
        } else {
            tips_label.setVisibility(View.GONE);
        }
        Map<String, Object> map = new HashMap<>();
        QbSdk.initTbsSettings(map);
        initX5();
    }

    private void initX5() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Core) {
                // Runs whether isX5Core is true or false, so the web activity opens even when the X5
                // core did not load.
                SharedPreferences sharedPre = getSharedPreferences("first_data", MODE_PRIVATE);
                int isFirst = sharedPre.getInt("isFirst", 0);
                if (isFirst == 0) {
                    SharedPreferences.Editor editor = sharedPre.edit();
                    editor.putInt("isFirst", 1);
                    editor.commit();
                }
                // Stops further ticks; messages already queued may still update the label before
                // the activity finishes.
                timer.cancel();
                Log.d("app", " onViewInitFinished is " + isX5Core);
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, Html5WebViewActivity.class);
                startActivity(intent);
                // Zero animations, so the splash is replaced with no visible transition.
                overridePendingTransition(0, 0);
                MainActivity.this.finish();
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    /**
     * The no-argument Handler binds to the thread that creates the activity, the main thread, so
     * handleMessage may touch views; msg.what is not checked.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null != progress_label) {
                progress_label.setText(progressValue + "%");
                progressValue += 1;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        NotchScreenManager.getInstance().setDisplayInNotch(this);

    }
}
