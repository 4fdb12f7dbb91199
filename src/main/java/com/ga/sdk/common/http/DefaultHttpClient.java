/*
 * Performs each request on the calling thread, blocking until HttpPost or HttpGet returns, then
 * reports to the listener before the method returns. A non-null result goes to onSuccess and a
 * null one to onFail; with a null listener the result is dropped.
 */
package com.ga.sdk.common.http;

import com.ga.sdk.common.http.entity.IHttpEntity;
import com.ga.sdk.common.http.methods.HttpGet;
import com.ga.sdk.common.http.methods.HttpPost;

import java.util.Map;

public class DefaultHttpClient implements IHttpClient {
    @Override
    public void post(String url, IHttpClientListener listener) {
        String result = new HttpPost(url).execute();
        if (listener != null) {
            if (result != null) {
                listener.onSuccess(result);
            } else {
                listener.onFail();
            }
        }
    }

    @Override
    public void post(String url, Map<String, String> params, IHttpClientListener listener) {
        String result = new HttpPost(url, params).execute();
        if (listener != null) {
            if (result != null) {
                listener.onSuccess(result);
            } else {
                listener.onFail();
            }
        }
    }

    @Override
    public void post(String url, String json, IHttpClientListener listener) {
        // The JSON string is passed to execute as the body, as in the asynchronous client.
        String result = new HttpPost(url).execute(json);
        if (listener != null) {
            if (result != null) {
                listener.onSuccess(result);
            } else {
                listener.onFail();
            }
        }
    }

    @Override
    public void post(String url, IHttpEntity params, IHttpClientListener listener) {
        String result = new HttpPost(url, params).execute();
        if (listener != null) {
            if (result != null) {
                listener.onSuccess(result);
            } else {
                listener.onFail();
            }
        }
    }

    @Override
    public void get(String url, IHttpClientListener listener) {
        String result = new HttpGet(url).execute();
        if (listener != null) {
            if (result != null) {
                listener.onSuccess(result);
            } else {
                listener.onFail();
            }
        }
    }

    @Override
    public void get(String url, Map<String, String> params, IHttpClientListener listener) {
        // Uses the two-argument HttpGet constructor, unlike the asynchronous client's version of
        // this call.
        String result = new HttpGet(url, params).execute();
        if (listener != null) {
            if (result != null) {
                listener.onSuccess(result);
            } else {
                listener.onFail();
            }
        }
    }

    /**
     * Always false, because no request outlives the method call that started it.
     */
    @Override
    public boolean isWaiting() {
        return false;
    }

}
