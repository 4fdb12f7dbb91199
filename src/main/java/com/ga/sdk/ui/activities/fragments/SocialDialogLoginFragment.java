/*
 * Builds the social login dialog. Each platform button is shown or hidden from GAGlobalConfig
 * flags, and a localized tip comes from a config map. A tap hands the platform's numeric type to
 * GALoginManager with this fragment as the listener and reports register-begin and login-begin to
 * analytics. A successful social login is then verified on the server through
 * UserApi.platformLogin, and the result returns on the UI thread. Success reaches
 * onSocialLoginSuccess of the flow callback; failure only logs and may show a toast. The email
 * button skips the social flow and asks the callback to switch to email login.
 */
package com.ga.sdk.ui.activities.fragments;

import android.content.res.Configuration;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ga.sdk.api.IApiListener;
import com.ga.sdk.api.impl.UserApi;
import com.ga.sdk.app.GAApplicationHolder;
import com.ga.sdk.app.GAGlobalConfig;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.DeviceUtils;
import com.ga.sdk.common.utils.LanguageUtils;
import com.ga.sdk.common.utils.ResourceUtils;
import com.ga.sdk.common.utils.StoreUtils;
import com.ga.sdk.data.GASocialLoginResult;
import com.ga.sdk.data.GAUser;
import com.ga.sdk.plugin.analytics.GAAnalytics;
import com.ga.sdk.service.login.GALoginManager;
import com.ga.sdk.service.login.ISocialLoginResultListener;
import com.ga.sdk.ui.base.BaseFragment;

public class SocialDialogLoginFragment extends BaseFragment implements ISocialLoginResultListener {

    private ISocialLoginFlowCallback flowCallback;

    public interface ISocialLoginFlowCallback {
        void onSocialLoginSuccess(GAUser user);
        void onGoToEmailLogin();
    }

    public void setFlowCallback(ISocialLoginFlowCallback callback) {
        this.flowCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The orientation is read from the current resource configuration at creation time, so a
        // rotation picks a layout only when the view is recreated.
        Configuration configuration = getResources().getConfiguration();
        if(configuration.orientation== Configuration.ORIENTATION_LANDSCAPE) {
            view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.playfun_layout_login_dialog_landscape"), container, false);
        }else {
            view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.playfun_layout_login_dialog"), container, false);
        }

        // Blur the background where supported, otherwise just dim it
        View dimBackground = view.findViewById(ResourceUtils.getResourceID(activity, "R.id.playfun_dim_background"));
        // setRenderEffect exists only from API 31 (S), so older devices use a fixed alpha instead.
        // The blur uses a radius of 25 on both axes, and CLAMP repeats edge pixels at the border.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            RenderEffect blurEffect = RenderEffect.createBlurEffect(25.0f, 25.0f, Shader.TileMode.CLAMP);
            dimBackground.setRenderEffect(blurEffect);
        } else {
            dimBackground.setAlpha(0.85f);
        }

        RelativeLayout layout_login_apple = ResourceUtils.getViewByParent(view, "R.id.playfun_layout_login_apple");
        RelativeLayout layout_login_google = ResourceUtils.getViewByParent(view, "R.id.playfun_layout_login_google");
        RelativeLayout layout_login_facebook = ResourceUtils.getViewByParent(view, "R.id.playfun_layout_login_facebook");
        RelativeLayout layout_login_guest = ResourceUtils.getViewByParent(view, "R.id.playfun_layout_login_guest");
        RelativeLayout huawei_login_button = ResourceUtils.getViewByParent(view, "R.id.playfun_layout_login_huawei");
        RelativeLayout twitter_login_button = ResourceUtils.getViewByParent(view, "R.id.playfun_layout_login_twitter");
        RelativeLayout naver_login_button = ResourceUtils.getViewByParent(view, "R.id.playfun_layout_login_naver");
        RelativeLayout kakao_login_button = ResourceUtils.getViewByParent(view, "R.id.playfun_layout_login_kakao");
        RelativeLayout line_login_button = ResourceUtils.getViewByParent(view, "R.id.playfun_layout_login_line");
        RelativeLayout login_by_email = ResourceUtils.getViewByParent(view, "R.id.playfun_layout_login_email");
        TextView loginTipsTextView = ResourceUtils.getViewByParent(view, "R.id.playfun_login_dialog_tv");

        if(!GAGlobalConfig.getInstance().isAppleLoginOpen()) {
            // INVISIBLE keeps the Apple button's space in the layout, while the other disabled
            // buttons use GONE and collapse.
            layout_login_apple.setVisibility(View.INVISIBLE);
        }else{
            layout_login_apple.setVisibility(View.VISIBLE);
        }

        if(!GAGlobalConfig.getInstance().isGoogleLoginOpen()) {
            layout_login_google.setVisibility(View.GONE);
        }else{
            layout_login_google.setVisibility(View.VISIBLE);
        }

        if(!GAGlobalConfig.getInstance().isFacebookLoginOpen()) {
            layout_login_facebook.setVisibility(View.GONE);
        }else{
            layout_login_facebook.setVisibility(View.VISIBLE);
        }

        if(!GAGlobalConfig.getInstance().isVisitorLoginOpen()){
            layout_login_guest.setVisibility(View.GONE);
        }else{
            layout_login_guest.setVisibility(View.VISIBLE);
        }

        // Needs both the config flag and a package name ending in ".huawei" or ".HUAWEI".
        // "com.x.game.huawei" shows the button, while "com.x.game.Huawei" does not because the
        // check is case-sensitive.
        if ((GAGlobalConfig.getInstance().isHuaweiLoginOpen() && (activity.getPackageName().endsWith(".huawei") || activity.getPackageName().endsWith(".HUAWEI")))) {
            huawei_login_button.setVisibility(View.VISIBLE);
        } else {
            huawei_login_button.setVisibility(View.GONE);
        }

        if(!GAGlobalConfig.getInstance().isTwitterLoginOpen()) {
            twitter_login_button.setVisibility(View.GONE);
        } else {
            twitter_login_button.setVisibility(View.VISIBLE);
        }

        if(!GAGlobalConfig.getInstance().isNaverLoginOpen()) {
            naver_login_button.setVisibility(View.GONE);
        } else {
            naver_login_button.setVisibility(View.VISIBLE);
        }

        if(!GAGlobalConfig.getInstance().isKakaoLoginOpen()) {
            kakao_login_button.setVisibility(View.GONE);
        } else {
            kakao_login_button.setVisibility(View.VISIBLE);
        }

        if(!GAGlobalConfig.getInstance().isLineLoginOpen()) {
            line_login_button.setVisibility(View.GONE);
        } else {
            line_login_button.setVisibility(View.VISIBLE);
        }

        if(!GAGlobalConfig.getInstance().isEmailLoginOpen()) {
            login_by_email.setVisibility(View.GONE);
        }else{
            login_by_email.setVisibility(View.VISIBLE);
        }

        // Login tip: current language first, then "default", otherwise hidden
        if (GAGlobalConfig.getInstance().getLoginTips() == null || GAGlobalConfig.getInstance().getLoginTips().isEmpty()) {
            loginTipsTextView.setVisibility(View.INVISIBLE);
        }else{
            if(GAGlobalConfig.getInstance().getLoginTips().containsKey(LanguageUtils.getLanguage(activity))){
                // String.valueOf turns a null map value into the text "null", which is why the
                // literal "null"/"NULL" checks follow. Example: with tips {"en": null, "default":
                // "Hi"} and language "en", the value is "null", so the default "Hi" is shown.
                String value = String.valueOf(GAGlobalConfig.getInstance().getLoginTips().get(LanguageUtils.getLanguage(activity)));
                if(TextUtils.isEmpty(value) || value.equals("null") || value.equals("NULL")){
                    // If the "default" key is absent, get returns null, and the resulting "null"
                    // hides the tip.
                    String value1 = String.valueOf(GAGlobalConfig.getInstance().getLoginTips().get("default"));
                    if(TextUtils.isEmpty(value1) || value1.equals("null") || value1.equals("NULL")) {
                        loginTipsTextView.setVisibility(View.INVISIBLE);
                    }else{
                        loginTipsTextView.setText(value1);
                    }
                }else {
                    loginTipsTextView.setText(value);
                }
            }else {
                if(GAGlobalConfig.getInstance().getLoginTips().containsKey("default")){
                    String value = String.valueOf(GAGlobalConfig.getInstance().getLoginTips().get("default"));
                    if(TextUtils.isEmpty(value) || value.equals("null") || value.equals("NULL")) {
                        loginTipsTextView.setVisibility(View.INVISIBLE);
                    }else{
                        loginTipsTextView.setText(value);
                    }
                }else {
                    loginTipsTextView.setVisibility(View.INVISIBLE);
                }
            }
        }

        layout_login_apple.setOnClickListener(v -> {
            // Every social button follows the same pattern: start the platform login with this
            // fragment as the result listener, then report register-begin and login-begin with the
            // same type number.
            GALoginManager.getInstance().loginForSocialPlatform(activity, 12, SocialDialogLoginFragment.this);
            GAAnalytics.getInstance().onRegisterBegin(12);
            GAAnalytics.getInstance().onLoginBegin(12);
        });

        // google登录
        layout_login_google.setOnClickListener(v -> {
            GALoginManager.getInstance().loginForSocialPlatform(activity, 3, SocialDialogLoginFragment.this);
            GAAnalytics.getInstance().onRegisterBegin(3);
            GAAnalytics.getInstance().onLoginBegin(3);
        });

        // facebook登录
        layout_login_facebook.setOnClickListener(v -> {
            GALoginManager.getInstance().loginForSocialPlatform(activity, 4, SocialDialogLoginFragment.this);
            GAAnalytics.getInstance().onRegisterBegin(4);
            GAAnalytics.getInstance().onLoginBegin(4);
        });

        // visitor登录
        layout_login_guest.setOnClickListener(v -> {
            GALoginManager.getInstance().loginForSocialPlatform(activity, 1,SocialDialogLoginFragment.this);
            GAAnalytics.getInstance().onRegisterBegin(1);
            GAAnalytics.getInstance().onLoginBegin(1);
        });

        // huawei login
        huawei_login_button.setOnClickListener(view1 -> {
            // Only the Huawei button shows the loading indicator before the platform login.
            // onSocialLoginFailed hides it again.
            activity.showLoading();
            GALoginManager.getInstance().loginForSocialPlatform(activity, 9, SocialDialogLoginFragment.this);
            GAAnalytics.getInstance().onRegisterBegin(9);
            GAAnalytics.getInstance().onLoginBegin(9);
        });

        twitter_login_button.setOnClickListener(view1 -> {
            GALoginManager.getInstance().loginForSocialPlatform(activity,6,SocialDialogLoginFragment.this);
            GAAnalytics.getInstance().onRegisterBegin(6);
            GAAnalytics.getInstance().onLoginBegin(6);
        });

        naver_login_button.setOnClickListener(view1 -> {
            GALoginManager.getInstance().loginForSocialPlatform(activity,11,SocialDialogLoginFragment.this);
            GAAnalytics.getInstance().onRegisterBegin(11);
            GAAnalytics.getInstance().onLoginBegin(11);
        });

        kakao_login_button.setOnClickListener(view1 -> {
            GALoginManager.getInstance().loginForSocialPlatform(activity,10, SocialDialogLoginFragment.this);
            GAAnalytics.getInstance().onRegisterBegin(10);
            GAAnalytics.getInstance().onLoginBegin(10);
        });

        line_login_button.setOnClickListener(view1 -> {
            GALoginManager.getInstance().loginForSocialPlatform(activity,7, SocialDialogLoginFragment.this);
            GAAnalytics.getInstance().onRegisterBegin(7);
            GAAnalytics.getInstance().onLoginBegin(7);
        });

        login_by_email.setOnClickListener(view1 -> {
            // The email button calls flowCallback without a null check, so setFlowCallback must be
            // called before it can be tapped.
            flowCallback.onGoToEmailLogin();
            GAAnalytics.getInstance().onRegisterBegin(2);
            GAAnalytics.getInstance().onLoginBegin(2);
        });

        return view;
    }

    @Override
    public void onSocialLoginSuccess(GASocialLoginResult account) {
        // The platform login result is not trusted as-is. It is first verified through the server
        // call in socialLoginVerify.
        socialLoginVerify(account);
    }

    @Override
    public void onSocialLoginFailed(int code, String msg) {
        // Hides any loading indicator shown earlier, such as Huawei's, before reporting the
        // failure.
        activity.hideLoading();
        triggerLoginFailed(code, msg);
    }

    private void socialLoginVerify(GASocialLoginResult account) {
        Log.d("PLAYFUNSDK", "SocialDialogLoginFragment", "begin to call verify for social dialog login type:" + account.getLoginType());
        activity.showLoading();

        // Sends the platform account ID, name, email and extra data together with the device ID.
        // The server's GAUser is what reaches the flow callback.
        UserApi.platformLogin(account.getLoginType(), account.getAccountID(), account.getLoginName(), account.getLoginEmail(),
                account.getExtraData(), DeviceUtils.getDeviceID(activity), new IApiListener<GAUser>() {
                    @Override
                    public void onSuccess(GAUser user) {
                        // Both outcomes are posted with runOnUiThread so the loading indicator and
                        // callback are touched on the UI thread. It runs at once if already on
                        // that thread.
                        activity.runOnUiThread(()->{
                            activity.hideLoading();
                            triggerLoginSuccess(user);
                        });
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        Log.e("PLAYFUNSDK", "SocialDialogLoginFragment", "social dialog login verify failed. code:" + code + "\nmsg:" + msg);
                        activity.runOnUiThread(()->{
                            activity.hideLoading();
                            triggerLoginFailed(code, msg);
                        });
                    }
                });
    }

    private void triggerLoginSuccess(GAUser user) {

        // Type 3 is the number the Google button passes. A successful login of that type records a
        // persistent "google_account_exists" flag in the application's store.
        if (user.getAccountType() == 3) {
            StoreUtils.putBoolean(GAApplicationHolder.getCurrApplication(), "google_account_exists", true);
        }

        if (this.flowCallback != null) {
            this.flowCallback.onSocialLoginSuccess(user);
        }
    }

    private void triggerLoginFailed(int code, String msg) {
        Log.e("PLAYFUNSDK", "SocialDialogLoginFragment", "SocialDialogLoginFragment::sdk dialog login failed. code:" + code + "\nmsg:" + msg);

        // An empty or null message produces only the log entry and no toast.
        if (!TextUtils.isEmpty(msg)) {
            ResourceUtils.runOnUIThread(() -> {
                if (code == 2) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
