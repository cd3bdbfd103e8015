/*
 * Remembered account with username, password and last login time. The time is used only for
 * ordering.
 */
package com.brinefen.sdk.imp.middle.data;

//记住的账号，最近登录的排在前面
public class UserInfo implements Comparable<UserInfo> {

    private String username;
    private String password;
    private long logintime;

    public UserInfo(String username, String password, long logintime) {
        this.username = username;
        this.password = password;
        this.logintime = logintime;
    }

    public String getUsername() { return username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public void setLogintime(long logintime) { this.logintime = logintime; }

    @Override
    public int compareTo(UserInfo o) {
        // Arguments are swapped to give descending order, so logintime 200 sorts before 100 and
        // the newest login comes first.
        return Long.compare(o.logintime, logintime);
    }
}
