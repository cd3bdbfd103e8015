/*
 * Downloads an APK through the system DownloadManager into Download/YOFISDK and opens the package
 * installer when the download succeeds. The constructor registers a receiver for
 * ACTION_DOWNLOAD_COMPLETE, so the owner must call unregisterReceiver later. downloadFile checks
 * external storage, then either enqueues a new download or re-queries the one already recorded.
 * The download id is kept in SharedPreferences keyed by the URL, so a repeated call does not
 * enqueue the same URL twice. Both completion broadcasts and re-queries go through
 * queryDownloadStatus, which shows a progress toast, launches the installer and stops
 * YoFiDownLoadServer, or removes a failed download.
 */
package com.brinefen.sdk.downloadapk;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

public class DownLoadApk {

    Context context;
    /**
     * Subfolder under the public Downloads directory; the same string sets the DownloadManager
     * destination and the installer path.
     */
    String path = "/YOFISDK";
    /**
     * Absolute folder path, set only by downloadApkToSdCard and used to find the finished file.
     */
    String file;
    private String url;

    public DownLoadApk(Context context, String url, String packageName) {
        this.context = context;
        this.url = url;
        sp = context.getSharedPreferences("yofidownload", Context.MODE_PRIVATE);
        receiver = new DownloadCompleteReceiver();
        context.registerReceiver(receiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void downloadFile() {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            handler.sendEmptyMessage(2);
        } else {
            downloadApkToSdCard();
        }
    }

    /**
     * 下载到sd卡
     */
    public void downloadApkToSdCard() {
        // The folder is created ahead of time; mkdirs creates missing parents too.
        file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + path;
        File file = new File(this.file);
        if (!file.exists() && !file.isDirectory()) {
            file.mkdirs();
        }
        String[] strs = url.split("/");
        // The file name is the last path segment of the URL, e.g. ".../files/game.apk" gives
        // "game.apk".
        fileName = strs[strs.length - 1];
        // 0 means no download is recorded for this URL; a stored id is re-queried instead of
        // enqueuing again.
        long fileId = sp.getLong(url, 0);
        downManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (fileId != 0) {
            queryDownloadStatus(fileId);
        } else {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // 用于网络设置,默认为任意网络都可以使用
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                    | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(false);
            request.setShowRunningNotification(true);
            request.setTitle("版本升级");
            request.setDescription(fileName + "下载版本中");
            request.setVisibleInDownloadsUi(true);

            // 下载目录下的YOFISDK文件夹
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, path + "/" + fileName);
            long id = downManager.enqueue(request);

            // commit writes the id synchronously, so a call made right after sees it.
            sp.edit().putLong(url, id).commit();
        }
    }

    DownloadManager downManager;
    String fileName;
    BroadcastReceiver receiver;
    /**
     * Bound to the Looper of the thread that constructs DownLoadApk; message 1 shows the
     * download-in-progress toast and 2 the no-storage toast.
     */
    Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(context, "apk正在下载安装中!", Toast.LENGTH_SHORT).show();
                    break;

                case 2:
                    Toast.makeText(context, "对不起请插入存储卡", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };
    private SharedPreferences sp;

    public void queryDownloadStatus(long downLoadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downLoadId);
        Cursor c = downManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                // Paused and pending have no break, so they fall through to the running case and
                // also show the in-progress toast.
                case DownloadManager.STATUS_PAUSED:
                    Log.v("down", "STATUS_PAUSED");
                case DownloadManager.STATUS_PENDING:
                    Log.v("down", "STATUS_PENDING");
                case DownloadManager.STATUS_RUNNING:
                    Log.v("down", "STATUS_RUNNING");
                    handler.sendEmptyMessage(1);
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    // Resetting the stored id to 0 lets a later call for the same URL start a new
                    // download.
                    sp.edit().putLong(url, 0).commit();
                    Log.v("down", "下载完成");
                    // This path matches the destination set at enqueue: the Downloads folder, then
                    // path, then fileName.
                    Intent i = getFileIntent(new File(file + "/" + fileName));
                    context.startActivity(i);
                    Intent intent = new Intent(context, YoFiDownLoadServer.class);
                    context.stopService(intent);
                    break;
                case DownloadManager.STATUS_FAILED:
                    Log.v("down", "STATUS_FAILED");
                    downManager.remove(downLoadId);

                    break;
            }
        }
        c.close();
    }

    public void unregisterReceiver() {
        context.unregisterReceiver(receiver);
    }

    public class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries the id of whichever download finished, and that id is what
            // gets queried.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            queryDownloadStatus(id);

        }
    }

    public Intent getFileIntent(File file) {

        // From Android N on, the file is shared through the app's FileProvider authority (package
        // name + ".fileprovider") as a content URI; older versions use a plain file URI.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
        String type = "application/vnd.android.package-archive";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK is needed because the context may be a Service; the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, type);
        return intent;
    }

}
