/*
 * Handles the retry button of the transmission error dialog. It reloads the failed URL in the
 * activity's WebView and sends the client's extraHeaders, which include the social id once it is
 * known.
 */
package info.zenberex.fwe.kamiaiEn;

import android.content.DialogInterface;

class RetryLoadListener implements DialogInterface.OnClickListener {
    final AppWebViewClient webClient;
    final MainActivity activity;
    final String url;
    RetryLoadListener(final AppWebViewClient webClient,final MainActivity activity,final String url){
        this.webClient=webClient;
        this.activity=activity;
        this.url=url;
    }
    @Override
    public void onClick(DialogInterface dialog, int which){
        this.activity.webView.loadUrl(url,this.webClient.extraHeaders);
    }
}
