/*
 * Product details callback that builds billing flow parameters from the returned product and opens
 * the purchase screen on the main activity. A failed query is only logged, together with the
 * billing debug message.
 */
package info.zenberex.fwe.kamiaiEn;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

class InAppSkuListener implements SkuDetailsResponseListener{
    MainActivity activity;

    InAppSkuListener(MainActivity activity){
        this.activity = activity;
    }

    // Starts the purchase flow for the first product returned
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // Either a non-OK code or a null list leads to the failure log instead of a purchase.
        if(billingResult.getResponseCode() == 0 && skuDetailsList != null){
            AppConfig.logError("SkuDetailsが取得できた");

            BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder();
            // Only the first entry is used, so the query is expected to name a single product.
            flowParamsBuilder.setSkuDetails(skuDetailsList.get(0));
            BillingFlowParams flowParams = flowParamsBuilder.build();

            activity.billingClient.launchBillingFlow(MainActivity.instance, flowParams);
        }else{
            AppConfig.logError("SkuDetailsが取得失敗 :" + billingResult.getDebugMessage());
        }
    }
}
