/*
 * Holds the data for one account: uid, name, login name, token, several id strings, flags, removal
 * state and a list of GAUserPlatformData. Both constructors first set every string to empty and
 * every number and flag to 0 or false. As a result, those getters return null only if a setter or
 * the full constructor passed null. The platform data list has no default. Several flags arrive as
 * ints and are converted so that only 1 means true.
 */
package com.ga.sdk.data;

import java.util.List;

public class GAUser {
    private String uid;
    private String name;
    private String loginName;
    private String token;
    private int accountType;
    private boolean newAccount;
    private String fcmToken;
    private String adid;
    private String gaid;
    private String afid;
    private String oaid;
    private boolean isUnreadTicket;
    private boolean isWorkOrderOpen;
    private boolean isBindSocial;
    private int removed;
    private long expectedRemovedTime;
    private long expectedRemovedTimeSeconds;
    /**
     * Neither constructor sets this field, so it stays null until setGAUserPlatformDataList is
     * called, and callers must handle null.
     */
    private List<GAUserPlatformData> GAUserPlatformDataList;

    public GAUser() {
        this.uid = "";
        this.name = "";
        this.loginName = "";
        this.token = "";
        this.accountType = 0;
        this.newAccount = false;
        this.fcmToken = "";
        this.adid = "";
        this.gaid = "";
        this.afid = "";
        this.oaid = "";
        this.isUnreadTicket = false;
        this.isWorkOrderOpen = false;
        this.isBindSocial = false;
        this.removed = 0;
        this.expectedRemovedTime = 0;
        this.expectedRemovedTimeSeconds = 0;
    }

    /**
     * newAccount is taken as an int and becomes true only for 1. accountType is not a parameter,
     * so it stays 0 until setAccountType is called.
     */
    public GAUser(String uid, String name, String loginName, String token, int newAccount, String fcmToken, String adid, String gaid, String afid, String oaid, boolean isUnreadTicket, boolean isWorkOrderOpen, boolean isBindSocial, int removed, long expectedRemovedTime, long expectedRemovedTimeSeconds) {
        // The defaults are written first and then overwritten below. A null string argument
        // therefore replaces the empty-string default with null.
        this.uid = "";
        this.name = "";
        this.loginName = "";
        this.token = "";
        this.accountType = 0;
        this.newAccount = false;
        this.fcmToken = "";
        this.adid = "";
        this.gaid = "";
        this.afid = "";
        this.oaid = "";
        this.isUnreadTicket = false;
        this.isWorkOrderOpen = false;
        this.isBindSocial = false;
        this.removed = 0;
        this.expectedRemovedTime = 0;
        this.expectedRemovedTimeSeconds = 0;
        this.uid = uid;
        this.name = name;
        this.loginName = loginName;
        this.token = token;
        this.newAccount = newAccount == 1;
        this.fcmToken = fcmToken;
        this.adid = adid;
        this.gaid = gaid;
        this.afid = afid;
        this.oaid = oaid;
        this.isUnreadTicket = isUnreadTicket;
        this.isWorkOrderOpen = isWorkOrderOpen;
        this.isBindSocial = isBindSocial;
        this.removed = removed;
        this.expectedRemovedTime = expectedRemovedTime;
        this.expectedRemovedTimeSeconds = expectedRemovedTimeSeconds;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public boolean isNewAccount() {
        return newAccount;
    }

    /**
     * Takes an int and stores a boolean: 1 gives true, and any other value, including 2 or -1,
     * gives false.
     */
    public void setNewAccount(int newAccount) {
        this.newAccount = newAccount == 1;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public String getGaid() {
        return gaid;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public String getAfid() {
        return afid;
    }

    public void setAfid(String afid) {
        this.afid = afid;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public boolean getIsUnreadTicket() {
        return isUnreadTicket;
    }

    /**
     * Uses the same rule, where only 1 means true. The value is read back as a boolean through
     * getIsUnreadTicket.
     */
    public void setUnreadTicket(int unreadTicket) {
        isUnreadTicket = unreadTicket == 1;
    }

    public boolean getIsWorkOrderOpen() {
        return isWorkOrderOpen;
    }

    /**
     * Only 1 sets the flag, and every other int clears it.
     */
    public void setWorkOrderOpen(int workOrderOpen) {
        isWorkOrderOpen = workOrderOpen == 1;
    }

    public boolean getIsBindSocial() {
        return isBindSocial;
    }

    /**
     * Only 1 sets the flag, and every other int clears it.
     */
    public void setBindSocial(int bindSocial) {
        isBindSocial = bindSocial == 1;
    }

    public int getRemoved() {
        return removed;
    }

    /**
     * Unlike the flags above, this int is stored unchanged, not converted to a boolean.
     */
    public void setRemoved(int removed) {
        this.removed = removed;
    }

    public long getExpectedRemovedTime() {
        return expectedRemovedTime;
    }

    public void setExpectedRemovedTime(long expectedRemovedTime) {
        this.expectedRemovedTime = expectedRemovedTime;
    }

    public long getExpectedRemovedTimeSeconds() {
        return expectedRemovedTimeSeconds;
    }

    /**
     * Stored on its own: neither removal-time setter derives one value from the other.
     */
    public void setExpectedRemovedTimeSeconds(long expectedRemovedTimeSeconds) {
        this.expectedRemovedTimeSeconds = expectedRemovedTimeSeconds;
    }

    public List<GAUserPlatformData> getGAUserPlatformDataList() {
        return GAUserPlatformDataList;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through the getter.
     */
    public void setGAUserPlatformDataList(List<GAUserPlatformData> GAUserPlatformDataList) {
        this.GAUserPlatformDataList = GAUserPlatformDataList;
    }
}
