/*
 * Shows a splash image from the app's assets, waits two seconds on a background thread, then
 * starts the activity whose class name is given under Constants.MAIN_ACTIVITY in this activity's
 * manifest meta-data, and finishes. If that entry is absent, the name falls back to "empty" and a
 * toast is shown instead, so the splash stays on screen. Meanwhile MdidSdkHelper is started with
 * this activity as its listener, and a supplied OAID is passed to YoFiSdkImp.
 */
package com.brinefen.sdk.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.brinefen.sdk.SDKLoader;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.notchlib.NotchScreenManager;
import com.brinefen.sdk.utils.ToastUtils;

import java.io.InputStream;

public class SplashActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback, IIdentifierListener{

    /**
     * Created during construction on the main thread, so the navigation below runs on that thread
     * when startTimer's message arrives.
     */
    private Handler                   mHandler          = new Handler() {
        @Override
            public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Log.d(Constants.TAG, "targetClassName = " + targetClassName);
            // targetClassName is set in onCreate before startTimer, so it is already known when
            // the message arrives two seconds later.
            if (targetClassName.equals("empty")) {
                ToastUtils.show(SplashActivity.this, getResources().getString(getResources().getIdentifier("splash", "string", getPackageName())));
            }else {
                Intent intent = new Intent();
                // setClassName with a Context resolves the class inside this app's own package.
                intent.setClassName(SplashActivity.this, targetClassName);
                startActivity(intent);

                finish();
            }
        }
    };
    private AssetManager             assetManager      = null;

    private ImageView   iv;
    private String targetClassName;

    /**
     * Returns null when the component is not found; metaData is itself null when the activity
     * declares none.
     */
    private Bundle getActivityMetaDataBundle(final PackageManager pm, final ComponentName componentName) {
        try {
            final ActivityInfo activityInfo = pm.getActivityInfo(componentName, PackageManager.GET_META_DATA);
            return activityInfo.metaData;
        } catch (final PackageManager.NameNotFoundException e) {
            Log.e("getMetaDataBundle", e.getMessage(), e);
            return null;
        }
    }

    private String getMetaDataStringFromActivity(final String key, final String defaultValue) {
        final Bundle b = getActivityMetaDataBundle(getPackageManager(), getComponentName());
        // containsKey sends a missing key to the default. getString still returns null if the
        // stored value is not a string.
        if (b != null && b.containsKey(key)) {
            return b.getString(key);
        }
        return defaultValue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getResources().getIdentifier("splash", "layout", getPackageName()));
        iv=(ImageView) findViewById(getResources().getIdentifier("splash_imageview", "id", getPackageName()));
        Bitmap bitmap = null;
        assetManager = getAssets();
        // try-with-resources closes the asset stream. If splash_image/splash.png is missing, the
        // exception is swallowed and the ImageView keeps what the layout gave it.
        try (InputStream splash = assetManager.open("splash_image/splash.png")) {
            bitmap = BitmapFactory.decodeStream(splash);
            iv.setImageBitmap(bitmap);
        } catch (Exception e) {
        }

        targetClassName = getMetaDataStringFromActivity(Constants.MAIN_ACTIVITY, "empty");
        // The timer starts before the identifier SDK, so navigation never waits for the OAID
        // callback.
        startTimer();
        MdidSdkHelper.InitSdk(getApplicationContext(),true,this);
        NotchScreenManager.getInstance().setDisplayInNotch(this);
    }

    private void startTimer() {
        Runnable runnable = new Runnable(){
            @Override
            public void run() {
                try {
                    // The sleep runs off the UI thread; an interrupt only cuts the wait short, and
                    // the message is still sent.
                    Thread.sleep(2000);//阻断2秒
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // handleMessage acts on any message, so what is not checked.
                Message message = new Message();
                message.what = 0;
                mHandler.sendMessage(message);
            }
        };
        new Thread(runnable).start();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //屏蔽返回按钮
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void OnSupport(boolean isSupported, IdSupplier idSupplier) {
        // Without a supplier there is no OAID to store.
        if (idSupplier == null) {
            return;
        }
        SDKLoader.instance().getSDK();
        YoFiSdkImp.instance().setOaid(idSupplier.getOAID());
    }
}
