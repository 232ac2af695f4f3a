/*
 * Mutable bean of the role details the game reports: server and role identity, level and VIP as
 * strings, two timestamps, free-form extra data, and the kind of report. UGAnalytics logs its
 * server ID, role ID and level.
 */
package com.game.sdk.data;

/**
 * Role data the game submits. type: 1 create role, 2 enter game, 3 level up; it stays null until
 * set. Times are in seconds.
 */
public class URoleData {

    /**
     * Boxed so that an unset type can be told apart from a real one. setType takes an int, so once
     * set it can't go back to null, and unboxing getType before any set throws
     * NullPointerException.
     */
    private Integer type;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String vip;
    /**
     * Plain longs that default to 0, so an unset time reads as 0 rather than as missing.
     */
    private long createTime;
    private long lastLevelUpTime;
    private String extraData;

    public Integer getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLastLevelUpTime() {
        return lastLevelUpTime;
    }

    public void setLastLevelUpTime(long lastLevelUpTime) {
        this.lastLevelUpTime = lastLevelUpTime;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
