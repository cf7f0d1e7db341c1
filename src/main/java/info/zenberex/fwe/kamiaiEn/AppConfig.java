/*
 * Holds static state shared by the activity and its helpers: the chosen region and the server base
 * URL that request paths are appended to. It also wraps Android logging and AppsFlyer event
 * tracking.
 */
package info.zenberex.fwe.kamiaiEn;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import java.util.Map;

/**
 * ログ出力、AppsFlyerへのイベント送信、選択中の地域と接続先サーバの保持
 */
public class AppConfig {
    static final String TAG = "kamiaiEn";

    private static String region = "";
    // 選択中のサーバ (末尾は '/')。未選択ならnull
    private static String selectedHost = null;

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void logMessage(String message) {
        Log.i(TAG, message);
    }

    public static void logEvent(Context context, String eventName) {
        trackEvent(context, eventName, null);
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        AppsFlyerLib.getInstance().trackEvent(context, eventName, eventValues);
    }

    public static String getSelectedHost() {
        return selectedHost;
    }

    public static String getRegion() {
        return region;
    }

    public static void selectRegion(String region, String host) {
        AppConfig.region = region;
        // Always ends in '/' because callers append paths such as "game/manageapi/payment"
        // directly: "h" becomes "h/", and "h/" stays as it is. A null host throws
        // NullPointerException.
        AppConfig.selectedHost = host.endsWith("/") ? host : host + "/";
    }
}
