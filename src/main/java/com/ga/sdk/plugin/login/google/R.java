package com.ga.sdk.plugin.login.google;

public final class R {
    private R() {

    }
}
