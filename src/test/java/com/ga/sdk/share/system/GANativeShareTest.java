/*
 * GAPlatform.shareContent is exercised on share channel 2 with type 0 (link text), type 1 (image)
 * and type 2 (video). Each share wraps an ACTION_SEND intent in a chooser started for a result
 * with request code 110011, and sent unwraps and checks that shape. Host forwards onActivityResult
 * to the SDK, which is how the chooser's result turns into the onShareResult callback. Files
 * travel as content URIs from the app's FileProvider with a read grant. A missing link, a missing
 * file or no installed chooser reports onShareResult [false] at once and starts nothing.
 */
package com.ga.sdk.share.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ga.sdk.GAPlatform;
import com.ga.sdk.GATestSupport;
import com.ga.sdk.data.GAShareData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Sharing through GAPlatform.shareContent and the system share sheet of the shipped config. */
@RunWith(RobolectricTestRunner.class)
public class GANativeShareTest extends GATestSupport {
    /**
     * setUp assigns the same Host instance to game, so the base helpers and these tests act on one
     * activity.
     */
    private Host host;

    /** The game's activity: it forwards its activity results to the SDK. */
    public static class Host extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Without this forwarding the chooser's result would never reach the SDK, and
            // onShareResult would not follow.
            GAPlatform.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The host replaces the default game before init, so the SDK works with an activity that
        // forwards results.
        game = host = Robolectric.buildActivity(Host.class).setup().get();
        init();
        // Draining this request keeps it from being mistaken for the chooser by the first
        // getNextStartedActivityForResult in a test.
        shadowOf(host).getNextStartedActivityForResult(); // the notification permission request, if any
    }

    private static GAShareData share(int type, String title, String desc, String link, String file) {
        GAShareData data = new GAShareData();
        // Type 1 stores the file as the image path; every other type, including link shares with a
        // null file, stores it as the video path.
        data.setShareChannel(2);
        data.setShareType(type);
        data.setTitle(title);
        data.setDesc(desc);
        data.setLinkUrl(link);
        if (type == 1) {
            data.setImageFilePath(file);
        } else {
            data.setVideoFilePath(file);
        }
        return data;
    }

    /** The share intent inside the chooser that was started for a result. */
    private Intent sent(ShadowActivity.IntentForResult started) {
        // Every share starts the chooser with request code 110011.
        assertEquals(110011, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        // The actual ACTION_SEND intent is nested in the chooser as EXTRA_INTENT.
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void linkShareOpensTheChooserAndReportsItsResult() {
        // chooserInstalled must come before shareContent; without a share sheet to resolve, the
        // share fails at once, as the last test shows.
        chooserInstalled(host);
        GAPlatform.getInstance().shareContent(host, share(0, "Event", "Join now", "https://example.com/i/42", null));
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        Intent send = sent(started);
        assertEquals("text/plain", send.getType());
        // Link text joins title, desc and link with newlines, giving "Event", "Join now" and the
        // URL on three lines; the title also becomes the subject.
        assertEquals("Event\nJoin now\nhttps://example.com/i/42", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Event", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Nothing is reported until the chooser returns.
        assertNull(call("onShareResult"));

        // RESULT_OK travels through Host.onActivityResult to the SDK and becomes onShareResult
        // [true].
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("onShareResult [true]", call("onShareResult"));
    }

    @Test
    public void photoGoesThroughTheFileProvider() throws Exception {
        chooserInstalled(host);
        // The subdirectory and the space in the name check the URI mapping: the cache root maps to
        // /cache/ and the space is encoded as %20.
        File photo = new File(host.getCacheDir(), "shots/shot 1.png");
        photo.getParentFile().mkdirs();
        byte[] bytes = "png bytes".getBytes(StandardCharsets.UTF_8);
        Files.write(photo.toPath(), bytes);
        GAPlatform.getInstance().shareContent(host, share(1, "My shot", null, "https://example.com", photo.getPath()));
        Intent send = sent(shadowOf(host).getNextStartedActivityForResult());
        assertEquals("image/*", send.getType());
        // The read grant lets the receiving app open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.syvotia.playfun.us.gg.fileprovider/cache/shots/shot%201.png", uri.toString());
        // Reading back through the content resolver shows the URI resolves to the bytes just
        // written.
        try (InputStream in = host.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void videoMustExistAndGoesWithTheTypeOfItsExtension() throws Exception {
        chooserInstalled(host);
        // The file is not created yet, so the first share must fail and start no activity.
        File video = new File(host.getFilesDir(), "clip.mp4");
        GAPlatform.getInstance().shareContent(host, share(2, null, "Watch", "https://example.com", video.getPath()));
        assertEquals("onShareResult [false]", call("onShareResult"));
        assertNull(shadowOf(host).getNextStartedActivityForResult());

        Files.write(video.toPath(), new byte[]{1, 2, 3});
        GAPlatform.getInstance().shareContent(host, share(2, null, "Watch", "https://example.com", video.getPath()));
        Intent send = sent(shadowOf(host).getNextStartedActivityForResult());
        assertEquals("video/mp4", send.getType());
        // With no title, the text is only the description; unlike a link share, the link is left
        // out.
        assertEquals("Watch", send.getStringExtra(Intent.EXTRA_TEXT));
        // Files under getFilesDir map to the files root of the same provider authority.
        assertEquals("content://com.syvotia.playfun.us.gg.fileprovider/files/clip.mp4", String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void linkShareFailsWithoutALinkOrWithoutAShareSheet() {
        // An empty link fails the share even though a title is set.
        GAPlatform.getInstance().shareContent(host, share(0, "Event", null, "", null));
        assertEquals("onShareResult [false]", call("onShareResult"));
        // Clearing the calls keeps the first false from satisfying the second check.
        calls.clear();
        // The link is valid this time, but the share still fails because this test never calls
        // chooserInstalled.
        GAPlatform.getInstance().shareContent(host, share(0, "Event", null, "https://example.com", null));
        assertEquals("onShareResult [false]", call("onShareResult"));
        assertNull(shadowOf(host).getNextStartedActivityForResult());
    }
}
