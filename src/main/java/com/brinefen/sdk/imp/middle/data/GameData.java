/*
 * Mutable holder for role details: role id, name, level and creation time, server id and name,
 * battle points, and VIP level. String fields start as empty strings rather than null, and numeric
 * fields start at zero. A fresh instance can therefore be read without null checks. The setters
 * store whatever they receive, including null, so that guarantee lasts only until a setter passes
 * null.
 */
package com.brinefen.sdk.imp.middle.data;

//游戏角色数据
public class GameData {

    private String roleId = "";
    private String roleName = "";
    private int roleLevel;
    private long roleCreateTime;
    private String serverId = "";
    private String serverName = "";
    private int battlePoint;
    private int vipLevel;

    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public int getRoleLevel() { return roleLevel; }
    public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }
    public long getRoleCreateTime() { return roleCreateTime; }
    public void setRoleCreateTime(long roleCreateTime) { this.roleCreateTime = roleCreateTime; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public int getBattlePoint() { return battlePoint; }
    public void setBattlePoint(int battlePoint) { this.battlePoint = battlePoint; }
    public int getVipLevel() { return vipLevel; }
    public void setVipLevel(int vipLevel) { this.vipLevel = vipLevel; }
}
