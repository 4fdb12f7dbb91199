/*
 * Contract each login type implements so GALoginManager can start a login with a result listener
 * and later log out.
 */
package com.ga.sdk.service.login;

import android.app.Activity;
import android.content.Context;

import com.ga.sdk.ui.base.BaseFragmentActivity;

public interface ILoginComponent {
    // common platform interface.
    void init(Context context);

    void login(BaseFragmentActivity context, ISocialLoginResultListener loginResultListener);

    void logout(Activity context);
}
