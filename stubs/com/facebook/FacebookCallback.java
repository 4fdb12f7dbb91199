// Stand-in for the Facebook SDK's FacebookCallback (an AAR only).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
