/*
 * Immutable result of a platform sign-in: all five fields are set once through a constructor and
 * are only read afterwards.
 */
package com.ga.sdk.data;

/**
 * The account a sign-in platform handed back (extraData: its token), before the SDK server verifies it.
 */
public class GASocialLoginResult {
    private int loginType;
    private String accountID;
    private String loginName;
    private String loginEmail;
    private String extraData;

    public GASocialLoginResult(int loginType, String accountID) {
        // The short constructor fills name, email and extraData with empty strings, so for example
        // a result built with type 2 and ID "abc" returns "" from getLoginEmail rather than null.
        this(loginType, accountID, "", "", "");
    }

    public GASocialLoginResult(int loginType, String accountID, String loginName, String loginEmail, String extraData) {
        this.loginType = loginType;
        this.accountID = accountID;
        this.loginName = loginName;
        this.loginEmail = loginEmail;
        this.extraData = extraData;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getAccountID() {
        return accountID;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getLoginEmail() {
        return loginEmail;
    }

    public String getExtraData() {
        return extraData;
    }
}
