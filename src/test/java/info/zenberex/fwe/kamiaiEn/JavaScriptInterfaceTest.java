/*
 * Tests the page-facing App interface: POSTs carry the client's cookies, headers and CSRF token,
 * and answers come back as JavaScript that the WebView runs.
 */
package info.zenberex.fwe.kamiaiEn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class JavaScriptInterfaceTest extends AppTestBase {
    JavaScriptInterface page() {
        AppConfig.selectRegion("EU", host);
        launch();
        // Seeds the client's cookie map and the shared headers directly, so each request must show
        // them.
        activity.webViewClient.cookies.put("fuel_csrf_token", "tok");
        activity.headers.put("X-Open-Social-Id", "s-1");
        return (JavaScriptInterface) shadowOf(activity.webView).getJavascriptInterface("App");
    }

    @Test
    public void postSendsHeadersCookieAndTokenAndHandsAnswerToPage() throws Exception {
        answers.put("/game/api", text("{\"ok\":1}").addHeader("Set-Cookie", "sid=new; path=/"));
        JavaScriptInterface js = page();
        // The empty fuel_csrf_token in the body is expected to be filled in from the cookie,
        // giving a=1&fuel_csrf_token=tok.
        js.post("game/api", "a=1&fuel_csrf_token=", "res", "done();", "fail();", "end();");

        // On success the assignment, the success script and the final script each run on their own
        // line.
        assertEquals("javascript:var res = {\"ok\":1};\ndone();\nend();", awaitUrl("javascript:var res"));
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("a=1&fuel_csrf_token=tok", request.getBody().readUtf8());
        assertEquals("fuel_csrf_token=tok;", request.getHeader("Cookie"));
        assertEquals("s-1", request.getHeader("X-Open-Social-Id"));
        assertEquals(activity.prefs.getString("USER-AGENT", null), request.getHeader("User-Agent"));
        // Set-Cookie from the answer goes into both the client's map and CookieManager.
        assertEquals("new", activity.webViewClient.cookies.get("sid"));
        assertTrue(CookieManager.getInstance().getCookie(host).contains("sid=new"));

        js.post("bad://x", "", "res", "done();", "fail();", "end();");
        // An unusable URL runs the failure script and then the final script, with no newlines.
        assertEquals("javascript:fail();end();", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void answerReachesPageAsJsonXmlObjectOrString() throws Exception {
        JavaScriptInterface js = page();
        // Each pair is a raw answer and its expected literal. JSON passes unchanged. XML becomes
        // an object with bare numbers, single-quoted strings with apostrophes escaped, '' for
        // empty elements, and a trailing comma. Other text has its double quotes turned single and
        // its line breaks dropped, and is then wrapped in double quotes.
        String[][] cases = {
            {"[1,2]", "[1,2]"},
            {"<?xml version=\"1.0\"?>\n<xml>\n  <gold>120</gold>\n  <name>Kai's</name>\n  <note></note>\n</xml>",
                "{'gold' : 120, 'name' : 'Kai\\'s', 'note' : '', }"},
            {"say \"hi\"\nnow", "\"say 'hi'now\""},
        };
        for (String[] c : cases) {
            Response response = new Response.Builder().request(new Request.Builder().url(host).build())
                    .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("text/plain"), c[0])).build();
            new ScriptLoadCallback(js, "v", "ok();", "end();", activity).onResponse(null, response);
            assertEquals("javascript:var v = " + c[1] + ";\nok();\nend();", awaitUrl("javascript:var v"));
            // Resets the last URL so that the next case's awaitUrl cannot match this one.
            activity.webView.loadUrl("about:blank");
        }
    }

    @Test
    public void submitShowsAnswerHtmlWithUrlAsBase() throws Exception {
        answers.put("/game/form", text("<html>sent</html>"));
        page().submit(host + "game/form", "a=1");
        await(() -> shadowOf(activity.webView).getLastLoadDataWithBaseURL() != null);
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf(activity.webView).getLastLoadDataWithBaseURL();
        // The answer HTML is shown with the form's URL as its base, and the POST carries the
        // seeded cookie.
        assertEquals(host + "game/form", shown.baseUrl);
        assertEquals("<html>sent</html>", shown.data);
        RecordedRequest request = server.takeRequest();
        assertEquals("a=1", request.getBody().readUtf8());
        assertEquals("fuel_csrf_token=tok;", request.getHeader("Cookie"));
    }
}
