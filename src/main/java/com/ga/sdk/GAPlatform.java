/*
 * Exposes the SDK's public API as a lazily created singleton facade, in which nearly every method
 * writes a debug log line tagged PLAYFUNSDK and then forwards its arguments to the GASDKManager
 * singleton. The exceptions to the forwarding are isSandbox, which writes to GAGlobalConfig, and
 * setUserExtraInfo, which goes to GAAnalytics. No method other than getInstance returns a value.
 * The GASDKListener passed to init and the IRewardAdListener passed to showRewardAd are the only
 * callback objects this class hands on. The method docs set the call order: isSandbox first, then
 * init, and getAllProducts before pay. The host Activity relays its lifecycle callbacks and
 * onActivityResult through the matching methods here.
 */
package com.ga.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ga.sdk.app.GAGlobalConfig;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.data.GAOrder;
import com.ga.sdk.data.GARoleData;
import com.ga.sdk.data.GAShareData;
import com.ga.sdk.data.GAWebOption;
import com.ga.sdk.plugin.ad.reward.IRewardAdListener;
import com.ga.sdk.plugin.analytics.GAAnalytics;
import com.ga.sdk.service.GASDKManager;

import java.util.Map;

/**
 * 模块名称: 对外接口类
 * 模块描述: SDK封装平台接口类，SDK对外接口在此统一管理
 */
@SuppressWarnings("unused")
public class GAPlatform {
    
    // **************************************Instance**************************************
    private static GAPlatform instance;

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call; nothing else in this class assigns the field.
     */
    public static GAPlatform getInstance() {
        if (instance == null) {
            instance = new GAPlatform();
        }
        return instance;
    }

    // **************************************Platform**************************************

    /**
     * 主要用于支付的沙盒环境设置.
     * 在调用其它接口前调用.
     * @param bSandBox : 是否为沙盒环境
     */
    public void isSandbox(boolean bSandBox) {
        // Unlike most methods here, this writes the flag to the shared GAGlobalConfig singleton
        // rather than to GASDKManager, which is why it must run before the calls that depend on
        // the environment.
        GAGlobalConfig.getInstance().isSandBox(bSandBox);
    }

    /**
     * 初始化接口.
     *
     * @param activity : 激活
     * @param listener : 平台回调到游戏层逻辑的监听接口
     */
    public void init(Activity activity, GASDKListener listener) {
        Log.d("PLAYFUNSDK", "GAPlatform", "init");
        // This is the only place a GASDKListener is handed on. Its callbacks, such as
        // onInitSuccess, onLoginSuccess, onProductsResult and onPaySuccess, are the only way the
        // void methods below can deliver results.
        GASDKManager.getInstance().init(activity, listener);
    }

    /**
     * 打开登录 UI 界面.
     *
     * @param activity : 激活
     */
    public void login(Activity activity) {
        Log.d("PLAYFUNSDK", "GAPlatform", "login");
        GASDKManager.getInstance().login(activity);
    }

    /**
     * 注销接口.
     *
     * @param activity : 激活
     */
    public void logout(Activity activity) {
        Log.d("PLAYFUNSDK", "GAPlatform", "logout");
        GASDKManager.getInstance().logout(activity);
    }

    /**
     * 删除当前登录账号.
     * 
     * @param activity : 激活
     */
    public void deleteCurrentAccount(Activity activity) {
        Log.d("PLAYFUNSDK", "GAPlatform", "deleteCurrentAccount");
        GASDKManager.getInstance().deleteCurrentAccount(activity);
    }


    /**
     * 打开账号中心面板.
     *
     * @param activity : 激活
     */
    public void showAccountCenter(Activity activity) {
        Log.d("PLAYFUNSDK", "GAPlatform", "showAccountCenter");
        // The account center is opened through the manager's showPassport method; no method named
        // showAccountCenter exists on the manager side.
        GASDKManager.getInstance().showPassport(activity);
    }

    /**
         * 获取所有商品接口，获取成功后，继续调用 pay()接口进行支付.
         *
         * @param activity :  激活
         */
        public void getAllProducts(Activity activity) {
            Log.d("PLAYFUNSDK", "GAPlatform", "getAllProducts");
            // The product list is not returned here; it reaches the game through
            // GASDKListener.onProductsResult.
            GASDKManager.getInstance().getAllProducts(activity);
        }

        /**
         * 支付接口，需要先调用 getAllProducts()接口获取成功 商品ID 再进行支付.
         *
         * @param activity :  激活
         * @param gaOrder :  商品信息
         */
        public void pay(Activity activity, final GAOrder gaOrder) {
            Log.d("PLAYFUNSDK", "GAPlatform", "pay");
            // The product ID inside gaOrder should be one taken from the list delivered to
            // onProductsResult after getAllProducts.
            GASDKManager.getInstance().pay(activity, gaOrder);
        }

    /**
     * 角色信息提交接口.
     * 应在下面时机被调用，为后台运营提供数据支持.
     * 1、角色登陆
     * 2、角色升级
     * 3、角色退出
     *
     * @param activity :  激活
     * @param gameData :  角色信息
     */
    public void submitGameData(Activity activity, final GARoleData gameData) {
        // The log text here is "submit", not the method name, so search the logs for that word.
        Log.d("PLAYFUNSDK", "GAPlatform", "submit");
        GASDKManager.getInstance().submitGameData(activity, gameData);
    }

    /**
     * 新手任务.
     *
     * @param stepNumber : 当前步骤
     * @param step       : 步骤id
     */
    public void onCompleteTutorial(int stepNumber, String step) {
        // Unlike its neighbours, this writes no log line before forwarding.
        GASDKManager.getInstance().onCompleteTutorial(stepNumber, step);
    }

    /**
     * 自定义事件提交.
     *
     * @param eventName : 事件名称
     * @param params    : 事件参数
     */
    public void submitCustomEvent(String eventName, Map<String, Object> params) {
        Log.d("PLAYFUNSDK", "GAPlatform", "submitCustomEvent");
        // The event is forwarded under the manager's onCustomEvent name, with the params map
        // passed on as given.
        GASDKManager.getInstance().onCustomEvent(eventName, params);
    }

    /**
     * 获取 推送服务Token.
     *
     * @param activity : 激活
     */
    public void getFCMToken(Activity activity) {
        Log.d("PLAYFUNSDK", "GAPlatform", "getFCMToken");
        GASDKManager.getInstance().getFCMToken(activity);
    }

    // **************************************Activity**************************************
    public void onCreate(Activity activity) {
        // Each lifecycle hook below logs its own name and passes the same Activity to the
        // GASDKManager method of the same name. The host activity calls each one from its matching
        // callback.
        Log.d("PLAYFUNSDK", "GAPlatform", "onCreate");
        GASDKManager.getInstance().onCreate(activity);
    }

    public void onStart(Activity activity) {
        Log.d("PLAYFUNSDK", "GAPlatform", "onStart");
        GASDKManager.getInstance().onStart(activity);
    }

    public void onResume(Activity activity) {
        Log.d("PLAYFUNSDK", "GAPlatform", "onResume");
        GASDKManager.getInstance().onResume(activity);
    }

    public void onPause(Activity activity) {
        Log.d("PLAYFUNSDK", "GAPlatform", "onPause");
        GASDKManager.getInstance().onPause(activity);
    }

    public void onStop(Activity activity) {
        Log.d("PLAYFUNSDK", "GAPlatform", "onStop");
        GASDKManager.getInstance().onStop(activity);
    }

    public void onRestart(Activity activity) {
        Log.d("PLAYFUNSDK", "GAPlatform", "onRestart");
        GASDKManager.getInstance().onRestart(activity);
    }

    public void onDestroy(Activity activity) {
        Log.d("PLAYFUNSDK", "GAPlatform", "onDestroy");
        GASDKManager.getInstance().onDestroy(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d("PLAYFUNSDK", "GAPlatform", "onActivityResult");
        // requestCode, resultCode and data are passed through unchanged, together with the
        // activity.
        GASDKManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    //------------------------界面接口-------------------------------

    /**
     * 客服入口/服务中心.
     *
     * @param activity :  激活
     * @param gameData :  用户信息
     */
    public void showCustomServiceCenter(Activity activity, GARoleData gameData) {
        Log.d("PLAYFUNSDK", "GAPlatform", "showCustomServiceCenter");
        // The page path is fixed here, so this method always requests the service-center list. To
        // open a caller-chosen address, use openWebViewForUrl.
        GASDKManager.getInstance().showCustomServiceCenter(activity, gameData, "/customerServiceV2/list");
    }

    /**
     * gameSDK用户协议、隐私政策.
     *
     * @param activity     :  激活
     */
    public void showUserAgreementDialog(Activity activity) {
        Log.d("PLAYFUNSDK", "GAPlatform", "showUserAgreementDialog");
        // Forwards to the manager's showAgreementDialog. The two methods below open the user
        // agreement and the privacy policy separately.
        GASDKManager.getInstance().showAgreementDialog(activity);
    }

    public void showUserAgreementWeb(Activity activity) {
        Log.d("PLAYFUNSDK", "GAPlatform", "showUserAgreementWeb");
        GASDKManager.getInstance().showUserAgreementWeb(activity);
    }

    public void showPrivacyAgreementWeb(Activity activity) {
        Log.d("PLAYFUNSDK", "GAPlatform", "showPrivacyAgreementWeb");
        GASDKManager.getInstance().showPrivacyAgreementWeb(activity);
    }

    //***************************************** 数据上报 *********************************************

    /**
     * 设置用户额外信息.
     * @param userExtraInfo : 用户额外信息
     */
    public void setUserExtraInfo(Map<String, Object> userExtraInfo) {
        Log.d("PLAYFUNSDK", "GAPlatform", "setUserExtraInfo");
        // Goes to the GAAnalytics singleton rather than GASDKManager, so it does not depend on
        // anything passed to init through this class.
        GAAnalytics.getInstance().onSetUserExtraInfo(userExtraInfo);
    }

    /**
     * openWebViewForUrl.
     *
     * @param activity :  激活
     * @param gameData :  用户信息
     * @param options :  配置表现信息
     * @param url :  链接
     * 
     */
    public void openWebViewForUrl(Activity activity, GARoleData gameData, GAWebOption options, String url) {
        Log.d("PLAYFUNSDK", "GAPlatform", "openWebViewForUrl");
        // Forwards to showCustomWeb together with the role data and display options. The URL
        // string is passed on as given.
        GASDKManager.getInstance().showCustomWeb(activity, gameData, options, url);
    }

    /**
     * 唤起应用评论
     *
     * @param activity 激活
     */
    public void showReviewFlow(Activity activity) {
        // Picks the review flow by package-name suffix, comparing only the two exact casings. For
        // example, "com.x.game.huawei" goes to showHuaweiReviewFlow, while "com.x.game.Huawei"
        // matches neither and falls to showGoogleReviewFlow. This method writes no log line.
        if (activity.getPackageName().endsWith(".huawei") || activity.getPackageName().endsWith(".HUAWEI")) {
            GASDKManager.getInstance().showHuaweiReviewFlow(activity);
        } else {
            GASDKManager.getInstance().showGoogleReviewFlow(activity);
        }
    }

    /**
     * 开始HTTP测试联网配置
     *
     * @param url 域名或者IP
     */
    public void startHttpConfig(String url) {
        Log.d("PLAYFUNSDK", "GAPlatform", "startHttpConfig");
        // This and the four network-test methods below each forward one host or address to the
        // GASDKManager method of the same name. Only startTCPConfig also takes a packet count,
        // such as 10, which is passed on unchanged.
        GASDKManager.getInstance().startHttpConfig(url);
    }

    /**
     * 开始PING测试联网配置
     *
     * @param    url 域名或者IP
     */
    public void startPingConfig(String url) {
        Log.d("PLAYFUNSDK", "GAPlatform", "startPingConfig");
        GASDKManager.getInstance().startPingConfig(url);
    }

    /**
     * 开始TCP测试联网配置
     *
     * @param    address 域名或者IP
     * @param    numPackets 包的数量
     */
    public void startTCPConfig(String address, int numPackets) {
        Log.d("PLAYFUNSDK", "GAPlatform", "startTCPConfig");
        GASDKManager.getInstance().startTCPConfig(address, numPackets);
    }


    /**
     * 开始MTR测试联网配置
     *
     * @param    address 域名或者IP
     */
    public void startMTRConfig(String address) {
        Log.d("PLAYFUNSDK", "GAPlatform", "startMTRConfig");
        GASDKManager.getInstance().startMTRConfig(address);
    }

    /**
     * 开始DNS测试联网配置
     *
     * @param    host 域名或者IP
     */
    public void startDNSConfig(String host) {
        Log.d("PLAYFUNSDK", "GAPlatform", "startDNSConfig");
        GASDKManager.getInstance().startDNSConfig(host);
    }

    /**
     * 跳转 该App 的系统设置 页
     *
     * @param activity : 激活
     */
    public void openAppSetting(Activity activity) {
        Log.d("PLAYFUNSDK", "GAPlatform", "openAppSetting");
        // Forwards the activity to the manager's openAppSetting.
        GASDKManager.getInstance().openAppSetting(activity);
    }

    /**
     * 分享内容.
     *
     * @param activity : 激活
     * @param shareData : 分享数据内容
     */
    public void shareContent(Activity activity, GAShareData shareData) {
        Log.d("PLAYFUNSDK", "GAPlatform", "shareContent");
        // The share outcome arrives as a boolean through GASDKListener.onShareResult.
        GASDKManager.getInstance().shareContent(activity, shareData);
    }

    /**
     * 打开相机,扫描二维码
     *
     * @param activity 激活
     */
    public void scanQRCode(Activity activity) {
        Log.d("PLAYFUNSDK", "GAPlatform", "scanQRCode");
        // Forwards the activity to the manager's scanQRCode.
        GASDKManager.getInstance().scanQRCode(activity);
    }

    /**
     * 切换SDK语言
     *
     * @param context : 上下文
     * @param language : 语言（eg:"zh", "en"等）
     */
    public void setLanguage(Context context, String language) {
        // Takes a Context rather than an Activity and writes no log line. The language code is
        // passed on as given.
        GASDKManager.getInstance().setLanguage(context, language);
    }

    /** 广告 相关 */

    public void loadRewardAd(String posId) {
        // Needs no Activity, and the posId is included in the log text.
        Log.d("PLAYFUNSDK", "GAPlatform", "loadRewardAd posId:"+posId);
        GASDKManager.getInstance().loadRewardAd(posId);
    }

    public void showRewardAd(Activity activity, String posId, String scenarioId, IRewardAdListener rewardAdListener) {
        Log.d("PLAYFUNSDK", "GAPlatform", "showRewardAd posId:"+posId+" scenarioId:"+scenarioId);
        // The reward listener is supplied on each show call instead of once at init. Both posId
        // and scenarioId appear in the log text.
        GASDKManager.getInstance().showRewardAd(activity, posId, scenarioId, rewardAdListener);
    }

    /** 重新打开 GDPR第二次确认 */
    public void showGDPRConsentSecondDialog(Activity activity) {
        // Writes no log line; it only forwards the activity.
        GASDKManager.getInstance().showGDPRConsentSecondDialog(activity);
    }
}
