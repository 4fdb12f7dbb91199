/*
 * ApiRequest is run against a throwaway local HTTP server that answers with a fixed status and
 * body. The callback result is reduced to one string, so each case of the response envelope fits
 * in a single assertion. The base URL is pointed at that server before each request, and the
 * server is stopped afterwards.
 */
package com.ga.sdk.api;

import static org.junit.Assert.assertEquals;

import com.ga.sdk.GATestSupport;
import com.ga.sdk.app.GAGlobalConfig;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest extends GATestSupport {

    /** What the callback got for a server answering with this status and body. */
    private String answerFor(int status, String body) throws Exception {
        // Each call starts its own server and stops it in finally, so a timed-out await does not
        // leave the port bound.
        HttpServer other = answering(status, body);
        try {
            // The base URL ends in "//"; the first case still succeeds, so the join of the base
            // URL and "user/init" tolerates the extra slashes.
            GAGlobalConfig.getInstance().setBaseUrl(url(other) + "//");
            AtomicReference<String> got = new AtomicReference<>();
            new ApiRequest.Builder("user/init").addParam("empty", "").build().execute(new IResponseCallback() {
                public void onSuccess(JSONObject result) {
                    got.set("ok " + result.optString("data"));
                }

                public void onFailed(int code, String msg) {
                    got.set(code + " " + msg);
                }
            });
            await(() -> got.get() != null);
            return got.get();
        } finally {
            other.stop(0);
        }
    }

    @Test
    public void envelopeCodesBecomeCallbackResults() throws Exception {
        // Code 0 gives onSuccess with the envelope's data.
        assertEquals("ok x", answerFor(200, "{\"code\":0,\"msg\":\"\",\"data\":\"x\"}"));
        // A non-zero code becomes failure code 1 with the server's msg. A body with no code also
        // gives 1, with an empty msg.
        assertEquals("1 closed", answerFor(200, "{\"code\":77,\"msg\":\"closed\"}"));
        assertEquals("1 ", answerFor(200, "{\"data\":{}}"));
        // An unparseable body gives code 3, and an HTTP 500 gives code 2 even when its body
        // carries code 0.
        assertEquals("3 api response parse failed", answerFor(200, "<html>"));
        assertEquals("2 api request failed. network error", answerFor(500, "{\"code\":0}"));
    }

    @Test
    public void aSuccessHandlerThatThrowsGetsNoFailureAfterIt() throws Exception {
        HttpServer other = answering(200, "{\"code\":0}");
        try {
            GAGlobalConfig.getInstance().setBaseUrl(url(other));
            List<String> got = new CopyOnWriteArrayList<>();
            new ApiRequest.Builder("user/init").build().execute(new IResponseCallback() {
                public void onSuccess(JSONObject result) {
                    got.add("ok");
                    throw new IllegalStateException("the game's handler failed");
                }

                public void onFailed(int code, String msg) {
                    got.add(code + " " + msg);
                }
            });
            await(() -> !got.isEmpty());
            // Waits past the first callback, so that a failure sent after the handler threw would
            // have time to be recorded.
            Thread.sleep(200);
            assertEquals(Collections.singletonList("ok"), got);
        } finally {
            other.stop(0);
        }
    }
}
