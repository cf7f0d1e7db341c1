/*
 * Receives Play Billing SKU details for the products requested by ProductListFetcher. A failed
 * query logs the debug message and posts LoadingHideTask. A successful one posts a PriceUpdateTask
 * for each SKU with its ID and formatted price. All UI work goes through the activity's handler.
 */
package info.zenberex.fwe.kamiaiEn;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Iterator;
import java.util.List;

class SkuDetailsListener implements SkuDetailsResponseListener {
    final ProductListFetcher fetcher;

    SkuDetailsListener(ProductListFetcher fetcher) { this.fetcher = fetcher; }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // Response code 0 is the billing OK code; any other code, or a null list, counts as a
        // failure.
        if (billingResult.getResponseCode() != 0 || skuDetailsList == null) {
            AppConfig.logError("SkuDetailsが取得失敗 :" + billingResult.getDebugMessage());
            this.fetcher.activity.handler.post(new LoadingHideTask(this));
        } else {
            AppConfig.logError("ストアアイテムの取得成功");
            // An empty list posts nothing, so neither price updates nor LoadingHideTask run in
            // that case.
            Iterator<SkuDetails> iterator = skuDetailsList.iterator();
            while (iterator.hasNext()) {
                SkuDetails mSkuDetail = iterator.next();
                String sku = mSkuDetail.getSku();
                String price = mSkuDetail.getPrice();
                this.fetcher.activity.handler.post(new PriceUpdateTask(this, sku, price));
            }
        }
    }
}
