/*
 * Runs the purchase flow against the test billing client and the mock server: price display, a
 * verified purchase that is consumed, a refused receipt, and an item left owned from an earlier
 * launch.
 */
package info.zenberex.fwe.kamiaiEn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;

import java.net.URLDecoder;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

public class BillingTest extends AppTestBase {
    static SkuDetails gem() throws Exception {
        // A single in-app product whose price string should reach the page as '$0.99'.
        return new SkuDetails("{\"productId\":\"gem_small\",\"type\":\"inapp\",\"price\":\"$0.99\","
                + "\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}");
    }

    void serverAnswersPayment(String status) {
        // The Status header carries the verdict. Both answers are registered before launch, and
        // selectRegion points the app at this server.
        answers.put("/game/manageapi/payment", new MockResponse().setHeader("Status", status).setBody("checked"));
        answers.put("/game/shop/buyfinish", text("<html>thanks</html>"));
        AppConfig.selectRegion("EU", host);
    }

    @Test
    public void pricesReachThePageAndAnEmptyStoreHidesTheIndicator() throws Exception {
        answers.put("/game/manageapi/productlist", text("{\"gem_small\":\"11\"}"));
        AppConfig.selectRegion("EU", host);
        BillingClient.offerForTesting(gem());
        launch();
        tap("app-api://payment,setPrice");
        await(() -> shadowOf(activity.webView).getLastEvaluatedJavascript() != null);
        // The server's ID 11 for gem_small and the store's price string are combined into one
        // setPrice call.
        assertEquals("javascript:setPrice(11,'$0.99');", shadowOf(activity.webView).getLastEvaluatedJavascript());

        // With an empty store, the indicator appears at once and is hidden later, and no price
        // script runs.
        BillingClient.offerForTesting();
        launch();
        tap("app-api://payment,setPrice");
        View loading = activity.findViewById(R.id.loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        await(() -> loading.getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, loading.getVisibility());
        assertNull(shadowOf(activity.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void purchaseIsVerifiedConsumedAndFinished() throws Exception {
        serverAnswersPayment("200");
        BillingClient.offerForTesting(gem());
        launch();
        tap("app-api://payment,gem_small,p-7");

        assertEquals(host + "game/shop/buyfinish", awaitUrl(host + "game/shop/buyfinish"));
        // Reads the first recorded request; the decoded form must hold the receipt JSON and end
        // with the param p-7 that startPurchase saved.
        String form = URLDecoder.decode(server.takeRequest().getBody().readUtf8(), "UTF-8");
        assertTrue(form, form.contains("\"productId\":\"gem_small\"") && form.endsWith("&param=p-7"));
        // A verified purchase is consumed and its saved backup is removed.
        assertTrue(activity.billingClient.queryPurchases("inapp").getPurchasesList().isEmpty());
        assertNull(activity.prefs.getString("PAYMENT_BACKUP", null));
    }

    @Test
    public void refusedReceiptReturnsToTopPage() throws Exception {
        serverAnswersPayment("403");
        BillingClient.offerForTesting(gem());
        launch();
        tap("app-api://payment,gem_small,p-7");

        // A refused receipt sends the page to the top URL, and the purchase stays owned.
        assertEquals(host, awaitUrl(host));
        assertEquals(1, activity.billingClient.queryPurchases("inapp").getPurchasesList().size());
    }

    @Test
    public void itemStillOwnedAtBillingStartIsChecked() throws Exception {
        serverAnswersPayment("200");
        BillingClient.offerForTesting(gem());
        launch();
        // A separate client whose listener does nothing buys the item, so it is owned but never
        // checked by the app.
        BillingClient.newBuilder(activity).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
            }
        }).build().launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(gem()).build());

        // A fresh launch must find the owned item by itself, and its first server request must
        // post it for checking.
        launch();
        RecordedRequest check = server.takeRequest();
        assertEquals("/game/manageapi/payment", check.getPath());
        awaitUrl(host + "game/shop/buyfinish");
    }
}
