/*
 * Reports a completed store purchase to the server and turns the reply into a
 * GAOrderCompleteResult for the caller. ApiRequest signs and sends the request; this class reads
 * only the data object of a successful reply.
 */
package com.ga.sdk.api.impl;

import com.ga.sdk.api.ApiRequest;
import com.ga.sdk.api.IApiListener;
import com.ga.sdk.api.IResponseCallback;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.data.GAOrderCompleteResult;

import org.json.JSONException;
import org.json.JSONObject;

//支付相关接口请求
public class GooglePayApi {
    //完善订单接口请求
    public static void completeOrder(String uid, String orderID, String realProductID, String platformOrderID, String purchaseToken, final IApiListener<GAOrderCompleteResult> listener) {
        // addParam drops empty values, so a missing purchaseToken or platformOrderID is simply not
        // sent. The listener must be non-null, since every path calls it without a check.
        new ApiRequest.Builder("/order/complete/google")
                .addParam("uid", uid)
                .addParam("orderID", orderID)
                .addParam("realProductID", realProductID)
                .addParam("purchaseToken", purchaseToken)
                .addParam("platformOrderID", platformOrderID)
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject resJsonObj) {
                        try {
                            //解析返回的json，无数据则返回错误信息
                            JSONObject orderResultObj = resJsonObj.optJSONObject("data");
                            // A reply marked successful but lacking a data object still reaches
                            // the listener as R_CODE_RESPONSE_ERROR.
                            if (orderResultObj == null) {
                                listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR, "completeOrder failed. response parse failed");
                                return;
                            }
                            GAOrderCompleteResult orderResult = new GAOrderCompleteResult();
                            // checkState is required: if it is absent or not an integer, getInt
                            // throws and the catch below reports R_CODE_RESPONSE_ERROR.
                            orderResult.setCheckState(orderResultObj.getInt("checkState"));
                            listener.onSuccess(orderResult);
                        } catch (JSONException e) {
                            Log.e("PLAYFUNSDK", "GooglePayApi", "completeOrder failed. response parse failed with exception.", e);
                            listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR, "completeOrder failed. response parse failed");
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // Server and network failures keep the code chosen by ApiRequest.
                        listener.onFailed(code, msg);
                    }
                });
    }
}
