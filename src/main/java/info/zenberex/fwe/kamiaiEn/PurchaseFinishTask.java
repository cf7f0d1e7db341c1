/*
 * Runs after a verified purchase. It removes the PAYMENT_BACKUP preference when that entry parses
 * as a JSON map, then loads the shop's buy-finish page for the selected host in the WebView with
 * the shared headers.
 */
package info.zenberex.fwe.kamiaiEn;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Map;

class PurchaseFinishTask implements Runnable{
    PaymentServerCheckTask owner;
    PurchaseFinishTask(PaymentServerCheckTask owner){
        this.owner = owner;
    }

    public void run() {
        Gson gson = new Gson();
        Map paymentObj = gson.fromJson(owner.activity.prefs.getString("PAYMENT_BACKUP", null), Map.class);

        if (paymentObj != null) {
            SharedPreferences.Editor editor = owner.activity.prefs.edit();
            editor.remove("PAYMENT_BACKUP");
            editor.apply();
        }
        String postBuyfinishURL = AppConfig.getSelectedHost() + "game/shop/buyfinish";
        owner.activity.webView.loadUrl(postBuyfinishURL, owner.activity.headers);
    }
}
