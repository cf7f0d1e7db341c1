/*
 * Billing connection listener: once setup succeeds it asks the billing client for owned in-app
 * purchases and passes each one to the activity's purchase handler, while a disconnect is ignored.
 */
package info.zenberex.fwe.kamiaiEn;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

class BillingSetupListener implements BillingClientStateListener{
    MainActivity activity;

    BillingSetupListener(MainActivity activity){
        this.activity = activity;
    }

    // Handles purchases that are still owned once billing is ready
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Response code 0 is the Billing library's OK code; any other result skips the purchase
        // query entirely.
        if (billingResult.getResponseCode() == 0) {
            Purchase.PurchasesResult purchasesResult = activity.billingClient.queryPurchases("inapp");
            if(purchasesResult != null){
                for(Purchase purchase : purchasesResult.getPurchasesList()){
                    activity.handlePurchase(purchase);
                }
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }
}
