/*
 * Receives the result of an OkHttp page request for url. A successful body is read in full on
 * OkHttp's callback thread and then handed to the UI thread through LoadDataRunnable, which shows
 * it in the WebView. An unsuccessful response is closed unread. A network failure is only logged,
 * leaving the WebView as it was.
 */
package info.zenberex.fwe.kamiaiEn;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

class PageFetchCallback implements Callback {
    final JavaScriptInterface jsInterface;
    final MainActivity activity;
    final String url;

    PageFetchCallback(JavaScriptInterface jsInterface,final MainActivity activity,final String url){
        this.jsInterface=jsInterface;
        this.activity=activity;
        this.url=url;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        AppConfig.logMessage("Exception　" + e.toString());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            final String html = response.body().string();
            activity.runOnUiThread(new LoadDataRunnable(this,html));
        } else {
            response.close();
        }
    }
}
