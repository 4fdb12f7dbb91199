/*
 * Runs the startup login dialog. It opens on the social login screen, or on email login when
 * social login is off in global config, and it also hosts the email register, code-verify,
 * find-password and reset-password screens, all fragments switched by push and back-stack pops
 * from their flow callbacks. Email, password, code and emailCodeType carry data from one screen to
 * the next and are written to and read back from the saved-instance bundle, so a verify or reset
 * after recreation still has them. A successful social or email login finishes the activity and
 * hands the user to GALoginManager, and the back key is kept from the superclass.
 */
package com.ga.sdk.ui.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ga.sdk.api.IApiListener;
import com.ga.sdk.api.impl.UserApi;
import com.ga.sdk.app.GAGlobalConfig;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.DeviceUtils;
import com.ga.sdk.common.utils.ResourceUtils;
import com.ga.sdk.common.utils.ScreenAdapterUtil;
import com.ga.sdk.data.GAEmailAccount;
import com.ga.sdk.data.GAUser;
import com.ga.sdk.service.login.GALoginManager;
import com.ga.sdk.store.EmailAccountStore;
import com.ga.sdk.ui.activities.fragments.EmailCodeFragment;
import com.ga.sdk.ui.activities.fragments.EmailFindPasswordFragment;
import com.ga.sdk.ui.activities.fragments.EmailLoginFragment;
import com.ga.sdk.ui.activities.fragments.EmailRegisterFragment;
import com.ga.sdk.ui.activities.fragments.EmailResetPasswordFragment;
import com.ga.sdk.ui.activities.fragments.SocialDialogLoginFragment;
import com.ga.sdk.ui.base.BaseFragmentActivity;

/*
    SDK 启动的欢迎界面 Activity（社交登录，邮箱登录，注册，忘记密码，修改密码）
 */
public class SocialDialogLoginActivity extends BaseFragmentActivity
        implements SocialDialogLoginFragment.ISocialLoginFlowCallback,
            EmailLoginFragment.IEmailLoginFlowCallback,
            EmailRegisterFragment.IRegisterFlowCallback,
            EmailCodeFragment.IEmailCodeFlowCallback,
            EmailFindPasswordFragment.IFindPasswordFlowCallback,
            EmailResetPasswordFragment.IResetPasswordFlowCallback {

    private SocialDialogLoginFragment socialDialogLoginFragment;
    private EmailLoginFragment emailLoginFragment;
    private EmailRegisterFragment emailRegisterFragment;
    private EmailCodeFragment emailCodeFragment;
    private EmailFindPasswordFragment emailFindPasswordFragment;
    private EmailResetPasswordFragment emailResetPasswordFragment;

    private final int EMAIL_CODE_TYPE_REGISTER = 1;
    private final int EMAIL_CODE_TYPE_RESET = 2;

    private String email;
    private String password;
    private String code;
    private int emailCodeType = EMAIL_CODE_TYPE_REGISTER;

    //创建活动
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置屏幕自适应
        ScreenAdapterUtil.setCustomDensity(this);
        //降低背景变暗程度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Window window = getWindow();
            window.setDimAmount(0.1f);
        }
        // The fragments are resolved before the first push so that every callback below can
        // navigate through these fields.
        this.socialDialogLoginFragment = findOrCreateFragment(SocialDialogLoginFragment.class);
        this.emailLoginFragment = findOrCreateFragment(EmailLoginFragment.class);
        this.emailRegisterFragment = findOrCreateFragment(EmailRegisterFragment.class);
        this.emailCodeFragment = findOrCreateFragment(EmailCodeFragment.class);
        this.emailFindPasswordFragment = findOrCreateFragment(EmailFindPasswordFragment.class);
        this.emailResetPasswordFragment = findOrCreateFragment(EmailResetPasswordFragment.class);
        //首次创建时加载初始界面
        if (savedInstanceState == null) {
            // The first screen depends on config: social login when it is open, otherwise email
            // login directly.
            if (GAGlobalConfig.getInstance().isSocialLoginOpen()) {
                push(socialDialogLoginFragment);
            } else {
                push(emailLoginFragment);
            }
        } else {
            // On recreation, the flow state is read back under the same keys that
            // onSaveInstanceState writes, and a missing type falls back to register. Example: a
            // reset flow saved with type 2 still sends a verified code to the reset screen
            // afterwards.
            email = savedInstanceState.getString("ga_email");
            password = savedInstanceState.getString("ga_password");
            code = savedInstanceState.getString("ga_code");
            emailCodeType = savedInstanceState.getInt("ga_email_code_type", EMAIL_CODE_TYPE_REGISTER);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Email, password, code and type are all saved so that a flow interrupted by recreation
        // can still reach doRegister or doResetPassword with its data.
        outState.putString("ga_email", email);
        outState.putString("ga_password", password);
        outState.putString("ga_code", code);
        outState.putInt("ga_email_code_type", emailCodeType);
    }

    // enable Fragment-Call Back
    @Override
    public void onAttachFragment(FragmentManager fragmentManager, Fragment fragment) {
        // Gives each recognised fragment type this activity as its flow callback; a fragment of
        // any other type gets no callback from here.
        if(fragment instanceof SocialDialogLoginFragment) {
            ((SocialDialogLoginFragment) fragment).setFlowCallback(this);
        } else if(fragment instanceof EmailRegisterFragment) {
            ((EmailRegisterFragment) fragment).setFlowCallback(this);
        } else if(fragment instanceof EmailCodeFragment) {
            ((EmailCodeFragment) fragment).setFlowCallback(this);
        } else if(fragment instanceof EmailLoginFragment) {
            ((EmailLoginFragment) fragment).setFlowCallback(this);
        } else if(fragment instanceof EmailFindPasswordFragment) {
            ((EmailFindPasswordFragment) fragment).setFlowCallback(this);
        } else if(fragment instanceof EmailResetPasswordFragment) {
            ((EmailResetPasswordFragment) fragment).setFlowCallback(this);
        }
    }

    //当Activity从被回收中重建时调用
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only logs; the flow state is restored in onCreate, not here.
        Log.d("PLAYFUNSDK", "SocialDialogLoginActivity", "onRestoreInstanceState");
    }

    //销毁活动
    @Override
    protected void onDestroy() {
        // Density is reset before super.onDestroy, pairing with setCustomDensity in onCreate.
        ScreenAdapterUtil.resetDensity(this);
        Log.d("PLAYFUNSDK", "SocialDialogLoginActivity", "onDestroy");
        super.onDestroy();
    }

    @Override
    //屏蔽返回键
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back returns false without reaching the superclass, so this activity takes no back
            // action of its own; screens go back only through the fragments' callbacks that pop
            // the stack.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    //社交登录成功
    public void onSocialLoginSuccess(GAUser loginUser) {
        // finish only requests closing and does not end the method, so the login manager is still
        // told, using the user's own account type.
        finish();
        GALoginManager.getInstance().onLoginSuccess(loginUser.getAccountType(), loginUser);
    }

    @Override
    //点击使用邮箱登录
    public void onGoToEmailLogin() {
        push(emailLoginFragment);
    }

    @Override
    //邮箱登录成功
    public void onEmailLoginSuccess(GAUser loginUser) {
        // Unlike PassportActivity, an email login here finishes and reports straight to the login
        // manager with the user's own account type, not a fixed type.
        finish();
        GALoginManager.getInstance().onLoginSuccess(loginUser.getAccountType(), loginUser);
    }

    @Override
    //回到社交登录界面
    public void onEmailLoginGotoSocial() {
        fragmentManager.popBackStack();
    }

    @Override
    //去邮箱注册界面
    public void onEmailLoginGotoRegister() {
        push(emailRegisterFragment);
    }

    @Override
    //去忘记密码界面
    public void onEmailLoginGotoFindPassword() {
        push(emailFindPasswordFragment);
    }

    @Override
    //注册界面返回
    public void onRegisterBack() {
        fragmentManager.popBackStack();
    }

    @Override
    //邮箱注册，跳转邮箱验证
    public void onGotoEmailVerify(String email, String password) {
        // The credentials are held until the code is verified, then sent by doRegister.
        this.email = email;
        this.password = password;
        emailCodeType = EMAIL_CODE_TYPE_REGISTER;
        push(emailCodeFragment);
    }

    @Override
    //邮箱验证返回按钮
    public void onEmailCodeBack() {
        fragmentManager.popBackStack();
    }

    @Override
    //邮箱验证(注册和重置密码)
    public void onEmailCodeVerify(String code) {
        // The field is set before branching, so doRegister now, or doResetPassword after the new
        // password is entered, sends this code.
        this.code = code;
        //如果是注册认证的话
        if (emailCodeType == EMAIL_CODE_TYPE_REGISTER) {
            doRegister();
        //如果是重置密码认证的话
        } else if (emailCodeType == EMAIL_CODE_TYPE_RESET) {
            push(emailResetPasswordFragment);
        }
    }

    @Override
    //忘记密码返回按钮
    public void onFindPasswordGotoLogin() {
        fragmentManager.popBackStack();
    }

    @Override
    //忘记密码继续按钮，响应后加载邮箱验证
    public void onFindPasswordContinue(String email) {
        // Switching the type to reset makes the next verify open the reset-password screen rather
        // than register.
        this.email = email;
        emailCodeType = EMAIL_CODE_TYPE_RESET;
        push(emailCodeFragment);
    }

    @Override
    //重置密码界面跳转登录
    public void onResetPasswordGotoLogin() {
        // Pushes the login fragment rather than popping, so the login screen is placed again on
        // top of the reset chain.
        push(emailLoginFragment);
    }

    @Override
    //重置密码界面点击更改
    public void onResetPassword(String password) {
        // The new password replaces the field, and doResetPassword sends it with the stored email
        // and code.
        this.password = password;
        doResetPassword();
    }

    //邮箱注册
    private void doRegister() {
        //设置中判断是否允许邮件登录
        if (!GAGlobalConfig.getInstance().isEmailLoginOpen()) {
            // When email login is disabled in global config, registration stops before any network
            // call and only a tip is shown.
            ResourceUtils.showTip(this, "R.string.playfun_email_login_closed");
            return;
        }
        showLoading();
        //邮件注册接口
        UserApi.register(email, password, code, DeviceUtils.getDeviceID(this), new IApiListener<GAUser>() {
            @Override
            public void onSuccess(GAUser data) {
                // On success, on the UI thread, the loading state is hidden, the activity
                // finishes, the credentials are saved and the login manager gets the user with a
                // fixed account type of 2.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //关闭正在加载的提醒框
                        hideLoading();
                        //销毁掉界面
                        finish();
                        //保存邮箱登录的账号密码
                        EmailAccountStore.getInstance().saveEmailAccount(new GAEmailAccount(email, password));
                        //登录管理器进行处理
                        GALoginManager.getInstance().onLoginSuccess(2, data);
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e("PLAYFUNSDK", "SocialDialogLoginActivity", "doRegister failed. code:" + code + "\n" + "msg:" + msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Here code is the failure-code parameter, which shadows the
                        // verification-code field; 1 shows the server's msg, and any other value
                        // shows the generic register-failed tip.
                        if (code == 1) {
                            ResourceUtils.showTip(SocialDialogLoginActivity.this, msg);
                        } else {
                            ResourceUtils.showTip(SocialDialogLoginActivity.this, "R.string.playfun_register_failed");
                        }
                    }
                });
            }
        });
    }

    //重置密码的接口
    private void doResetPassword() {
        showLoading();
        //重置密码接口
        UserApi.resetPassword(email, password, code, new IApiListener() {
            @Override
            public void onSuccess(Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // After the success tip, the login screen is pushed on top of the stack
                        // rather than reached by popping.
                        ResourceUtils.showTip(SocialDialogLoginActivity.this, "R.string.playfun_reset_pwd_suc");
                        //跳转到登录界面
                        push(emailLoginFragment);
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e("PLAYFUNSDK", "SocialDialogLoginActivity", "doReset failed. code:" + code + "\n" + "msg:" + msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        //code为1时显示返回的msg
                        if (code == 1) {
                            // Failure code 1 shows the server's msg as it is; any other code shows
                            // the generic reset-failed tip.
                            ResourceUtils.showTip(SocialDialogLoginActivity.this, msg);
                        } else {
                            ResourceUtils.showTip(SocialDialogLoginActivity.this, "R.string.playfun_reset_pwd_failed");
                        }
                    }
                });
            }
        });
    }
}
