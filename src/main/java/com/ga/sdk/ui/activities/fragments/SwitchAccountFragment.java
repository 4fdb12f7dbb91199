/*
 * Lets a signed-in user switch to another account through Google or Facebook, the only two
 * buttons, each shown from its GAGlobalConfig flag. A tap starts the platform login with this
 * fragment as the listener. The platform result is verified on the server through
 * UserApi.platformLogin while a loading indicator is shown. On success, the returned user is
 * filled with the login type and device identifiers before the flow callback gets it. Back and
 * close both end the flow through onCloseSwitchAccount. Failures only log and may toast.
 */
package com.ga.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ga.sdk.api.IApiListener;
import com.ga.sdk.api.impl.UserApi;
import com.ga.sdk.app.GAApplicationHolder;
import com.ga.sdk.app.GAGlobalConfig;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.DeviceUtils;
import com.ga.sdk.common.utils.ResourceUtils;
import com.ga.sdk.common.utils.StoreUtils;
import com.ga.sdk.data.GASocialLoginResult;
import com.ga.sdk.data.GAUser;
import com.ga.sdk.service.login.GALoginManager;
import com.ga.sdk.service.login.ISocialLoginResultListener;
import com.ga.sdk.ui.base.BaseFragment;

public class SwitchAccountFragment extends BaseFragment implements ISocialLoginResultListener {

    public interface ISwitchAccountFlowCallback {
        void onCloseSwitchAccount();
        void onSwitchAccountSuccess(GAUser user);
        void onGoToEmailLogin();
    }

    private ISwitchAccountFlowCallback flowCallback;
    public void setFlowCallback(ISwitchAccountFlowCallback callback) {
        this.flowCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The layout is chosen from the global config's orientation flag, not from the current
        // device configuration.
        if (GAGlobalConfig.getInstance().isOrientationLandscape()) {
            view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.playfun_layout_switch_account_landscape"), container, false);
        } else {
            view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.playfun_layout_switch_account_portrait"), container, false);
        }

        ImageView imgBack = ResourceUtils.getViewByParent(view, "R.id.playfun_switch_back");
        ImageView imgClose = ResourceUtils.getViewByParent(view, "R.id.playfun_switch_close");
        RelativeLayout layout_switch_google = ResourceUtils.getViewByParent(view, "R.id.playfun_layout_switch_google");
        RelativeLayout layout_switch_facebook = ResourceUtils.getViewByParent(view, "R.id.playfun_layout_switch_facebook");

        if (!GAGlobalConfig.getInstance().isGoogleLoginOpen()) {
            layout_switch_google.setVisibility(View.GONE);
        }else{
            layout_switch_google.setVisibility(View.VISIBLE);
        }

        if (!GAGlobalConfig.getInstance().isFacebookLoginOpen()) {
            layout_switch_facebook.setVisibility(View.GONE);
        }else{
            layout_switch_facebook.setVisibility(View.VISIBLE);
        }

        // Back and close behave the same way: both ask the owner to close this screen.
        imgBack.setOnClickListener(view1 -> {
            if (flowCallback != null) {
                flowCallback.onCloseSwitchAccount();
            }
        });

        imgClose.setOnClickListener(view1 -> {
            if (flowCallback != null) {
                flowCallback.onCloseSwitchAccount();
            }
        });

        layout_switch_google.setOnClickListener(view1 -> {
            // Types 3 and 4 are passed here for Google and Facebook. Unlike the login dialog, no
            // analytics events are sent.
            GALoginManager.getInstance().loginForSocialPlatform(activity, 3, SwitchAccountFragment.this);
        });

        layout_switch_facebook.setOnClickListener(view1 -> {
            GALoginManager.getInstance().loginForSocialPlatform(activity,4, SwitchAccountFragment.this);
        });

        return view;
    }

    @Override
    public void onSocialLoginSuccess(GASocialLoginResult account) {
        socialLoginVerify(account);
    }

    @Override
    public void onSocialLoginFailed(int code, String msg) {
        // No loading indicator is shown before the platform login, so none is hidden here.
        triggerLoginFailed(code, msg);
    }

    private void socialLoginVerify(GASocialLoginResult account) {
        Log.d("PLAYFUNSDK", "SwitchAccountFragment", "begin to call verify for social login type:" + account.getLoginType());
        activity.showLoading();

        // Captured by the anonymous listener so the callback can read the social login type after
        // the server returns.
        final GASocialLoginResult finalAccount = account;
        UserApi.platformLogin(account.getLoginType(), account.getAccountID(), account.getLoginName(), account.getLoginEmail(),
                account.getExtraData(), DeviceUtils.getDeviceID(activity), new IApiListener<GAUser>() {
                    @Override
                    public void onSuccess(GAUser user) {
                        activity.runOnUiThread(() -> {
                            activity.hideLoading();
                            // The account type is taken from the social result, so the Google
                            // check in triggerLoginSuccess sees the login type just used. The
                            // device identifiers are copied from DeviceUtils onto the returned
                            // user at this point.
                            user.setAccountType(finalAccount.getLoginType());
                            user.setGaid(DeviceUtils.getGaid());
                            user.setFcmToken(DeviceUtils.getFcmToken());
                            user.setAdid(DeviceUtils.getAdid());
                            user.setAfid(DeviceUtils.getAfid());
                            user.setOaid(DeviceUtils.getOaid());
                            triggerLoginSuccess(user);
                        });
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        Log.e("PLAYFUNSDK", "SwitchAccountFragment", "social login verify failed. code:" + code + "\nmsg:" + msg);
                        activity.runOnUiThread(() -> {
                            activity.hideLoading();
                            triggerLoginFailed(code, msg);
                        });
                    }
                });
    }

    private void triggerLoginSuccess(GAUser user) {
        // A type-3 login sets the same persistent "google_account_exists" flag that the login
        // dialog sets.
        if (user.getAccountType() == 3) {
            StoreUtils.putBoolean(GAApplicationHolder.getCurrApplication(), "google_account_exists", true);
        }

        if (this.flowCallback != null) {
            this.flowCallback.onSwitchAccountSuccess(user);
        }
    }

    private void triggerLoginFailed(int code, String msg) {
        Log.e("PLAYFUNSDK", "SwitchAccountFragment", "sdk login failed. code:" + code + "\nmsg:" + msg);

        // An empty or null message gives only the log entry, with no toast.
        if (!TextUtils.isEmpty(msg)) {
            ResourceUtils.runOnUIThread(() -> Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show());
        }
    }
}
