package info.zenberex.fwe.kamiaiEn;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppWebViewClient extends WebViewClient {
    /**
     * Headers added to each request fetched in shouldInterceptRequest and to retry loads;
     * processResponseHeaders adds X-Open-Social-Id here once it is known.
     */
    public HashMap<String,String> extraHeaders=new HashMap<>();
    /**
     * Must be the MainActivity that hosts the WebView, since the callbacks cast it;
     * processResponseHeaders also reads its SharedPreferences.
     */
    public Context context=null;
    /**
     * Stays null until a response carries X-Open-Social-Id; after that this class does not assign
     * it again.
     */
    public String socialId=null;
    /**
     * Cookie name to value, filled from Set-Cookie lines; a repeated name overwrites the earlier
     * value, and buildCookieString joins the entries.
     */
    public HashMap<String, String> cookies = new HashMap<String, String>();

    private boolean handlingAppUrl=false;

    /**
     * レスポンスヘッダの処理
     * Set-Cookieを反映し、open-social-idが未取得なら登録処理に移行する
     * @param headers レスポンスヘッダ
     */
    public void processResponseHeaders(final Map<String,List<String>> headers){
        //レスポンスヘッダをログに出力
        AppConfig.logError(headers.toString());
        // Each Set-Cookie line goes to the in-memory map and, when the activity has a cookie
        // manager, to that manager under the selected host, so pages the WebView loads itself see
        // the same cookies.
        if(headers.containsKey("Set-Cookie")){
            MainActivity app = (MainActivity)this.context;
            //現在使用しているCookieを更新する
            List<String> cookieStrList = headers.get("Set-Cookie");
            if (cookieStrList != null && cookies == null){
                cookies = new HashMap<String,String>();
            }
            for (String cookieStr : cookieStrList) {
                // The value is what stands between the first '=' and the first ';':
                // "sid=x1; Path=/" gives key "sid" and value "x1". A line with no '=' is skipped.
                String[] cookieSplit = cookieStr.split(";")[0].split("=", 2);
                if (cookieSplit.length < 2) continue;
                AppConfig.logError("CookieUpdate:"+ cookieSplit[0] + " = " + cookieSplit[1]);
                cookies.put(cookieSplit[0], cookieSplit[1]);

                if (app.cookieManager != null) {
                    app.cookieManager.setCookie(AppConfig.getSelectedHost(), cookieStr);
                } else {
                    AppConfig.logError("Cookie : notUpdate");
                }
            }
            // flush writes the manager's cookies to persistent storage after all lines have been
            // applied.
            if(app.cookieManager != null){
                app.cookieManager.flush();
            }
        }
        // Only the first response carrying the id is used. Its first value is saved to the
        // user_pref preferences and added to extraHeaders so that later fetches send it back.
        if (socialId == null && headers.containsKey("X-Open-Social-Id")) {
            socialId = headers.get("X-Open-Social-Id").get(0);
            // ソーシャルIDを保存
            SharedPreferences sp = context.getSharedPreferences("user_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("X-Open-Social-Id", socialId);
            editor.apply();
            extraHeaders.put("X-Open-Social-Id", socialId);
        }
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
        // The region page gets its init function called with the current region: a region R gives
        // javascript:init('R');.
        if (url.contains("select_region")) {
            String js = "javascript:init('" + AppConfig.getRegion() + "');";
            final MainActivity app = (MainActivity) this.context;
            app.webView.loadUrl(js, null);
            app.setLoading(false);
        } else if (isMainPageUrl(url, true)) {
            final MainActivity app = (MainActivity) this.context;
            app.setLoading(false);
        }
        super.onPageFinished(view,url);
    }
    
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        if(this.isMainPageUrl(url, true)) {
            MainActivity app = (MainActivity) this.context;
            app.setLoading(true);
        }
        super.onPageStarted(view, url, favicon);
    }
    
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Loading is cleared for every error, including the ones for which the dialog below is
        // skipped.
        MainActivity app = (MainActivity) this.context;
        app.setLoading(false);

        if (!failingUrl.contains("app-api://") && !failingUrl.contains("external-url://") && ! failingUrl.startsWith("mailto:")){
            int Title = app.getResources().getIdentifier("Transmission_error", "string", app.getPackageName());
            int Text = app.getResources().getIdentifier("Transmission_error_text", "string", app.getPackageName());
            int Ok = app.getResources().getIdentifier("Title", "string", app.getPackageName());
            int Retry = app.getResources().getIdentifier("Retry", "string", app.getPackageName());

            // The dialog cannot be dismissed without a choice: the positive button reloads the top
            // page, and the negative one reloads failingUrl with extraHeaders.
            new AlertDialog.Builder(this.context)
                    .setTitle(app.getResources().getString(Title))
                    .setMessage(app.getResources().getString(Text))
                    .setCancelable(false)
                    .setPositiveButton(app.getResources().getString(Ok), new ErrorOkListener(this,app))
                    .setNegativeButton(app.getResources().getString(Retry), new RetryLoadListener(this,app,failingUrl))
                    .show();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        WebResourceResponse response = null;
        // Only GET requests for app pages are fetched here. Passing allowJsFile false also pulls
        // scripts under /game/, /tapjoy/ and /admob/ into this path. Returning null lets the
        // WebView load the request itself.
        if( url != null &&
                ( isMainPageUrl(url, false) && ! url.contains("app-api://"))
                ){

            // WebViewでPostを行う場合のentityはwebResourceRequestから取りだせない
            if(request.getMethod().equals("POST")){
                return null;
            }

            try {
                // When the raw URL lacks the selected host (isMainPageUrl checked the decoded
                // URL), the host is contacted only to collect its cookies, and the WebView then
                // loads the request normally.
                if( AppConfig.getSelectedHost() != null && ! url.contains(AppConfig.getSelectedHost()) ){
                    //選択中のホストからSetcookieを取得する
                    final HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.getSelectedHost()).openConnection();
                    processResponseHeaders(conn.getHeaderFields());
                    conn.disconnect();
                    handlingAppUrl = false;
                    return null;
                }
                final HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();

                // Cookies come from the WebView's CookieManager, which processResponseHeaders
                // keeps updated.
                conn.addRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
                AppConfig.logError("CookieManager: " + CookieManager.getInstance().getCookie(url));
                for(Map.Entry<String, String> entry : extraHeaders.entrySet()) {
                    conn.addRequestProperty(entry.getKey(), entry.getValue());
                }

                // getContentType sends the request and reads the headers, so the Cookie and extra
                // headers must be added before this line. A null type hands the request back to
                // the WebView.
                String cType = conn.getContentType();
                if (cType == null) {
                    return null;
                }
                //Setcookieを取得する
                processResponseHeaders(conn.getHeaderFields());
                // Only the MIME part is kept: "text/html; charset=UTF-8" gives "text/html".
                String[] registeredMimeType = cType.split(";");
                //charSet処理は切る
                conn.connect();
                // The body stream goes to the WebView, which reads it. An IOException anywhere
                // above leaves response null, so the WebView loads the URL itself.
                response = new WebResourceResponse(registeredMimeType[0], conn.getContentEncoding(), conn.getInputStream());
            } catch (IOException e) {
                e.printStackTrace();
            }
            handlingAppUrl = false;
            return response;
        }
        handlingAppUrl = false;
        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        final MainActivity app = (MainActivity) this.context;
        AppConfig.logError("shouldOverrideUrlLoading: " + url);
        // 新しいページを開くときに広告フラグクリア
        app.lastAdPlacement="";

        if (url.contains("app-api://")) {
            String decodedURL = url;
            try {
                decodedURL = URLDecoder.decode(url, "UTF-8"); //デコード
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String cmd=decodedURL.substring(10);
            AppConfig.logError("アプリ連携： "+cmd);
            String[] args=cmd.split(",",0);
            JsCommandRunnable cmdRun = new JsCommandRunnable(this, args, app);
            // The command is queued on the activity's handler rather than run inline.
            app.handler.post(cmdRun);

            // server_select returns false when it has no second argument or the second is list, so
            // the WebView also tries the URL; every other command consumes the navigation.
            if(args[0].equals("server_select")){
                return args.length!=1 && !args[1].equals("list");
            }
            handlingAppUrl=true;
            return true;

        }
        else if(url.startsWith("mailto:")){
            // SENDTO opens a mail app for the address. If none exists, the exception is caught and
            // the page stays where it is.
            Intent intent=new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            try {
                app.startActivity(intent);
            }catch (ActivityNotFoundException ex){
                // メールアプリが無い場合は何もしない
                ex.printStackTrace();
            }
            // 画面遷移不要
            return true;
        }
        else if (url.contains("external-url://")){
            String externalUrl=url.substring(15);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl));
                // Chrome is tried first. If it is missing, the catch block sends the same URL to
                // any app that can view it.
                intent.setClassName("com.android.chrome", "com.google.android.apps.chrome.Main");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(intent);
            }catch (ActivityNotFoundException ex){
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(intent);
            }
            // 画面遷移不要
            handlingAppUrl=true;
            return true;
        }
        // Any other URL returns false, so the WebView loads it.
        handlingAppUrl=true;
        return false;
    }

    boolean isMainPageUrl(String url, boolean allowJsFile)
    {
        // 別ドメインチェック
        String host=AppConfig.getSelectedHost();
        try {
            // Matching uses the decoded URL, so a percent-encoded host or suffix still matches.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // デコードできない場合は元のURLのまま判定する
        }

        if(host!=null && ! url.contains(host)){
            // 外部リンクなどの場合
            return false;
        }

        if (!allowJsFile
                && url.endsWith(".js")
                && ( url.contains("/game/") || url.contains("/tapjoy/") || url.contains("/admob/") )) {
            return true;
        }

        if (url.contains("assets/")) {
            // ローカルアセット
            return false;
        }

        if (url.endsWith(".png")
                ||  url.endsWith(".jpg")
                ||  url.endsWith(".js")
                ||  url.endsWith(".css")
                )
        {
            // 画像素材等の場合
            return false;
        }

        return true;
    }

    /**
     * 保持しているCookieを連結する
     * @return cookieValue
     */
    public String buildCookieString(){
        // Cookieをセットする際のセミコロン区切り文字列を生成
        StringBuilder cookieStr = new StringBuilder();

        // Cookie文字列を連結
        for (Map.Entry<String, String> entry : cookies.entrySet()) {
            // Each pair ends with ';', giving "a=1;b=2;" in HashMap iteration order, not the order
            // in which the cookies arrived.
            cookieStr.append(entry.getKey() + "=" + entry.getValue() + ";");
        }
        AppConfig.logError("Cookie読出 : " + cookieStr.toString());
        return cookieStr.toString();
    }
}
