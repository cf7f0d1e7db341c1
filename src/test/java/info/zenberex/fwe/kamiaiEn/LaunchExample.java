/*
 * Boots the full activity lifecycle under Robolectric and prints the WebView's URL, and optionally
 * the result of one tapped link, with Android log lines echoed to standard output.
 */
package info.zenberex.fwe.kamiaiEn;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start: Robolectric stands in for the device. It launches MainActivity as Android
 * would and prints what the WebView shows; with -Dtap=LINK it then taps that link of the page.
 * Not part of the test run (the name ends in Example).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
    @Test
    public void launch() throws Exception {
        // Robolectric's log output goes to stdout, so the app's log lines show up among the
        // printed results.
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = shadowOf(activity.webView).getLastLoadedUrl();
        System.out.println("WebView shows: " + shown);
        String link = System.getProperty("tap");
        if (link != null && !link.isEmpty()) {
            System.out.println("Tap: " + link);
            activity.webViewClient.shouldOverrideUrlLoading(activity.webView, link);
            // Polls every 50 ms, at most 300 times (about 15 seconds), until the WebView loads
            // something new; if nothing changes, the same URL is printed again.
            for (int i = 0; i < 300 && shown.equals(shadowOf(activity.webView).getLastLoadedUrl()); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            System.out.println("WebView shows: " + shadowOf(activity.webView).getLastLoadedUrl()
                    + " with headers " + shadowOf(activity.webView).getLastAdditionalHttpHeaders());
        }
    }
}
