/*
 * Launches MainActivity under Robolectric and checks its first screen: the surface, fade and
 * loading views exist, the region page from the app's assets was loaded last, and the activity's
 * own WebView client is installed.
 */
package info.zenberex.fwe.kamiaiEn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchShowsRegionPageWithItsViews() {
        // setup() takes the activity through create, start and resume, so the layout is inflated
        // and the first page load has run before the checks.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.surfaceView));
        assertNotNull(activity.findViewById(R.id.videoFadeView));
        assertNotNull(activity.findViewById(R.id.loading));
        assertEquals("file:///android_asset/select_region.html", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(activity.webViewClient, shadowOf(activity.webView).getWebViewClient());
    }
}
