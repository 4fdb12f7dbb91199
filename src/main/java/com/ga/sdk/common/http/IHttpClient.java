/*
 * The contract both client implementations share: four post variants and two get variants, each
 * reporting through an IHttpClientListener, plus isWaiting to tell whether any request is still in
 * flight.
 */
package com.ga.sdk.common.http;

import com.ga.sdk.common.http.entity.IHttpEntity;

import java.util.Map;

public interface IHttpClient {
    boolean isWaiting();

    void post(String url, IHttpClientListener listener);

    void post(String url, Map<String, String> params, IHttpClientListener listener);

    void post(String url, String json, IHttpClientListener listener);

    void post(String url, IHttpEntity params, IHttpClientListener listener);

    void get(String url, IHttpClientListener listener);

    void get(String url, Map<String, String> params, IHttpClientListener listener);

}
