/*
 * Gives every test a fresh loopback MockWebServer, plus helpers that launch MainActivity, feed it
 * links, and drain its main looper and sound-sync work. Tests fill answers by request path before
 * starting requests. host is the server's root URL and already ends in '/'.
 */
package info.zenberex.fwe.kamiaiEn;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Launches MainActivity against a game server on loopback that answers by path. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    final MockWebServer server = new MockWebServer();
    final Map<String, MockResponse> answers = new HashMap<>();
    MainActivity activity;
    String host;

    @Before
    public void startServer() throws Exception {
        // Called with no products, so the store starts empty; tests that need a product call it
        // again with SkuDetails.
        BillingClient.offerForTesting();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Matches the full request path. Unlisted paths answer 404, which RegionTest uses
                // for a file the server refuses.
                MockResponse answer = answers.get(request.getPath());
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        host = server.url("/").toString();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    MainActivity launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    /** The WebView hands a followed link to its client, then the main looper runs. */
    boolean tap(String url) {
        // RegionTest sees true here for a region choice with a host, and false for the list
        // request.
        boolean handled = activity.webViewClient.shouldOverrideUrlLoading(activity.webView, url);
        idle();
        return handled;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the sound sync's background work is over, then delivers its result. */
    void awaitSoundSync() throws Exception {
        FutureTask<Void> marker = new FutureTask<>(new Runnable() {
            @Override
            public void run() {
            }
        }, null);
        // The serial executor runs tasks one at a time in order, so this empty marker finishes
        // only after the sync's queued background work. get() blocks until then, and idle() then
        // delivers the result on the main thread.
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get();
        idle();
    }

    /** Runs the main looper until done holds, for five seconds at most. */
    void await(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 25 ms make the five seconds. On timeout it returns quietly, and the
        // caller's own assertion reports the failure.
        for (int i = 0; i < 200; i++) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
    }

    /** Runs the main looper until the WebView's last loaded URL starts with prefix. */
    String awaitUrl(String prefix) throws InterruptedException {
        // String.valueOf turns a null URL into "null", so startsWith cannot throw before anything
        // has loaded.
        await(() -> String.valueOf(shadowOf(activity.webView).getLastLoadedUrl()).startsWith(prefix));
        String url = shadowOf(activity.webView).getLastLoadedUrl();
        if (url != null && url.startsWith(prefix)) {
            return url;
        }
        throw new AssertionError("never loaded " + prefix + ", last: " + shadowOf(activity.webView).getLastLoadedUrl());
    }

    static MockResponse text(String body) {
        return new MockResponse().setBody(body);
    }
}
