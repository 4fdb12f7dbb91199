/*
 * Runs each request on the supplied executor and returns at once. A worker thread performs the
 * HTTP call, lowers the pending count, then reports a non-null result to onSuccess or a null one
 * to onFail. The pending counter is raised on the caller's thread before the task is submitted, so
 * isWaiting turns true as soon as a request is accepted. Listener callbacks therefore run on
 * executor threads, not on the caller's thread.
 */
package com.ga.sdk.common.http;

import com.ga.sdk.common.constants.Constants;
import com.ga.sdk.common.http.entity.IHttpEntity;
import com.ga.sdk.common.http.methods.HttpGet;
import com.ga.sdk.common.http.methods.HttpPost;
import com.ga.sdk.common.log.Log;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncHttpClient implements IHttpClient {
    /**
     * Supplied by the caller and not shut down by this class; HttpClient.destroy is what stops it.
     */
    private final ExecutorService executor;
    /**
     * Submitted requests that have not yet finished, counted over all requests; isWaiting is true
     * while there is one.
     */
    private final AtomicInteger pending = new AtomicInteger();

    /**
     * Runs before execute, so no moment exists where a request is queued but not yet counted.
     */
    private void begin() {
        pending.incrementAndGet();
    }

    private void end() {
        pending.decrementAndGet();
    }

    public AsyncHttpClient(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public boolean isWaiting() {
        return pending.get() > 0;
    }

    @Override
    public void post(final String url, final IHttpClientListener listener) {
        begin();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = new HttpPost(url).execute();
                // Lowering the count before the callback means a listener that checks isWaiting
                // sees its own request as finished. With one request in flight the count goes from
                // 1 to 0 before onSuccess runs.
                end();
                // With a null listener the result is dropped.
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
                // The JSON string is given to execute as the body, not to the constructor.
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
                // exception is thrown before end() runs, isWaiting stays true.
                try {
                    // Uses the three-argument HttpGet constructor with null as its second
                    // argument.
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
