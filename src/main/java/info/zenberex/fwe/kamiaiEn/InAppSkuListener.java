package info.zenberex.fwe.kamiaiEn;

import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f;
import com.android.billingclient.api.l;
import com.android.billingclient.api.n;

import java.util.List;

class InAppSkuListener implements n{
    MainActivity activity;

    InAppSkuListener(MainActivity activity){
        this.activity = activity;
    }

    // Starts the purchase flow for the first product returned
    @Override
    public void a(f billingResult, List<l> skuDetailsList) {
        if(billingResult.b() == 0 && skuDetailsList != null){
            AppConfig.logError("SkuDetailsが取得できた");

            e_2.a_2 flowParamsBuilder = e_2.e();
            flowParamsBuilder.a(skuDetailsList.get(0));
            e_2 flowParams = flowParamsBuilder.a();

            activity.billingClient.a(MainActivity.instance, flowParams);
        }else{
            AppConfig.logError("SkuDetailsが取得失敗 :" + billingResult.a());
        }
    }
}
