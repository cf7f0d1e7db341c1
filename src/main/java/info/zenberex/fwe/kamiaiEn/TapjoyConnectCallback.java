/*
 * Tapjoy connection listener that forwards success and failure to the matching activity callbacks.
 */
package info.zenberex.fwe.kamiaiEn;

import com.tapjoy.TJConnectListener;

class TapjoyConnectCallback implements TJConnectListener{
    MainActivity activity;
    TapjoyConnectCallback(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onConnectFailure() {
        activity.onTapjoyConnectFailed();
    }

    @Override
    public void onConnectSuccess() {
        activity.onTapjoyConnected();
    }
}
