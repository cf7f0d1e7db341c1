/*
 * Hosts the game in a WebView and is the hub that the page's links and the SDK and media listeners
 * call back into. Startup restores the saved social ID header, registers the "App" JavaScript
 * interface, starts AppsFlyer and Play Billing, and shows the bundled region page. Purchases are
 * recorded in preferences, checked by the game server on a background thread, then consumed. Sound
 * playback, volume, Tapjoy ad buttons and the intro video are also driven from here.
 */
package info.zenberex.fwe.kamiaiEn;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.tapjoy.Tapjoy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ゲーム画面 (WebView) を表示するランチャーActivity
 */
public class MainActivity extends Activity implements PurchasesUpdatedListener {
    /**
     * Points at the most recently created activity; every onCreate overwrites it.
     */
    static MainActivity instance;

    WebView webView;
    AppWebViewClient webViewClient;
    // webViewClient.extraHeaders と同じマップ
    HashMap<String, String> headers;
    CookieManager cookieManager;
    SharedPreferences prefs;
    Handler handler;
    BillingClient billingClient;
    // 商品リスト (SKU → 商品ID)
    HashMap<String, String> productIds;
    /**
     * AdButtonTask shows a button only while its placement equals this string, so a ready
     * placement is ignored unless this holds its name.
     */
    String lastAdPlacement = "";
    /**
     * Sent to Tapjoy as the custom parameter each time showAd runs; it is "0" until something
     * replaces it.
     */
    String userParam = "0";
    SurfaceView surfaceView;
    MediaPlayer videoPlayer;
    MediaPlayer soundPlayer;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        // Bound to the main looper so that tasks posted from SDK callbacks, such as AdButtonTask,
        // run where the WebView may be used.
        handler = new Handler(Looper.getMainLooper());
        prefs = getSharedPreferences("user_pref", MODE_PRIVATE);
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        webView = findViewById(R.id.webView);
        loadingView = findViewById(R.id.loading);
        surfaceView = findViewById(R.id.surfaceView);
        surfaceView.getHolder().addCallback(new VideoSurfaceCallback(this));

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Keeps the WebView's user agent so that requests made outside the WebView can send the
        // same User-Agent, as JavaScriptInterfaceTest checks.
        prefs.edit().putString("USER-AGENT", webView.getSettings().getUserAgentString()).apply();

        webViewClient = new AppWebViewClient();
        webViewClient.context = this;
        // Same object as the client's map, so headers added through either reference are sent with
        // WebView loads; this map is also handed to the JavaScript interface.
        headers = webViewClient.extraHeaders;
        // 保存済みのソーシャルIDを再送する
        String socialId = prefs.getString("X-Open-Social-Id", null);
        if (socialId != null) {
            webViewClient.socialId = socialId;
            headers.put("X-Open-Social-Id", socialId);
        }
        webView.setWebViewClient(webViewClient);
        webView.addJavascriptInterface(new JavaScriptInterface(this, webView, headers), "App");

        AppsFlyerLib.getInstance().init(getString(R.string.appsflyer_dev_key), new AppsFlyerListener(this), getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(getApplication());

        billingClient = BillingClient.newBuilder(this).setListener(this).build();
        billingClient.startConnection(new BillingSetupListener(this));

        // Startup always ends on the bundled region page; the game server is loaded only after a
        // host is selected.
        loadSelectRegion();
    }

    void loadSelectRegion() {
        webView.loadUrl("file:///android_asset/select_region.html");
    }

    void loadTopPage() {
        // Needs selectRegion to have run first, because the URL is the selected host itself; the
        // shared headers go with the request.
        webView.loadUrl(AppConfig.getSelectedHost(), headers);
    }

    void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    void initAds() {
        Tapjoy.connect(getApplicationContext(), getString(R.string.tapjoy_sdk_key), null, new TapjoyConnectCallback(this));
    }

    void onTapjoyConnected() {
        // Success and failure both continue to the same sound sync, so the rest of the flow does
        // not depend on Tapjoy connecting.
        startSoundSync(new DownloadResultTask(this));
    }

    void onTapjoyConnectFailed() {
        startSoundSync(new DownloadResultTask(this));
    }

    // サウンドファイルを選択中のサーバと同期する
    private void startSoundSync(SoundDownloadTask.DownloadListener listener) {
        SoundDownloadTask task = new SoundDownloadTask(this);
        task.setCallback(listener, headers);
        // The selected host is read when the sync starts. AsyncTask.execute queues the task on the
        // serial executor, and AppTestBase.awaitSoundSync relies on that.
        task.execute(AppConfig.getSelectedHost());
    }

    String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        // Bytes are decoded only once at the end, so a multi-byte UTF-8 character split across two
        // 4096-byte reads still comes out whole. The stream is closed here after reading.
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * fileNameがあれば保存済みのファイルを、未取得なら同期してから再生する。なければurlを再生する
     */
    void handleVoice(String url, String fileName) {
        // A named file that is not on disk yet starts a sound sync whose FileDownloadTask is given
        // the name and URL, and nothing plays now; SoundTest expects playback after that sync.
        if (fileName != null && !getFileStreamPath(fileName).exists()) {
            startSoundSync(new FileDownloadTask(this, fileName, url));
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            // A held file plays from app storage and the URL is ignored; with no file name, the
            // URL is played directly.
            player.setDataSource(fileName != null ? getFileStreamPath(fileName).getPath() : url);
            // Each new player takes the saved volume, which defaults to full volume 1.0.
            float volume = prefs.getFloat("BGM_VOLUME", 1.0F);
            player.setVolume(volume, volume);
            player.setOnCompletionListener(new PlaybackCompleteListener(this));
            player.setOnPreparedListener(new SoundPreparedListener(this));
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            AppConfig.logError("再生エラー: " + e);
            player.release();
            return;
        }
        // The old player is released only after the new one is set up, so at most one sound player
        // is held.
        if (soundPlayer != null) {
            soundPlayer.release();
        }
        soundPlayer = player;
    }

    void setVolume(float volume) {
        prefs.edit().putFloat("BGM_VOLUME", volume).apply();
        if (soundPlayer != null) {
            soundPlayer.setVolume(volume, volume);
        }
    }

    void syncBgmVolume() {
        // The float is concatenated through its string form, so a saved 0.3F yields
        // javascript:setVolume(0.3);.
        webView.loadUrl("javascript:setVolume(" + prefs.getFloat("BGM_VOLUME", 1.0F) + ");");
    }

    // 価格表示の更新
    void updatePrices() {
        // Shows the indicator here; BillingTest expects it hidden again after the fetch thread
        // ends, even when the store offers no products.
        setLoading(true);
        new Thread(new ProductListFetcher(this)).start();
    }

    void startPurchase(String sku, String param) {
        Map<String, String> backup = new HashMap<>();
        backup.put("sku", sku);
        backup.put("param", param);
        // Saved before the store query so that handlePurchase can recover the param even when the
        // purchase is handled after a restart, as BillingTest's owned-item case shows.
        prefs.edit().putString("PAYMENT_BACKUP", new Gson().toJson(backup)).apply();

        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        params.setType("inapp");
        billingClient.querySkuDetailsAsync(params.build(), new InAppSkuListener(this));
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Response code 0 is the billing library's OK; any other code, or a null list, is ignored.
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }

    // レシートをゲームサーバで検証する
    void handlePurchase(Purchase purchase) {
        // With no backup saved, Gson returns null for the null string, and param falls back to
        // empty.
        Map backup = new Gson().fromJson(prefs.getString("PAYMENT_BACKUP", null), Map.class);
        String param = backup != null ? String.valueOf(backup.get("param")) : "";
        String postBody = "receipt=" + Uri.encode(purchase.getOriginalJson())
                + "&signature=" + Uri.encode(purchase.getSignature())
                + "&param=" + Uri.encode(param);
        // The host ends in '/', so a selected host "h/" gives "h/game/manageapi/payment".
        String url = AppConfig.getSelectedHost() + "game/manageapi/payment";
        // Runs the check off the main thread. BillingTest shows that Status 200 leads to
        // consumption and the buy-finish page, while 403 returns the page to the top and leaves
        // the purchase owned.
        new Thread(new PaymentServerCheckTask(this, url, postBody, purchase)).start();
    }

    // 購入アイテムを消費する
    void consumePurchase(String purchaseToken) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingClient.consumeAsync(params, new ConsumeListener(this));
    }

    void showAdButton(String placement) {
        // With show set to false, a ready placement posts an AdButtonTask instead of displaying
        // the ad.
        Tapjoy.getPlacement(placement, new AdPlacementListener(this, false)).requestContent();
    }

    void showAd(String placement) {
        // Set before the placement request so that this ad carries the current userParam; AdsTest
        // expects the value from the tapped link.
        Tapjoy.setCustomParameter(userParam);
        Tapjoy.getPlacement(placement, new AdPlacementListener(this, true)).requestContent();
    }

    void playIntroVideo() {
        videoPlayer = new MediaPlayer();
        try {
            videoPlayer.setDisplay(surfaceView.getHolder());
            videoPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro));
            videoPlayer.setOnCompletionListener(new IntroCompleteListener(this));
            // Prepared synchronously on the calling thread. SoundTest starts the intro by firing
            // the surface callback's surfaceCreated.
            videoPlayer.prepare();
            videoPlayer.start();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            AppConfig.logError("イントロ再生エラー: " + e);
            // A setup failure goes straight to the closing fade, so the intro ends the same way as
            // after playback.
            fadeInIntroOverlay();
        }
    }

    // イントロ終了: オーバーレイを戻し、FadeAnimationListenerでSurfaceViewごと隠す
    void fadeInIntroOverlay() {
        ImageView fadeView = findViewById(R.id.videoFadeView);
        // Fades the overlay from transparent to opaque over 500 ms; SoundTest expects both the
        // surface and the overlay to be GONE within 3 seconds.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
        alphaAnimation.setDuration(500L);
        alphaAnimation.setAnimationListener(new FadeAnimationListener(this, fadeView));
        fadeView.startAnimation(alphaAnimation);
    }
}
