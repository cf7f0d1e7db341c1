/* Stand-in for Tapjoy's TJPlacementListener. */
package com.tapjoy;

public interface TJPlacementListener {
    void onContentReady(TJPlacement placement);
    void onContentDismiss(TJPlacement placement);
}
