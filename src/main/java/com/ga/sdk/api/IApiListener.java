package com.ga.sdk.api;

/**
 * 接口请求回调
 *
 * @param <T> 返回数据类型
 */
public interface IApiListener<T> {
    //请求成功
    void onSuccess(T data);

    //请求失败
    void onFailed(int code, String msg);
}
