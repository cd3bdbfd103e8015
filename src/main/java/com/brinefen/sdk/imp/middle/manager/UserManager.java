/*
 * Keeps an SDK's login state on the device in three SharedPreferences files: one for the current
 * account and tourist fields, one for a capped list of saved accounts, and one for per-account
 * online-time records plus two stage numbers. init loads the stage values, decrypts the
 * saved-account list into memory and takes a JSON snapshot of the current user. The getters read
 * that snapshot, and each save method writes the same fields to both the snapshot and the file so
 * they stay in step. Online time grows only through outside calls to executeTimer and
 * executeTouristTimer. startTimer and startTouristTimer load the record and start a five-minute
 * Timer whose messages the Handler turns into saves. The singleton must be init'ed before any
 * method that touches storage.
 */
package com.brinefen.sdk.imp.middle.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.data.LoginInfo;
import com.brinefen.sdk.imp.middle.data.UserInfo;
import com.brinefen.sdk.utils.AES;
import com.brinefen.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager
{
    static final String LOG_TAG = "UserManager";
    /**
     * Key given to every AES object built by aes_encode and aes_decode; values stored under one
     * key only read back with the same key.
     */
    static final String KEY = "AES_KEY_PLACEHOLDER";

    private static UserManager sharedUserManager;

    /**
     * Name of the preferences file for saved accounts: one JSON entry per plaintext username,
     * written by put(username, password) and read by init.
     */
    private String userList = "LittleSDKUserList";
    /**
     * Name of the preferences file for the current user's fields (encrypted credentials, token,
     * uid, nickname, login type and time) and for the tourist online-time record.
     */
    private String shareUserInfo = "LittleSDKUser";
    /**
     * Name of the preferences file shared by the GAME_STAGE and SDK_STAGE ints and the account
     * online-time records, each record keyed by its LoginInfo id.
     */
    private String allUserInfo = "LittleSDKAllUser";
    private Context mContext;
    /**
     * Online-time record of the tracked account. It is null before startTimer and after stopTimer
     * or clearSession, and then each timer tick saves nothing.
     */
    private LoginInfo loginInfo;
    private Timer timer;
    private Timer touristTimer;
    private boolean onlinePause;
    /**
     * Editor kept open for the whole life of the object and reused by put, remove, setGameStage
     * and setSdkStage, each of which commits through it.
     */
    private SharedPreferences mKV;
    private SharedPreferences.Editor mEditor;
    /**
     * A new AES object is built on every call; credential fields in the snapshot and in both files
     * hold this method's output.
     */
    private String aes_encode(String code)
    {
        AES aes = new AES(KEY);
        return aes.Cipher(code);
    }

    private String aes_decode(String code)
    {
        AES aes = new AES(KEY);
        return aes.InvCipher(code);
    }

    /**
     * Handle to the saved-accounts file; mUserEditor is reused and committed by put(username,
     * password).
     */
    private SharedPreferences mUserKV;
    private SharedPreferences.Editor mUserEditor;
    private boolean authen;
    private boolean tourist;
    /**
     * Defaults to 18 until setAge is called; clearSession sets it to 0, not back to 18.
     */
    private int age = 18;
    private String phoneNumber = "";
    /**
     * Kept in memory only. isHoliday compares entries with CommonUtils' getCurrentDay, so callers
     * must pass dates in that same form.
     */
    private Set<Long> holidays = new HashSet<>();
    /**
     * Mirror of the shareUserInfo file, built by init through getUserInfo. It is null only before
     * init; after that every getter finds all nine keys.
     */
    private JSONObject user;
    private LoginInfo touristInfo;
    /**
     * Keyed by decrypted username and holds decrypted credentials, filled by init and kept current
     * by put(username, password).
     */
    private Map<String, UserInfo> userInfoMap = new HashMap<>();

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that first
     * calls instance(), and that thread needs one. Both Timer threads post here, so every save
     * runs on that one thread.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // what 1 comes from startTimer's task and saves the account record.
            if (msg.what == 1)
            {
                if (loginInfo != null)
                {
                    // getCurrentDay and getLoginTime are compared directly, so both must use the
                    // same day measure. An earlier login day calls resetOnlineTime before the
                    // save.
                    long today = CommonUtils.instance().getCurrentDay();
                    // 检查日期是否一致
                    if(today > loginInfo.getLoginTime())
                    {
                        loginInfo.resetOnlineTime();
                    }
                    // Saves to the all-user file under the record's id, through the same path
                    // startTimer reads back.
                    put(loginInfo);
                }
            }
            else if(msg.what == 2)
            {
                // what 2 comes from startTouristTimer's task and saves the tourist record into the
                // shareUserInfo file.
                if (touristInfo != null)
                {
                    long today = CommonUtils.instance().getCurrentDay();
                    // 检查日期是否一致
                    if(today > touristInfo.getLoginTime() + 60*60*24*14)
                    {
                        // 60*60*24*14 = 1209600 is added to the tourist login time before
                        // comparing. The tourist reset waits that much longer than the account
                        // check above.
                        touristInfo.resetOnlineTime();
                    }
                    // 保存游客线上时长
                    saveTouristLoginInfo();
                }
            }
            super.handleMessage(msg);
        }
    };

    private static final String GAME_STAGE = "GAME_STAGE";
    private static final String SDK_STAGE = "SDK_STAGE";
    private int gameStage = 0;
    private int sdkStage = 0;

    /**
     * Lazy singleton with no locking. The first call also builds the Handler, so it fixes the
     * Handler's thread.
     */
    public static UserManager instance()
    {
        if (sharedUserManager == null)
        {
            sharedUserManager = new UserManager();
        }
        return sharedUserManager;
    }

    /**
     * Must run before any method that uses mContext, mKV, mEditor or mUserKV. Saved accounts whose
     * JSON fails to parse are skipped after their stack trace is printed.
     */
    public void init(Context context)
    {
        mContext = context;
        mKV = context.getSharedPreferences(allUserInfo, Context.MODE_PRIVATE);
        mEditor = mKV.edit();
        Map<String, ?> all = mKV.getAll();
        if (all.containsKey(GAME_STAGE))
        {
            // The cast holds because these keys are only written with putInt by setGameStage and
            // setSdkStage.
            gameStage = (Integer) all.get(GAME_STAGE);
        }
        if (all.containsKey(SDK_STAGE))
        {
            sdkStage = (Integer) all.get(SDK_STAGE);
        }

        mUserKV = context.getSharedPreferences(userList, Context.MODE_PRIVATE);
        mUserEditor = mUserKV.edit();
        Map<String, ?> users = mUserKV.getAll();
        for (Object object : users.values())
        {
            // Each value is the JSON string put(username, password) stored, with encrypted
            // username and password and a plain logintime.
            String value = (String) object;
            try
            {
                JSONObject jo = new JSONObject(value);
                String username = aes_decode(jo.getString("username"));
                String password = aes_decode(jo.getString("password"));
                long loginTime = jo.getLong("logintime");
                UserInfo userInfo = new UserInfo(username, password, loginTime);
                // The map key is the decrypted username, the same text put(username, password)
                // uses as the preferences key.
                userInfoMap.put(username, userInfo);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        // Taken last, after both files are open; the getters below read only this snapshot, not
        // the file.
        user = getUserInfo();
    }

    public void addHoliday(long date)
    {
        holidays.add(date);
    }

    public boolean isHoliday()
    {
        long today = CommonUtils.instance().getCurrentDay();
        return holidays.contains(today);
    }

    /**
     * Returns "" before init. When no username was ever saved, the snapshot holds "", and that
     * value still goes through aes_decode.
     */
    public String getDefaultUser()
    {
        try
        {
            return (user != null) ? aes_decode(user.getString("username")) : "";
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return "";
    }

    public String getPassword()
    {
        try
        {
            return (user != null) ? aes_decode(user.getString("password")) : "";
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Tourist credentials are stored encrypted like the account ones and survive clearSession.
     */
    public String getTouristUser()
    {
        try
        {
            return (user != null) ? aes_decode(user.getString("tourist_user")) : "";
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return "";
    }

    public String getTouristPassword()
    {
        try
        {
            return (user != null) ? aes_decode(user.getString("tourist_pass")) : "";
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Milliseconds from System.currentTimeMillis, set by the save methods; 0 when nothing was
     * saved or before init.
     */
    public long getLoginTime()
    {
        try
        {
            return (user != null) ? user.getLong("logintime") : 0;
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * -1 means no login type: it is the default in getUserInfo and the value clearSession writes.
     */
    public int getLoginType()
    {
        try
        {
            return (user != null) ? user.getInt("logintype") : -1;
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Changes only the snapshot, and only after init. The file keeps its old value, so a later
     * init reads that back.
     */
    public void setLoginType(int type)
    {
        try
        {
            if (user != null)
            {
                user.put("logintype", type);
            }
        } catch (JSONException e)
        {
        }
    }

    /**
     * token, uid and nickname are stored in plain text, so unlike the credential getters these
     * return the raw value with no aes_decode.
     */
    public String getToken()
    {
        try
        {
            return (user != null) ? user.getString("token") : "";
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return "";
    }

    public String getUid()
    {
        try
        {
            return (user != null) ? user.getString("uid") : "";
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return "";
    }

    public String getNickname()
    {
        try
        {
            return (user != null) ? user.getString("nickname") : "";
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Copies the map values into a new list so sorting leaves the map alone. The order comes from
     * UserInfo's natural ordering, which put(username, password) relies on when trimming.
     */
    public List<UserInfo> getUserInfoList()
    {
        List<UserInfo> userInfoList = new ArrayList<>();
        for (UserInfo userInfo : userInfoMap.values())
        {
            userInfoList.add(userInfo);
        }
        Collections.sort(userInfoList);
        return userInfoList;
    }

    public boolean isAuthened()
    {
        return authen;
    }

    public void setAuthen(boolean authen)
    {
        this.authen = authen;
    }

    /**
     * clearSession forces this to true.
     */
    public void setTourist(boolean tourist)
    {
        this.tourist = tourist;
    }

    public boolean isTourist()
    {
        return this.tourist;
    }

    public int getAge()
    {
        return age;
    }

    public void setAge(int age)
    {
        this.age = age;
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public void setPhoneNumber(String phone)
    {
        this.phoneNumber = phone;
    }

    /**
     * 0 when no account is tracked, whether startTimer was never called or stopTimer or
     * clearSession ran.
     */
    public int getOnlineTime()
    {
        if (this.loginInfo == null)
            return 0;
        return this.loginInfo.getOnlineTime();
    }

    public int getTouristOnlineTime()
    {
        if (this.touristInfo == null)
            return 0;
        return this.touristInfo.getOnlineTime();
    }

    public int getGameStage()
    {
        return this.gameStage;
    }

    public int getSdkStage()
    {
        return this.sdkStage;
    }

    /**
     * Persists at once with a synchronous commit, so init restores the value after a restart.
     */
    public void setGameStage(int stage)
    {
        this.gameStage = stage;
        mEditor.putInt(GAME_STAGE, stage);
        commit();
    }

    public void setSdkStage(int stage)
    {
        this.sdkStage = stage;
        mEditor.putInt(SDK_STAGE, stage);
        commit();
    }

    /**
     * 获取用户简要信息
     */
    private JSONObject getUserInfo()
    {
        // Every field is read with a default ("" for strings, 0 for logintime, -1 for logintype),
        // so the result has all nine keys even on first run. Credential values are copied still
        // encrypted.
        SharedPreferences sp = mContext.getSharedPreferences(shareUserInfo, Context.MODE_PRIVATE);
        JSONObject jo = new JSONObject();
        try
        {
            jo.put("username", sp.getString("username", ""));
            jo.put("password", sp.getString("password", ""));
            jo.put("logintime", sp.getLong("logintime", 0));
            jo.put("tourist_user", sp.getString("tourist_user", ""));
            jo.put("tourist_pass", sp.getString("tourist_pass", ""));
            jo.put("logintype", sp.getInt("logintype", -1));
            jo.put("token", sp.getString("token", ""));
            jo.put("uid", sp.getString("uid", ""));
            jo.put("nickname", sp.getString("nickname", ""));
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * Encrypts username and password and stamps logintime with the current milliseconds. The same
     * five fields go to the snapshot and the file; token, uid and tourist fields keep their
     * values.
     */
    public void saveUserInfo(String username, String password, int logintype, String nickname)
    {
        long now = System.currentTimeMillis();
        if (user != null)
        {
            try
            {
                user.put("username", aes_encode(username));
                user.put("password", aes_encode(password));
                user.put("logintime", now);
                user.put("logintype", logintype);
                user.put("nickname", nickname);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        SharedPreferences sp = mContext.getSharedPreferences(shareUserInfo, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("username", aes_encode(username));
        editor.putString("password", aes_encode(password));
        editor.putLong("logintime", now);
        editor.putInt("logintype", logintype);
        editor.putString("nickname", nickname);
        editor.commit();
    }

    /**
     * token and uid are written unencrypted. logintime, logintype and nickname are shared with
     * saveUserInfo and saveTouristInfo, so the last call wins.
     */
    public void saveToken(int logintype, String token, String uid, String nickname)
    {
        long now = System.currentTimeMillis();
        if (user != null)
        {
            try
            {
                user.put("token", token);
                user.put("uid", uid);
                user.put("logintime", now);
                user.put("logintype", logintype);
                user.put("nickname", nickname);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        SharedPreferences sp = mContext.getSharedPreferences(shareUserInfo, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("token", token);
        editor.putString("uid", uid);
        editor.putLong("logintime", now);
        editor.putInt("logintype", logintype);
        editor.putString("nickname", nickname);
        editor.commit();
    }

    /**
     * 清除登录状态缓存
     */
    public void clearSession()
    {
        // Only the account fields are cleared. token, uid and the tourist credentials stay in both
        // the snapshot and the file.
        if (user != null)
        {
            try
            {
                user.put("logintype", -1);
                // The empty string is stored encrypted rather than removed, so the getters still
                // find the key and decrypt it.
                user.put("username", aes_encode(""));
                user.put("password", aes_encode(""));
                user.put("nickname", "");
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        SharedPreferences sp = mContext.getSharedPreferences(shareUserInfo, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("logintype", -1);
        editor.putString("username", aes_encode(""));
        editor.putString("password", aes_encode(""));
        editor.putString("nickname", "");
        editor.commit();

        // With both records null, both Handler branches skip saving while the timers keep firing.
        // Time counted since the last save is not written here.
        loginInfo = null;
        touristInfo = null;
        age = 0;
        phoneNumber = "";
        this.tourist = true;
    }

    /**
     * Replaces only the password, encrypted, in the snapshot and the file; username and logintime
     * stay as they were.
     */
    public void saveUserPassword(String password)
    {
        if (user != null)
        {
            try
            {
                user.put("password", aes_encode(password));
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        SharedPreferences sp = mContext.getSharedPreferences(shareUserInfo, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("password", aes_encode(password));
        editor.commit();
    }

    /**
     * Both tourist credentials are encrypted. logintype is set from Constants.LOGIN_TYPE.TOURIST,
     * so getLoginType reports a tourist session after this call.
     */
    public void saveTouristInfo(String tourist_user, String tourist_pass, String nickname)
    {
        long now = System.currentTimeMillis();
        if (user != null)
        {
            try
            {
                user.put("tourist_user", aes_encode(tourist_user));
                user.put("tourist_pass", aes_encode(tourist_pass));
                user.put("logintime", now);
                user.put("logintype", Constants.LOGIN_TYPE.TOURIST.getValue());
                user.put("nickname", nickname);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        SharedPreferences sp = mContext.getSharedPreferences(shareUserInfo, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("tourist_user", aes_encode(tourist_user));
        editor.putString("tourist_pass", aes_encode(tourist_pass));
        editor.putLong("logintime", now);
        editor.putInt("logintype", Constants.LOGIN_TYPE.TOURIST.getValue());
        editor.putString("nickname", nickname);
        editor.commit();
    }

    /**
     * Keeps the stored tourist credentials. nickname goes only to the file, and only when
     * non-null, so getNickname returns the old value until the next init.
     */
    public void saveTouristInfo(String nickname)
    {
        long now = System.currentTimeMillis();
        if (user != null)
        {
            try
            {
                user.put("logintime", now);
                user.put("logintype", Constants.LOGIN_TYPE.TOURIST.getValue());
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        SharedPreferences sp = mContext.getSharedPreferences(shareUserInfo, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("logintime", now);
        editor.putInt("logintype", Constants.LOGIN_TYPE.TOURIST.getValue());
        if (nickname != null)
        {
            editor.putString("nickname", nickname);
        }
        editor.commit();
    }

    /**
     * Writes to the shareUserInfo file, not to mKV where account records go. The key is the
     * record's id, and startTouristTimer reads it back under "tourist_info".
     */
    public void saveTouristLoginInfo()
    {
        //检查是否有线上时长
        if (touristInfo != null)
        {
            JSONObject jo = new JSONObject();
            try
            {
                jo.put("id", touristInfo.getId());
                jo.put("onlineTime", touristInfo.getOnlineTime());
                jo.put("loginTime", touristInfo.getLoginTime());
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            SharedPreferences sp = mContext.getSharedPreferences(shareUserInfo, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(touristInfo.getId(), jo.toString());
            editor.commit();
        }
    }

    /**
     * Pausing stops both the account and the tourist counters, since executeTimer and
     * executeTouristTimer check the same flag.
     */
    public void onlinePause()
    {
        this.onlinePause = true;
    }

    public void onlineResume()
    {
        this.onlinePause = false;
    }

    /**
     * 开启账号线上时长统计
     */
    public void startTimer(final String key)
    {
        // key is the account id and also names the account's entry in the all-user file.
        Map<String, ?> map = mKV.getAll();
        if (map.containsKey(key))
        {
            String value = (String) map.get(key);
            try
            {
                JSONObject jo = new JSONObject(value);
                String id = jo.getString("id");
                int onlineTime = jo.getInt("onlineTime");
                long loginTime = jo.getLong("loginTime");
                this.loginInfo = new LoginInfo(id, onlineTime, loginTime);

                // 检查日期是否一致
                long today = CommonUtils.instance().getCurrentDay();
                // Unlike the tourist path, a reset here is saved at once, so the stored record
                // drops its old count right away.
                if(today > loginInfo.getLoginTime())
                {
                    loginInfo.resetOnlineTime();
                    put(loginInfo);
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        } else
        {
            // With no stored record, one is built from the key and saved immediately, so the next
            // start finds the entry.
            this.loginInfo = new LoginInfo(key);
            put(loginInfo);
        }
        // Starting tracking always clears a pause left from earlier.
        this.onlinePause = false;

        // Only the first call creates the timer. Later calls just swap loginInfo, and the timer
        // keeps running after stopTimer while the handler skips a null loginInfo. The first tick
        // comes after 1000 ms, then every 300 * 1000 ms = 5 minutes. It only saves; the count
        // itself grows through executeTimer.
        if (timer == null)
        {
            timer = new Timer();
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = key;
                    handler.sendMessage(message);
                }
            }, 1000, 300 * 1000);
        }
    }

    /**
     * 开启游客线上时长统计
     */
    public void startTouristTimer()
    {
        // The tourist record lives in the shareUserInfo file under "tourist_info"; a missing or
        // empty value leads to a fresh record.
        SharedPreferences sp = mContext.getSharedPreferences(shareUserInfo, Context.MODE_PRIVATE);
        //查找线上时长记录
        try
        {
            String value = sp.getString("tourist_info", "");
            if (value != null && !"".equals(value))
            {
                JSONObject jo = new JSONObject(value);
                String id = jo.getString("id");
                int onlineTime = jo.getInt("onlineTime");
                long loginTime = jo.getLong("loginTime");
                this.touristInfo = new LoginInfo(id, onlineTime, loginTime);
                // 检查日期是否一致
                if (CommonUtils.instance().getCurrentDay() > touristInfo.getLoginTime() + 60 * 60 * 24 * 14)
                {
                    // The reset is not saved here; the next what 2 tick writes it.
                    touristInfo.resetOnlineTime();
                }
            } else
            {
                // The new record's id is the key read above, and saveTouristLoginInfo stores it
                // under that id at once.
                this.touristInfo = new LoginInfo("tourist_info");
                saveTouristLoginInfo();
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Created only on the first call. Later calls just replace touristInfo, and the task sends
        // what 2 every 300 * 1000 ms after a 1000 ms delay.
        if (touristTimer == null)
        {
            touristTimer = new Timer();
            touristTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }, 1000, 300 * 1000);
        }
    }

    /**
     * The count grows only when the caller invokes this; the timers save the value but never
     * advance it. Calls made while paused or with no record are ignored.
     */
    public void executeTimer()
    {
        if (onlinePause)
            return;
        if (this.loginInfo != null)
        {
            this.loginInfo.increaseOnlineTime();
        }
    }

    public void executeTouristTimer()
    {
        if (onlinePause)
            return;
        if (this.touristInfo != null)
        {
            this.touristInfo.increaseOnlineTime();
        }
    }

    /**
     * Only drops the record; the timer stays scheduled. Call saveLoginInfo first to keep time
     * counted since the last tick.
     */
    public void stopTimer()
    {
        this.loginInfo = null;
    }

    public void stopTouristTimer()
    {
        this.touristInfo = null;
    }

    /**
     * Saves on demand between the five-minute ticks, for example before stopTimer.
     */
    public void saveLoginInfo()
    {
        // 保存账号时长
        if (this.loginInfo != null)
        {
            put(loginInfo);
        }
    }

    /**
     * Field names id, onlineTime and loginTime must match what startTimer parses; the entry key is
     * the record's id in the all-user file.
     */
    public void put(LoginInfo loginInfo)
    {
        JSONObject jo = new JSONObject();
        try
        {
            jo.put("id", loginInfo.getId());
            jo.put("onlineTime", loginInfo.getOnlineTime());
            jo.put("loginTime", loginInfo.getLoginTime());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        mEditor.putString(loginInfo.getId(), jo.toString());
        commit();
    }

    /**
     * Removes an entry of the all-user file by key with a synchronous commit.
     */
    public void remove(String id)
    {
        mEditor.remove(id);
        mEditor.commit();
    }

    /**
     * Uses commit, which writes synchronously, so the value is on disk when the method returns.
     */
    public void commit()
    {
        mEditor.commit();
    }

    /**
     * Only the preferences value is encrypted. The preferences key and the in-memory copy use the
     * plaintext username and password.
     */
    public void put(String username, String password)
    {
        long now = System.currentTimeMillis();
        JSONObject jo = new JSONObject();
        try
        {
            jo.put("username", aes_encode(username));
            jo.put("password", aes_encode(password));
            jo.put("logintime", now);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        //缓存到内存中
        UserInfo userInfo = userInfoMap.get(username);
        if (userInfo == null)
        {
            // A new username is added with a plaintext password and logintime now. An existing one
            // keeps its object and has only these two fields updated.
            userInfo = new UserInfo(username, password, now);
            userInfoMap.put(username, userInfo);
        } else
        {
            userInfo.setPassword(password);
            userInfo.setLogintime(now);
        }

        List<UserInfo> userInfos = getUserInfoList();
        // Keeps at most five: with six entries, index 5, the last in UserInfo's order, is dropped
        // from both the file and the map. One entry is removed per call.
        if (userInfos.size() > 5)
        {
            UserInfo removeUserInfo = userInfos.get(5);
            if (removeUserInfo != null)
            {
                mUserEditor.remove(removeUserInfo.getUsername());
                userInfoMap.remove(removeUserInfo.getUsername());
            }
        }
        // Written after the trim, under the plaintext username, so init maps it back to the same
        // userInfoMap key.
        mUserEditor.putString(username, jo.toString());
        mUserEditor.commit();
    }
}
