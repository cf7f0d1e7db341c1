/*
 * Stand-in for the Tapjoy ad SDK (not served here): connecting always succeeds, every placement
 * has content, and showing it ends at once.
 */
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

public class Tapjoy {
    private static String customParameter;

    /**
     * Succeeds at once, ignoring key and flags; Tapjoy connects over the network.
     */
    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
        listener.onConnectSuccess();
        return true;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    public static void setCustomParameter(String parameter) {
        customParameter = parameter;
    }

    public static String getCustomParameter() {
        return customParameter;
    }
}
