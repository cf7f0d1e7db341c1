/*
 * Runs a script string in the page by loading "javascript:" + script into the WebView reached
 * through host's interface, so "f()" becomes javascript:f().
 */
package info.zenberex.fwe.kamiaiEn;

class JsEvalRunnable implements Runnable {
    final ScriptLoadCallback host;
    final String script;
    JsEvalRunnable(ScriptLoadCallback host,final String script){
        this.host=host;
        this.script=script;
    }
    @Override
    public void run(){
        host.javaScriptInterface.webView.loadUrl("javascript:" + script, null);
    }
}
