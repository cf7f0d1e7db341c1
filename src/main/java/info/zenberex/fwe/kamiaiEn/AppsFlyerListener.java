/*
 * Receives attribution callbacks from the AppsFlyer SDK and only logs them through
 * AppConfig.logError. Attribution and install-conversion maps are written one key/value pair per
 * log line, and the two failure callbacks log their error text.
 */
package info.zenberex.fwe.kamiaiEn;

import com.appsflyer.AppsFlyerConversionListener;

import java.util.Map;

class AppsFlyerListener implements AppsFlyerConversionListener {
    final MainActivity activity;

    AppsFlyerListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onAppOpenAttribution(Map<String, String> map) {
        // Each key gets its own log line, so an empty map logs nothing.
        for (String str : map.keySet())
            AppConfig.logError("[AppsFlyer] attribute: " + str + " = " + map.get(str));
    }

    @Override
    public void onAttributionFailure(String error) {
        AppConfig.logError("[AppsFlyer] error onAttributionFailure : " + error);
    }

    @Override
    public void onInstallConversionDataLoaded(Map<String, String> map) {
        for (String str : map.keySet())
            AppConfig.logError("[AppsFlyer] attribute: " + str + " = " + map.get(str));
    }

    @Override
    public void onInstallConversionFailure(String error) {
        AppConfig.logError("[AppsFlyer] error getting conversion data: " + error);
    }
}
