package com.ga.sdk;

import com.ga.sdk.data.GAOrder;
import com.ga.sdk.data.GAProduct;
import com.ga.sdk.data.GAUser;

import java.util.List;

/**
 * Callbacks from the SDK to the game. Only one listener is registered, through GAPlatform.init.
 */
@SuppressWarnings("unused")
public interface GASDKListener {
    /**
     * 初始化完成
     */
    void onInitSuccess();

    /**
     * 初始化失败
     * @param code 状态码
     * @param result 失败原因
     */
    void onInitFailed(int code, String result);

    /**
     * 用户登录成功
     * @param user 用户实体
     */
    void onLoginSuccess(GAUser user);

    /**
     * 用户登录失败
     * @param code 状态码
     * @param result 登录失败原因
     */
    void onLoginFailed(int code, String result);

    /**
     * 切换账号
     * @param user 用户实体
     */
    void onSwitchAccount(GAUser user);

    /**
     * 升级回调
     */
    void onUpgradeSuccess(GAUser user);

    /**
     * 用户角色退出
     */
    void onLogout();

    /**
     * 分享回调
     * @param result true:成功，false:失败
     */
    void onShareResult(boolean result);

    /**
     * 获取商品回调
     * @param result 结果码
     * @param gaProducts 商品列表
     */
    void onProductsResult(int result, List<GAProduct> gaProducts);

    /**
     * 支付成功回调
     * @param order 订单信息
     */
    void onPaySuccess(GAOrder order);

    /**
     * 支付失败回调
     * @param code 状态码
     * @param result 支付失败原因
     */
    void onPayFailed(int code, String result);

    /**
     * 支付取消回调
     */
    void onPayCancel(int code, String productId);

    /**
     * Token 返回回调
     * @param token: token
     * @param limitAdTrackingEnabled: 标志位
     * @param isNewUpdate: 标志位
     */
    void onPushToken(String token, boolean limitAdTrackingEnabled, boolean isNewUpdate);

    /**
     * 广告协议选择回调
     * @param result true:同意，false:不同意
     */
    void onPolicyResult(boolean result);

    /**
     * 评论回调
     */
    void onReviewComplete();
}
