package info.zenberex.fwe.kamiaiEn;

import com.android.billingclient.api.d_2;
import com.android.billingclient.api.f;
import com.android.billingclient.api.j;

class BillingSetupListener implements d_2{
    MainActivity activity;

    BillingSetupListener(MainActivity activity){
        this.activity = activity;
    }

    // Handles purchases that are still owned once billing is ready
    @Override
    public void a(f billingResult) {
        if (billingResult.b() == 0) {
            j.a_2 purchasesResult = activity.billingClient.a("inapp");
            if(purchasesResult != null){
                for(j purchase : purchasesResult.a()){
                    activity.handlePurchase(purchase);
                }
            }
        }
    }

    @Override
    public void a() {
    }
}
