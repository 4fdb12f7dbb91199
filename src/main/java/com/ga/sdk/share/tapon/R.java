package com.ga.sdk.share.tapon;

public final class R {
    private R() {}
}
