package info.zenberex.fwe.kamiaiEn;

import d.J;

import java.io.IOException;

/**
 * The fetched HTML is handed to the WebView through runOnUiThread, since a WebView may only be
 * touched on the UI thread.
 */
class PageFetchCallback implements d.g {
    final JavaScriptInterface jsInterface;
    final MainActivity activity;
    final String url;

    PageFetchCallback(JavaScriptInterface jsInterface,final MainActivity activity,final String url){
        this.jsInterface=jsInterface;
        this.activity=activity;
        this.url=url;
    }

    @Override
    public void a(d.f call, IOException e) {
        // Failures are only logged, and the WebView keeps its current page.
        AppConfig.logMessage("Exception　" + e.toString());
    }

    @Override
    public void a(d.f call, J response) throws IOException {
        if (response.F()) {
            final String html = response.d().D();
            activity.runOnUiThread(new LoadDataRunnable(this,html));
        }
    }
}
