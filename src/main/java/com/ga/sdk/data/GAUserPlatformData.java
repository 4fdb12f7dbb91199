package com.ga.sdk.data;

/**
 * One sign-in platform of an account and whether it is bound (bindingState 1).
 */
public class GAUserPlatformData {
    private String name;
    private int accountType;
    private boolean bindingState;

    public void setName(String name) {
        this.name = name;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public boolean getBindingState() {
        return bindingState;
    }

    public void setBindingState(int bindingState) {
        this.bindingState = bindingState == 1;
    }
}
