/*
 * Hosts the account-center screens as fragments in one activity and moves between them with push
 * and back-stack pops when each fragment calls back through the flow-callback interfaces this
 * class implements. onCreate resolves every screen fragment up front, and onAttachFragment gives
 * each known fragment type this activity as its callback. The fields email, password, code and
 * emailCodeType are shared state: earlier screens (register or find-password) fill them, and
 * onEmailCodeVerify, doRegister and doResetPassword read them later, so those screens must run in
 * that order. Network results arrive on listeners and switch back to the UI thread before they
 * touch loading state or navigation.
 */
package com.ga.sdk.ui.activities;

import android.os.Bundle;
import android.view.KeyEvent;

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
import com.ga.sdk.data.GARoleData;
import com.ga.sdk.data.GASocialLoginResult;
import com.ga.sdk.data.GAUser;
import com.ga.sdk.plugin.analytics.GAAnalytics;
import com.ga.sdk.service.GASDKManager;
import com.ga.sdk.service.login.GALoginManager;
import com.ga.sdk.store.EmailAccountStore;
import com.ga.sdk.store.UserStore;
import com.ga.sdk.ui.activities.fragments.EmailCodeFragment;
import com.ga.sdk.ui.activities.fragments.EmailFindPasswordFragment;
import com.ga.sdk.ui.activities.fragments.EmailLoginFragment;
import com.ga.sdk.ui.activities.fragments.EmailRegisterFragment;
import com.ga.sdk.ui.activities.fragments.EmailResetPasswordFragment;
import com.ga.sdk.ui.activities.fragments.ParameterVisualizationFragment;
import com.ga.sdk.ui.activities.fragments.PassportFragment;
import com.ga.sdk.ui.activities.fragments.SwitchAccountFragment;
import com.ga.sdk.ui.base.BaseFragmentActivity;
import com.ga.sdk.ui.utils.GAActivityHelper;

/*
    通行证 Activity
 */
public class PassportActivity extends BaseFragmentActivity
        implements PassportFragment.IPassportFlowCallback,
            EmailLoginFragment.IEmailLoginFlowCallback,
            EmailRegisterFragment.IRegisterFlowCallback,
            EmailCodeFragment.IEmailCodeFlowCallback,
            EmailFindPasswordFragment.IFindPasswordFlowCallback,
            EmailResetPasswordFragment.IResetPasswordFlowCallback,
            SwitchAccountFragment.ISwitchAccountFlowCallback,
            ParameterVisualizationFragment.IParameterVisualizationFlowCallback {

    /**
     * Each field is set once in onCreate and reused by every push below, so showing a screen twice
     * pushes the same fragment object.
     */
    private PassportFragment passportFragment;
    private EmailLoginFragment emailLoginFragment;
    private EmailRegisterFragment emailRegisterFragment;
    private EmailCodeFragment emailCodeFragment;
    private EmailFindPasswordFragment emailFindPasswordFragment;
    private EmailResetPasswordFragment emailResetPasswordFragment;
    private SwitchAccountFragment switchAccountFragment;
    private ParameterVisualizationFragment parameterVisualizationFragment;

    /**
     * Values of emailCodeType; they decide whether a verified code in onEmailCodeVerify starts
     * registration or opens the reset-password screen.
     */
    private final int EMAIL_CODE_TYPE_REGISTER = 1;
    private final int EMAIL_CODE_TYPE_RESET = 2;

    /**
     * Collected across screens: email and password come from the register screen, or email alone
     * from find-password; code comes from the code screen; password is replaced in the reset flow
     * by onResetPassword.
     */
    private String email;
    private String password;
    private String code;
    /**
     * Defaults to register, so a code verified before onGotoEmailVerify or onFindPasswordContinue
     * has run is treated as a registration.
     */
    private int emailCodeType = EMAIL_CODE_TYPE_REGISTER;

    //创建
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Custom density is applied before any fragment is resolved or shown, and onDestroy undoes
        // it.
        ScreenAdapterUtil.setCustomDensity(this);

        // Every screen is resolved here, before any callback can navigate, because the push and
        // pop handlers below use these fields directly.
        this.passportFragment = findOrCreateFragment(PassportFragment.class);
        this.emailLoginFragment = findOrCreateFragment(EmailLoginFragment.class);
        this.emailRegisterFragment = findOrCreateFragment(EmailRegisterFragment.class);
        this.emailCodeFragment = findOrCreateFragment(EmailCodeFragment.class);
        this.emailFindPasswordFragment = findOrCreateFragment(EmailFindPasswordFragment.class);
        this.emailResetPasswordFragment = findOrCreateFragment(EmailResetPasswordFragment.class);
        this.switchAccountFragment = findOrCreateFragment(SwitchAccountFragment.class);
        this.parameterVisualizationFragment = findOrCreateFragment(ParameterVisualizationFragment.class);
        // The static request on ParameterVisualizationFragment is issued on every creation,
        // including recreation, whether or not that screen is ever opened.
        ParameterVisualizationFragment.requestToGoogle();
        // Only a fresh start pushes the first screen; after recreation the restored fragment state
        // is left as it is, so the first screen is not added a second time.
        if (savedInstanceState == null) {
            push(this.passportFragment);
        }
    }

    // enable Fragment-Call Back
    @Override
    public void onAttachFragment(FragmentManager fragmentManager, Fragment fragment) {
        // Gives each recognised fragment type this activity as its flow callback; a fragment of
        // any other type gets no callback from here.
        if(fragment instanceof PassportFragment) {
            ((PassportFragment) fragment).setFlowCallback(this);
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
        } else if(fragment instanceof SwitchAccountFragment) {
            ((SwitchAccountFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof ParameterVisualizationFragment) {
            ((ParameterVisualizationFragment) fragment).setFlowCallback(this);
        }
    }

    //销毁
    @Override
    protected void onDestroy() {
        // Density is reset before super.onDestroy, pairing with setCustomDensity in onCreate.
        ScreenAdapterUtil.resetDensity(this);
        super.onDestroy();
    }

    //账号绑定成功，游客账号变成正式账号，此时生成了新用户
    @Override
    public void onSocialBindSuccess(int accountType, GAUser loginUser) {
        // The bind result goes to the SDK manager as an upgrade; the activity stays open.
        GASDKManager.getInstance().onUpgradeSuccess(accountType, loginUser);
    }

    //关闭通行证界面
    @Override
    public void onClosePassport() {
        finish();
    }

    //切换账号
    @Override
    public void onSwitchAccount() {
        push(this.switchAccountFragment);
    }

    //点击联系官方跳转到客服中心
    @Override
    public void onIntentCustomer() {
        // Opens the customer service center with a new, empty role object and a fixed path to its
        // cancellation page.
        GASDKManager.getInstance().showCustomServiceCenter(this,
                new GARoleData(), "/customerService/cancellation");
    }

    //跳转参数可视化界面
    @Override
    public void onParameterVisualization() {
        push(this.parameterVisualizationFragment);
    }

    //邮箱登录
    @Override
    public void onGoToEmailLogin() {
        push(emailLoginFragment);
    }

    //返回按键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and handed to GAActivityHelper.backStacks with the fragment
        // manager; its boolean result is ignored here, whereas PayActivity uses it to report a
        // cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            GAActivityHelper.backStacks(this, fragmentManager);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //切换账号成功
    @Override
    public void onSwitchAccountSuccess(GAUser gaUser) {
        //登录成功后需要把切换的账号设为当前的账号
        GALoginManager.getInstance().setCurrLoginUser(gaUser);
        //保存登录用户
        UserStore.getInstance().saveLoginedUser(gaUser.getAccountType(), gaUser);
        //SDK通知
        GASDKManager.getInstance().onSwitchAccount(gaUser);
        //事件数据回传
        GAAnalytics.getInstance().onLoginSuc(gaUser.getAccountType());
        // The current user and the stored user are updated before the SDK manager and analytics
        // are notified, and the activity finishes only after all four steps.
        finish();
    }

    //关闭切换账号界面
    @Override
    public void onCloseSwitchAccount() {
        fragmentManager.popBackStack();
    }

    /**
     * Only forwards to the superclass and adds no behavior.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    //关闭参数可视化界面
    @Override
    public void onCloseParameterVisualization() {
        fragmentManager.popBackStack();
    }

    //邮箱验证界面返回
    @Override
    public void onEmailCodeBack() {
        fragmentManager.popBackStack();
    }

    @Override
    //邮箱验证按钮
    public void onEmailCodeVerify(String code) {
        // The code is stored before branching: the register path reads it at once in doRegister,
        // while the reset path reads it only later in doResetPassword, after the new password is
        // entered. Example: find-password sets the type to 2, so a verified code pushes the reset
        // screen instead of registering.
        this.code = code;

        //如果是注册认证的话
        if (emailCodeType == EMAIL_CODE_TYPE_REGISTER) {
            doRegister();

        //如果是重置密码认证的话
        } else if (emailCodeType == EMAIL_CODE_TYPE_RESET) {
            //跳转到重置密码界面
            push(emailResetPasswordFragment);
        }
    }

    @Override
    //忘记密码点击登录
    public void onFindPasswordGotoLogin() {
        fragmentManager.popBackStack();
    }

    @Override
    //忘记密码点击继续
    public void onFindPasswordContinue(String email) {
        // Switching the type to reset makes the next verify open the reset-password screen;
        // password is left unchanged until onResetPassword supplies the new one.
        this.email = email;
        emailCodeType = EMAIL_CODE_TYPE_RESET;
        push(emailCodeFragment);
    }

    //邮箱登录成功
    @Override
    public void onEmailLoginSuccess(GAUser loginUser) {
        // Builds a social-login result with type 2, the same type doRegister passes to the login
        // manager, from the logged-in user and the email account read back from the store. It
        // hands that result to the passport fragment instead of finishing, so the passport screen
        // handles an email login as it would a social one.
        GAEmailAccount emailAccount = EmailAccountStore.getInstance().getEmailAccount();
        passportFragment.onSocialLoginSuccess(new GASocialLoginResult(2,
                loginUser.getUid(),
                loginUser.getLoginName(),
                emailAccount.getEmail(),
                emailAccount.getPassword()));
    }

    //返回社交登录界面
    @Override
    public void onEmailLoginGotoSocial() {
        fragmentManager.popBackStack();
    }

    //邮箱登录界面跳转邮箱注册界面
    @Override
    public void onEmailLoginGotoRegister() {
        push(emailRegisterFragment);
    }

    //邮箱登录界面跳转忘记密码界面
    @Override
    public void onEmailLoginGotoFindPassword() {
        push(emailFindPasswordFragment);
    }

    @Override
    //邮箱注册界面返回
    public void onRegisterBack() {
        fragmentManager.popBackStack();
    }

    @Override
    //邮箱注册界面“注册”点击点跳转这个
    public void onGotoEmailVerify(String email, String password) {
        // The credentials are held in memory while the code screen is shown; doRegister sends them
        // only after the code is verified.
        this.email = email;
        this.password = password;
        emailCodeType = EMAIL_CODE_TYPE_REGISTER;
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
    //重置密码界面的回调，传入新密码
    public void onResetPassword(String password) {
        // The new password overwrites the field, and doResetPassword sends it with the email from
        // find-password and the verified code.
        this.password = password;
        doResetPassword();
    }

    //邮箱验证通过后进行注册
    private void doRegister() {
        //设置中判断是否允许邮件登录
        if(!GAGlobalConfig.getInstance().isEmailLoginOpen()) {
            // When email login is disabled in global config, registration stops before any network
            // call and only a tip is shown.
            ResourceUtils.showTip(this, "R.string.playfun_email_login_closed");
            return;
        }
        // This showLoading is matched by hideLoading on both the success path and the failure path
        // below.
        showLoading();
        //邮件注册接口
        UserApi.register(email, password, code, DeviceUtils.getDeviceID(this), new IApiListener<GAUser>() {
            @Override
            public void onSuccess(GAUser data) {
                // On success the activity finishes first, then the email and password are saved
                // and the login manager receives the new user with account type 2, all on the UI
                // thread.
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
                Log.e("PLAYFUNSDK", "PassportActivity", "doRegister failed. code:" + code + "\n" + "msg:" + msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Inside this listener, code is the failure-code parameter, which shadows
                        // the verification-code field. Code 1 shows the server's msg as it is; any
                        // other value, for example 3, shows the generic register-failed tip.
                        if (code == 1) {
                            ResourceUtils.showTip(PassportActivity.this, msg);
                        } else {
                            ResourceUtils.showTip(PassportActivity.this, "R.string.playfun_register_failed");
                        }
                    }
                });
            }
        });
    }

    //重置密码的接口
    private void doResetPassword() {
        showLoading();
        // A raw IApiListener is used, so the success data arrives as Object and is never read.
        UserApi.resetPassword(email, password, code, new IApiListener() {
            //成功
            @Override
            public void onSuccess(Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // After the tip, the login screen is pushed on top of the current stack
                        // rather than reached by popping back.
                        ResourceUtils.showTip(PassportActivity.this, "R.string.playfun_reset_pwd_suc");
                        //跳转到登录界面
                        push(emailLoginFragment);
                    }
                });
            }
            //失败
            @Override
            public void onFailed(int code, String msg) {
                Log.e("PLAYFUNSDK", "PassportActivity", "doReset failed. code:" + code + "\n" + "msg:" + msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        //code为1时显示返回的msg
                        if (code == 1) {
                            // Failure code 1 shows the server's msg as it is; any other code falls
                            // back to the generic reset-failed tip.
                            ResourceUtils.showTip(PassportActivity.this, msg);
                        } else {
                            ResourceUtils.showTip(PassportActivity.this, "R.string.playfun_reset_pwd_failed");
                        }
                    }
                });
            }
        });
    }
}
