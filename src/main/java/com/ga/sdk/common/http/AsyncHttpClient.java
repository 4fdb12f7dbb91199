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
     * One flag shared by all requests. It is set when any request is submitted and cleared when
     * any request finishes, so with overlapping requests it shows only the latest change.
     */
    private boolean isWaiting;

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
        this.isWaiting = true;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = new HttpPost(url).execute();
                AsyncHttpClient.this.isWaiting = false;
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
        this.isWaiting = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = new HttpPost(url, params).execute();
                AsyncHttpClient.this.isWaiting = false;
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
        this.isWaiting = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = new HttpPost(url).execute(json);
                AsyncHttpClient.this.isWaiting = false;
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
        this.isWaiting = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = new HttpPost(url, params).execute();
                // The unqualified name still refers to the enclosing client's field.
                isWaiting = false;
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
        this.isWaiting = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = new HttpGet(url).execute();
                AsyncHttpClient.this.isWaiting = false;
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
        this.isWaiting = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // An exception here is only logged. The listener gets no callback, and if the
                // exception is thrown before the flag is cleared, isWaiting stays true.
                try {
                    String result = new HttpGet(url, null, params).execute();
                    AsyncHttpClient.this.isWaiting = false;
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
