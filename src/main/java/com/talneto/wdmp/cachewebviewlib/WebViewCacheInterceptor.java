/*
 * Answers WebView resource requests in a fixed order: a URL path that matches a listed asset file
 * is streamed from the APK, a URL whose extension is in the configured set is fetched through an
 * OkHttp client with a disk cache, and anything else returns null so the WebView loads it itself.
 * The Builder collects the settings, and the constructor reads them once. initAssetsData must run
 * before interceptRequest can find any asset, because the asset set starts empty. loadUrl records
 * the page URL, and later fetched resources send it as their Referer.
 */
package com.talneto.wdmp.cachewebviewlib;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.talneto.wdmp.cachewebviewlib.config.CacheExtensionConfig;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 拦截 WebView 的资源请求：配置了后缀的资源走带磁盘缓存的 OkHttp，assets 里有的资源直接从 assets 读
 */
public class WebViewCacheInterceptor {

    /**
     * Header that carries the configured cache type's ordinal on every request this class fetches.
     */
    private static final String KEY_CACHE = "WebResourceInterceptor-Key-Cache";

    private final Context mContext;
    private final CacheType mCacheType;
    private final String mAssetsDir;
    private final boolean mAssetsSuffixMod;
    private final boolean mDebug;
    private final ResourceInterceptor mResourceInterceptor;
    private final OkHttpClient mClient;
    /**
     * Full asset paths, including the mAssetsDir prefix, of every leaf that the last
     * initAssetsData run found.
     */
    private final Set<String> mAssets = new HashSet<>();
    /**
     * Holds the last URL given to loadUrl; while it is null, no Referer header is sent.
     */
    private String mReferer;

    WebViewCacheInterceptor(Builder builder) {
        mContext = builder.mContext;
        mCacheType = builder.mCacheType;
        mAssetsDir = builder.mAssetsDir;
        mAssetsSuffixMod = builder.mAssetsSuffixMod;
        mDebug = builder.mDebug;
        final CacheExtensionConfig extensions = builder.mCacheExtensionConfig;
        // Only the URL's extension is checked, and isCache lowercases it, so "APP.JS" and "app.js"
        // are treated alike.
        mResourceInterceptor = url -> extensions.isCache(MimeTypeMap.getFileExtensionFromUrl(url));
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .cache(new Cache(builder.mCachePath, builder.mCacheSize))
                .connectTimeout(builder.mConnectTimeout, TimeUnit.SECONDS)
                .readTimeout(builder.mReadTimeout, TimeUnit.SECONDS)
                .addNetworkInterceptor(new HttpCacheInterceptor());
        // The extra local interceptor is added only for NORMAL, as an application interceptor, so
        // it runs before the network interceptor on each call.
        if (mCacheType == CacheType.NORMAL) {
            client.addInterceptor(new LocalCacheInterceptor());
        }
        mClient = client.build();
    }

    /**
     * 记下 assets 目录里的文件
     */
    void initAssetsData() {
        // Clearing first means a repeated call reflects the current assets instead of adding to
        // the old set.
        mAssets.clear();
        listAssets(mContext.getAssets(), mAssetsDir);
        CacheWebViewLog.d("assets: " + mAssets, mDebug);
    }

    /**
     * Walks the asset tree depth first; a name whose listing is null or empty is recorded as a
     * leaf. With mAssetsDir "web" holding js/app.js, this records "web/js/app.js"; empty folders
     * are recorded the same way.
     */
    private void listAssets(AssetManager assets, String dir) {
        try {
            String[] names = assets.list(dir);
            if (names == null || names.length == 0) {
                mAssets.add(dir);
                return;
            }
            for (String name : names) {
                // An empty root avoids a leading slash, so the top-level entry "a.css" stays
                // "a.css" and not "/a.css".
                listAssets(assets, dir.isEmpty() ? name : dir + "/" + name);
            }
        } catch (IOException e) {
            // A listing error is only logged, and the entries gathered before it stay in the set.
            CacheWebViewLog.d(e.toString(), mDebug);
        }
    }

    void loadUrl(WebView webView, String url) {
        mReferer = url;
        webView.loadUrl(url);
    }

    /**
     * @return 缓存或 assets 里的资源；不拦截的请求返回 null，交给 WebView
     */
    WebResourceResponse interceptRequest(String url) {
        // Schemes such as file: or data: pass through untouched; https also matches this prefix.
        if (!url.startsWith("http")) {
            return null;
        }
        // The MIME type comes only from the URL extension and is null for an extension the map
        // does not know.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        // Assets are checked before the extension config, so a matching asset is served even when
        // its extension is not configured for caching.
        String asset = findAsset(Uri.parse(url).getPath());
        try {
            if (asset != null) {
                CacheWebViewLog.d("from assets: " + url, mDebug);
                return new WebResourceResponse(mimeType, "UTF-8", mContext.getAssets().open(asset));
            }
            if (!mResourceInterceptor.interceptor(url)) {
                return null;
            }
            // The header value is the ordinal turned into a string, for example "0" for the first
            // CacheType constant.
            Request.Builder request = new Request.Builder().url(url).header(KEY_CACHE, "" + mCacheType.ordinal());
            if (mReferer != null) {
                request.header("Referer", mReferer);
            }
            // The call is synchronous, so it blocks whichever thread the WebView uses to ask for
            // the resource.
            Response response = mClient.newCall(request.build()).execute();
            CacheWebViewLog.d((response.cacheResponse() != null ? "from cache: " : "from server: ") + url, mDebug);
            // A non-2xx response is closed and handed back as null, so the WebView requests the
            // resource itself.
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            // The open body stream goes to the WebView, which reads it; the response is left open
            // here for that reason.
            WebResourceResponse resource = new WebResourceResponse(mimeType, "UTF-8", response.body().byteStream());
            Map<String, String> headers = new HashMap<>();
            for (String name : response.headers().names()) {
                // header(name) returns one value per name, so a repeated header such as Set-Cookie
                // reaches the WebView with only one of its values.
                headers.put(name, response.header(name));
            }
            resource.setResponseHeaders(headers);
            return resource;
        } catch (IOException e) {
            CacheWebViewLog.d(e.toString(), mDebug);
            return null;
        }
    }

    /**
     * 清空磁盘缓存
     */
    void clearCache() {
        try {
            // The constructor always installs a Cache, so cache() is set here.
            mClient.cache().evictAll();
        } catch (IOException e) {
            CacheWebViewLog.d(e.toString(), mDebug);
        }
    }

    /**
     * Strips the "mAssetsDir/" prefix from each asset path before comparing. With asset
     * "web/js/app.js", the URL path "/js/app.js" matches in either mode, while "/v2/js/app.js"
     * matches only in suffix mode. The scan stops at the first match in HashSet order.
     */
    private String findAsset(String path) {
        if (path == null) {
            return null;
        }
        for (String asset : mAssets) {
            String relative = mAssetsDir.isEmpty() ? asset : asset.substring(mAssetsDir.length() + 1);
            if (mAssetsSuffixMod ? path.endsWith(relative) : path.equals("/" + relative)) {
                return asset;
            }
        }
        return null;
    }

    public static class Builder {

        private final Context mContext;
        private File mCachePath;
        /**
         * The default cache size is 100 MB.
         */
        private long mCacheSize = 100 * 1024 * 1024;
        private long mConnectTimeout = 20;
        private long mReadTimeout = 20;
        /**
         * FORCE is the default cache type, so the local interceptor is left out unless NORMAL is
         * chosen.
         */
        private CacheType mCacheType = CacheType.FORCE;
        /**
         * An empty directory means the whole assets root is listed.
         */
        private String mAssetsDir = "";
        private boolean mAssetsSuffixMod;
        private boolean mDebug;
        private CacheExtensionConfig mCacheExtensionConfig = new CacheExtensionConfig();

        public Builder(Context context) {
            mContext = context;
            // The default cache directory sits in the app's cache dir, which the system may clear
            // when storage is low.
            mCachePath = new File(context.getCacheDir(), "CacheWebView");
        }

        public Builder isAssetsSuffixMod(boolean suffixMod) {
            mAssetsSuffixMod = suffixMod;
            return this;
        }

        public Builder setDebug(boolean debug) {
            mDebug = debug;
            return this;
        }

        public Builder setCachePath(File file) {
            mCachePath = file;
            return this;
        }

        /**
         * 不大于 1KB 的值保留默认大小 100MB
         */
        public Builder setCacheSize(long cacheSize) {
            if (cacheSize > 1024) {
                mCacheSize = cacheSize;
            }
            return this;
        }

        /**
         * The value is in seconds and goes straight to OkHttp's connect timeout; the default is
         * 20.
         */
        public Builder setConnectTimeoutSecond(long connectTimeout) {
            mConnectTimeout = connectTimeout;
            return this;
        }

        public Builder setReadTimeoutSecond(long readTimeout) {
            mReadTimeout = readTimeout;
            return this;
        }

        public Builder setCacheType(CacheType cacheType) {
            mCacheType = cacheType;
            return this;
        }

        public Builder setAssetsDir(String assetsDir) {
            mAssetsDir = assetsDir;
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig config) {
            mCacheExtensionConfig = config;
            return this;
        }
    }
}
