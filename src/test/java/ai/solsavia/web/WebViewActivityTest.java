/*
 * Robolectric tests that start WebViewActivity from an Intent whose "Url" extra names the page,
 * then reach into its view tree for the WebView and the close button. The tests play the page's
 * script through EmTestSupport.js with callback id "cb7", so each answer reads "cb7({...})", where
 * code 0 means the call worked and -1 means it failed. Activities the page starts are read one at
 * a time from the application's shadow queue. The main looper is idled or moved forward by hand so
 * that posted work and the five-second close-button timer run.
 */
package ai.solsavia.web;

import static ai.solsavia.EmTestSupport.appStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.solsavia.EmTestSupport;
import ai.solsavia.web.activity.WebViewActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** WebViewActivity: its page, the "sdk" bridge methods answering through the page's callback, link schemes, close. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ai.solsavia.sandbox.WebViewActivityTest") // a sandbox of its own, see EmTestSupport
public class WebViewActivityTest {
    /** No collector listens there: these pages send nothing. */
    static final int PORT = 18085;
    /**
     * Robolectric's WebView only records the URL it is asked to load, so the tests compare this
     * string and never fetch the page.
     */
    static final String PAGE = "http://127.0.0.1:18081/page.html";

    /** The app's start (the SDK's provider), then the activity as an Intent with "Url" starts it. */
    static ActivityController<WebViewActivity> open(String url) {
        // The SDK start runs before each activity is built, and setup() then takes the activity
        // through create, start and resume so its views exist.
        appStart(PORT);
        return Robolectric.buildActivity(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("Url", url)).setup();
    }

    static WebView webView(WebViewActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The WebView is the first child of a container that is itself the first child of
        // android.R.id.content, so a change in the activity's view order breaks this cast.
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    static View closeButton(WebViewActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The close button is the second child of the content view.
        return content.getChildAt(1);
    }

    /** What the page's script does: sdk.postMessage(JSON.stringify({method, param, callbackId})); returns the answer. */
    static String js(WebView web, String method, Object param) throws Exception {
        // The callback id is fixed, so every expected answer begins with "cb7(".
        return EmTestSupport.js(web, method, param, "cb7");
    }

    static Intent nextStarted() {
        // Each call removes and returns the oldest start not yet read, or null once none remain.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void itShowsThePageAndTheScriptClosesIt() throws Exception {
        WebViewActivity activity = open(PAGE).get();
        WebView web = webView(activity);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        // Close still answers code 0 before the activity finishes.
        assertEquals("cb7({\"code\":0})", js(web, "close", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBridgeMethodsActAndAnswer() throws Exception {
        ActivityController<WebViewActivity> controller = open(PAGE);
        WebViewActivity activity = controller.get();
        WebView web = webView(activity);
        // openWebview starts another WebViewActivity and passes the URL in the same "Url" extra.
        assertEquals("cb7({\"code\":0})", js(web, "openWebview", "http://127.0.0.1:18081/next.html"));
        Intent next = nextStarted();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18081/next.html", next.getStringExtra("Url"));

        assertEquals("cb7({\"code\":0})", js(web, "openBrowser", "http://127.0.0.1:18081/b.html"));
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://127.0.0.1:18081/b.html"), browser.getData());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
        // An empty URL answers -1.
        assertEquals("cb7({\"code\":-1})", js(web, "openBrowser", ""));

        assertEquals("cb7({\"code\":-1})", js(web, "openApp", "com.example.not.installed"));
        assertEquals("cb7({\"code\":-1})", js(web, "noSuchMethod", null));
        // Null here shows that the empty openBrowser, the missing package and the unknown method
        // queued no start.
        assertNull(nextStarted());

        // once the page said its script is there, the page hears of pause and resume
        assertEquals("cb7({\"code\":0})", js(web, "jsLoaded", null));
        controller.pause();
        // Idling lets the posted pause message run before the shadow's last evaluated script is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("sdk.onMessage({ type: \"wv.pause\"})", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void theCloseButtonShowsAfterFiveSecondsUnlessThePageHidesIt() throws Exception {
        WebViewActivity shown = open(PAGE).get();
        assertEquals(View.GONE, closeButton(shown).getVisibility());
        // Moving the paused looper clock on by five seconds runs the delayed show of the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, closeButton(shown).getVisibility());
        shown.onBackPressed();
        assertTrue(shown.isFinishing());

        WebViewActivity hidden = open(PAGE).get();
        // Hiding the button before the five seconds are up keeps it gone after the timer fires.
        assertEquals("cb7({\"code\":0})", js(webView(hidden), "setCloseVisible", false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, closeButton(hidden).getVisibility());
        // back goes to the page only
        hidden.onBackPressed();
        assertFalse(hidden.isFinishing());
        js(webView(hidden), "setCloseVisible", true);
        // Showing it again takes effect at once, without idling the looper.
        assertEquals(View.VISIBLE, closeButton(hidden).getVisibility());
        // A lone ACTION_UP, with no ACTION_DOWN before it, is enough to close the activity.
        closeButton(hidden).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(hidden.isFinishing());
    }

    @Test
    public void linksWithTheSdkSchemesOpenOutsideThePage() throws Exception {
        WebView web = webView(open(PAGE).get());
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // False leaves the load to the WebView, for plain http(s) and about:blank alike.
        assertFalse(load(client, web, "https://127.0.0.1:18081/other.html"));
        assertFalse(load(client, web, "about:blank"));

        // The url query value is percent-decoded before it goes into the new activity's "Url"
        // extra.
        assertTrue(load(client, web, "nativewebview://open?url=http%3A%2F%2F127.0.0.1%3A18081%2Fw.html"));
        assertEquals("http://127.0.0.1:18081/w.html", nextStarted().getStringExtra("Url"));
        assertTrue(load(client, web, "nativebrowser://open?url=http%3A%2F%2F127.0.0.1%3A18081%2Fb.html"));
        assertEquals("http://127.0.0.1:18081/b.html", nextStarted().getDataString());
        // Store links, both market: and play.google.com details pages, go to an Intent aimed at
        // the Play Store package.
        assertTrue(load(client, web, "market://details?id=com.example.game"));
        Intent store = nextStarted();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("market://details?id=com.example.game", store.getDataString());
        assertTrue(load(client, web, "https://play.google.com/store/apps/details?id=com.example.game"));
        assertEquals("com.android.vending", nextStarted().getPackage());
    }

    static boolean load(android.webkit.WebViewClient client, WebView web, String url) {
        // The request is a main-frame GET with a gesture, no redirect and no headers, so only the
        // URL decides the client's answer.
        android.webkit.WebResourceRequest request = new android.webkit.WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        };
        return client.shouldOverrideUrlLoading(web, request);
    }
}
