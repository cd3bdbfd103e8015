/*
 * Tracks seconds online for one id on one day. The day is stored as local midnight in seconds,
 * taken from CommonUtils.getCurrentDay.
 */
package com.brinefen.sdk.imp.middle.data;

import com.brinefen.sdk.utils.CommonUtils;

//防沉迷：某天的在线时长（秒）
public class LoginInfo {

    private String id;
    private int onlineTime;
    private long loginTime;

    public LoginInfo(String id) {
        // New record starts at zero seconds with the day set to today's midnight.
        this(id, 0, CommonUtils.instance().getCurrentDay());
    }

    public LoginInfo(String id, int onlineTime, long loginTime) {
        this.id = id;
        this.onlineTime = onlineTime;
        this.loginTime = loginTime;
    }

    public String getId() { return id; }
    public int getOnlineTime() { return onlineTime; }
    public long getLoginTime() { return loginTime; }

    /**
     * 新的一天：时长清零，登录日改为今天
     */
    public void resetOnlineTime() {
        onlineTime = 0;
        loginTime = CommonUtils.instance().getCurrentDay();
    }

    /**
     * 每秒调用一次
     */
    public void increaseOnlineTime() {
        // Plain int counter. Only the caller's timing makes each step equal one second.
        onlineTime++;
    }
}
