/*
 * Process-wide facade that chooses the synchronous or asynchronous client when init is called and
 * forwards requests to it. The expected order is getInstance, then init, then requests, then
 * destroy. Request methods made before init do nothing and never call their listener.
 */
package com.ga.sdk.common.http;

import com.ga.sdk.common.http.entity.IHttpEntity;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpClient {
    private ExecutorService executor;
    /**
     * Created lazily on the first getInstance call.
     */
    private static HttpClient instance;
    private IHttpClient httpClient;

    public static HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * Requires init to have run first, because unlike the request methods this one does not check
     * httpClient for null.
     */
    public boolean isWaiting() {
        return this.httpClient.isWaiting();
    }

    /**
     * The asynchronous mode uses a pool of three threads, so at most three requests run at once
     * and any more wait in the queue. Calling init again replaces both the client and the stored
     * executor.
     */
    public void init(boolean bAsync) {
        if (bAsync) {
            this.executor = Executors.newFixedThreadPool(3);
            this.httpClient = new AsyncHttpClient(this.executor);
        } else {
            this.httpClient = new DefaultHttpClient();
        }
    }

    /**
     * The null check makes a call before init a silent no-op; the same check guards every request
     * method below.
     */
    public void post(String url, IHttpClientListener listener) {
        if (this.httpClient != null) {
            this.httpClient.post(url, listener);
        }
    }

    public void post(String url, Map<String, String> params, IHttpClientListener listener) {
        if (this.httpClient != null) {
            this.httpClient.post(url, params, listener);
        }
    }

    public void post(String url, String json, IHttpClientListener listener) {
        if (this.httpClient != null) {
            this.httpClient.post(url, json, listener);
        }
    }

    public void post(String url, IHttpEntity params, IHttpClientListener listener) {
        if (this.httpClient != null) {
            this.httpClient.post(url, params, listener);
        }
    }

    public void get(String url, IHttpClientListener listener) {
        if (this.httpClient != null) {
            this.httpClient.get(url, listener);
        }
    }

    public void get(String url, Map<String, String> params, IHttpClientListener listener) {
        if (this.httpClient != null) {
            this.httpClient.get(url, params, listener);
        }
    }

    /**
     * shutdownNow interrupts running tasks and drops queued ones, so requests still queued never
     * reach their listeners.
     */
    public void destroy() {
        // No executor exists when initialised in synchronous mode
        if (this.executor != null) {
            this.executor.shutdownNow();
        }
    }
}
