/*
 * Calls QbSdk.preinstallStaticTbs at each process start, before any activity such as MainActivity
 * sets up the X5 environment.
 */
package com.talneto.wdmp;

import android.app.Application;

import com.tencent.smtt.sdk.QbSdk;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        QbSdk.preinstallStaticTbs(getApplicationContext());
    }

}
