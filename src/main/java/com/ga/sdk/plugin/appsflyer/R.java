package com.ga.sdk.plugin.appsflyer;

public final class R {
    private R() {
    }
}
