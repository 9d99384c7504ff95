/*
 * Robolectric tests that drive the user centre page's JS bridge to record page operations, which
 * are kept as rows in WebOperationsDao, and check that each operation type is reported as an
 * AppsFlyer "custom_sdk_ui" event. setUp resets the tracking records, starts MainActivity, logs a
 * user in, opens the user centre and builds WebViewActivity from the intent that call started,
 * then takes the WebView out of its view tree. Storing and reporting happen off the test thread,
 * so awaitRows and reported poll until the database or the recorded calls reach the expected
 * state. A report clears the rows of its type.
 */
package com.lanrato.riversdk.core.monitor;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.monitor.TrackingTestSupport.Call;
import com.lanrato.riversdk.core.monitor.dao.WebOperationsDao;
import com.lanrato.riversdk.core.share.ShareTestSupport;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;

import demo.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shadows only take effect on instrumented classes, so the AppsFlyer and Firebase Analytics
 * packages are listed here for their shadows to replace the real libraries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35,
        shadows = {TrackingTestSupport.ShadowAppsFlyerLib.class, TrackingTestSupport.ShadowFirebaseAnalytics.class},
        instrumentedPackages = {"com.appsflyer", "com.google.firebase.analytics"})
public class WebOperationTrackManagerTest {

    private MainActivity game;
    // The controller is kept, not just the activity, so the second half of the first test can
    // drive the page through pause, stop and destroy.
    private ActivityController<WebViewActivity> page;
    private WebView webView;

    /** The game starts and the player opens the user centre, a page with the JS bridge. */
    @Before
    public void setUp() {
        // Recorded calls from an earlier test could otherwise satisfy reported() before this
        // test's report arrives.
        TrackingTestSupport.reset();
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserInfo.getInstance().setLoggedIn(true);
        UserInfo.getInstance().setServerToken("player_shop");
        game.sdk.sqSDKPresentUserCenterView(game, null);
        // Robolectric does not launch started activities itself; building WebViewActivity from the
        // recorded intent gives it the extras the SDK put there.
        page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        View root = ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        // Relies on the layout nesting: the WebView is the first child of the first view under
        // android.R.id.content.
        webView = (WebView) ((ViewGroup) root).getChildAt(0);
    }

    @After
    public void tearDown() throws Exception {
        // Clears the SDK singletons so the next test starts with a fresh database and user state.
        TrackingTestSupport.forgetSingletons();
    }

    // Invokes the same object the page's JavaScript reaches under the name "sdkCtrl".
    private void callFromPage(String method, String json) {
        ((SDKJSMethod) shadowOf(webView).getJavascriptInterface("sdkCtrl")).callMethod(method, json);
    }

    /** Waits until the database holds count rows created before now. */
    private static void awaitRows(int count) throws Exception {
        // The bound is one second ahead so that rows stamped within the current second still
        // count.
        ShareTestSupport.await(() -> WebOperationsDao.getInstance().queryListBefore(System.currentTimeMillis() + 1000).size() == count);
    }

    /** The type's report, once it has arrived. */
    private static JSONObject reported(String type) throws Exception {
        // A one-element array, because the lambda may only capture effectively final variables.
        String[] value = new String[1];
        ShareTestSupport.await(() -> {
            for (Call call : TrackingTestSupport.calls("appsflyer", "custom_sdk_ui")) {
                // The last call carrying the type wins; calls without it leave the value found so
                // far.
                value[0] = call.values.containsKey(type) ? (String) call.values.get(type) : value[0];
            }
            return value[0] != null;
        });
        return new JSONObject(value[0]);
    }

    @Test
    public void payResultIsReportedWithThePageOperationsAndOutsideHosts() throws Exception {
        callFromPage("pushOpStack", "{\"type\":\"third_pay\",\"event\":\"choose\",\"extentParam\":\"card\"}");
        awaitRows(1);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The expected operations list pay.vendor.example once, although two of its URLs finish,
        // and include neither about:blank nor m.shop.example.
        client.onPageFinished(webView, "about:blank");
        client.onPageFinished(webView, "https://pay.vendor.example/checkout?id=1");
        client.onPageFinished(webView, "https://m.shop.example/back");
        client.onPageFinished(webView, "https://pay.vendor.example/checkout?id=2");

        // Status "1" with orderId "A17" makes the third_pay report, which carries the stored
        // "choose|card" (event and extentParam joined by "|").
        callFromPage("changeStoreStatus", "{\"type\":\"third_pay\",\"status\":\"1\",\"orderId\":\"A17\"}");

        JSONObject pay = reported("third_pay");
        assertEquals("[\"choose|card\",\"pay.vendor.example\"]", pay.getJSONArray("operations").toString());
        assertEquals("1", pay.getString("status"));
        assertEquals("A17", pay.getString("orderId"));
        // The reported rows are deleted from the database after the report.
        awaitRows(0);

        // what is left is reported when the page closes
        TrackingTestSupport.reset();
        callFromPage("pushOpStack", "{\"type\":\"shop\",\"event\":\"open\"}");
        // The page is closed without any changeStoreStatus call, so only destruction can trigger
        // this report.
        page.pause().stop().destroy();
        assertEquals("[\"open\"]", reported("shop").getJSONArray("operations").toString());
    }

    @Test
    public void operationsLeftInStorageAreReportedAtTheNextStart() throws Exception {
        callFromPage("pushOpStack", "{\"type\":\"shop\",\"event\":\"open\",\"extentParam\":\"gems\"}");
        callFromPage("pushOpStack", "{\"type\":\"shop\",\"event\":\"buy\"}");
        awaitRows(2);

        // the stored rows must be older than the start (times are kept to the second)
        Thread.sleep(1100);
        // A second MainActivity start reports the stored rows; the one-second sleep makes them
        // older than this start.
        Robolectric.buildActivity(MainActivity.class).setup();

        // Stored order is kept; "buy" has no extentParam, so no "|" is appended to it.
        assertEquals("[\"open|gems\",\"buy\"]", reported("shop").getJSONArray("operations").toString());
        awaitRows(0);
    }
}
