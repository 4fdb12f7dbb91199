/*
 * Declares the analytics plugin contract: a catalogue of event-name strings plus one callback per
 * SDK step (init, login, register, account upgrade, policy and agreement prompts, roles,
 * purchases, sharing, tutorial). An implementation turns these callbacks into calls on its own
 * analytics library. Most steps come as begin, success and failure triples that mirror the
 * constant groups. GAAppsflyer implements it, acts on only some callbacks and leaves the rest
 * empty.
 */
package com.ga.sdk.plugin.analytics;

import com.ga.sdk.data.GAOrder;
import com.ga.sdk.data.GARoleData;
import com.ga.sdk.data.GAShareData;
import com.ga.sdk.plugin.IPlugin;

import java.util.Map;

/**
 * Extends IPlugin, whose init(Context, GAParams) sets up an implementation before its callbacks
 * run; GAAppsflyer saves the Context there and every later callback depends on it.
 */
public interface IAnalytics extends IPlugin {
    /**
     * Type tag shared by every implementation, so it names the analytics category rather than a
     * particular library.
     */
    String TYPE = "analytics";

    /**
     * 第一次安装后第一次启动游戏（唯一事件）
     */
    String SDK_KEY_FIRST_OPEN_GAME = "playfunsdk_first_open_game";
    /**
     * 每次打开游戏（累积事件）
     */
    String SDK_KEY_OPEN_GAME = "playfunsdk_open_game";
    /////////////////// SDK初始化
    String SDK_KEY_INIT_BEGIN = "playfunsdk_init_begin"; //初始化开始
    String SDK_KEY_INIT_SUC = "playfunsdk_init_success"; //初始化成功
    String SDK_KEY_INIT_FAIL = "playfunsdk_init_fail"; //初始化失败

    //////////////// GUEST登錄
    String SDK_KEY_LOGIN_GUEST_BEGIN = "playfunsdk_login_guest_begin"; //GUEST登錄開始
    String SDK_KEY_LOGIN_GUEST_SUC = "playfunsdk_login_guest_success"; //GUEST登錄成功
    String SDK_KEY_LOGIN_GUEST_FAIL = "playfunsdk_login_guest_fail"; //GUEST登錄失败
    //////////////// 註冊
    String SDK_KEY_REGISTER_BEGIN = "playfunsdk_register_begin"; //註冊開始
    String SDK_KEY_REGISTER_SUC = "playfunsdk_register_success"; //註冊成功
    String SDK_KEY_REGISTER_FAIL = "playfunsdk_register_fail"; //註冊失败

    /**
     * The string values are what the backend records, so editing one changes reported data. Names
     * and values do not always line up: share success and failure use "fb_share" while this one
     * uses "share_facebook", SDK_KEY_INITIATE_ORDER holds a "pay_begin" value, and
     * SDK_KEY_PAY_FAIL ends in "_failed". Search by value, not by constant name.
     */
    String SDK_KEY_SHARE_FACEBOOK = "playfunsdk_share_facebook";
    String SDK_KEY_SHARE_FACEBOOK_SUC = "playfunsdk_fb_share_success"; //FB分享成功
    String SDK_KEY_SHARE_FACEBOOK_FAIL = "playfunsdk_fb_share_fail"; //FB分享失败

    /**
     * 打开协议弹窗
     */
    String SDK_KEY_AGREEMENT_SHOW = "playfunsdk_agreement_show";
    /**
     * 同意协议
     */
    String SDK_KEY_AGREEMENT_SUC = "playfunsdk_agreement_success";
    /**
     * 关闭协议弹窗时
     */
    String SDK_KEY_AGREEMENT_FAIL = "playfunsdk_agreement_fail";
    /**
     * 同意协议政策
     */
    String SDK_KEY_AGREEMENT_POLICY_AGREE = "playfunsdk_agreement_policy_agree";
    /**
     * 展示政策协议
     */
    String SDK_KEY_POLICY_SHOW = "playfunsdk_policy_show";
    /**
     * 同意政策协议
     */
    String SDK_KEY_POLICY_SUC = "playfunsdk_policy_success";
    /**
     * 关闭政策时候触发
     */
    String SDK_KEY_POLICY_FAIL = "playfunsdk_policy_fail";


    /**
     * 激励广告展示
     */
    String SDK_KEY_REWARD_AD_BEGIN = "playfunsdk_reward_ad_begin";
    /**
     * 激励广告展示成功
     */
    String SDK_KEY_REWARD_AD_SUC = "playfunsdk_reward_ad_success";
    /**
     * 激励广告展示失败
     */
    String SDK_KEY_REWARD_AD_FAIL = "playfunsdk_reward_ad_fail";
    /**
     * 激励广告展示关闭
     */
    String SDK_KEY_REWARD_AD_CLOSE = "playfunsdk_reward_ad_close";
    /**
     * 激励广告展示领取
     */
    String SDK_KEY_REWARD_AD_GET = "playfunsdk_reward_ad_get";
    /**
     * 激励广告点击
     */
    String SDK_KEY_REWARD_AD_CLICK = "playfunsdk_reward_ad_click";
    /**
     * 激励广告加载成功
     */
    String SDK_KEY_REWARD_AD_LOAD_SUC = "playfunsdk_reward_ad_load_success";
    /**
     * 激励广告加载失败
     */
    String SDK_KEY_REWARD_AD_LOAD_FAIL = "playfunsdk_reward_ad_load_fail";

    /**
     * 给订单创建请求成功的事件
     */
    String SDK_KEY_INITIATE_ORDER = "playfunsdk_pay_begin";

    /**
     * 支付完成的通知
     */
    String SDK_KEY_FINISH_PAY = "playfunsdk_pay_success";

    /**
     * 内购支付失败
     */
    String SDK_KEY_PAY_FAIL = "playfunsdk_pay_failed";

    /**
     * 内购支付取消
     */
    String SDK_KEY_PAY_CANCEL = "playfunsdk_pay_cancel";
    /**
     * 登录开始时触发（登录）
     */
    String SDK_KEY_LOGIN_GOOGLE_BEGIN = "playfunsdk_login_google_begin";
    /**
     * Google登陆成功
     */
    String SDK_KEY_LOGIN_GOOGLE_SUC = "playfunsdk_login_google_success";

    /**
     * Google登陆失败
     */
    String SDK_KEY_LOGIN_GOOGLE_FAIL = "playfunsdk_login_google_fail";

    /**
     * 登录开始时触发（登录）
     */
    String SDK_KEY_LOGIN_FACEBOOK_BEGIN = "playfunsdk_login_facebook_begin";
    /**
     * Facebook登陆成功
     */
    String SDK_KEY_LOGIN_FACEBOOK_SUC = "playfunsdk_login_facebook_success";

    /**
     * Facebook登陆失败
     */
    String SDK_KEY_LOGIN_FACEBOOK_FAIL = "playfunsdk_login_facebook_fail";

    /**
     * 登录开始时触发（登录）
     */
    String SDK_KEY_LOGIN_APPLE_BEGIN = "playfunsdk_login_apple_begin";
    /**
     * Apple登陆成功
     */
    String SDK_KEY_LOGIN_APPLE_SUC = "playfunsdk_login_apple_success";

    /**
     * Apple登陆失败
     */
    String SDK_KEY_LOGIN_APPLE_FAIL = "playfunsdk_login_apple_fail";

    /**
     * 登录开始时触发（登录）
     */
    String SDK_KEY_LOGIN_EMAIL_BEGIN = "playfunsdk_login_email_begin";
    /**
     * Email登陆成功
     */
    String SDK_KEY_LOGIN_EMAIL_SUC = "playfunsdk_login_email_success";

    /**
     * Email登陆失败
     */
    String SDK_KEY_LOGIN_EMAIL_FAIL = "playfunsdk_login_email_fail";

    /**
     * 绑定开始时触发（已登录状态绑定）
     */
    String SDK_KEY_CONNECT_GOOGLE_BEGIN = "playfunsdk_connect_google_begin";
    /**
     * Google绑定成功
     */
    String SDK_KEY_CONNECT_GOOGLE_SUC = "playfunsdk_connect_google_success";

    /**
     * Google绑定失败
     */
    String SDK_KEY_CONNECT_GOOGLE_FAIL = "playfunsdk_connect_google_fail";

    /**
     * 绑定开始时触发（已登录状态绑定）
     */
    String SDK_KEY_CONNECT_FACEBOOK_BEGIN = "playfunsdk_connect_facebook_begin";
    /**
     * Facebook绑定成功
     */
    String SDK_KEY_CONNECT_FACEBOOK_SUC = "playfunsdk_connect_facebook_success";

    /**
     * Facebook绑定失败
     */
    String SDK_KEY_CONNECT_FACEBOOK_FAIL = "playfunsdk_connect_facebook_fail";

    /**
     * 绑定开始时触发（已登录状态绑定）
     */
    String SDK_KEY_CONNECT_APPLE_BEGIN = "playfunsdk_connect_apple_begin";
    /**
     * Apple绑定成功
     */
    String SDK_KEY_CONNECT_APPLE_SUC = "playfunsdk_connect_apple_success";

    /**
     * Apple绑定失败
     */
    String SDK_KEY_CONNECT_APPLE_FAIL = "playfunsdk_connect_apple_fail";

    /**
     * 绑定开始时触发（已登录状态绑定）
     */
    String SDK_KEY_CONNECT_EMAIL_BEGIN = "playfunsdk_connect_email_begin";
    /**
     * Email绑定成功
     */
    String SDK_KEY_CONNECT_EMAIL_SUC = "playfunsdk_connect_email_success";

    /**
     * Email绑定失败
     */
    String SDK_KEY_CONNECT_EMAIL_FAIL = "playfunsdk_connect_email_fail";

    /**
     * 创建角色开始时触发
     */
    String SDK_KEY_CREATE_ROLE_START = "playfunsdk_create_role_start";
    /**
     * 创建角色成功时触发
     */
    String SDK_KEY_CREATE_ROLE_SUC = "playfunsdk_create_role_success";

    /**
     * 创建角色失败时触发
     */
    String SDK_KEY_CREATE_ROLE_FAIL = "playfunsdk_create_role_fail";

    /**
     * 检查版本更新开始
     */
    String SDK_KEY_CHECK_UPDATE_BEGIN = "playfunsdk_check_ver_update_begin";
    /**
     * 检查版本更新失败
     */
    String SDK_KEY_CHECK_UPDATE_FAIL = "playfunsdk_check_ver_update_fail";

    /**
     * 进入游戏
     */
    String SDK_KEY_ENTER_GAME = "playfunsdk_enter_game";

    /**
     * Pairs with SDK_KEY_ENTER_GAME as the begin event; these values drop the "_game" part.
     */
    String SDK_KEY_ENTER_SUC = "playfunsdk_enter_success";

    String SDK_KEY_ENTER_FAIL = "playfunsdk_enter_fail";

    String SDK_KEY_EXIT_GAME = "playfunsdk_exit_game";

    /**
     * Logout has only this one event, yet its value still ends in "_success", as does
     * SDK_KEY_DEL_ROLE below.
     */
    String SDK_KEY_LOGOUT = "playfunsdk_logout_success";

    String SDK_KEY_LEVEL_UP = "playfunsdk_level_up";



    String SDK_KEY_DEL_ROLE = "playfunsdk_role_delete_success";



    /**
     * GAAppsflyer uses onInitBegin to emit its first-open event a single time, guarded by a flag
     * saved through StoreUtils.
     */
    void onInitBegin();

    void onInitSuc();

    void onInitFail();

    /**
     * channel is an integer login-channel id; GAAppsflyer.onRegisterSuc maps 1, 2, 3, 4 and 12 to
     * Guest, Email, Google, Facebook and Apple.
     */
    void onLoginBegin(int channel);

    void onLoginSuc(int channel);

    void onLoginFail(int channel);

    /**
     * No begin or failure variant, matching the single SDK_KEY_LOGOUT value.
     */
    void onLogout();

    /**
     * Show, accept (Suc) and close (Fail) for the policy prompt, as described on the
     * SDK_KEY_POLICY_* values.
     */
    void onPolicyShow();
    void onPolicySuc();
    void onPolicyFail();

    /**
     * Role callbacks pass the whole GARoleData so each implementation picks the fields it reports.
     */
    void onCreateRoleBegin(GARoleData roleData);

    void onCreateRoleFail(GARoleData roleData);

    void onCreateRoleSuc(GARoleData roleData);

    void onEnterGameBegin(GARoleData roleData);

    void onEnterGameFail(GARoleData roleData);

    void onEnterGameSuc(GARoleData roleData);

    /**
     * Exit, delete and level-up are single events with no begin or fail pair.
     */
    void onExitGame(GARoleData roleData);

    void onRegisterBegin(int channel);

    void onRegisterFail(int channel);

    void onRegisterSuc(int channel);

    /**
     * Takes the same kind of channel id as login and register; no SDK_KEY_* value in this
     * interface is named for it.
     */
    void onAccountUpgradeBegin(int channel);

    void onAccountUpgradeFail(int channel);

    void onAccountUpgradeSuc(int channel);


    void onDelRole(GARoleData roleData);


    /**
     * onAgreementAndPolicyAgree corresponds to SDK_KEY_AGREEMENT_POLICY_AGREE, distinct from the
     * separate onAgreementSuc and onPolicySuc.
     */
    void onAgreementShow();
    void onAgreementSuc();
    void onAgreementFail();
    void onAgreementAndPolicyAgree();
    void onLevelup(GARoleData roleData);

    /**
     * GAAppsflyer reads the order price as an integer count of hundredths, so 499 is reported as
     * "4.99", and its onPurchaseSuc also reads the order id from getOrderResult().
     */
    void onPurchaseBegin(GAOrder order);
    void onPurchaseSuc(GAOrder order);
    void onPurchaseFailed(GAOrder order);
    void onPurchaseCancel(GAOrder order);

    /**
     * Values are typed Object, so an implementation must cope with mixed value types.
     */
    void onSetUserExtraInfo(Map<String, Object> map);

    /**
     * GAAppsflyer sends step as af_tutorial_id and stepDesc as af_content.
     */
    void onCompleteTutorial(int step, String stepDesc);


    /**
     * 分享类型
     * @param shareData 分享数据
     */
    void onShareType(GAShareData shareData);

    /**
     * 分享成功
     * @param shareData 分享数据
     */
    void onShareSuc(GAShareData shareData);

    /**
     * 分享失败
     * @param shareData 分享数据
     */
    void onShareFail(GAShareData shareData);

    /**
     * 自定义事件
     * @param eventName 事件名
     * @param eventData 事件数据
     */
    void onCustomEvent(String eventName, Map<String, Object> eventData);
}
