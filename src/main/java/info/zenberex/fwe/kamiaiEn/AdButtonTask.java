/*
 * Runs on the main thread once a placement has ad content ready, and tells the page to show that
 * placement's ad button only if the activity still wants that same placement.
 */
package info.zenberex.fwe.kamiaiEn;

/**
 * The page is told to show its ad button only while lastAdPlacement still names the placement;
 * opening a new page clears it.
 */
class AdButtonTask implements Runnable {
    final AdPlacementListener owner;
    final String placement;

    AdButtonTask(AdPlacementListener owner, String placement) {
        this.owner = owner;
        this.placement = placement;
    }

    @Override
    public void run() {
        if (placement.equals(owner.activity.lastAdPlacement)) {
            owner.activity.webView.loadUrl("javascript:showAdButton('" + placement + "');");
        }
    }
}
