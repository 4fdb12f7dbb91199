package com.ga.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ga.sdk.app.GAApplicationHolder;
import com.ga.sdk.app.GAGlobalConfig;
import com.ga.sdk.service.GASDKManager;
import com.ga.sdk.service.login.GALoginManager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Shared by the GA tests: a recording SDK listener, singleton reset and waiting for background work. */
public final class GATestSupport {
    /** Each listener call as "name [args]". */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    public static GASDKListener listener() {
        return (GASDKListener) Proxy.newProxyInstance(GASDKListener.class.getClassLoader(), new Class<?>[]{GASDKListener.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + " " + (args == null ? "[]" : Arrays.toString(args)));
                    return null;
                });
    }

    /** The first listener call that starts with the prefix (e.g. "onInit"), or null. */
    public static String call(String prefix) {
        for (String c : calls) {
            if (c.startsWith(prefix)) return c;
        }
        return null;
    }

    /** The app's singletons start afresh, as in a new process: config reloaded, login types registered again. */
    public static void reset() throws Exception {
        calls.clear();
        for (Class<?> c : new Class<?>[]{GASDKManager.class, GALoginManager.class, GAGlobalConfig.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        GAGlobalConfig.getInstance().loadLocalParams(GAApplicationHolder.getCurrApplication());
        GALoginManager.getInstance().init(GAApplicationHolder.getCurrApplication());
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out; calls: " + calls, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** A local server that answers every request with this HTTP status and body. */
    public static HttpServer answering(int status, String body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
