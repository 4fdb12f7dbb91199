/*
 * Callbacks for one ad's lifecycle: loading, showing, clicks, skips, closing and failures with
 * codes.
 */
package com.ga.sdk.plugin.ad;

public interface IAdListener {
    void onLoaded();
    void onLoadFailed(int errorCode, String message);
    void onShow();
    void onClicked();

    void onSkip();
    void onClosed();
    void onFailed(int errorCode, String message);
}
