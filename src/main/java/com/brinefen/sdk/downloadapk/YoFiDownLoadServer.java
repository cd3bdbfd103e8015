/*
 * A started Service that, for each start command, replaces its DownLoadApk with a new one for the
 * "url" extra and starts that download.
 */
package com.brinefen.sdk.downloadapk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class YoFiDownLoadServer extends Service {
	DownLoadApk apk;
	public static String downLoadAction = "yofi.download.server";
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		String url = intent.getStringExtra("url");
		String packageName = intent.getStringExtra("packageName");
		// Unregistering the previous instance first keeps its receiver from also reacting to
		// download-complete broadcasts.
		if (apk != null) {
			apk.unregisterReceiver();
		}
		apk = new DownLoadApk(this,url, packageName);
		apk.downloadFile();
		// Redelivered after a restart, never null.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		apk.unregisterReceiver();
		super.onDestroy();
	}
}
