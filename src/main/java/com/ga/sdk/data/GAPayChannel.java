/*
 * Plain holder for one pay channel's code and display name; both are strings that stay null until
 * set, and neither is checked.
 */
package com.ga.sdk.data;

import java.io.Serializable;

/**
 * A pay channel the server offers ("google", "huawei", ...).
 */
public class GAPayChannel implements Serializable {
    private String channelCode;
    private String name;

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
