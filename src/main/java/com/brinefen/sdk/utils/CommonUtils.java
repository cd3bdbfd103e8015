/*
 * Lazily created singleton that bundles device, network, signing, hashing, validation and file
 * helpers. init must be called first, because isNetWorkActive, getIMEI, dpToPx and getFile read
 * the stored application context. The other methods take a Context argument or need none. Request
 * signing builds a sorted key=value string ending in the app key and hashes it with MD5.
 * getPassword uses the same hashing for outgoing passwords.
 */
package com.brinefen.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CommonUtils {

    private static CommonUtils instance = null;

    private Context context;

    public static CommonUtils instance() {
        if (instance == null) {
            instance = new CommonUtils();
        }
        return instance;
    }

    public void init(Context c) {
        // Stores the application context rather than the caller's, so an activity passed here is
        // not retained.
        context = c.getApplicationContext();
    }

    public boolean isNetWorkActive() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, gives false.
        return info != null && info.isConnected();
    }

    public String getAppVersionName(Context c) {
        PackageInfo pi = getPackageInfo(c);
        // Missing package info or a null version name gives an empty string.
        return pi == null || pi.versionName == null ? "" : pi.versionName;
    }

    public String getAppVersionCode(Context c) {
        PackageInfo pi = getPackageInfo(c);
        // Reads the int versionCode field and returns it as decimal text, or an empty string when
        // lookup fails.
        return pi == null ? "" : String.valueOf(pi.versionCode);
    }

    private PackageInfo getPackageInfo(Context c) {
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getIMEI() {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm.getDeviceId();
        } catch (Exception e) {
            // 无权限或 Android 10 以上不再提供 IMEI
        }
        return id == null ? "" : id;
    }

    /**
     * 设备唯一标识：ANDROID_ID
     */
    @SuppressLint("HardwareIds")
    public String getUniqueID(Context c) {
        return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getMac(Context c) {
        try {
            WifiManager wm = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            // Returns null, not an empty string, when there is no connection info or the lookup
            // throws.
            return info == null ? null : info.getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 签名：除 sign 外的字段按 key 排序，拼成 key=value&...&key=APPKEY，取 MD5
     */
    public String getSign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // Copying into a TreeMap sorts keys in natural string order, whatever the input map's
        // order. For example, {b=2, a=1} becomes a=1&b=2&key= followed by the app key, before
        // hashing.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            // Entries with null values are skipped along with the signature field itself, so
            // neither appears in the string.
            if (!Constants.SIGN_NAME.equals(entry.getKey()) && entry.getValue() != null) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        sb.append("key=").append(YoFiSdkImp.instance().getAppKey());
        return md5(sb.toString());
    }

    public String getSign(JSONObject json) {
        Map<String, String> params = new TreeMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString never returns null, so every JSON key reaches the map form as text and
            // none is dropped for a null value.
            params.put(key, json.optString(key));
        }
        return getSign(params);
    }

    /**
     * 发送前的密码：MD5，空密码仍为空
     */
    public String getPassword(String password) {
        // An empty or null password stays an empty string instead of becoming the hash of nothing.
        return password == null || password.length() == 0 ? "" : md5(password);
    }

    private String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // Signum 1 keeps the digest positive and %032x pads with leading zeros. The hex is
            // therefore always 32 characters, and a digest starting with a zero byte starts with
            // 00.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 今天零点（本地时间）的秒数
     */
    public long getCurrentDay() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Divides milliseconds by 1000. Every call on the same local day returns the same number,
        // which LoginInfo uses to tell days apart.
        return c.getTimeInMillis() / 1000;
    }

    /**
     * 密码须为字母和数字组合
     */
    public boolean isValidPassword(String password) {
        // Lookaheads require at least one digit and one letter, and only ASCII letters and digits
        // may appear. So abc123 passes, while abcdef and abc_123 fail. A null argument throws.
        return Pattern.matches("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]+$", password);
    }

    public boolean isEmailValid(String email) {
        return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
    }

    public int dpToPx(int dp) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * 把图片写到缓存目录的临时文件，用于上传
     */
    public File getFile(Bitmap bitmap) {
        // Named by the current time in milliseconds plus .png, inside the app's cache directory.
        File file = new File(context.getCacheDir(), System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // The quality value 100 has no effect for lossless PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
