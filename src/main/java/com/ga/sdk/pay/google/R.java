package com.ga.sdk.pay.google;

public final class R {
    private R() {
    }
}
