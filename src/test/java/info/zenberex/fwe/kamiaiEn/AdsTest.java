/*
 * Checks the Tapjoy and AppsFlyer paths end to end by tapping app-api links and reading the
 * WebView shadow and Robolectric's captured log.
 */
package info.zenberex.fwe.kamiaiEn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.tapjoy.Tapjoy;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AdsTest extends AppTestBase {
    /**
     * Matches the tag by prefix and the message by substring, so the check does not depend on
     * exact log wording.
     */
    static boolean logged(String tagStart, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith(tagStart) && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void adButtonReachesPageOnlyWhilePlacementIsWanted() {
        AppConfig.selectRegion("EU", host);
        launch();
        tap("app-api://tapjoy,check,daily");
        assertEquals("javascript:showAdButton('daily');", shadowOf(activity.webView).getLastLoadedUrl());

        // This tap has no full idle, so the weekly button task is still pending when the next tap
        // opens another game page. That page clears the wanted placement, so the last URL stays
        // the daily button.
        activity.webViewClient.shouldOverrideUrlLoading(activity.webView, "app-api://tapjoy,check,weekly");
        shadowOf(Looper.getMainLooper()).runOneTask();
        tap(host + "game/other");
        assertEquals("javascript:showAdButton('daily');", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void showingAnAdPassesTheUserParameter() {
        launch();
        tap("app-api://tapjoy,show,daily,u-42");
        assertEquals("u-42", Tapjoy.getCustomParameter());
        assertTrue(logged(AppConfig.TAG, "daily"));
    }

    @Test
    public void eventLogReachesAppsFlyer() throws Exception {
        AppsFlyerLib.getInstance().setDebugLog(true);
        launch();
        tap("app-api://eventLog,level_up,level,5");
        // Event values are logged as a JSON string inside JSON, hence the escaped quotes; the
        // tap's level,5 becomes {"level":"5"}, with the value as a string.
        String event = "\"eventValue\":\"{\\\"level\\\":\\\"5\\\"}\"";
        // The log line appears asynchronously, so it is polled.
        await(() -> logged("AppsFlyer", event));
        assertTrue(logged("AppsFlyer", event) && logged("AppsFlyer", "\"eventName\":\"level_up\""));
    }
}
