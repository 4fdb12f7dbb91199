/*
 * Acts as the single entry point the game calls for init, login, payment, role reporting, web
 * pages, sharing, store reviews and reward ads, and the point the login and payment managers call
 * back so results reach the one GASDKListener. Init sends a device description to UserApi.init.
 * The initing, inited and loginAfterInit flags let login wait for that request or restart it, and
 * a successful init then runs the pending login or shows the update dialog. Many calls check flags
 * in GAGlobalConfig and then forward to other singletons, while the on* methods hide the loading
 * view, notify the listener and record analytics. The context field holds the last Activity stored
 * by init, login or showPassport and is reused wherever no Activity is passed in.
 */
package com.ga.sdk.service;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.ga.sdk.GASDKListener;
import com.ga.sdk.api.ApiRequest;
import com.ga.sdk.api.IApiListener;
import com.ga.sdk.api.impl.RoleApi;
import com.ga.sdk.api.impl.UserApi;
import com.ga.sdk.api.impl.UserCenterApi;
import com.ga.sdk.app.GAGlobalConfig;
import com.ga.sdk.common.activity.ActivityLifeCycleManager;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.ApkHelper;
import com.ga.sdk.common.utils.Base64;
import com.ga.sdk.common.utils.ClickGuard;
import com.ga.sdk.common.utils.DataUtils;
import com.ga.sdk.common.utils.DeviceUtils;
import com.ga.sdk.common.utils.LanguageUtils;
import com.ga.sdk.common.utils.ResourceUtils;
import com.ga.sdk.common.utils.StoreUtils;
import com.ga.sdk.config.GAConfig;
import com.ga.sdk.data.GADevice;
import com.ga.sdk.data.GAOrder;
import com.ga.sdk.data.GAProduct;
import com.ga.sdk.data.GARoleData;
import com.ga.sdk.data.GAShareData;
import com.ga.sdk.data.GAUser;
import com.ga.sdk.data.GAWebOption;
import com.ga.sdk.plugin.GAPlugins;
import com.ga.sdk.plugin.ad.GAAd;
import com.ga.sdk.plugin.ad.reward.GARewardAd;
import com.ga.sdk.plugin.ad.reward.IRewardAdListener;
import com.ga.sdk.plugin.analytics.GAAnalytics;
import com.ga.sdk.plugin.share.GAShare;
import com.ga.sdk.plugin.support.GASupport;
import com.ga.sdk.service.login.GALoginManager;
import com.ga.sdk.service.pay.GAPayManager;
import com.ga.sdk.ui.activities.CustomWebActivity;
import com.ga.sdk.ui.activities.PassportActivity;
import com.ga.sdk.ui.utils.GALoadingUtils;
import com.ga.sdk.ui.widgets.AccountBindingPromptDialog;
import com.ga.sdk.ui.widgets.AccountCancelConfirmDialog;
import com.ga.sdk.ui.widgets.AccountCancelDialog;
import com.ga.sdk.ui.widgets.AccountCancelPromptDialog;
import com.ga.sdk.ui.widgets.GuestTipDialog;
import com.ga.sdk.ui.widgets.ProtocolDialog;
import com.ga.sdk.ui.widgets.UpdateDialog;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * sdk interface manager
 */
public class GASDKManager {
    /**
     * Single shared instance. It is volatile so that a thread reading it in the unlocked first
     * check of getInstance sees a fully built object once another thread has published it.
     */
    private static volatile GASDKManager instance;

    /**
     * Last Activity stored by init, login or showPassport. getGameMainActivity, onPaySuccess,
     * loadRewardAd and the doSDKInit retry started from login all read it, so it can be a
     * different Activity from the one a later call passed in. It is null until init runs.
     */
    private Activity context;

    /**
     * Game callback stored by init. The result methods null-check it before calling. The init
     * callbacks call it without a check, because init throws before doSDKInit when it is null.
     */
    private GASDKListener listener;

    /**
     * Set only by a successful init response. login goes no further than its init checks until
     * this is true.
     */
    private boolean inited = false;

    /**
     * True from the start of doSDKInit until the request answers or throws. While it is true,
     * login only records loginAfterInit and does not start a second request.
     */
    private boolean initing = false;

    /**
     * Pending-login marker set by login when init is running or has not succeeded. The success
     * path clears it and calls login. The failure path clears it and reports a login failure with
     * code 6664.
     */
    private boolean loginAfterInit = false;

    /**
     * Profile from the last successful queryPassportInfo in showPassport. It is stored before
     * PassportActivity starts and is returned by getPassportUser.
     */
    private GAUser passportUser;

    /**
     * Reward ads keyed by ad ID, so loadRewardAd and showRewardAd reuse one GARewardAd per ID. A
     * concurrent map is used because neither method takes a lock.
     */
    private final Map<String, GARewardAd> rewardAdCache = new ConcurrentHashMap<>();

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private GASDKManager() {
    }

    /**
     * Double-checked locking. The unsynchronized check keeps later calls free of the lock. The
     * second check inside the lock stops two threads that both saw null from each creating a
     * manager.
     */
    public static GASDKManager getInstance() {
        if (instance == null) {
            synchronized (GASDKManager.class) {
                if (instance == null) {
                    instance = new GASDKManager();
                }
            }
        }

        return instance;
    }

    /**
     * The onInitBegin event is recorded and the listener and Activity are stored before
     * validation. A null listener, or an empty app ID or key in GAGlobalConfig, throws
     * RuntimeException and doSDKInit never starts, so the app ID and key must be set in
     * GAGlobalConfig before this call.
     */
    public void init(final Activity context, final GASDKListener listener) {
        GAAnalytics.getInstance().onInitBegin();
        
        this.listener = listener;
        this.context = context;

        if (listener == null
                || TextUtils.isEmpty(GAGlobalConfig.getInstance().getAppID())
                || TextUtils.isEmpty(GAGlobalConfig.getInstance().getAppKey())) {
            throw new RuntimeException("sdk init failed. init params not valid. please check appID、 appKey and UGSDKListener");
        }

        doSDKInit();
    }

    /**
     * Describes this device in a GADevice and sends it with the app version code to UserApi.init.
     * The answer arrives later on the API listener, so initing stays true until onSuccess or
     * onFailed runs. An exception while the request is being built is caught, clears initing and
     * reports onInitFailed(-1, ...) to the listener on the calling thread.
     */
    private void doSDKInit() {
        this.initing = true;
        try {
            GADevice currDevice = new GADevice();
            // Channel 0 and OS 1 are fixed values sent with every init request.
            currDevice.setChannelID(0);
            currDevice.setDeviceOS(1);
            currDevice.setDeviceDpi(DeviceUtils.getScreenDpi(context));
            currDevice.setDeviceID(DeviceUtils.getDeviceID(context));
            currDevice.setDeviceType(DeviceUtils.getModel());
            currDevice.setMac(DeviceUtils.getMacAddress());
            currDevice.setPackageName(this.context.getPackageName());

            // init sdk from http
            UserApi.init(ApkHelper.getVersionCode(context, this.context.getPackageName()), currDevice, new IApiListener<GAConfig>() {
                @Override
                public void onSuccess(GAConfig response) {
                    // The flags change before the config is stored and the listener is told. A
                    // login call made from inside onInitSuccess therefore passes both init checks
                    // in login.
                    initing = false;
                    inited = true;

                    // The fetched config goes to GAGlobalConfig, where the later login, pay,
                    // protocol, update and customer-service checks read it.
                    GAGlobalConfig.getInstance().setConfig(response);

                    Log.d("PLAYFUNSDK", "GASDKManager", "sdk init success.");

                    // 显示GDPR通用同意弹窗
                    GAAd.getInstance().showGDPRConsentDialog(context);

                    // onInitSuccess is called on the thread that delivers the API result.
                    // onInitFailed, by contrast, is posted to the UI thread.
                    listener.onInitSuccess();

                    GAAnalytics.getInstance().onInitSuc();

                    // A login queued while init was running is run now on the UI thread instead of
                    // the update check. The update dialog from this path appears only when no
                    // login was pending.
                    if (loginAfterInit) {
                        loginAfterInit = false;
                        // login after init
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                login(context);
                            }
                        });
                    } else {
                        // check if need to update app
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkUpdate(context);
                            }
                        });
                    }

                    // On API 33 and above, notifications need the runtime POST_NOTIFICATIONS
                    // permission. When it is granted, ga.system.push is stored as true; otherwise
                    // a request with code 90001 is made. Both branches return before the check
                    // below, so that check runs only on older versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // 判断是否获取通知权限
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                            Log.d("PLAYFUNSDK","GASDKManager", "notification permission has been obtained.");
                            StoreUtils.putBoolean(context, "ga.system.push", true);
                            return;
                        } else {
                            // 弹出申请窗口
                            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 90001);
                            Log.d("PLAYFUNSDK","GASDKManager", "pop up application.");
                        }
                        return;
                    }
                    // Below API 33 there is no runtime permission, so the app-level notification
                    // switch decides the stored ga.system.push value, true or false.
                    if (isFirebasePushNotificationPermissionGranted(context)) {
                        Log.d("PLAYFUNSDK","GASDKManager", "notification permission has been obtained.");
                        StoreUtils.putBoolean(context, "ga.system.push", true);
                    } else {
                        Log.d("PLAYFUNSDK","GASDKManager", "Not granted notification permission.");
                        StoreUtils.putBoolean(context, "ga.system.push", false);
                    }
                }

                @Override
                public void onFailed(int code, final String msg) {
                    // Only initing is reset. inited stays false, so the next login call starts
                    // doSDKInit again.
                    initing = false;

                    Log.e("PLAYFUNSDK", "GASDKManager", "sdk init failed. code:" + code + "\nmsg:" + msg);

                    GAAnalytics.getInstance().onInitFail();

                    // The init failure and any pending-login failure are posted together to the UI
                    // thread. The game therefore receives onInitFailed first and then the login
                    // failure.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onInitFailed(-1, msg);

                            // need to notify login failed
                            if (loginAfterInit) {
                                loginAfterInit = false;
                                // The code 6664 and login type 0 pass through onLoginFailed, which
                                // forwards the code to the listener unchanged and records a
                                // login-fail event.
                                onLoginFailed(6664, 0, "sdk init failed:" + msg);
                            }
                        }
                    });
                }
            });
        } catch (Exception exception) {
            // This catch path reports on the calling thread and leaves loginAfterInit unchanged.
            initing = false;
            listener.onInitFailed(-1, "sdk init failed with exception: " + exception.getMessage());
            Log.e("PLAYFUNSDK", "GASDKManager", "sdk init failed exception", exception);
        }
    }

    /**
     * Returns whether the user has notifications enabled for this app, as read through
     * NotificationManagerCompat. No runtime permission is queried here.
     */
    public boolean isFirebasePushNotificationPermissionGranted(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Called from onLoginSuccess for login type 1. It chooses between the protocol dialog and the
     * update check. Each path that skips the dialog ends in checkUpdate; the path that shows the
     * dialog does not call checkUpdate here.
     */
    private void checkProtocol(final Activity context) {
        // 判断是否展示协议弹窗
        if (!GAGlobalConfig.getInstance().isProtocolOpen()) {
            Log.d("PLAYFUNSDK", "GASDKManager", "privacy url is not open in manage console, just ignore privacy check");
            checkUpdate(context);
            return;
        }

        String privacyUrl = GAGlobalConfig.getInstance().getPrivacyProtocolUrl();
        String userUrl = GAGlobalConfig.getInstance().getUserProtocolUrl();
        int privacyVer = GAGlobalConfig.getInstance().getPrivacyProtocolVersion();
        int userVer = GAGlobalConfig.getInstance().getUserProtocolVersion();

        Log.d("PLAYFUNSDK", "GASDKManager", "privacy protocol ver:" + privacyVer + "\nprivacy protocol url:" + privacyUrl);
        Log.d("PLAYFUNSDK", "GASDKManager", "user protocol ver:" + userVer + "\nuser protocol url:" + userUrl);

        // Stored versions default to 0, so on a device that never saved one, any server version
        // above 0 clears the agreement. Example: stored privacy version 2 and server version 3
        // give 3 > 2, so ga.agreement is reset to false and the dialog appears even though the
        // user agreed earlier. This method only reads these version keys and never writes them.
        int currPrivacyVer = StoreUtils.getInt(context, "playfun_privacy_protocol_ver", 0);
        int currUserVer = StoreUtils.getInt(context, "playfun_user_protocol_ver", 0);

        if (privacyVer > currPrivacyVer || userVer > currUserVer) {
            StoreUtils.putBoolean(context, "ga.agreement", false);
        }

        // ga.agreement is the same flag that showAgreementDialog reads, so a reset here also
        // affects that method.
        boolean isAgree = StoreUtils.getBoolean(context, "ga.agreement", false);
        if (isAgree) {
            // 已同意隐私协议政策条款
            Log.d("PLAYFUNSDK", "GASDKManager", "curr device is already agree the privacy, just ignore privacy check");
            checkUpdate(context);
            return;
        }

        // 展示协议弹窗
        new ProtocolDialog(context).showDialog();
    }

    /**
     * Shows the update dialog whenever the config carries a version object. No comparison with the
     * installed version happens here. It is reached after init when no login is pending, and from
     * checkProtocol.
     */
    public void checkUpdate(Activity context) {
        if (GAGlobalConfig.getInstance().getVersion() == null) {
            Log.i("PLAYFUNSDK","GASDKManager","checkUpdate GAGlobalConfig.getInstance().getVersion() == null");
            return;
        }
        new UpdateDialog(context,GAGlobalConfig.getInstance().getVersion()).showDialog(); //推出弹窗
    }

    /**
     * Gate for login with three stops. While init is running, the call is queued through
     * loginAfterInit. If init never succeeded, the call is queued and init restarts. If the config
     * closes login, a tip is shown and onLoginFailed reports code 6665. Only when all three pass
     * is the context field updated and the login manager asked to log in. A queued call later runs
     * login with the context field, not with this method's argument.
     */
    public void login(Activity context) {
        if (initing) {
            loginAfterInit = true;
            Log.w("PLAYFUNSDK", "GASDKManager", "sdk now is initing. login will be called after init");
            return;
        }

        if (!inited) {
            Log.w("PLAYFUNSDK", "GASDKManager", "sdk now is not inited. retry and login after init.");
            loginAfterInit = true;

            doSDKInit();
            return;
        }

        if(!GAGlobalConfig.getInstance().isLoginOpen()){
            ResourceUtils.showTip(context, "R.string.playfun_login_closed");
            onLoginFailed(6665, 0, "sdk login is closed");
            return;
        }

        this.context = context;
        GALoginManager.getInstance().login(context);
    }

    /**
     * Logs out through the login manager, then tells the listener directly. onLogout below only
     * notifies the listener and does not touch the login manager.
     */
    public void logout(Activity context) {
        Log.d("PLAYFUNSDK", "GASDKManager", "sdk logout called");

        GALoginManager.getInstance().logout(context);

        if (listener != null) {
            listener.onLogout();
        }
    }

    /**
     * Picks one of two deletion dialogs by the config's account-remove buffer flag. This method
     * itself deletes nothing.
     */
    public void deleteCurrentAccount(Activity context) {
        if(GAGlobalConfig.getInstance().isAccountRemoveBufferOpen()){
            // 显示缓冲删除账号窗口
            new AccountCancelConfirmDialog(context).showDialog();
        }else {
            // 显示删除账号窗口
            new AccountCancelDialog(context).showDialog();
        }
    }

    /**
     * Shows loading, fetches the logged-in user's profile, stores it in passportUser and opens
     * PassportActivity. The no-user, success and failure paths each hide the loading view again.
     * Without a logged-in user it stops before any request is made.
     */
    public void showPassport(Activity context){
        this.context = context;

        GALoadingUtils.showLoading(context);

        GAUser currUser = GALoginManager.getInstance().getCurrLoginUser();
        if(currUser == null){
            Log.w("PLAYFUNSDK","GASDKManager","user is not login. passport show failed");

            GALoadingUtils.hideLoading();

            ResourceUtils.showTip(context,"R.string.playfun_pay_need_login");
            return;
        }

        // 获取个人中心数据
        UserCenterApi.queryPassportInfo(currUser, new IApiListener<GAUser>() {
            @Override
            public void onSuccess(final GAUser response) {
                Log.d("PLAYFUNSDK","GASDKManager","user center data fetch success");

                // Stored before the Activity starts, so the profile is available through
                // getPassportUser by the time PassportActivity runs.
                passportUser = response;

                // The loading view and the Activity start are UI work, so they are posted to the
                // UI thread from the API callback.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GALoadingUtils.hideLoading();

                        Intent intent = new Intent(context, PassportActivity.class);
                        context.startActivity(intent);
                    }
                });
            }

            @Override
            public void onFailed(int code, final String msg) {
                Log.w("PLAYFUNSDK","GASDKManager","user center data fetch failed.msg:" + msg);

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GALoadingUtils.hideLoading();
                        ResourceUtils.showTip(context, msg);
                    }
                });
            }
        });
    }

    public void getAllProducts(Activity context) {
        GAPayManager.getInstance().fetchAllProducts(context);
    }

    /**
     * The order of checks matters. The click guard runs first, so rapid repeats for the same
     * product are dropped with only a log line and no listener callback. Next a missing currency
     * defaults to USD, then the login, guest-payment and pay-enabled checks run. Loading is shown
     * only once all pass, and it is hidden by onPaySuccess, onPayFailed or onPayCancel.
     */
    public void pay(Activity context, GAOrder order) {
        if(ClickGuard.shouldBlock(order.getProductID())){
            Log.w("PLAYFUNSDK", "GASDKManager", "pay click too fast, ignore. productID:" + order.getProductID());
            return;
        }

        if (TextUtils.isEmpty(order.getCurrency())) {
            Log.w("PLAYFUNSDK", "GASDKManager", "price currency is not set. use USD default.");

            // The caller's order object is changed in place, so the default currency stays on it
            // after this call.
            order.setCurrency("USD");
        }

        if (!GALoginManager.getInstance().isUserAlreadyLogin()) {
            Log.e("PLAYFUNSDK", "GASDKManager", "pay failed. user not login. serverID:" +order.getServerID() + "\nroleID:" + order.getRoleID() + "\ncpOrderID:" + order.getCpOrderID() + "\nproductID:" + order.getProductID());

            ResourceUtils.showTip(context, "R.string.playfun_pay_need_login");

            onPayFailed(order, -1, "sdk pay failed. user not login");
            return;
        }

        // Account type 1 is the guest case; the same test drives the guest tip in onPaySuccess.
        // When guest payment is disabled, the binding prompt is shown and the method returns
        // without calling onPayFailed, so the listener hears nothing for this attempt.
        if (GALoginManager.getInstance().getCurrLoginUser().getAccountType() == 1 && !GAGlobalConfig.getInstance().isTouristPaymentOpen()) {
            // 当前用户未绑定游客，无法进行支付操作
            new AccountBindingPromptDialog(context, 1).showDialog();
            return;
        }

        if (!GAGlobalConfig.getInstance().isPayOpen()) {
            Log.e("PLAYFUNSDK", "GASDKManager", "pay failed. the payment function is not enabled. serverID:" +order.getServerID() + "\nroleID:" + order.getRoleID() + "\ncpOrderID:" + order.getCpOrderID() + "\nproductID:" + order.getProductID());

            ResourceUtils.showTip(context, "R.string.playfun_pay_closed");

            onPayFailed(order, -1, "sdk pay is closed");
            return;
        }

        // 展示支付loading
        GALoadingUtils.showLoading(context);

        GAPayManager.getInstance().pay(context, order);
    }

    public void onCustomEvent(String eventName, Map<String, Object> custom) {
        GAAnalytics.getInstance().onCustomEvent(eventName, custom);
    }

    /**
     * Dispatches on the role event type, where a null type maps to 0 and matches no case. These
     * local calls run before any validation, so they fire even when the upload below is rejected.
     */
    public void submitGameData(Activity context, GARoleData roleData) {
        switch (roleData.getType() == null ? 0 : roleData.getType()) {
            case 1:
                // create role
                GAAnalytics.getInstance().onCreateRoleBegin(roleData);
                break;
            case 2:
                // enter game
                GAPayManager.getInstance().onEnterGame(context);

                GASupport.getInstance().onEnterGame(roleData);

                GAAnalytics.getInstance().onEnterGameBegin(roleData);
                break;
            case 3:
                // level up
                GAAnalytics.getInstance().onLevelup(roleData);
                break;
            case 4:
                // exit game
                GAAnalytics.getInstance().onExitGame(roleData);
                break;

            case 5:
                // delete role
                GAAnalytics.getInstance().onDelRole(roleData);
                // Type 5 also passes the checks below, so the same role data is sent to
                // RoleApi.upload after delRoleData.
                RoleApi.delRoleData(roleData);
                break;
        }

        // The upload needs a logged-in user whose uid equals the role's uid, a positive type, and
        // non-empty server and role IDs. Each failed check only logs and returns. Exceptions
        // inside this block are caught and logged.
        try {
            GAUser currLoginedUser = GALoginManager.getInstance().getCurrLoginUser();
            if (currLoginedUser == null || TextUtils.isEmpty(currLoginedUser.getUid())) {
                Log.e("PLAYFUNSDK", "GASDKManager", "submitGameData failed. currLoginedUser is null.");
                return;
            }

            // check role data uid field
            if (TextUtils.isEmpty(roleData.getUid()) || !roleData.getUid().equals(currLoginedUser.getUid())) {
                Log.e("PLAYFUNSDK", "GASDKManager", "submitGameData uid is empty or is not same");
                return;
            }
            Log.d("PLAYFUNSDK", "GASDKManager", "submitGameData role uid:" + roleData.getUid());

            if (roleData.getType() == null
                    || roleData.getType() <= 0
                    || TextUtils.isEmpty(roleData.getServerID())
                    || TextUtils.isEmpty(roleData.getRoleID())) {
                Log.e("PLAYFUNSDK", "GASDKManager", "submitGameData failed. invalid params.");
                return;
            }

            RoleApi.upload(roleData);
        } catch (Exception exception) {
            Log.e("PLAYFUNSDK", "GASDKManager", "submitGameData failed with exception.", exception);
        }
    }

    public void onCompleteTutorial(int index, String name) {
        GAAnalytics.getInstance().onCompleteTutorial(index, name);
    }

    /**
     * Applies the system language, read from LanguageUtils, through setLanguage when the hosting
     * Activity forwards its onCreate here.
     */
    public void onCreate(Activity context) {
        Log.d("PLAYFUNSDK", "GASDKManager", "onCreate called in sdk manager");

        String systemLang = LanguageUtils.getSystemLanguageType(context);
        Log.d("PLAYFUNSDK", "GASDKManager", "onCreate system language type: " + systemLang);
        GASDKManager.getInstance().setLanguage(context, systemLang);
    }

    public void onStart(Activity context) {
        Log.d("PLAYFUNSDK", "GASDKManager", "onStart called in sdk manager");
    }

    /**
     * The floating view is shown on resume and hidden in onPause, so it appears only while the
     * Activity is in the foreground. Plugin listeners get the same resume, pause and destroy
     * events.
     */
    public void onResume(Activity context) {
        Log.d("PLAYFUNSDK", "GASDKManager", "onResume called in sdk manager");

        GALoginManager.getInstance().showFloatingView(context);

        GAPayManager.getInstance().onResume(context);

        GAPlugins.getInstance().getActivityListeners().onResume(context);
    }

    public void onPause(Activity context) {
        Log.d("PLAYFUNSDK", "GASDKManager", "onPause called in sdk manager");

        GALoginManager.getInstance().hideFloatingView();

        GAPlugins.getInstance().getActivityListeners().onPause(context);
    }

    public void onStop(Activity context) {
        Log.d("PLAYFUNSDK", "GASDKManager", "onStop called in sdk manager");
    }

    public void onRestart(Activity context) {
        Log.d("PLAYFUNSDK", "GASDKManager", "onRestart called in sdk manager");
    }

    public void onDestroy(Activity context) {
        Log.d("PLAYFUNSDK", "GASDKManager", "onDestroy called in sdk manager");

        GAPayManager.getInstance().onDestroy(context);

        GAPlugins.getInstance().getActivityListeners().onDestroy(context);
    }

    /**
     * Activity results are handed only to ActivityLifeCycleManager.
     */
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        ActivityLifeCycleManager.getInstance().onActivityResult(context, requestCode, resultCode, data);
    }

    public void onLogout() {
        Log.d("PLAYFUNSDK", "GASDKManager", "sdk on logout called");

        if (listener != null) {
            listener.onLogout();
        }
    }

    /**
     * Entry point for a finished login. An account with removed state 2 gets the cancel-deletion
     * prompt, and the method returns before ad IDs are attached, the listener is told or analytics
     * run. Otherwise device identifiers are copied onto the user, the listener receives the user,
     * and register and login events are recorded. For login type 1 the protocol check runs, then
     * the floating view is shown, both against the Activity in the context field.
     */
    public void onLoginSuccess(int loginType, GAUser gaUser) {
        Log.d("PLAYFUNSDK", "GASDKManager", "sdk login success. login type:" + loginType + "\nlogin result:" + gaUser.getUid());

        Log.d("PLAYFUNSDK", "GASDKManager", "account Removed:" + gaUser.getRemoved());

        //APP 取消注销提示
        if(gaUser.getRemoved() == 2){
            new AccountCancelPromptDialog(getGameMainActivity(),loginType,gaUser).showDialog();
            return;
        }
        //ads
        gaUser.setGaid(DeviceUtils.getGaid());
        gaUser.setFcmToken(DeviceUtils.getFcmToken());
        gaUser.setAdid(DeviceUtils.getAdid());
        gaUser.setAfid(DeviceUtils.getAfid());
        gaUser.setOaid(DeviceUtils.getOaid());

        if (listener != null) {
            listener.onLoginSuccess(gaUser);
        }

        // A new account records both the register event and the login event.
        if (gaUser.isNewAccount()) {
            GAAnalytics.getInstance().onRegisterSuc(gaUser.getAccountType());

        }
        GAAnalytics.getInstance().onLoginSuc(gaUser.getAccountType());

        GASupport.getInstance().onLogin();

        // 登陆APP 隐私条款检测
        if(loginType == 1){
            checkProtocol(getGameMainActivity());
        }

        // 展示悬浮按钮
        GALoginManager.getInstance().showFloatingView(getGameMainActivity());
    }

    /**
     * A cancel reaches the game as a login failure with code 6661. Unlike onLoginFailed, it
     * records no analytics event.
     */
    public void onLoginCanceled(String msg) {
        Log.e("PLAYFUNSDK", "GASDKManager", "sdk login canceled");

        if (listener != null) {
            listener.onLoginFailed(6661, msg);
        }
    }

    /**
     * Used by the login flow and by this class for closed login (6665) and failed init (6664). The
     * code is passed to the listener unchanged.
     */
    public void onLoginFailed(int code, int loginType, String msg) {
        Log.e("PLAYFUNSDK", "GASDKManager", "sdk login failed. login type:" + loginType + "\nerror msg:" + msg);

        if (listener != null) {
            listener.onLoginFailed(code, msg);
        }

        GAAnalytics.getInstance().onLoginFail(loginType);
    }


    public void onUpgradeSuccess(int loginType, GAUser gaUser) {
        Log.d("PLAYFUNSDK", "GASDKManager", "sdk visitor upgrade success. login type:" + loginType + "\nlogin result:" + gaUser.getUid());

        if (listener != null) {
            listener.onUpgradeSuccess(gaUser);
        }

        GAAnalytics.getInstance().onAccountUpgradeSuc(loginType);
    }

    /**
     * Hides loading, notifies the game and records the purchase. In between, a guest account (type
     * 1) may see GuestTipDialog. The tms key holds the millisecond time the dialog was last
     * answered. An empty value means it was never shown; otherwise the dialog reappears once the
     * whole hours since then exceed 24.
     */
    public void onPaySuccess(GAOrder order) {
        GALoadingUtils.hideLoading();

        Log.d("PLAYFUNSDK", "GASDKManager", "sdk pay success");

        if (listener != null) {
            listener.onPaySuccess(order);
        }

        // 判断当前用户是否游客登陆
        if(GALoginManager.getInstance().getCurrLoginUser().getAccountType() == 1){
            try {
                long currTime = System.currentTimeMillis();

                String tms = StoreUtils.getString(context,"tms");
                if(TextUtils.isEmpty(tms)){
                    // 展示弹窗
                    new GuestTipDialog().showDialog(context, new GuestTipDialog.OnGuestTipDialogListener() {
                        @Override
                        public void onConfirm() {
                            Log.d("PLAYFUNSDK","VisitorLogin","user confirm guest tip dialog");

                            // 缓存当前毫秒数
                            StoreUtils.putString(context,"tms",String.valueOf(System.currentTimeMillis()));

                            Intent intent = new Intent(context, PassportActivity.class);
                            context.startActivity(intent);
                        }
                        @Override
                        public void onCancel() {
                            Log.d("PLAYFUNSDK","VisitorLogin","user cancelled guest tip dialog");

                            // 缓存当前毫秒数
                            StoreUtils.putString(context,"tms",String.valueOf(System.currentTimeMillis()));
                        }
                    });

                } else{
                    long lasTms = Long.valueOf(tms);
                    long intervalMillis = currTime - lasTms;
                    // Integer division drops the remainder. For example, 24 hours 59 minutes gives
                    // 24 and no dialog, while 25 hours gives 25 and shows it. A stored value that
                    // Long.valueOf cannot parse throws, is caught below, and the dialog is
                    // skipped.
                    long hours = intervalMillis/ 3600000;
                    if(hours > 24){
                        // 弹出弹窗
                        new GuestTipDialog().showDialog(context, new GuestTipDialog.OnGuestTipDialogListener() {
                            @Override
                            public void onConfirm() {
                                Log.d("PLAYFUNSDK","VisitorLogin","user confirm guest tip dialog");

                                // 缓存当前毫秒数
                                StoreUtils.putString(context,"tms",String.valueOf(System.currentTimeMillis()));

                                Intent intent = new Intent(context, PassportActivity.class);
                                context.startActivity(intent);
                            }
                            @Override
                            public void onCancel() {
                                Log.d("PLAYFUNSDK","VisitorLogin","user cancelled guest tip dialog");

                                // 缓存当前毫秒数
                                StoreUtils.putString(context,"tms",String.valueOf(System.currentTimeMillis()));
                            }
                        });
                    }
                }
            } catch (Exception e) {
                Log.e("PLAYFUNSDK","VisitorLogin","visitor login failed with exception.",e);
            }
        }

        GAAnalytics.getInstance().onPurchaseSuc(order);
    }

    /**
     * The listener is passed -1 whatever code arrives; the given code appears only in the log.
     * onPayCancel below follows the same pattern.
     */
    public void onPayFailed(GAOrder order, int code, String error) {
        GALoadingUtils.hideLoading();

        Log.d("PLAYFUNSDK", "GASDKManager", "sdk pay failed. code: " + code + ";msg:" + error);

        if (listener != null) {
            listener.onPayFailed(-1, error);
        }

        GAAnalytics.getInstance().onPurchaseFailed(order);
    }

    public void onPayCancel(GAOrder order, int code, String error) {
        GALoadingUtils.hideLoading();

        Log.d("PLAYFUNSDK", "GASDKManager", "sdk pay cancel. code: " + code + ";msg:" + error);

        if (listener != null) {
            listener.onPayCancel(-1, error);
        }

        GAAnalytics.getInstance().onPurchaseCancel(order);
    }

    /**
     * Success is signalled to the game as code 0 with the product list.
     */
    public void onFetchProductsSuccess(List<GAProduct> products) {
        if (listener != null) {
            listener.onProductsResult(0, products);
        }
    }

    /**
     * Failure reports code -1 with an empty list rather than null, so the game can iterate the
     * result in both cases.
     */
    public void onFetchProductsFailed() {
        if (listener != null) {
            listener.onProductsResult(-1, new ArrayList<GAProduct>());
        }
    }

    /**
     * Only an agreement records an analytics event, but the listener hears both outcomes.
     * showAgreementDialog calls this with true when the agreement flag is already stored.
     */
    public void onPolicyResult(boolean isAgree) {
        //用户同意政策，记录相关事件
        if (isAgree) {
            GAAnalytics.getInstance().onAgreementAndPolicyAgree();
        }

        if (listener != null) {
            listener.onPolicyResult(isAgree);
        }
    }

    public void onSwitchAccount(GAUser currUser) {
        if (listener != null) {
            listener.onSwitchAccount(currUser);
        }
    }

    public void onShareResult(boolean result) {
        if (listener != null) {
            listener.onShareResult(result);
        }
    }

    /**
     * Returns the context field, the Activity that init, login or showPassport last stored. It is
     * null before init.
     */
    public Activity getGameMainActivity() {
        return context;
    }

    public void scanQRCode(Activity context) {

    }

    /**
     * Answers at once through onPushToken with the current token and the two stored switches, each
     * false when never written. With no listener it does nothing.
     */
    public void getFCMToken(Activity context) {
        Log.d("PLAYFUNSDK","GASDKManager","get FCM token");

        if(listener != null){
            // 获取当前已开启的推送
            boolean appPush = StoreUtils.getBoolean(context,"ga.app.push",false);
            boolean otherPush = StoreUtils.getBoolean(context,"ga.other.push",false);
            listener.onPushToken(DeviceUtils.getFcmToken(),appPush,otherPush);
        }
    }

    public GAUser getPassportUser() {
        return passportUser;
    }

    /**
     * Opens the service centre in CustomWebActivity with a Base64 encoding of the role data plus
     * the logged-in user's token and uid. The URL is the configured base with trailing slashes
     * removed, joined directly to serviceCenterUrl. If building the JSON throws, for example with
     * no logged-in user, the page still opens with empty role data.
     */
    public void showCustomServiceCenter(Activity context, GARoleData roleData, String serviceCenterUrl){
        if(TextUtils.isEmpty(serviceCenterUrl)) {
            Log.e("PLAYFUNSDK", "GASDKManager", "custom service url is null");
            return;
        }

        String customerServiceBaseUrl = GAGlobalConfig.getInstance().getCustomerServiceBaseUrl();
        if (TextUtils.isEmpty(customerServiceBaseUrl)) {
            Log.e("PLAYFUNSDK", "GASDKManager", "customerServiceBaseUrl is null");
            return;
        }

        // Example: a base ending in two slashes loses both, so any separator before the path must
        // come from serviceCenterUrl.
        while (customerServiceBaseUrl.endsWith("/")) {
            customerServiceBaseUrl = customerServiceBaseUrl.substring(0, customerServiceBaseUrl.length() - 1);
        }

        Map<String, Object> roleMap;
        String EncryptJSON = "";
        // roleToMap runs outside the try block, so an exception there is not caught. The puts
        // below set the camel-case keys that the page receives on that map.
        roleMap = DataUtils.getInstance().roleToMap(roleData);
        try {
            roleMap.put("serverId", roleData.getServerID());
            roleMap.put("serverName", roleData.getServerName());
            roleMap.put("roleId", roleData.getRoleID());
            roleMap.put("roleName", roleData.getRoleName());
            roleMap.put("accountId", roleData.getAccountID());
            roleMap.put("roleLevel", roleData.getRoleLevel());
            roleMap.put("createTime", roleData.getCreateTime());
            roleMap.put("lastLevelUpTime", roleData.getLastLevelUpTime());
            roleMap.put("vip", roleData.getVip());
            roleMap.put("appId",GAGlobalConfig.getInstance().getAppID());
            roleMap.put("language", LanguageUtils.getLanguage(context));
            // With no logged-in user this is null, and the call on it throws into the catch below,
            // leaving the encoded string empty.
            GAUser gaUser = GALoginManager.getInstance().getCurrLoginUser();

            roleMap.put("token", gaUser.getToken());
            roleMap.put("uid", gaUser.getUid());
            EncryptJSON = Base64.encode(new JSONObject(roleMap).toString());
            // the encoded data carries the login token, so only its presence is logged
            Log.d("PLAYFUNSDK", "GASDKManager", "EncryptJSON encoded");
        } catch (Exception exception) {
            Log.e("PLAYFUNSDK","GASDKManager","role to json err:" + exception);
        }

        Intent intent = new Intent(context, CustomWebActivity.class);
        intent.putExtra("roleData", EncryptJSON);
        intent.putExtra("url", customerServiceBaseUrl + serviceCenterUrl);
        intent.putExtra("title", ResourceUtils.getString(context,"R.string.playfun_help_view_title"));
        context.startActivity(intent);
    }

    /**
     * Unlike checkProtocol, this compares no protocol versions: any stored agreement counts and is
     * reported at once through onPolicyResult(true) without a dialog. With protocols disabled it
     * returns without any callback.
     */
    public void showAgreementDialog(Activity context) {
        // 判断是否展示协议弹窗
        if (!GAGlobalConfig.getInstance().isProtocolOpen()) {
            Log.w("PLAYFUNSDK", "GASDKManager", "the protocol has not been activated.");
            return;
        }

        // 判断用户是否已经同意过相应协议
        boolean isAgree = StoreUtils.getBoolean(context, "ga.agreement", false);
        if (isAgree) {
            Log.d("PLAYFUNSDK", "GASDKManager", "user already agreed, skip agreement dialog");

            onPolicyResult(true);
            return;
        }

        // 展示弹窗
        new ProtocolDialog(context).showDialog();
    }

    /**
     * Records the show event and opens the configured user-agreement URL in CustomWebActivity.
     * When protocols are disabled, only a warning is logged.
     */
    public void showUserAgreementWeb(Activity context) {
        if (GAGlobalConfig.getInstance().isProtocolOpen()) {
            // 展示用户协议，记录相关事件
            GAAnalytics.getInstance().onAgreementShow();

            Intent intent = new Intent(context, CustomWebActivity.class);
            intent.putExtra("url", GAGlobalConfig.getInstance().getUserProtocolUrl());
            intent.putExtra("title", ResourceUtils.getString(context,"R.string.playfun_user_policy"));
            context.startActivity(intent);
        } else {
            Log.w("PLAYFUNSDK", "GASDKManager", "the protocol has not been activated.");
        }
    }

    /**
     * Same flow as showUserAgreementWeb, but with the privacy URL, the policy-show event and the
     * protocol title.
     */
    public void showPrivacyAgreementWeb(Activity context) {
        if (GAGlobalConfig.getInstance().isProtocolOpen()) {
            // 展示隐私政策，记录相关事件
            GAAnalytics.getInstance().onPolicyShow();

            Intent intent = new Intent(context, CustomWebActivity.class);
            intent.putExtra("url", GAGlobalConfig.getInstance().getPrivacyProtocolUrl());
            intent.putExtra("title", ResourceUtils.getString(context,"R.string.playfun_protocol_title"));
            context.startActivity(intent);
        } else {
            Log.w("PLAYFUNSDK", "GASDKManager", "the protocol has not been activated.");
        }
    }

    /**
     * 展示谷歌评价流程
     */
    public void showGoogleReviewFlow(Activity context) {
        Log.d("PLAYFUNSDK","GASDKManager","showGoogleReviewFlow");

        // Each path ends in onReviewComplete: after launchReviewFlow completes, when
        // requestReviewFlow fails, or when starting throws. The Play review API does not report
        // whether a review was written, so completion only means the flow ended.
        try {
            ReviewManager manager = ReviewManagerFactory.create(context);
            manager.requestReviewFlow().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // launchReviewFlow needs the Activity, so it is started on the UI thread from
                    // the request callback.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ReviewInfo reviewInfo = task.getResult();
                            manager.launchReviewFlow(context, reviewInfo).addOnCompleteListener(task3->{
                                if(listener != null){
                                    listener.onReviewComplete();
                                    Log.d("PLAYFUNSDK", "GASDKManager", "showGoogleReviewFlow onReviewComplete");
                                }
                                Log.d("PLAYFUNSDK","GASDKManager","show review flow:" + task3);
                            });

                        }
                    });
                } else {
                    if(listener != null){
                        listener.onReviewComplete();
                        Log.d("PLAYFUNSDK", "GASDKManager", "showGoogleReviewFlow onReviewComplete");
                    }

                    Log.d("PLAYFUNSDK","GASDKManager","show review flow failed:" + task);
                }
            });
        } catch (Exception e){
            if(listener != null){
                listener.onReviewComplete();
            }
            Log.e("PLAYFUNSDK","GASDKManager","show review flow Exception:" + e);
        }
    }

    /**
     * 展示华为评价流程
     */
    public void showHuaweiReviewFlow(Activity context){
        Log.d("PLAYFUNSDK","GASDKManager","showHuaweiReviewFlow");

        // The store detail page is opened by an intent bound to the store's package. If that app
        // is missing, startActivity throws and only a log line records it. onReviewComplete fires
        // right after the attempt in both cases, not when the user returns.
        try{
            Intent intent = new Intent("com.huawei.appmarket.intent.action.AppDetail");
            intent.setPackage("com.huawei.appmarket");
            intent.putExtra("APP_PACKAGENAME",context.getPackageName());
            context.startActivity(intent);

            Log.d("PLAYFUNSDK","GASDKManager","showHuaweiReviewFlow suc");
        }catch (Exception e){
            Log.d("PLAYFUNSDK","GASDKManager","showHuaweiReviewFlow err:" + e);
        }

        if(listener != null){
            listener.onReviewComplete();
            Log.d("PLAYFUNSDK", "GASDKManager", "showHuaweiReviewFlow onReviewComplete");
        }

        Log.d("PLAYFUNSDK","GASDKManager","showHuaweiReviewFlow");
    }

    /**
     * Builds the same Base64 role payload as showCustomServiceCenter. It adds the token and uid
     * only when a user is logged in and option asks for login status. It then opens url either in
     * an external browser, with the payload as a userInfo query parameter, or in
     * CustomWebActivity, with the payload as an extra.
     */
    public void showCustomWeb(Activity context, GARoleData roleData, GAWebOption option, String url){
        if(TextUtils.isEmpty(url)){
            Log.d("PLAYFUNSDK","GASDKManager","showCustomWeb is null");
            return;
        }

        Map<String, Object> roleMap;
        String EncryptJSON = "";
        roleMap = DataUtils.getInstance().roleToMap(roleData);
        try {
            roleMap.put("serverId", roleData.getServerID());
            roleMap.put("serverName", roleData.getServerName());
            roleMap.put("roleId", roleData.getRoleID());
            roleMap.put("roleName", roleData.getRoleName());
            roleMap.put("accountId", roleData.getAccountID());
            roleMap.put("roleLevel", roleData.getRoleLevel());
            roleMap.put("createTime", roleData.getCreateTime());
            roleMap.put("lastLevelUpTime", roleData.getLastLevelUpTime());
            roleMap.put("vip", roleData.getVip());
            roleMap.put("appId",GAGlobalConfig.getInstance().getAppID());

            // 是否需要传递登录信息
            if(GALoginManager.getInstance().isUserAlreadyLogin()){
                if(option.isNeedLoginStatus()){
                    GAUser gaUser = GALoginManager.getInstance().getCurrLoginUser();
                    roleMap.put("token", gaUser.getToken());
                    roleMap.put("uid", gaUser.getUid());
                }
            }

            EncryptJSON = Base64.encode(new JSONObject(roleMap).toString());
            // the encoded data may carry the login token, so only its presence is logged
            Log.d("PLAYFUNSDK", "GASDKManager", "EncryptJSON encoded");
        } catch (Exception exception) {
            Log.e("PLAYFUNSDK","GASDKManager","role to json err:" + exception);
        }

        // 是否使用外部浏览器打开
        if(option.isOpenBrowser()){
            String realUrl;
            // The separator depends on whether url already has a query: a url with one gets
            // &userInfo=, a url without one gets ?userInfo=. The log line below prints url without
            // this parameter.
            if(ApiRequest.hasQueryParameter(url)){
                realUrl = url + "&userInfo=" + EncryptJSON;
            }else {
                realUrl = url + "?userInfo=" + EncryptJSON;
            }

            Log.d("PLAYFUNSDK","GASDKManager","url=" + url);

            Uri uri = Uri.parse(realUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }else {
            Intent intent = new Intent(context, CustomWebActivity.class);
            intent.putExtra("hideToolBar", option.isHideToolBar());
            intent.putExtra("roleData", EncryptJSON);
            intent.putExtra("url", url);

            // When the option has no title, no title extra is set at all.
            if(!TextUtils.isEmpty(option.getTitle())){
                intent.putExtra("title",option.getTitle());
            }
            context.startActivity(intent);
        }
    }

    /**
     * Each start*Config method passes only the host taken from its argument by
     * ApiRequest.extractDomainFromUrl to the matching GASupport start method.
     */
    public void startHttpConfig(String url) {
        Log.d("PLAYFUNSDK","GASDKManager","startHttpConfig url:" + url);
        GASupport.getInstance().onStartHttp(ApiRequest.extractDomainFromUrl(url));
    }

    public void startPingConfig(String host){
        Log.d("PLAYFUNSDK","GASDKManager","startPingConfig url:" + host);
        GASupport.getInstance().onStartPing(ApiRequest.extractDomainFromUrl(host));
    }

    public void startTCPConfig(String ip,int port){
        Log.d("PLAYFUNSDK","GASDKManager","startTCPConfig url:" + ip + "\nport:" + port);
        GASupport.getInstance().onStartTCP(ApiRequest.extractDomainFromUrl(ip),port);
    }

    public void startMTRConfig(String host){
        Log.d("PLAYFUNSDK","GASDKManager","startMTRConfig url:" + host);
        GASupport.getInstance().onStartMTR(ApiRequest.extractDomainFromUrl(host));
    }

    public void startDNSConfig(String host){
        Log.d("PLAYFUNSDK","GASDKManager","startDNSConfig url:" + host);
        GASupport.getInstance().onStartDNS(ApiRequest.extractDomainFromUrl(host));
    }

    /**
     * Opens the system app-details settings screen for this package, addressed by a package: URI.
     */
    public void openAppSetting(Activity context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package",context.getPackageName(),null);
        intent.setData(uri);
        context.startActivity(intent);

    }

    /**
     * Null data is logged and ignored. Channels 0 and 2 run the same steps: an analytics event,
     * then link, photo or video sharing for share type 0, 1 or 2. Any other channel does nothing,
     * not even the analytics event.
     */
    public void shareContent(Activity context,GAShareData shareData) {
        if(shareData == null){
            Log.e("PLAYFUNSDK","GASDKManager","shareContent shareData is null");
            return;
        }

        Log.d("PLAYFUNSDK","GASDKManager","shareContent shareChannel:" + shareData.getShareChannel() + "\nshareType:" + shareData.getShareType());

        switch (shareData.getShareChannel()) {
            case 0:
                // 将所有渠道作为事件上报
                GAAnalytics.getInstance().onShareType(shareData);

                switch (shareData.getShareType()) {
                    case 0:
                        // 分享公链
                        GAShare.getInstance().onShareLink(context, shareData);
                        break;
                    case 1:
                        // 分享图片
                        GAShare.getInstance().onSharePhoto(context, shareData);
                        break;
                    case 2:
                        // 分享视频
                        GAShare.getInstance().onShareVideo(context, shareData);
                        break;
                    default:
                        Log.d("PLAYFUNSDK", "GASDKManager", "share shareContent default");
                        break;
                }
                break;
            case 2:

                // 将所有渠道作为事件上报
                GAAnalytics.getInstance().onShareType(shareData);

                switch (shareData.getShareType()) {
                    case 0:
                        // 分享公链
                        GAShare.getInstance().onShareLink(context, shareData);
                        break;
                    case 1:
                        // 分享图片
                        GAShare.getInstance().onSharePhoto(context, shareData);
                        break;
                    case 2:
                        // 分享视频
                        GAShare.getInstance().onShareVideo(context, shareData);
                        break;
                    default:
                        Log.d("PLAYFUNSDK", "GASDKManager", "share shareContent default");
                        break;
                }
                break;
        }
    }

    /**
     * Delegates to LanguageUtils. onCreate calls it with the system language.
     */
    public void setLanguage(Context context, String lang) {
        LanguageUtils.setLanguage(context, lang);
    }

    /**
     * Creates and caches one GARewardAd per ad ID on first use, built with the context field. It
     * starts a load on every call, including when the ad is already cached.
     */
    public void loadRewardAd(String adID) {
        GARewardAd rewardAd = rewardAdCache.get(adID);
        if (rewardAd == null) {
            rewardAd = new GARewardAd(context, adID);
            rewardAdCache.put(adID, rewardAd);
        }

        rewardAd.load(context);
    }

    public void showRewardAd(Activity context, String adID, String scenarioID, IRewardAdListener listener) {
        GARewardAd rewardAd = rewardAdCache.get(adID);
        // An ad created here starts loading before show. Every show hands this listener to the ad,
        // also to one cached by loadRewardAd.
        if (rewardAd == null) {
            // An ad created here is built with the Activity passed in, whereas loadRewardAd uses
            // the context field.
            rewardAd = new GARewardAd(context, adID);
            rewardAdCache.put(adID, rewardAd);

            // load
            rewardAd.load(context);
        }
        rewardAd.setAdListener(listener);

        // An empty scenarioID leaves the ad's scenario unchanged by this call.
        if (!TextUtils.isEmpty(scenarioID)) {
            rewardAd.setScenarioId(scenarioID);
        }
        rewardAd.show(context);
    }

    /**
     * Forwards to GAAd with the given Activity. The first consent dialog is shown from the init
     * success path.
     */
    public void showGDPRConsentSecondDialog(Activity context) {
        GAAd.getInstance().showGDPRConsentSecondDialog(context);
    }
}
