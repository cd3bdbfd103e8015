package com.brinefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.activity.DownloadView;
import com.brinefen.sdk.downloadapk.YoFiDownLoadServer;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

public class UpdateTest extends SdkTestCase {

    @Test
    public void aForcedUpdateBlocksLoginAndInstallsTheDownloadedApk() {
        // As on a device, the public Download folder lies in external storage.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        servers.gateway.updateNeed = 2;
        initSdk();
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        ContainerActivity update = next(game);
        assertEquals(View.GONE, view(update, "btn_cancel").getVisibility());
        Recorder r = new Recorder();
        YoFiSDK.login(game, r);
        assertNull(shadowOf(game).getNextStartedActivity());

        click(update, "btn_sure");
        DownloadView download = next(update);
        WebView web = view(download, "wv_download");
        String url = servers.gateway.updateUrl;
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The page turns out to be a file: the WebView hands it to the download listener.
        shadowOf(web).getDownloadListener().onDownloadStart(url, "", "attachment; filename=\"wdmp-2.0.apk\"", "application/vnd.android.package-archive", 0);
        await(download::isFinishing);
        assertEquals(100, ((ProgressBar) view(download, "progress_bar_h")).getProgress());
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "wdmp-2.0.apk");
        assertTrue(apk.length() > 0);
        Intent install = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.talneto.wdmp.fileprovider", install.getData().getAuthority());
    }

    @Test
    public void downloadServiceDownloadsOnceThenInstalls() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DownloadManager dm = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow hands out id 0 first, which a device never does; an earlier download takes it.
        dm.enqueue(new DownloadManager.Request(android.net.Uri.parse("http://test.sdk.gateway.example/download/earlier.apk")));
        String url = "http://test.sdk.gateway.example/download/wdmp-2.0.apk";
        Intent start = new Intent(YoFiDownLoadServer.downLoadAction).putExtra("url", url).putExtra("packageName", game.getPackageName());
        ServiceController<YoFiDownLoadServer> service = Robolectric.buildService(YoFiDownLoadServer.class, start).create().startCommand(0, 1);
        ShadowDownloadManager shadow = shadowOf(dm);
        assertEquals(2, shadow.getRequestCount());
        long id = game.getSharedPreferences("yofidownload", Context.MODE_PRIVATE).getLong(url, 0);
        assertEquals(url, shadowOf(shadow.getRequest(id)).getUri().toString());

        // Started again while it runs, it does not download twice.
        service.startCommand(0, 2);
        assertEquals(2, shadow.getRequestCount());

        shadowOf(shadow.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent install = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(YoFiDownLoadServer.class.getName(), shadowOf(game.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
