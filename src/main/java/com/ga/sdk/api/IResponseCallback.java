package com.ga.sdk.api;

import org.json.JSONObject;

/**
 * api接口开发者处理回调接口
 */
public interface IResponseCallback {
    //请求成功回调
    void onSuccess(JSONObject result);

    //请求失败
    void onFailed(int code, String msg);
}
