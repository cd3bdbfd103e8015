// Stand-in for ByteDance's AppLog config (not usable here): keeps what it is set to.
package com.bytedance.applog;

public class InitConfig {
    private final String aid;
    private final String channel;
    private String appImei;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    /**
     * Empty setters ignore values the real InitConfig keeps.
     */
    public void setUriConfig(int config) {
    }

    public void setImeiEnable(boolean enable) {
    }

    public void setAppImei(String imei) {
        appImei = imei;
    }

    public void setEnablePlay(boolean enable) {
    }

    public void setAbEnable(boolean enable) {
    }

    public void setAutoStart(boolean autoStart) {
    }

    @Override
    public String toString() {
        return "aid=" + aid + " channel=" + channel + " imei=" + appImei;
    }
}
