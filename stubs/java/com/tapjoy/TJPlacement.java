/* Stand-in for Tapjoy's TJPlacement: its content is ready as soon as it is asked for. */
package com.tapjoy;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    /**
     * Ready at once here; Tapjoy fetches content over the network.
     */
    public void requestContent() {
        contentReady = true;
        listener.onContentReady(this);
    }

    public void showContent() {
        if (contentReady) {
            contentReady = false;
            listener.onContentDismiss(this);
        }
    }
}
