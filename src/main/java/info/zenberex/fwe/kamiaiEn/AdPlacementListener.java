/*
 * Receives Tapjoy's content-ready callback for one placement request. A listener built with show
 * set displays the ad at once; otherwise it asks the page to offer an ad button.
 */
package info.zenberex.fwe.kamiaiEn;

import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;

/**
 * Tapjoyのコンテンツ取得結果。showなら広告を表示し、そうでなければページに広告ボタンを出させる
 */
class AdPlacementListener implements TJPlacementListener {
    final MainActivity activity;
    final boolean show;

    AdPlacementListener(MainActivity activity, boolean show) {
        this.activity = activity;
        this.show = show;
    }

    @Override
    public void onContentReady(TJPlacement placement) {
        if (show) {
            placement.showContent();
        } else {
            // Posted to the main-looper handler so that the WebView is touched on the main thread,
            // not on the callback's thread.
            activity.handler.post(new AdButtonTask(this, placement.getName()));
        }
    }

    @Override
    public void onContentDismiss(TJPlacement placement) {
        AppConfig.logError("Tapjoy広告終了: " + placement.getName());
    }
}
