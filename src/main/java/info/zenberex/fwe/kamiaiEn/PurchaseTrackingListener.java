package info.zenberex.fwe.kamiaiEn;

import com.android.billingclient.api.f;
import com.android.billingclient.api.l;
import com.android.billingclient.api.n;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PurchaseTrackingListener implements n{

    PaymentServerCheckTask owner;
    PurchaseTrackingListener(PaymentServerCheckTask owner){
        this.owner = owner;
    }

    // Reports the completed purchase to AppsFlyer
    @Override
    public void a(f billingResult, List<l> skuDetailsList) {
        if(billingResult.b() == 0 && skuDetailsList != null){
            l sku = skuDetailsList.get(0);
            long amount = sku.a() / 1000000L;

            Map<String, Object> eventValue = new HashMap<>();

            eventValue.put("af_content_id", sku.d());
            eventValue.put("af_content_type", sku.e());
            eventValue.put("af_revenue", amount);
            eventValue.put("af_currency", sku.c());

            AppsFlyerLib.getInstance().trackEvent(owner.activity.getApplicationContext(), "af_purchase", eventValue);
        }else{
            AppConfig.logError("SkuDetailsが取得失敗 :" + billingResult.a());
        }
    }
}
