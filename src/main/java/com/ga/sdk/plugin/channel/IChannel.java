package com.ga.sdk.plugin.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ga.sdk.data.GAOrder;
import com.ga.sdk.data.GAProduct;
import com.ga.sdk.plugin.IPlugin;

import java.util.List;

/**
 * @description 渠道插件类，
 *
 */
public interface IChannel extends IPlugin {
    /**
     * fetchAllProducts checks this feature. If a channel answers false, no product query is made
     * and the fetch is reported as failed.
     */
    String FEATURE_PRODUCTS_QUERY = "feature_product_query";

    String TYPE = "channel";

    /**
     * 登录
     * @param activity 上下文
     */
    void login(Activity activity);

    /**
     * 查询商品信息
     * @param activity 上下文
     * @param products 商品列表
     */
    void queryProducts(Activity activity, List<GAProduct> products);

    /**
     * 支付下单
     * @param activity 上下文
     * @param order 订单对象
     */
    void pay(Activity activity, GAOrder order);

    /**
     * 检查充值失败的订单，可以选择拉起支付补单
     * @param activity 上下文
     */
    void checkFailedOrder(Activity activity);

    /**
     * 销毁渠道插件
     * @param context 上下文
     */
    void destroy(Context context);

    /**
     * 获取当前是否正在支付中
     * @return 是否
     */
    boolean isPaying();

    /**
     * 获取某项功能是否支持
     * @param feature 功能标识
     * @return 是否支持
     */
    boolean isFeatureSupport(String feature);

    /**
     * 当系统调用onActivityResult时回调的方法
     *  @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 返回的数据
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
