package com.ga.sdk.plugin.firebase;

public final class R {
    private R() {
    }
}
