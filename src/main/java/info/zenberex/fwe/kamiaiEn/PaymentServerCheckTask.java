/*
 * Verifies a purchase with the game server and drives the follow-up steps. run() POSTs the
 * prepared body with the activity's headers, the WebView cookies and the stored user agent. If the
 * Status header is anything but "200", a top-page reload is posted. Otherwise the purchase is
 * consumed when its state allows, a details query is started for tracking, and a finish task is
 * posted. UI work always goes through activity.handler, and every exception ends in a log line.
 */
package info.zenberex.fwe.kamiaiEn;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;

import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

class PaymentServerCheckTask implements Runnable{
    String url;
    String postBody;
    MainActivity activity;
    Purchase purchase;

    PaymentServerCheckTask(MainActivity activity, String url, String postBody,Purchase purchase) {
        this.activity = activity;
        this.url = url;
        this.postBody = postBody;
        this.purchase = purchase;
    }


    // Sends the purchase to the game server for verification
    public void run() {
        try {
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestMethod("POST");
            AppConfig.logError("PaymentServerCheck: " + url);
            AppConfig.logError("Post params: " + postBody);

            // Sends the same header set the WebView uses when it loads pages.
            for (String key : activity.headers.keySet()) {
                con.addRequestProperty(key, activity.headers.get(key));
            }
            // The cookie string comes from the WebView client, so this request carries the
            // WebView's session.
            con.addRequestProperty("Cookie", activity.webViewClient.buildCookieString());
            con.setRequestProperty("User-Agent", activity.prefs.getString("USER-AGENT", null));
            con.setDoInput(true);
            con.setDoOutput(true);
            con.connect();
            PrintStream ps = new PrintStream(con.getOutputStream());
            ps.print(postBody);
            ps.close();
            // Response headers go back to the WebView client before the status is checked.
            activity.webViewClient.processResponseHeaders(con.getHeaderFields());
            // The result is read from the server's "Status" header as text, not from the HTTP
            // response code.
            String status = con.getHeaderField("Status");
            if (!status.equals("200")) {
                AppConfig.logMessage("レシート認証エラー: " + status);
                activity.handler.post(new ActivityRefreshTask(this));
            } else {
                // States 1 and 2 are PURCHASED and PENDING in the Billing library; a purchase in
                // any other state is not consumed.
                if(purchase.getPurchaseState() == 1 || purchase.getPurchaseState() == 2){
                    activity.consumePurchase(purchase.getPurchaseToken());
                }

                try {

                    List<String> skuList = new ArrayList<>();
                    skuList.add(purchase.getSku());

                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList);
                    params.setType("inapp");
                    activity.billingClient.querySkuDetailsAsync(params.build(), new PurchaseTrackingListener(this));
                }catch(NullPointerException e){
                    e.printStackTrace();
                }catch(Exception e){
                    e.printStackTrace();
                }

                // Posted without waiting for the details query, which answers later through
                // PurchaseTrackingListener.
                activity.handler.post(new PurchaseFinishTask(this));
            }
            con.disconnect();
        } catch (MalformedURLException e) {
            AppConfig.logMessage("MalformedURLException　" +
                    e.toString());
        } catch (ProtocolException e) {
            AppConfig.logMessage("ProtocolException　" +
                    e.toString());
        } catch (IOException e) {
            AppConfig.logMessage("IOException　" +
                    e.toString());
        } catch (Exception e) {
            AppConfig.logMessage("Exception　" +
                    e.toString());
        }
    }
}
