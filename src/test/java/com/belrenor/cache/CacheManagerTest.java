package com.belrenor.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belrenor.config.UnitConfig;
import com.belrenor.config.UnitConfigStore;
import com.belrenor.core.SdkManager;
import com.belrenor.listener.CacheListener;
import com.belrenor.model.AdExtra;
import com.belrenor.model.AdInfo;
import com.belrenor.setting.SettingManager;
import com.belrenor.setting.UnitSetting;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
    /**
     * active counts handlers inside their sleep, maxActive keeps the highest count seen, hits
     * counts requests per path, and ready records each URL handed to the listener.
     */
    private HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final AtomicInteger active = new AtomicInteger();
    private final AtomicInteger maxActive = new AtomicInteger();
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private final List<String> ready = new CopyOnWriteArrayList<>();

    /** Serves /res/* (40 KB each, after 100 ms); anything else is 404. */
    @Before
    public void setUp() throws Exception {
        // These singletons outlive a test, so they are reset before each one to keep earlier
        // expiry or ready-rate settings out.
        SdkManager.getInstance().context = RuntimeEnvironment.getApplication();
        UnitConfigStore.getInstance().configs.clear();
        SettingManager.getInstance().unitSettings.clear();
        // Port 0 lets the system pick a free port, which ad() reads back into each resource URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
            maxActive.accumulateAndGet(active.incrementAndGet(), Math::max);
            try {
                // The 100 ms delay keeps each request open long enough for overlapping downloads
                // to show in maxActive and for a readiness report to land mid-download.
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            active.decrementAndGet();
            if (path.startsWith("/res/")) {
                byte[] body = body(path);
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            } else {
                // A length of -1 sends the 404 with no body.
                ex.sendResponseHeaders(404, -1);
            }
            ex.close();
        });
        // Without a pool the server runs handlers on its single dispatcher thread, which would
        // hide any parallel downloads.
        server.setExecutor(pool);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        pool.shutdownNow();
    }

    private static byte[] body(String path) {
        // Repeats the path to just under 40 KB: "/res/a" has 6 characters, 40000 / 6 = 6666
        // copies, 39996 bytes.
        return path.repeat(40000 / path.length()).getBytes();
    }

    private AdInfo ad(String id, String path) {
        AdInfo ad = new AdInfo();
        ad.adId = id;
        ad.unitId = "unit1";
        ad.resourceUrl = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        return ad;
    }

    private CacheManager manager(int adType, AdInfo... ads) {
        CacheManager cm = new CacheManager(new ArrayList<>(Arrays.asList(ads)), null, "unit1", adType);
        cm.listeners = new ConcurrentHashMap<>();
        // The default listener appends every ready URL to the shared list.
        cm.listeners.put("unit1", (CacheListener) ready::add);
        return cm;
    }

    private static DownloadTask task(CacheManager cm, int i) {
        // tasks holds one map per ad, each with a single DownloadTask, and this takes the value of
        // the i-th map.
        return (DownloadTask) ((Map) cm.tasks.get(i)).values().iterator().next();
    }

    private static ArrayList ready(CacheManager cm, AdInfo... ads) {
        return cm.getReadyTasks(false, new CopyOnWriteArrayList<>(ads));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms and fails with "timed out" after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void downloadsAdsOneAfterAnotherAndHandsBackLocalFiles() throws Exception {
        AdInfo a = ad("a", "/res/a"), b = ad("b", "/res/b");
        a.readyRate = 30;
        CacheManager cm = manager(1, a, b);
        DownloadTask ta = task(cm, 0), tb = task(cm, 1);
        List<Integer> statusAtReady = new CopyOnWriteArrayList<>();
        cm.listeners.put("unit1", (CacheListener) url -> {
            ready.add(url);
            // b's status is stored negated so its entries cannot be mistaken for a's.
            statusAtReady.add(url.equals(a.resourceUrl) ? ta.status : -tb.status);
        });
        cm.startDownloads();
        // For type 1 only the first task starts; the second waits at 0.
        assertEquals(1, ta.status);
        assertEquals(0, tb.status);
        await(() -> ta.status == 5 && tb.status == 5 && ready.contains(b.resourceUrl));
        // a is told ready at 30 % while it still downloads, b (rate 100) once all its bytes are in
        assertEquals(Integer.valueOf(1), statusAtReady.get(0));
        assertTrue(ready.contains(a.resourceUrl));
        // At most one request was open at any time, so the downloads ran one after another.
        assertEquals(1, maxActive.get());
        ArrayList got = ready(cm, a, b);
        assertEquals(Arrays.asList(ta, tb), got);
        for (Object o : got) {
            DownloadTask t = (DownloadTask) o;
            String local = CacheManager.getPlayUrl(t);
            System.out.println("ready ad " + t.adInfo.adId + ": " + t.adInfo.resourceUrl + " -> " + local);
            // The play URL is the local file, and its bytes match what the server sent.
            assertEquals(t.filePath, local);
            assertArrayEquals(body("/res/" + t.adInfo.adId), Files.readAllBytes(Paths.get(local)));
        }
    }

    @Test
    public void type94StartsAllAndSwapsPlayUrlToLocalFile() throws Exception {
        AdInfo a = ad("a", "/res/a"), b = ad("b", "/res/b");
        a.adType = b.adType = 94;
        CacheManager cm = manager(94, a, b);
        cm.startDownloads();
        // Type 94 starts every task at once, so the second is already at status 1.
        assertEquals(1, task(cm, 1).status);
        await(() -> task(cm, 0).status == 5 && task(cm, 1).status == 5);
        DownloadTask t = cm.getReadyTask(false, 94);
        assertSame(task(cm, 0), t);
        // Once the download is done, the play URL has been swapped for the local file path.
        assertEquals(t.filePath, t.playUrl);
    }

    @Test
    public void failedDownloadIsRetriedNeverReadyAndDropped() throws Exception {
        AdInfo m = ad("m", "/missing"), b = ad("b", "/res/b");
        CacheManager cm = manager(1, m, b);
        DownloadTask tm = task(cm, 0);
        cm.startDownloads();
        // Index 0 means b's task here, since the failed task has already been dropped from the
        // list.
        await(() -> ready.contains(b.resourceUrl) && task(cm, 0).status == 5);
        assertEquals(2, tm.status);
        // Three hits on /missing: the first try and two retries.
        assertEquals(3, hits.get("/missing").get());
        assertFalse(ready.contains(m.resourceUrl));
        assertEquals(1, cm.tasks.size());
        assertFalse(ready(cm, m, b).contains(tm));
    }

    @Test
    public void expiredDeliveredAndRepeatedTasks() {
        UnitConfig config = new UnitConfig();
        config.cacheExpireSeconds = 60;
        UnitConfigStore.getInstance().configs.put("_unit1", config);
        AdInfo x = ad("x", "/res/x"), y = ad("y", "/res/y"), none = ad("n", "");
        none.resourceUrl = null;
        // The duplicate "x" and the ad with no resource URL make no task, so four ads give two
        // tasks.
        CacheManager cm = manager(1, x, y, none, ad("x", "/res/x"));
        assertEquals(2, cm.tasks.size());
        DownloadTask tx = task(cm, 0), ty = task(cm, 1);
        tx.status = ty.status = 1;
        // With a 60 s expiry, the task started 61 s ago expires to status 4 and is removed, while
        // the one started 30 s ago stays.
        tx.startTime = System.currentTimeMillis() - 61000;
        ty.startTime = System.currentTimeMillis() - 30000;
        cm.startDownloads();
        assertEquals(4, tx.status);
        assertEquals(1, cm.tasks.size());
        ty.invalidated = ty.consumed = true;
        cm.updateTasks(new ArrayList<>(Arrays.asList(x)));
        assertEquals(1, cm.tasks.size());
        // updateTasks leaves one task, carrying the AdInfo object just passed in.
        assertSame(x, task(cm, 0).adInfo);
    }

    @Test
    public void readyRateRule() {
        AdInfo a = ad("a", "/res/a");
        a.readyRate = 30;
        CacheManager cm = manager(1, a);
        DownloadTask t = task(cm, 0);
        t.status = 1;
        t.startTime = System.currentTimeMillis();
        t.totalSize = 2000000;
        // 30 % of 2,000,000 is 600,000, so 599,999 bytes are one short and 600,000 are enough.
        t.downloadedSize = 599999;
        assertTrue(ready(cm, a).isEmpty());
        t.downloadedSize = 600000;
        assertEquals(1, ready(cm, a).size());
        // With true as the first argument, the same partly downloaded task is not returned.
        assertTrue(cm.getReadyTasks(true, new CopyOnWriteArrayList<>(Arrays.asList(a))).isEmpty());
        a.readyRate = -1;
        // An ad rate of -1 with no unit setting falls back to 100.
        assertEquals(100, cm.getReadyRate(a));
        UnitSetting setting = new UnitSetting();
        setting.readyRate = 25;
        SettingManager.getInstance().unitSettings.put("_unit1", setting);
        // The unit setting's 25 % now applies, and the 600,000 of 2,000,000 bytes (30 %) pass it.
        assertEquals(1, ready(cm, a).size());
        t.totalSize = 0;
        // With a total size of 0, a 25 % rule is not met.
        assertTrue(ready(cm, a).isEmpty());
        setting.readyRate = 0;
        // A rate of 0 makes the task ready even with no known size.
        assertEquals(1, ready(cm, a).size());
    }

    @Test
    public void endCardAndExtraResourceMustBeCached() throws Exception {
        AdInfo a = ad("a", "/res/a"), e = ad("e", "/res/e");
        a.endcardUrl = e.resourceUrl;
        a.extra = new AdExtra();
        a.extra.params = ad("x", "/res/x").resourceUrl;
        CacheManager cm = manager(1, a);
        DownloadTask t = task(cm, 0);
        t.status = 1;
        t.startTime = System.currentTimeMillis();
        // The task counts as fully downloaded, yet stays not ready while the end card is not
        // cached.
        t.totalSize = t.downloadedSize = 10;
        assertTrue(ready(cm, a).isEmpty());
        a.extra.params += "?cmpt=1";
        assertTrue(ready(cm, a).isEmpty());
        CacheManager other = manager(1, e);
        other.startDownloads();
        await(() -> task(other, 0).status == 5);
        // Once another manager has downloaded the end card, a becomes ready.
        assertEquals(1, ready(cm, a).size());
    }
}
