/*
 * Details callback used after server verification. It reads the first product's identifier, type,
 * whole-unit price and currency, and sends them to AppsFlyer as an af_purchase event. A failed
 * query is only logged.
 */
package info.zenberex.fwe.kamiaiEn;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PurchaseTrackingListener implements SkuDetailsResponseListener{

    PaymentServerCheckTask owner;
    PurchaseTrackingListener(PaymentServerCheckTask owner){
        this.owner = owner;
    }

    // Reports the completed purchase to AppsFlyer
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if(billingResult.getResponseCode() == 0 && skuDetailsList != null){
            SkuDetails sku = skuDetailsList.get(0);
            // Micros are millionths of the price unit, and integer division truncates, so
            // 1,990,000 micros become 1 and the fractional part is dropped.
            long amount = sku.getPriceAmountMicros() / 1000000L;

            Map<String, Object> eventValue = new HashMap<>();

            eventValue.put("af_content_id", sku.getSku());
            eventValue.put("af_content_type", sku.getType());
            eventValue.put("af_revenue", amount);
            eventValue.put("af_currency", sku.getPriceCurrencyCode());

            // The event is sent with the application context rather than the activity itself.
            AppsFlyerLib.getInstance().trackEvent(owner.activity.getApplicationContext(), "af_purchase", eventValue);
        }else{
            AppConfig.logError("SkuDetailsが取得失敗 :" + billingResult.getDebugMessage());
        }
    }
}
