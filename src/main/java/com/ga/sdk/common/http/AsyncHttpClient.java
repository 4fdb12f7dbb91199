package com.ga.sdk.common.http;

import com.ga.sdk.common.constants.Constants;
import com.ga.sdk.common.http.entity.IHttpEntity;
import com.ga.sdk.common.http.methods.HttpGet;
import com.ga.sdk.common.http.methods.HttpPost;
import com.ga.sdk.common.log.Log;

import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Runs each request on the given executor. The listener is called on the worker thread, not on the
 * thread that made the request.
 */
public class AsyncHttpClient implements IHttpClient {
    private final ExecutorService executor;
    /**
     * One flag shared by all requests. It is true while at least one submitted request has not
     * yet finished.
     */
    private volatile boolean isWaiting;
    private int pending;

    private synchronized void begin() {
        pending++;
        isWaiting = true;
    }

    private synchronized void end() {
        pending--;
        isWaiting = pending > 0;
    }

    public AsyncHttpClient(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public boolean isWaiting() {
        return this.isWaiting;
    }

    @Override
    public void post(final String url, final IHttpClientListener listener) {
        // Set before the task is queued, so isWaiting already reads true when post returns.
        begin();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = new HttpPost(url).execute();
                end();
                if (listener != null) {
                    // A null result from execute is reported as onFail, with no error detail. With
                    // a null listener the result is dropped.
                    if (result != null) {
                        listener.onSuccess(result);
                    } else {
                        listener.onFail();
                    }
                }
            }
        });
    }

    @Override
    public void post(final String url, final Map<String, String> params, final IHttpClientListener listener) {
        begin();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = new HttpPost(url, params).execute();
                end();
                if (listener != null) {
                    if (result != null) {
                        listener.onSuccess(result);
                    } else {
                        listener.onFail();
                    }
                }
            }
        });

    }

    @Override
    public void post(final String url, final String json, final IHttpClientListener listener) {
        begin();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = new HttpPost(url).execute(json);
                end();
                if (listener != null) {
                    if (result != null) {
                        listener.onSuccess(result);
                    } else {
                        listener.onFail();
                    }
                }
            }
        });
    }

    @Override
    public void post(final String url, final IHttpEntity params, final IHttpClientListener listener) {
        begin();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = new HttpPost(url, params).execute();
                end();
                if (listener != null) {
                    if (result != null) {
                        listener.onSuccess(result);
                    } else {
                        listener.onFail();
                    }
                }
            }
        });
    }

    @Override
    public void get(final String url, final IHttpClientListener listener) {
        begin();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = new HttpGet(url).execute();
                end();
                if (listener != null) {
                    if (result != null) {
                        listener.onSuccess(result);
                    } else {
                        listener.onFail();
                    }
                }
            }
        });
    }

    @Override
    public void get(final String url, final Map<String, String> params, final IHttpClientListener listener) {
        begin();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // An exception here is only logged. The listener gets no callback, and if the
                // exception is thrown before the flag is cleared, isWaiting stays true.
                try {
                    String result = new HttpGet(url, null, params).execute();
                    end();
                    if (listener != null) {
                        if (result != null) {
                            listener.onSuccess(result);
                        } else {
                            listener.onFail();
                        }
                    }
                } catch (Exception e) {
                    Log.e(Constants.TAG, "AsyncHttpClient", "get Exception", e);
                }
            }
        });
    }


}
