/*
 * Fetches the list of payment channels from the server and maps each entry to a GAPayChannel.
 * Parsing happens in parseChannelsResult, and its result is handed to the listener's onSuccess
 * even when it is null.
 */
package com.ga.sdk.api.impl;

import com.ga.sdk.api.ApiRequest;
import com.ga.sdk.api.IApiListener;
import com.ga.sdk.api.IResponseCallback;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.data.GAPayChannel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayApi {
    //拉去所有的sdk支付渠道
    public static void fetchAllPayChannels(final IApiListener<List<GAPayChannel>> listener) {
        new ApiRequest.Builder("/pay/channels")
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // A missing or empty data array, or a parse error, makes
                        // parseChannelsResult return null, and that null reaches onSuccess, so the
                        // listener has to accept a null list.
                        listener.onSuccess(parseChannelsResult(jsonObject));
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        listener.onFailed(code, msg);
                    }
                });
    }
    /**
     * 解析所有的支付渠道列表
     *
     * @param jsonObj 后台返回的原始渠道数据
     * @return 支付渠道对象列表
     */
    private static List<GAPayChannel> parseChannelsResult(JSONObject jsonObj) {
        try {
            JSONArray array = jsonObj.optJSONArray("data");
            if (array == null || array.length() == 0) {
                Log.e("PLAYFUNSDK", "PayApi", "parseChannelsResult failed. response parse failed data is null");
                return null;
            }
            List<GAPayChannel> res = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject chanelJsonObj = array.getJSONObject(i);

                GAPayChannel channel = new GAPayChannel();
                // channelCode is required: one entry without it throws, the catch logs it, and the
                // whole list is discarded. name defaults to an empty string.
                channel.setChannelCode(chanelJsonObj.getString("channelCode"));
                channel.setName(chanelJsonObj.optString("name", ""));
                res.add(channel);
            }
            return res;
        } catch (JSONException e) {
            Log.e("PLAYFUNSDK", "PayApi", "parseChannelsResult failed. response parse failed with exception.", e);
        }
        return null;
    }
}
