/*
 * Covers the app and SDK update paths. The first test sets updateNeed to 2, so init opens an
 * update screen without a cancel button and login starts nothing. A download of a file the server
 * lacks then finishes the download screen without installing, and a real download writes the APK
 * to the public Download folder and starts an install intent through the FileProvider. The second
 * test drives YoFiDownLoadServer with the platform DownloadManager: it enqueues once per URL,
 * keeps the id in preferences, and on the completion broadcast starts the install and stops
 * itself. The third shows SDKLoader.DownloadDialog failing on a chunked file and never fetching
 * the next one.
 */
package com.brinefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

public class UpdateTest extends SdkTestCase {

    @Before
    public void externalStorageOfThisTest() throws Exception {
        // As on a device, the public Download folder lies in external storage.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // FileProvider keeps an authority's roots for the whole JVM; each test has storage of its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // Replacing the cache with an empty map makes the roots be built again from this test's
        // storage.
        roots.setAccessible(true);
        roots.set(null, new HashMap<>());
    }

    @Test
    public void aForcedUpdateBlocksLoginAndInstallsTheDownloadedApk() {
        servers.gateway.updateNeed = 2;
        initSdk();
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        ContainerActivity update = next(game);
        assertEquals(View.GONE, view(update, "btn_cancel").getVisibility());
        Recorder r = new Recorder();
        YoFiSDK.login(game, r);
        // While the forced update is shown, a login call starts no screen.
        assertNull(shadowOf(game).getNextStartedActivity());

        // A file the server does not have: back to the update screen, nothing to install.
        click(update, "btn_sure");
        DownloadView missing = next(update);
        // The listener is called directly, as the WebView would call it, with no content length.
        shadowOf((WebView) view(missing, "wv_download")).getDownloadListener().onDownloadStart(
                "http://test.sdk.gateway.example/missing/wdmp-2.0.apk", "", "", "application/vnd.android.package-archive", 0);
        await(missing::isFinishing);
        // The failed download leaves the progress bar at 0 and starts no install.
        assertEquals(0, ((ProgressBar) view(missing, "progress_bar_h")).getProgress());
        assertNull(shadowOf(missing).getNextStartedActivity());

        click(update, "btn_sure");
        DownloadView download = next(update);
        WebView web = view(download, "wv_download");
        String url = servers.gateway.updateUrl;
        // The download screen first loads the update URL in its WebView.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The page turns out to be a file: the WebView hands it to the download listener.
        shadowOf(web).getDownloadListener().onDownloadStart(url, "", "attachment; filename=\"wdmp-2.0.apk\"", "application/vnd.android.package-archive", 0);
        await(download::isFinishing);
        // A completed download fills the progress bar to 100.
        assertEquals(100, ((ProgressBar) view(download, "progress_bar_h")).getProgress());
        // The file lands in the public Download folder set up before the test.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "wdmp-2.0.apk");
        assertTrue(apk.length() > 0);
        Intent install = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent's data URI comes from the FileProvider authority asserted here.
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
        // The service is created and started once with flags 0 and start id 1.
        ServiceController<YoFiDownLoadServer> service = Robolectric.buildService(YoFiDownLoadServer.class, start).create().startCommand(0, 1);
        ShadowDownloadManager shadow = shadowOf(dm);
        // Two requests: the earlier one plus the service's.
        assertEquals(2, shadow.getRequestCount());
        // The service stores the download id under the URL in the yofidownload preferences; since
        // the earlier request took id 0, the default of 0 cannot be mistaken for the real id.
        long id = game.getSharedPreferences("yofidownload", Context.MODE_PRIVATE).getLong(url, 0);
        assertEquals(url, shadowOf(shadow.getRequest(id)).getUri().toString());

        // Started again while it runs, it does not download twice.
        service.startCommand(0, 2);
        // The request count stays at 2 after the second start.
        assertEquals(2, shadow.getRequestCount());

        // The status is set before the broadcast so that the service's query finds the download
        // successful.
        shadowOf(shadow.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The install is started from the application context, so it is read from the
        // application's shadow.
        Intent install = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.talneto.wdmp.fileprovider", install.getData().getAuthority());
        // After starting the install, the service stops itself.
        assertEquals(YoFiDownLoadServer.class.getName(), shadowOf(game.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void sdkUpdateStopsAtAFileWithoutLength() throws Exception {
        MockWebServer files = new MockWebServer();
        // The first file comes chunked in 2-byte pieces, without a Content-Length header; the
        // second has a plain body.
        files.enqueue(new MockResponse().setChunkedBody("jar", 2));
        files.enqueue(new MockResponse().setBody("jar"));
        files.start();
        List<String> events = new ArrayList<>();
        // URLs and file names are paired by index: a.jar is downloaded first, then b.jar.
        SDKLoader.DownloadDialog dialog = new SDKLoader.DownloadDialog(game, Arrays.asList(files.url("/a.jar").toString(), files.url("/b.jar").toString()),
                Arrays.asList("a.jar", "b.jar"), new SDKLoader.Callback() {
                    @Override
                    public void onSuccess() {
                        events.add("success");
                    }

                    @Override
                    public void onFailed(int code) {
                        events.add("failed " + code);
                    }
                });
        dialog.show();
        await(() -> !events.isEmpty());
        // The short sleep and idle give any later request or callback time to appear, so the
        // checks below prove none came.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Exactly one callback arrives: the failure with code 64526.
        assertEquals(Arrays.asList("failed 64526"), events);
        // Only a.jar was requested; b.jar was never fetched.
        assertEquals(1, files.getRequestCount());
        // The dialog is dismissed after the failure.
        assertFalse(dialog.isShowing());
        files.shutdown();
    }
}
