/*
 * Fetches the in-app product list, then asks Google Play Billing for prices. It sends a GET to
 * game/manageapi/productlist on the selected host with the activity's headers and user agent, and
 * parses the JSON into activity.productIds. The map's keys are then passed as "inapp" SKUs to
 * billingClient.querySkuDetailsAsync with a SkuDetailsListener. An empty or unparseable response
 * posts a runnable to the activity's handler that clears loading. It does blocking network I/O, so
 * it must run off the main thread.
 */
package info.zenberex.fwe.kamiaiEn;

import com.android.billingclient.api.SkuDetailsParams;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

class ProductListFetcher implements Runnable {
    final MainActivity activity;

    ProductListFetcher(MainActivity activity) { this.activity = activity; }

    @Override
    public void run() {
        // Stays empty on a non-200 status or an IOException, which leads to EmptyResponseRunnable.
        String response = "";
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection)(new URL(AppConfig.getSelectedHost() + "game/manageapi/productlist")).openConnection();
            for (String key : this.activity.headers.keySet())
                httpURLConnection.addRequestProperty(key, this.activity.headers.get(key));
            httpURLConnection.addRequestProperty("User-Agent", this.activity.prefs.getString("USER-AGENT", null));
            httpURLConnection.connect();
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                response = this.activity.readStream(httpURLConnection.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }
        if (response.length() > 0) {
            AppConfig.logError("FileList: " + response);
            // Cleared before parsing, so a failed parse leaves null rather than an older list, and
            // NullProductsRunnable runs.
            this.activity.productIds = null;
            try {
                Type type = new StringMapTypeToken(this).getType();
                this.activity.productIds = (new Gson()).fromJson(response, type);
            } catch (JsonSyntaxException jsonSyntaxException) {
                AppConfig.logError("Json Convert Error: JsonSyntaxException");
            } catch (JsonParseException jsonParseException) {
                AppConfig.logError("Json Convert Error: JsonParseException");
            }
            if (this.activity.productIds != null) {
                // Only the keys are used here; for example {"a":…, "b":…} becomes the SKU list [a,
                // b] in the map's key order.
                ArrayList<String> mStringList = new ArrayList<>();
                for (String str : this.activity.productIds.keySet())
                    mStringList.add(str);
                SkuDetailsParams.Builder mBuilder = SkuDetailsParams.newBuilder();
                mBuilder.setSkusList(mStringList);
                mBuilder.setType("inapp");
                this.activity.billingClient.querySkuDetailsAsync(mBuilder.build(), new SkuDetailsListener(this));
            } else {
                this.activity.handler.post(new NullProductsRunnable(this));
            }
        } else {
            this.activity.handler.post(new EmptyResponseRunnable(this));
        }
    }
}
