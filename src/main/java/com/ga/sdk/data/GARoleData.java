/*
 * Carries one role report from the game as a flat set of nullable fields; every field has a getter
 * and setter, and nothing is validated or derived. Numbers are boxed types, so a value the game
 * did not supply reads null rather than 0, and code that reads them must check for null before
 * unboxing.
 */
package com.ga.sdk.data;

/**
 * A game role as the game reports it (type 1 create, 2 enter game, 3 level up, 4 exit, 5 delete).
 */
public class GARoleData {
    /**
     * type holds one of the action codes from the class comment; a null type is distinct from
     * every one of those codes.
     */
    private Integer type;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    /**
     * roleLevel is text, not a number, so a level such as "10" is never compared or incremented
     * here.
     */
    private String roleLevel;
    /**
     * uid and accountID are separate fields; neither is filled in from the other.
     */
    private String uid;
    private String accountID;
    private String vip;
    private Integer channelID;
    /**
     * createTime and lastLevelUpTime are Long values taken as given; no unit or clock is applied
     * here.
     */
    private Long createTime;
    private Long lastLevelUpTime;
    /**
     * extraData is free text passed through unchanged.
     */
    private String extraData;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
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

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public Integer getChannelID() {
        return channelID;
    }

    public void setChannelID(Integer channelID) {
        this.channelID = channelID;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getLastLevelUpTime() {
        return lastLevelUpTime;
    }

    public void setLastLevelUpTime(Long lastLevelUpTime) {
        this.lastLevelUpTime = lastLevelUpTime;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
