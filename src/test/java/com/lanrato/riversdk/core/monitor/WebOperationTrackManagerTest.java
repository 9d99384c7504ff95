package com.lanrato.riversdk.core.monitor;

import com.lanrato.riversdk.core.monitor.TrackingTestSupport.Call;
import com.lanrato.riversdk.core.monitor.dao.WebOperationsDao;
import com.lanrato.riversdk.core.monitor.model.WebOperationNode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35,
        shadows = {TrackingTestSupport.ShadowAppsFlyerLib.class, TrackingTestSupport.ShadowFirebaseAnalytics.class},
        instrumentedPackages = {"com.appsflyer", "com.google.firebase.analytics"})
public class WebOperationTrackManagerTest {

    private final WebOperationTrackManager manager = WebOperationTrackManager.getInstance();

    @Before
    public void setUp() {
        TrackingTestSupport.reset();
    }

    @After
    public void tearDown() throws Exception {
        TrackingTestSupport.forgetSingletons();
    }

    /** Waits until the database holds count rows created before the current time. */
    private static List<WebOperationNode> storedRows(int count) throws InterruptedException {
        long end = System.nanoTime() + 5_000_000_000L;
        List<WebOperationNode> rows = WebOperationsDao.getInstance().queryListBefore(System.currentTimeMillis() + 1000);
        while (rows.size() != count && System.nanoTime() < end) {
            Thread.sleep(20);
            rows = WebOperationsDao.getInstance().queryListBefore(System.currentTimeMillis() + 1000);
        }
        return rows;
    }

    private static JSONObject reported(String type) throws Exception {
        List<Call> calls = TrackingTestSupport.await("appsflyer", "custom_sdk_ui", 1);
        assertEquals(1, calls.size());
        return new JSONObject((String) calls.get(0).values.get(type));
    }

    @Test
    public void operationsPushedFromAPageAreStoredAndReportedFromStorage() throws Exception {
        manager.addOperation("{\"type\":\"shop\",\"event\":\"open\",\"extentParam\":\"gems\"}");
        manager.addOperation("{\"type\":\"shop\",\"event\":\"buy\"}");
        assertEquals(2, storedRows(2).size());

        // next start: the stored rows are older than now (times are kept to the second)
        Thread.sleep(1100);
        manager.reportExistedOperations();

        JSONArray operations = reported("shop").getJSONArray("operations");
        assertEquals("[\"open|gems\",\"buy\"]", operations.toString());
        assertEquals(0, storedRows(0).size());
    }

    @Test
    public void payResultIsReportedWithTheOperationsAndOutsideHostsOfItsType() throws Exception {
        manager.setSDKBaseUrl("shop.example");
        manager.addOperation("{\"type\":\"third_pay\",\"event\":\"choose\",\"extentParam\":\"card\"}");
        assertEquals(1, storedRows(1).size());
        manager.interceptUrl("https://pay.vendor.example/checkout?id=1");
        manager.interceptUrl("https://m.shop.example/back");
        manager.interceptUrl("https://pay.vendor.example/checkout?id=2");

        manager.reportThirdPartPayResult("{\"type\":\"third_pay\",\"status\":\"1\",\"orderId\":\"A17\"}");

        JSONObject pay = reported("third_pay");
        assertEquals("[\"choose|card\",\"pay.vendor.example\"]", pay.getJSONArray("operations").toString());
        assertEquals("1", pay.getString("status"));
        assertEquals("A17", pay.getString("orderId"));
        assertFalse(manager.existOperations());
        assertEquals(0, storedRows(0).size());
    }
}
