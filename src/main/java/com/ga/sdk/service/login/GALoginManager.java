/*
 * Holds the SDK's single login state: the current user, the active login type, and a map from
 * integer login type to ILoginComponent. init registers the visitor component as type 1. login
 * first tries a token login with the stored user and falls back to opening
 * SocialDialogLoginActivity. loginForSocialPlatform hands a type to its component and ignores a
 * repeat call within one second. onLoginSuccess and onLoginFailed end an attempt by setting or
 * clearing the user and resetting the in-progress flag. logout asks the active component to log
 * out, then clears the cached and stored user.
 */
package com.ga.sdk.service.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ga.sdk.api.IApiListener;
import com.ga.sdk.api.impl.UserApi;
import com.ga.sdk.app.GAGlobalConfig;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.DeviceUtils;
import com.ga.sdk.common.utils.GAGuestUtils;
import com.ga.sdk.common.utils.ResourceUtils;
import com.ga.sdk.data.GAUser;
import com.ga.sdk.floatingview.FloatWindowService;
import com.ga.sdk.service.GASDKManager;
import com.ga.sdk.service.login.visitor.VisitorLogin;
import com.ga.sdk.store.UserStore;
import com.ga.sdk.ui.activities.SocialDialogLoginActivity;
import com.ga.sdk.ui.base.BaseFragmentActivity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GALoginManager {
    // cache
    private GAUser currLoginUser;

    // login
    private volatile int currLoginType;
    /**
     * True from the moment loginForSocialPlatform hands off to a component until onLoginSuccess or
     * onLoginFailed resets it.
     */
    private volatile boolean isLogin;
    /**
     * Wall-clock milliseconds of the last accepted loginForSocialPlatform call; used with isLogin
     * for the one-second guard.
     */
    private long lastTimeStamp = 0;

    // register
    private IApiListener<GAUser> registerListener;

    // retry
    private boolean isUploadRegisterFail = false;
    /**
     * retry compares this against 3 to choose between another guest attempt and reporting failure.
     */
    private int retryTimes = 0;

    private final Map<Integer, ILoginComponent> socialLoginComponents = new ConcurrentHashMap<Integer, ILoginComponent>();

    private volatile static GALoginManager instance = null;

    private GALoginManager() {}

    /**
     * Double-checked locking on a volatile field, so only one instance is created even when first
     * called from several threads.
     */
    public static GALoginManager getInstance() {
        if (instance == null) {
            synchronized (GALoginManager.class) {
                if (instance == null) {
                    instance = new GALoginManager();
                }
            }
        }

        return instance;
    }

    /**
     * A later registration for the same type replaces the earlier component.
     */
    public synchronized void registerLoginComponent(int loginType, ILoginComponent loginComponent) {
        if (socialLoginComponents.containsKey(loginType)) {
            socialLoginComponents.remove(loginType);
        }

        socialLoginComponents.put(loginType, loginComponent);
    }

    public void init(final Context context) {
        Log.d("PLAYFUNSDK", "GALoginManager", "start init login types");
        registerLoginComponent(1, new VisitorLogin());
    }

    /**
     * With a stored user, the token login runs asynchronously. Success goes to onLoginSuccess and
     * failure opens the login dialog, both on the UI thread. The login type comes from the account
     * type the server returns. With no stored user, the dialog opens at once on the calling
     * thread.
     */
    public void login(final Activity context) {
        GAUser lastLoginedUser = UserStore.getInstance().getLoginedUser();
        if (lastLoginedUser != null) {
            UserApi.tokenLogin(lastLoginedUser.getAccountType(), lastLoginedUser.getUid(), lastLoginedUser.getName(), lastLoginedUser.getAccountType(), lastLoginedUser.getToken(), DeviceUtils.getDeviceID(context), new IApiListener<GAUser>() {
                @Override
                public void onSuccess(final GAUser gaUser) {
                    ResourceUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            getInstance().onLoginSuccess(gaUser.getAccountType(), gaUser);
                        }
                    });
                }

                @Override
                public void onFailed(int code, String msg) {
                    Log.d("PLAYFUNSDK", "GALoginManager", "token login failed. code:" + code + "\nmsg:" + msg);

                    ResourceUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(context, SocialDialogLoginActivity.class);
                            context.startActivity(intent);
                        }
                    });
                }
            });
        } else {
            Intent intent = new Intent(context, SocialDialogLoginActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Starts a type 1 platform login with the temporary guest UID and the device ID. The result is
     * delivered to the registerListener field.
     */
    private void guestRegisterLogin(final Activity context, IApiListener<GAUser> loginListener) {
        UserApi.platformLogin(1, GAGuestUtils.getTempUID(context), null, null, null, DeviceUtils.getDeviceID(context), registerListener);
    }

    /**
     * Example: retryTimes 4 reports failure through GASDKManager with code 6667 and type 1. A
     * value of 3 or less starts another guest attempt.
     */
    private void retry(final Activity context, IApiListener<GAUser> loginListener) {
        Log.d("PLAYFUNSDK", "GALoginManager", "retry retryTimes:" + retryTimes);

        if (retryTimes > 3) {
            // 游客登录失败,sdk默认登录失败回调
            GASDKManager.getInstance().onLoginFailed(6667, 1, "Login failed");
        } else {
            Log.d("PLAYFUNSDK", "GALoginManager", "retry login retryTimes:" + retryTimes);

            guestRegisterLogin(context, loginListener);
        }
    }

    /**
     * An unregistered type fails at once with code -1, told to the listener only if it is
     * non-null.
     */
    public void loginForSocialPlatform(final BaseFragmentActivity context, int loginType, ISocialLoginResultListener loginListener) {
        if (!socialLoginComponents.containsKey(loginType)) {
            Log.e("PLAYFUNSDK", "GALoginManager", "login failed. login type not exists:" + loginType);

            if (loginListener != null) {
                loginListener.onSocialLoginFailed(-1, "curr login type not support." + loginType);
            }

            return;
        }

        // Blocks only within one second of the last start. Example: a start at 10000 ms with
        // isLogin still true ignores a call at 10600 (600 < 1000) but lets one at 11200 through.
        if (isLogin && System.currentTimeMillis() - lastTimeStamp < 1000) {
            Log.w("PLAYFUNSDK", "GALoginManager", "already has a login task. just ignore.");

            return;
        }

        // Recorded before the component runs, so a rapid second tap during its login is caught by
        // the guard above.
        lastTimeStamp = System.currentTimeMillis();
        isLogin = true;
        currLoginType = loginType;

        ILoginComponent loginComponent = socialLoginComponents.get(loginType);
        loginComponent.login(context, loginListener);
    }

    /**
     * Without a cached user nothing happens, and the stored user is kept. The component for
     * currLoginType is asked to log out only if one is registered. The cached user, stored user
     * and floating view are cleared in either case.
     */
    public void logout(Activity context) {
        if (currLoginUser == null) {
            return;
        }

        if (socialLoginComponents.containsKey(currLoginType)) {
            socialLoginComponents.get(currLoginType).logout(context);
        }

        currLoginUser = null;
        UserStore.getInstance().deleteLoginedUser();
        FloatWindowService.getInstance().hideFloatView();
    }

    /**
     * Returns silently if the activity is null or finishing, no user is cached, or the global
     * config turns the view off. A click hides the view and then opens the passport screen.
     */
    public void showFloatingView(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (currLoginUser == null) {
            return;
        }

        if (!GAGlobalConfig.getInstance().isShowFloatingView()) {
            Log.w("PLAYFUNSDK", "GALoginManager", "floating view is hide for curr game. if you want to show, you can switch it in the management console.");

            return;
        }

        if (currLoginUser == null) {
            Log.w("PLAYFUNSDK", "GALoginManager", "floating view is hide for curr game. currLoginUser is null.");

            return;
        }

        FloatWindowService.getInstance().showFloatView(activity);
        FloatWindowService.getInstance().setListener(new FloatWindowService.IFloatingViewListener() {
            @Override
            public void onViewClicked() {
                Log.d("PLAYFUNSDK", "GALoginManager", "floating view on clicked....");

                hideFloatingView();

                GASDKManager.getInstance().showPassport(activity);
            }
        });
    }

    public void hideFloatingView() {
        FloatWindowService.getInstance().hideFloatView();
    }

    /**
     * Same as the three-argument form, with the success event always sent to GASDKManager.
     */
    public void onLoginSuccess(int loginType, GAUser gaUser) {
        onLoginSuccess(loginType, gaUser, true);
    }

    /**
     * The user is cached and saved under loginType before the optional GASDKManager notification.
     * Passing false updates local state without notifying.
     */
    public void onLoginSuccess(int loginType, GAUser gaUser, boolean isDispatchEvent) {
        this.currLoginUser = gaUser;
        GALoginManager.getInstance().setCurrLoginUser(gaUser);

        UserStore.getInstance().saveLoginedUser(loginType, gaUser);

        if (isDispatchEvent) {
            GASDKManager.getInstance().onLoginSuccess(loginType, gaUser);
        }

        isLogin = false;
    }

    /**
     * Clears only the cached user and the in-progress flag; the user saved by UserStore is left in
     * place.
     */
    public void onLoginFailed(int loginType, int code, String msg) {
        currLoginUser = null;
        isLogin = false;
    }

    /**
     * Login state is judged only by whether a user is cached in memory.
     */
    public boolean isUserAlreadyLogin() {
        return currLoginUser != null;
    }

    public GAUser getCurrLoginUser() {
        return currLoginUser;
    }

    public void setCurrLoginUser(GAUser currLoginUser) {
        this.currLoginUser = currLoginUser;
    }
}
