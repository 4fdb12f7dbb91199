package com.ga.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.ga.sdk.api.IApiListener;
import com.ga.sdk.api.impl.UserApi;
import com.ga.sdk.app.GAApplicationHolder;
import com.ga.sdk.app.GAGlobalConfig;
import com.ga.sdk.common.utils.ClickGuard;
import com.ga.sdk.common.utils.ResourceUtils;
import com.ga.sdk.data.GAUser;
import com.ga.sdk.pay.google.store.OrderStore;
import com.ga.sdk.plugin.GAPlugins;
import com.ga.sdk.plugin.ad.GAAd;
import com.ga.sdk.plugin.analytics.GAAnalytics;
import com.ga.sdk.plugin.channel.GAChannel;
import com.ga.sdk.plugin.login.GALogin;
import com.ga.sdk.plugin.pay.GAPay;
import com.ga.sdk.plugin.share.GAShare;
import com.ga.sdk.plugin.support.GASupport;
import com.ga.sdk.service.GASDKManager;
import com.ga.sdk.service.login.GALoginManager;
import com.ga.sdk.service.pay.GAPayManager;
import com.ga.sdk.store.UserStore;
import com.ga.sdk.ui.activities.fragments.ParameterVisualizationFragment;
import com.ga.sdk.ui.widgets.ConfirmDialog;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import gaserver.GAServer;

/**
 * Shared by the GA tests. A test class that extends it has the GA server stand-in on the configured port
 * (127.0.0.1:18080) for the class, and each of its tests starts as on a fresh install from a host Activity
 * {@link #game}, with the server's config as shipped. The static helpers: a recording SDK listener, the reset
 * of the app's singletons, users made on the server, waiting for background work, views, dialogs and the
 * activities started.
 */
public abstract class GATestSupport {
    /** Each listener call as "name [args]". */
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    protected static GAServer server;
    private static String shippedConfig;
    protected Activity game;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new GAServer().start(18080);
        shippedConfig = server.config().toString();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A fresh install: no stored prefs, the singletons reset (the app's start run again), a new host Activity. */
    @Before
    public void newInstall() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("playfun_sdk_store", 0).edit().clear().commit();
        reset();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The server's config goes back to the shipped one after each test. */
    @After
    public void shippedConfig() throws Exception {
        JSONObject config = server.config(), shipped = new JSONObject(shippedConfig);
        for (Iterator<String> k = config.keys(); k.hasNext(); ) {
            k.next();
            k.remove();
        }
        for (Iterator<String> k = shipped.keys(); k.hasNext(); ) {
            String key = k.next();
            config.put(key, shipped.get(key));
        }
    }

    /** GAPlatform.init from the host with the recording listener, then waits for its answer. */
    protected void init() throws Exception {
        init(listener());
    }

    protected void init(GASDKListener listener) throws Exception {
        GAPlatform.getInstance().init(game, listener);
        await(() -> call("onInit") != null);
    }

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

    /**
     * The app's singletons start afresh, as in a new process (stored prefs stay): no pay state, no dialog or click
     * guard, then the app's start again: local params, the plugins registered with new hubs, the login types.
     */
    public static void reset() throws Exception {
        calls.clear();
        for (Class<?> c : new Class<?>[]{GASDKManager.class, GALoginManager.class, GAGlobalConfig.class, GAPayManager.class, OrderStore.class,
                GAPlugins.class, GAAnalytics.class, GAAd.class, GAPay.class, GAShare.class, GASupport.class}) {
            setStatic(c, "instance", null);
        }
        setStatic(GALogin.class, "singleton", null);
        setStatic(GAChannel.class, "singleton", null);
        setStatic(ConfirmDialog.class, "showing", false);
        setStatic(ClickGuard.class, "lastClickKey", "");
        ParameterVisualizationFragment.pluginList.clear();
        Application app = GAApplicationHolder.getCurrApplication();
        GAGlobalConfig.getInstance().loadLocalParams(app);
        GAApplicationHolder.onCreate(app);
    }

    /** The params of the last recorded event of this name at or after index from, or null. */
    public static <T> T last(List<Pair<String, T>> events, int from, String name) {
        for (int i = events.size() - 1; i >= from; i--) {
            if (events.get(i).first.equals(name)) return events.get(i).second;
        }
        return null;
    }

    public static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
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

    /** The user that the server makes for a new account of this type, as /user/platformLogin answers. */
    public static GAUser serverUser(int accountType, String accountID) throws Exception {
        AtomicReference<GAUser> user = new AtomicReference<>();
        UserApi.platformLogin(accountType, accountID, null, null, null, "device-1", new IApiListener<GAUser>() {
            public void onSuccess(GAUser data) {
                user.set(data);
            }

            public void onFailed(int code, String msg) {
            }
        });
        await(() -> user.get() != null);
        return user.get();
    }

    /** A new user of this account type made on the server and stored as a previous run would leave it (not logged in). */
    public static GAUser storedUser(int accountType) throws Exception {
        GAUser user = serverUser(accountType, "acc-" + System.nanoTime());
        user.setAccountType(accountType);
        UserStore.getInstance().saveLoginedUser(accountType, user);
        GALoginManager.getInstance().setCurrLoginUser(null); // only the stored user is left
        return user;
    }

    /** A guest of the server (this guest ID) handed on to the login manager, as the login dialog does. */
    public static GAUser loginGuest(String guestID) throws Exception {
        GAUser user = serverUser(1, guestID);
        GALoginManager.getInstance().onLoginSuccess(1, user);
        return user;
    }

    public static GAUser loginGuest() throws Exception {
        return loginGuest("guest-" + System.nanoTime());
    }

    /** The next intent started from this activity for the activity class, skipping others; or null. */
    public static Intent started(Activity from, Class<?> clazz) {
        return started(from, clazz.getName());
    }

    /** The next intent started from this activity for the activity class name or action, skipping others; or null. */
    public static Intent started(Activity from, String classOrAction) {
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            if (classOrAction.equals(i.getAction()) || i.getComponent() != null && classOrAction.equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    public static Intent awaitStarted(Activity from, Class<?> clazz) throws Exception {
        AtomicReference<Intent> intent = new AtomicReference<>();
        await(() -> {
            if (intent.get() == null) intent.set(started(from, clazz));
            return intent.get() != null;
        });
        return intent.get();
    }

    /** The activity of this class once started from this one, created and resumed. */
    public static <T extends Activity> T opened(Activity from, Class<T> clazz) throws Exception {
        return Robolectric.buildActivity(clazz, awaitStarted(from, clazz)).setup().get();
    }

    /** The view of this id name ("playfun_...") once the main looper has run. */
    public static View view(Activity a, String id) {
        shadowOf(Looper.getMainLooper()).idle();
        return ResourceUtils.getView(a, "R.id." + id);
    }

    public static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /** The view of this id name in the latest dialog. */
    public static View inDialog(String id) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d.findViewById(ResourceUtils.getResourceID(d.getContext(), "R.id." + id));
    }

    public static boolean shown(Activity a, Class<?> fragment) {
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Fragment f = a.getFragmentManager().findFragmentByTag(fragment.getName());
        return f != null && f.isVisible();
    }

    public static String string(String name) {
        return ResourceUtils.getString(RuntimeEnvironment.getApplication(), "R.string." + name);
    }

    /** The device's share sheet is installed. */
    public static void chooserInstalled(Activity a) {
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(chooser);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(chooser, filter);
    }

    /** A local server that answers every request with this HTTP status and body. */
    public static HttpServer answering(int status, String body) throws IOException {
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        other.start();
        return other;
    }

    public static String url(HttpServer other) {
        return "http://127.0.0.1:" + other.getAddress().getPort();
    }

    public interface Calls {
        void run() throws Exception;
    }

    /** Runs the calls with the SDK pointed at a local server that answers every request with this body. */
    public static void answeredBy(String body, Calls calls) throws Exception {
        HttpServer other = answering(200, body);
        String base = GAGlobalConfig.getInstance().getBaseUrl();
        try {
            GAGlobalConfig.getInstance().setBaseUrl(url(other));
            calls.run();
        } finally {
            GAGlobalConfig.getInstance().setBaseUrl(base);
            other.stop(0);
        }
    }
}
