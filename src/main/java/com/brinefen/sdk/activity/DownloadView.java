/*
 * Shows a page in a WebView and, when that page starts a download, saves the file into the public
 * Downloads directory on a background AsyncTask while a horizontal progress bar tracks the copy.
 * If the copy ends without an IOException, it opens the file with an ACTION_VIEW intent and closes
 * itself. From Android N on it opens the file through a FileProvider content URI, and before N
 * through a file URI. On failure it just closes. Layout and view ids are looked up by name at run
 * time, and the back key is blocked.
 */
package com.brinefen.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.notchlib.NotchScreenManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadView extends Activity {
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIdentifier returns 0 for a missing name, so the app must ship a layout named download
        // with ids progress_bar_h and wv_download.
        setContentView(
                getResources().getIdentifier("download", "layout", getPackageName()));

        Bundle bundle = getIntent().getExtras();
        // The page address comes from the extras under Constants.DOWNLOAD_URL; the launching
        // intent must carry extras.
        String url = bundle.getString(Constants.DOWNLOAD_URL);
        progressBar = findViewById(getResources().getIdentifier("progress_bar_h", "id", getPackageName()));

        WebView wv_download = findViewById(getResources().getIdentifier("wv_download", "id", getPackageName()));
        wv_download.loadUrl(url);


            // Runs when the page triggers a download rather than a navigation; each such download
            // starts its own DownloadTask.
            wv_download.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                    // The name is built from Content-Disposition, the URL and the MIME type. For
                    // example, a URL ending in /game.apk with neither header nor type gives
                    // game.apk.
                    String filename = URLUtil.guessFileName(url, contentDisposition, mimeType);
                    // 获得存储卡的路径
                    String sdpath = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator+filename;
                    // The URL goes in as args[0] and the destination as args[1]; doInBackground
                    // reads them in that order.
                    new DownloadTask().execute(url, sdpath);

                }
            });
        NotchScreenManager.getInstance().setDisplayInNotch(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        NotchScreenManager.getInstance().setDisplayInNotch(this);
    }


    /**
     * Runs one download. url and destPath are kept so onPostExecute can choose the MIME type and
     * open the file, and failed carries any IOException result to the UI thread.
     */
    private class DownloadTask extends AsyncTask<String, Integer, Void> {
        private String url;
        private String destPath;
        private boolean failed;

        @Override
        protected void onPreExecute() {
            Log.d("DownloadTask", "开始下载");
        }

        @Override
        protected Void doInBackground(String... args) {
            Log.d("DownloadTask", "doInBackground. url:" + args[0] + " dest:" + args[1]);
            url = args[0];
            destPath = args[1];

            InputStream in = null;
            OutputStream out = null;
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(args[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Connect and read timeouts are 15 000 ms each. A stalled read raises an
                // IOException subtype, which sets failed.
                urlConnection.setConnectTimeout(15 * 1000);
                urlConnection.setReadTimeout(15 * 1000);
                in = urlConnection.getInputStream();
                // This is -1 when the server sends no length; then no progress is published until
                // the 100 set on completion.
                int totalLength = urlConnection.getContentLength();

                out = new FileOutputStream(args[1]);

                int alreadyDownload = 0;
                // The copy works in 10 240-byte chunks.
                byte[] buffer = new byte[1024 * 10];
                int c;
                while ((c = in.read(buffer)) != -1) {
                    out.write(buffer, 0, c);
                    alreadyDownload += c;
                    if (totalLength > 0) {
                        // Example: 512 000 of 1 024 000 bytes gives 0.5, which is published as 50.
                        float percent = (float) alreadyDownload / totalLength;
                        publishProgress((int) (percent * 100));
                    }
                }
                in.close();
            } catch (IOException e) {
                Log.e("DownloadTask", e.toString());
                failed = true;
            } finally {
                // This cleanup runs on success and on failure, so the connection is released and
                // the output file closed before onPostExecute.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    Log.e("DownloadTask", e.toString());
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... value) {
            // Runs on the UI thread with the latest value passed to publishProgress.
            progressBar.setProgress(value[0]);
        }

        @Override
        protected void onPostExecute(Void v) {
            if (failed) {
                // Back to the update screen, where the player can try again.
                finish();
                return;
            }
            Log.v("DownloadTask", "完成下载");
            // Set explicitly because nothing was published when the length was unknown.
            progressBar.setProgress(100);
            File file = new File(destPath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The type comes from the URL's extension, not from the saved file name, and is null
            // when the extension is unknown.
            String mimeType = getMIMEType(url);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From N on, a file URI in an intent raises FileUriExposedException. So a content
                // URI is built under the <package>.fileprovider authority, which the app must
                // declare, and the viewer is granted read access.
                Uri uri = FileProvider.getUriForFile(DownloadView.this, YoFiSdkImp.instance().getPackageName() + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Log.d("DownloadTask", "mimeType:" + mimeType + ", uri:" + uri);
                intent.setDataAndType(uri,mimeType);
            } else {
                Uri uri = Uri.fromFile(file);
                Log.d("DownloadTask", "mimeType:" + mimeType + ", uri:" + uri);
                intent.setDataAndType(uri,mimeType);
            }
            startActivity(intent);
            finish();
        }

    }

    private String getMIMEType(String url) {
        // getFileExtensionFromUrl returns an empty string rather than null when there is no
        // extension, so the lookup below still runs and yields null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        Log.d("getMIMEType", "extension:" + extension);
        if (extension != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Blocks BACK while the page or download is shown; other keys get the default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            //屏蔽返回按钮
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }


}
