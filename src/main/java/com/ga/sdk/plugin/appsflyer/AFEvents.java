/*
 * Holds the AppsFlyer event names sent by GAAppsflyer itself; each starts with "af_", so it passes
 * the filter in GAAppsflyer.onCustomEvent.
 */
package com.ga.sdk.plugin.appsflyer;

@SuppressWarnings("SpellCheckingInspection")
public class AFEvents {
    /**
     * 初始化开始时触发（仅首次）
     */
    public static final String AF_SDK_FIRST_OPENED = "af_sdk_first_opened";

    /**
     * 第一次充值时触发
     */
    public static final String AF_FIRST_PURCHASE_USER = "af_first_purchase_user";


    /**
     * Purchase
     * 下单时触发
     */
    public static final String AF_SDK_INITIATED_CHECKOUT = "af_sdk_initiated_checkout";

    /**
     * Purchase
     * 支付成功后触发
     */
    public static final String AF_SDK_PURCHASE = "af_sdk_purchase";

}
