/*
 * Sends HTTP requests through one shared OkHttp client held in a lazily created singleton, and
 * delivers the outcome on the main thread. Each public method builds a Request and hands it to
 * requestNetWork: GET has no extra headers, form POST adds client, device, version, channel and
 * package headers, and JSON POST adds clientId plus an optional accessToken header. requestNetWork
 * calls onLoadingBefore on the caller's thread, enqueues the call, reads the body on OkHttp's
 * worker thread, and posts onSuccess, onError or onFailure to the main looper. Both POST builders
 * read from YoFiSdkImp.instance(), so the SDK must be set up before they run.
 */
package com.brinefen.sdk.imp.middle.common;

import android.os.Handler;
import android.os.Looper;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.utils.CommonUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

    private OkHttpClient mOkHttpClient;
    /**
     * volatile is needed for the double-checked locking below, so a thread that sees a non-null
     * instance also sees its fields fully set.
     */
    private static volatile HttpUtils instance;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Bound to the main looper, so every callback except onLoadingBefore runs on the UI thread,
     * whatever thread started the request.
     */
    private Handler mHandler;


    private HttpUtils() {
        // Connect and read each give up after 10 seconds and writes after 30. A timeout arrives as
        // an IOException in onFailure.
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(10, TimeUnit.SECONDS) //设置读取超时时间
                .writeTimeout(30, TimeUnit.SECONDS);//设置写入超时时间
        mOkHttpClient = builder.build();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 单例模式都用双重检查加锁写
     */
    public static HttpUtils getInstance() {
        // The unlocked check is the fast path once the instance exists. The second check inside
        // the lock stops two threads that both saw null from building two clients.
        if (instance == null) {
            synchronized (HttpUtils.class) {
                if (instance == null) {
                    instance = new HttpUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 提交get请求
     */
    public void get(String url, final MyCallBack callBack) {
        final Request request = buildRequestForGet(url);
        requestNetWork(request, callBack);
    }


    /**
     * 提交Post表单请求
     */
    public void postWithFormData(String url, Map<String, String> params, final MyCallBack callBack) {
        final Request request = buildRequestForPostByForm(url, params);
        requestNetWork(request, callBack);
    }

    /**
     * 提交Post请求使用json串的形式
     */
    public void postWithJson(String url, final String json, final MyCallBack callBack) {
        final Request request = buildRequestForPostByJson(url, json);
        requestNetWork(request, callBack);
    }

    /**
     * 组装json形式的请求
     */
    private Request buildRequestForPostByJson(String url, String json) {

        // The body is built once from the raw string and sent in every branch. The JSON is parsed
        // only to look for an accessToken header.
        RequestBody body = RequestBody.create(JSON, json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("accessToken")) {
                return new Request.Builder()
                        .url(url)
                        .addHeader("clientId", YoFiSdkImp.instance().getAppId())
                        .addHeader("accessToken", jsonObject.getString("accessToken"))
                        .post(body)
                        .build();
            } else {
                return new Request.Builder()
                        .url(url)
                        .addHeader("clientId", YoFiSdkImp.instance().getAppId())
                        .post(body)
                        .build();
            }
        } catch (JSONException e) {
            // Text that is not a JSON object still goes out unchanged as the body, just without an
            // accessToken header.
            return new Request.Builder()
                    .url(url)
                    .addHeader("clientId", YoFiSdkImp.instance().getAppId())
                    .post(body)
                    .build();
        }
    }

    /**
     * 组装表单的的请求
     */
    private Request buildRequestForPostByForm(String url, Map<String, String> params) {

        FormBody.Builder builder = new FormBody.Builder();

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        FormBody body = builder.build();
        // The token stays in the form body and is also copied into a header. With null params the
        // body is empty and no token is sent.
        String accessToken = params != null ? params.get("accessToken") : null;

        // A zero-length token is treated like a missing one and adds no accessToken header.
        if (accessToken == null || accessToken.length() <= 0) {
            return new Request.Builder()
                    .url(url)
                    .addHeader("clientId", YoFiSdkImp.instance().getAppId())
                    .addHeader("yofiDeviceId", YoFiSdkImp.instance().getImei())
                    .addHeader("yofiSystem", Constants.SYSTEM_TYPE.ANDROID.getValue()+"")
                    .addHeader("yofiSdkVersion", Constants.CLIENT_VERSION)
                    .addHeader("yofiVersion", CommonUtils.instance().getAppVersionName(YoFiSdkImp.instance().getMainActivity()))
                    .addHeader("yofiChannelId", YoFiSdkImp.instance().getAppChannel()+"")
                    .addHeader("yofiPackageName", YoFiSdkImp.instance().getMainActivity().getPackageName())
                    .post(body)
                    .build();
        } else {
            return new Request.Builder()
                    .url(url)
                    .addHeader("clientId", YoFiSdkImp.instance().getAppId())
                    .addHeader("accessToken", accessToken)
                    .addHeader("yofiDeviceId", YoFiSdkImp.instance().getImei())
                    .addHeader("yofiSystem", Constants.SYSTEM_TYPE.ANDROID.getValue()+"")
                    .addHeader("yofiSdkVersion", Constants.CLIENT_VERSION)
                    .addHeader("yofiVersion", CommonUtils.instance().getAppVersionName(YoFiSdkImp.instance().getMainActivity()))
                    .addHeader("yofiChannelId", YoFiSdkImp.instance().getAppChannel()+"")
                    .addHeader("yofiPackageName", YoFiSdkImp.instance().getMainActivity().getPackageName())
                    .post(body)
                    .build();
        }

    }

    /**
     * 组装get的请求
     */
    private Request buildRequestForGet(String url) {

        return new Request.Builder()
                .url(url)
                .get()
                .build();
    }

    /**
     * 请求网络
     */
    private void requestNetWork(final Request request, final MyCallBack callBack) {
        //在请求之前进行的操作
        callBack.onLoadingBefore(request);

        // onLoadingBefore has already run synchronously. enqueue returns at once, and the
        // callbacks below run later on an OkHttp worker thread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here on the worker thread, keeping network I/O off the main
                // thread. string() consumes and closes the body, so it can be read only once. A body
                // that breaks off is reported as a failed request.
                final String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    // Reuses the failure path so a broken body reaches callBack.onFailure on the
                    // main thread. The return keeps onSuccess or onError from also firing.
                    onFailure(call, e);
                    return;
                }
                // isSuccessful means a status from 200 to 299. Anything else, such as 404 or 500,
                // goes to onError.
                if (response.isSuccessful()) {

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            callBack.onSuccess(body);
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The body was already consumed above, so onError handlers must not
                            // read response.body() again.
                            callBack.onError(response);
                        }
                    });

                }

            }
        });
    }

}
