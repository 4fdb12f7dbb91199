/*
 * Receives a social login outcome: a result object, or an error code and reason.
 */
package com.ga.sdk.service.login;

import com.ga.sdk.data.GASocialLoginResult;

public interface ISocialLoginResultListener {
    void onSocialLoginSuccess(GASocialLoginResult loginResult);

    void onSocialLoginFailed(int code, String reason);
}
