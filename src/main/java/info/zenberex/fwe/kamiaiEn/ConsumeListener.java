package info.zenberex.fwe.kamiaiEn;

import com.android.billingclient.api.f;
import com.android.billingclient.api.h;

class ConsumeListener implements h{
    MainActivity activity;

    ConsumeListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void a(f billingResult, String purchaseToken) {
        billingResult.b();
    }
}
