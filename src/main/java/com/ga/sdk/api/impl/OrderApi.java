/*
 * Creates a server-side order from a GAOrder and returns the server's order id and product ids.
 * The order, product, role and server fields, plus the chosen pay channel, are sent as signed
 * parameters through ApiRequest. The data object of a successful reply is mapped onto a
 * GAOrderResult. Missing data or a missing required field is reported as R_CODE_RESPONSE_ERROR.
 */
package com.ga.sdk.api.impl;

import com.ga.sdk.api.ApiRequest;
import com.ga.sdk.api.IApiListener;
import com.ga.sdk.api.IResponseCallback;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.data.GAOrder;
import com.ga.sdk.data.GAOrderResult;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderApi {
    //创建订单接口请求
    public static void createOrder(GAOrder orderInfo, String selectedChannel, String uid, String deviceID, final IApiListener<GAOrderResult> listener) {
        // Fields whose value is null or empty are dropped by addParam and reach neither the server
        // nor the signature. channelID is always "0", and numeric fields are sent as their string
        // form.
        new ApiRequest.Builder("/order/create")
                .addParam("uid", uid)
                .addParam("channelID", "0")
                .addParam("deviceID", deviceID)
                .addParam("payChannelCode", selectedChannel)  //订单支付渠道ID
                .addParam("orderType", orderInfo.getOrderType()+"")        //订单类型
                .addParam("cpOrderID", orderInfo.getCpOrderID())      //游戏订单号
                .addParam("extra", orderInfo.getExtra())
                .addParam("payNotifyUrl", orderInfo.getPayNotifyUrl())   //支付回调地址
                .addParam("price", orderInfo.getPrice()+"")
                .addParam("currency", orderInfo.getCurrency())
                .addParam("productID", orderInfo.getProductID())    //商品ID
                .addParam("productName", orderInfo.getProductName())
                .addParam("productDesc", orderInfo.getProductDesc())
                .addParam("roleID", orderInfo.getRoleID())
                .addParam("roleName", orderInfo.getRoleName())
                .addParam("roleLevel", orderInfo.getRoleLevel())
                .addParam("serverID", orderInfo.getServerID())
                .addParam("serverName", orderInfo.getServerName())
                .addParam("vip", orderInfo.getVip())
                //适配google原生订单
                .addParam("localCurrency", orderInfo.getLocalCurrency())
                .addParam("localPrice",orderInfo.getLocalePriceAmountMicros())
                .addParam("formattedPrice", orderInfo.getLocalFormattedPrice())
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject resJsonObj) {
                        try {
                            //解析返回的json，无数据则返回错误信息
                            JSONObject orderResultObj = resJsonObj.optJSONObject("data");
                            // A successful reply without data is treated as a failure rather than
                            // as an empty order.
                            if (orderResultObj == null) {
                                listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR, "createOrder failed. data is null");
                                return;
                            }
                            GAOrderResult orderResult = new GAOrderResult();
                            // orderID and productID are required, and getString throws when either
                            // is absent, which sends control to the catch. realProductID and
                            // orderResult default to empty strings.
                            orderResult.setOrderID(orderResultObj.getString("orderID"));
                            orderResult.setProductID(orderResultObj.getString("productID"));
                            orderResult.setRealProductID(orderResultObj.optString("realProductID",""));
                            orderResult.setOrderResult(orderResultObj.optString("orderResult",""));
                            listener.onSuccess(orderResult);
                        } catch (JSONException e) {
                            Log.e("PLAYFUNSDK", "OrderApi", "createOrder failed. response parse failed with exception.", e);
                            listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR, "createOrder failed. response parse failed");
                        }
                    }
                    @Override
                    public void onFailed(int code, String msg) {
                        // Failures from ApiRequest pass through with their code and message
                        // unchanged.
                        listener.onFailed(code, msg);
                    }
                });
    }
}
