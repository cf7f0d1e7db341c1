/*
 * Puts fetched HTML into the activity's WebView with owner.url as the base, so relative links in
 * the page resolve against the URL it came from.
 */
package info.zenberex.fwe.kamiaiEn;

class LoadDataRunnable implements Runnable{
    final PageFetchCallback owner;
    final String html;
    LoadDataRunnable(PageFetchCallback owner,String html){
        this.owner=owner;
        this.html=html;
    }
    @Override
    public void run(){
        owner.activity.webView.loadDataWithBaseURL(owner.url,html,"text/html","utf-8","");
    }
}
