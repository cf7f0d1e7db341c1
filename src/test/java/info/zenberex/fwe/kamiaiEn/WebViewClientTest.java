/*
 * Drives the activity's WebView client directly, without a real page load, to check three
 * behaviours. Main game pages are fetched by the client itself, which keeps the CSRF cookie and
 * the social id and sends them again after a relaunch, while other resources are left to the
 * WebView. A load error opens a dialog whose buttons go to the top page or reload the failed URL
 * with the client's extra headers. Tapped links are routed by scheme to a mail app, a browser or
 * the app's own volume call. Each test chooses the region, where it needs one, before calling
 * launch from the shared base class.
 */
package info.zenberex.fwe.kamiaiEn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.util.Collections;
import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class WebViewClientTest extends AppTestBase {
    /**
     * Builds a main-frame GET with a gesture and no headers, which is all shouldInterceptRequest
     * needs to decide on a URL.
     */
    static WebResourceRequest get(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void mainPageIsRefetchedWithKeptCookieAndSocialIdAcrossRestart() throws Exception {
        // The server's answer for the main page carries a Content-Type with a charset, a CSRF
        // cookie and a social id, so each assertion below can see one of them taken from the
        // response.
        answers.put("/game/mypage", text("<html>mypage</html>").setHeader("Content-Type", "text/html; charset=UTF-8")
                .addHeader("Set-Cookie", "fuel_csrf_token=abc; path=/").setHeader("X-Open-Social-Id", "s-1"));
        // The region is chosen before launch and points at the test server's host.
        AppConfig.selectRegion("EU", host);
        launch();
        // The client fetches the page itself, and its MIME type comes back as text/html, so the
        // charset part of text/html; charset=UTF-8 has been split off.
        WebResourceResponse page = activity.webViewClient.shouldInterceptRequest(activity.webView, get(host + "game/mypage"));
        assertEquals("text/html", page.getMimeType());
        // The cookie is kept in the client's cookie map and the social id in the activity's
        // preferences, where the relaunch below can find them again.
        assertEquals("abc", activity.webViewClient.cookies.get("fuel_csrf_token"));
        assertEquals("s-1", activity.prefs.getString("X-Open-Social-Id", null));
        // A null answer leaves the image to the WebView.
        assertNull(activity.webViewClient.shouldInterceptRequest(activity.webView, get(host + "img/a.png")));

        // A restart sends the kept social id and cookie again.
        launch();
        activity.webViewClient.shouldInterceptRequest(activity.webView, get(host + "game/mypage"));
        // The first recorded request is skipped, and the second is taken as the fetch sent after
        // the relaunch.
        server.takeRequest();
        RecordedRequest again = server.takeRequest();
        assertEquals("s-1", again.getHeader("X-Open-Social-Id"));
        // The check uses contains because the Cookie header may carry other cookies beside the
        // CSRF token.
        assertTrue(again.getHeader("Cookie").contains("fuel_csrf_token=abc"));

        // The loading indicator follows main pages only.
        View loading = activity.findViewById(R.id.loading);
        activity.webViewClient.onPageStarted(activity.webView, host + "game/mypage", null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        activity.webViewClient.onPageFinished(activity.webView, host + "game/mypage");
        assertEquals(View.GONE, loading.getVisibility());
        // The stylesheet is on the same host as the page above, so the indicator depends on the
        // path, not the host.
        activity.webViewClient.onPageStarted(activity.webView, host + "css/a.css", null);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void errorDialogOkGoesToTopPageAndRetryReloads() {
        AppConfig.selectRegion("EU", host);
        launch();
        // An error on an app-api URL, the scheme of the app's own calls, must open no dialog.
        activity.webViewClient.onReceivedError(activity.webView, -2, "offline", "app-api://bgm,getVolume");
        // Robolectric clears the latest dialog between tests, so null means no dialog was made in
        // this test.
        assertNull(ShadowDialog.getLatestDialog());

        String failing = host + "game/mypage";
        activity.webViewClient.onReceivedError(activity.webView, -2, "offline", failing);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.Transmission_error), shadowOf(dialog).getTitle().toString());
        // The positive button is labelled with the Title string, and pressing it loads the bare
        // host, the top page.
        assertEquals(activity.getString(R.string.Title), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(host, shadowOf(activity.webView).getLastLoadedUrl());

        activity.webViewClient.onReceivedError(activity.webView, -2, "offline", failing);
        // The negative button is the retry.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(failing, shadowOf(activity.webView).getLastLoadedUrl());
        // The retry reloads the failing URL itself and passes the client's extraHeaders as the
        // additional HTTP headers.
        assertEquals(activity.webViewClient.extraHeaders, shadowOf(activity.webView).getLastAdditionalHttpHeaders());
    }

    @Test
    public void linksAreRoutedByScheme() {
        launch();
        // Set first, so the test can see that handling the mail link clears it to an empty string.
        activity.lastAdPlacement = "daily";
        // tap reports whether the client took the link over; true here, and false for a game page
        // at the end, shows which links leave the WebView.
        assertTrue(tap("mailto:support@example.com"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        // A mailto link becomes an ACTION_SENDTO intent that keeps the whole mailto URL as its
        // data.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());
        assertEquals("", activity.lastAdPlacement);

        assertTrue(tap("external-url://https://example.com/news"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/news", browser.getDataString());

        // With no mail app the link is dropped, and with no Chrome the page opens in another browser.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo otherBrowser = new ResolveInfo();
        otherBrowser.activityInfo = new ActivityInfo();
        otherBrowser.activityInfo.packageName = "org.example.browser";
        otherBrowser.activityInfo.name = "org.example.browser.Main";
        // Registered against the intent the first browser tap started, so an intent with that
        // action and data resolves to this other browser.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browser, otherBrowser);
        // Still reported as handled although no app can take the mail link.
        assertTrue(tap("mailto:support@example.com"));
        assertTrue(tap("external-url://https://example.com/news"));
        assertEquals("https://example.com/news", shadowOf(activity).getNextStartedActivity().getDataString());
        // Turned off again so the rest of the test starts activities without resolution checks.
        shadowOf(activity.getApplication()).checkActivities(false);

        assertTrue(tap("app-api://bgm,setVolume,0.25"));
        // The stored value must be exactly 0.25F; a delta of zero works because 0.25 is exact in
        // binary, and the default 1.0F would show if nothing had been written.
        assertEquals(0.25F, activity.prefs.getFloat("BGM_VOLUME", 1.0F), 0.0F);

        // A game page on the app's own host is not taken over, so the WebView loads it.
        assertFalse(tap(host + "game/other"));
    }
}
