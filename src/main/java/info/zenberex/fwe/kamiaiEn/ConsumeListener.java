/*
 * Receives the result of consuming a purchase; it reads the response code and takes no further
 * action.
 */
package info.zenberex.fwe.kamiaiEn;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

class ConsumeListener implements ConsumeResponseListener{
    MainActivity activity;

    ConsumeListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        billingResult.getResponseCode();
    }
}
