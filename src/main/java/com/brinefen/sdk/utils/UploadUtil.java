/*
 * Uploads one file plus form fields as a multipart POST on a new background thread and reports
 * progress and outcome through one shared listener. uploadFile builds the form, calls initUpload,
 * runs the request synchronously on that thread, then calls onUploadProcess once with the whole
 * file size and onUploadDone with the result. The listener must be set before uploadFile is
 * called, and its callbacks run on the upload thread.
 */
package com.brinefen.sdk.utils;

import com.brinefen.sdk.imp.middle.data.Message;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 文件上传：multipart POST，在自己的线程里执行
 */
public class UploadUtil {

    /** 上传成功 */
    public static final int UPLOAD_SUCCESS_CODE = 1;
    /** 上传失败 */
    public static final int UPLOAD_FAILED_CODE = 2;

    /**
     * Created lazily on the first getInstance call and reused after that, so every caller shares
     * one client and one listener.
     */
    private static UploadUtil instance = null;

    private final OkHttpClient client = new OkHttpClient();
    /**
     * Only one listener is held; a later setOnUploadProcessListener call also redirects the
     * callbacks of uploads already running.
     */
    private OnUploadProcessListener listener;

    public interface OnUploadProcessListener {
        void initUpload(int fileSize);

        void onUploadProcess(int uploadSize);

        void onUploadDone(int responseCode, String message, Message msg);
    }

    public static UploadUtil getInstance() {
        if (instance == null) {
            instance = new UploadUtil();
        }
        return instance;
    }

    public void setOnUploadProcessListener(OnUploadProcessListener l) {
        listener = l;
    }

    public void uploadFile(final File file, final String fileKey, final String url, final Map<String, String> params, final Message msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The params entries become plain form fields ahead of the file part; params must
                // be non-null because it is iterated without a check.
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.addFormDataPart(entry.getKey(), entry.getValue());
                }
                // The file is sent under the form name fileKey with its own file name as the
                // part's filename.
                builder.addFormDataPart(fileKey, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
                if (listener != null) {
                    // The size is cast from long to int.
                    listener.initUpload((int) file.length());
                }
                try (Response response = client.newCall(new Request.Builder().url(url).post(builder.build()).build()).execute()) {
                    // The whole body is read into a string before any outcome is reported, so the
                    // listener also gets the server text on failure.
                    String body = response.body().string();
                    if (listener != null) {
                        // Progress is reported only once, after the server has answered, with the
                        // full file length rather than partial counts.
                        listener.onUploadProcess((int) file.length());
                        // Success needs both a 2xx status and a JSON "code" of 0; a missing code
                        // reads as -1. For example, 200 with {"code":0} gives 1, and 200 with
                        // {"code":5} gives 2.
                        boolean ok = response.isSuccessful() && new JSONObject(body).optInt("code", -1) == 0;
                        listener.onUploadDone(ok ? UPLOAD_SUCCESS_CODE : UPLOAD_FAILED_CODE, body, msg);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        // A network error or a body that is not JSON ends up here, and the
                        // exception text replaces the body as the message.
                        listener.onUploadDone(UPLOAD_FAILED_CODE, e.toString(), msg);
                    }
                }
            }
        }).start();
    }
}
