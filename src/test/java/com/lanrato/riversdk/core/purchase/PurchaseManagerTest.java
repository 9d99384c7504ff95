package com.lanrato.riversdk.core.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.presenter.PurchaseInstrumentation;
import com.lanrato.riversdk.core.resupply.dao.ResupplyDao;
import com.lanrato.riversdk.core.resupply.manager.ResupplyPlugin;
import com.lanrato.riversdk.core.resupply.view.ResupplyDialog;
import com.lanrato.riversdk.gm99.purchase.presenter.GM99PurchasePresenter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules of the purchase chains, run as the purchase screen runs them (GM99PurchasePresenter)
 * against a store that sells (TestStore) and the shop stand-in: retries, cancel, the task pool's
 * timeout, and a delivery that fails; and the SKU query against Google Play billing itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PurchaseManagerTest {

    private Activity activity;
    private TestStore store;
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());
    private final SDKCallback game = new SDKCallback() {
        @Override
        public void onResult(int code, Map<String, String> data) {
            results.add(code + " " + (code == 1 ? data.get("productId") : data.get("msg")));
        }
    };

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserInfo user = UserInfo.getInstance();
        user.setLoggedIn(true);
        user.setUserType(UserType.NORMAL_TYPE);
        user.setServerToken("player_" + System.nanoTime());
        user.setAccountId("100001");
        store = TestStore.install(PlatformInfo.Platform.GOOGLEPLAY);
        ResupplyPlugin.getInstance().init(activity, GM99PurchasePresenter.getInstance());
    }

    @After
    public void tearDown() throws Exception {
        // as the purchase screen does when it closes
        GM99PurchasePresenter.getInstance().onDestroy(activity);
        store.uninstall();
    }

    private void buy(String productId) {
        Bundle params = new Bundle();
        params.putSerializable("PURCHASEINFO", new PurchaseInfo("r1", "Ann", "10", "s1", productId, "cp-1", "", "", 1));
        params.putSerializable("PURCHASE_PLATFORM", PlatformInfo.Platform.GOOGLEPLAY);
        GM99PurchasePresenter.getInstance().purchase(activity, params, game);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private String result() throws Exception {
        await(() -> !results.isEmpty());
        return results.remove(0);
    }

    private static ResupplyDialog showingResupplyDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof ResupplyDialog && dialogs.get(i).isShowing()) {
                return (ResupplyDialog) dialogs.get(i);
            }
        }
        return null;
    }

    private void confirm(Dialog dialog) {
        dialog.findViewById(ResourceUtils.getResourceId(activity, "tv_confirm")).performClick();
    }

    @Test
    public void productQueryIsRetriedOnceThenTheCacheServes() throws Exception {
        String product = "gem_" + System.nanoTime();
        store.failingDetailQueries = 2;
        buy(product);
        assertEquals("20010 [2]:Network connection is down.", result());
        assertEquals(Arrays.asList("status", "purchases", "details", "details"), store.calls);

        buy(product);
        assertEquals("1 " + product, result());

        store.calls.clear();
        store.failingDetailQueries = 2;
        buy(product);
        assertEquals("1 " + product, result());
        assertEquals(Arrays.asList("status", "purchases", "details", "details"), store.calls.subList(0, 4));
        assertTrue(store.calls.get(4).startsWith("purchase:GP"));
    }

    @Test
    public void cancelStopsTheChainBeforeTheOrder() throws Exception {
        store.beforeDetails = () -> GM99PurchasePresenter.getInstance().cancel();
        buy("gem_60");
        assertEquals("20010 " + ResourceUtils.getString(activity, "r1_user_cancel"), result());
        assertEquals(Arrays.asList("status", "purchases", "details"), store.calls);
    }

    @Test
    public void waitingPurchaseEndsStuckTaskAfterFiveSeconds() throws Exception {
        store.silentPurchaseQuery = true;
        final List<String> check = new ArrayList<>();
        PurchaseInfo preRegister = new PurchaseInfo();
        preRegister.setProductId("pre_reg_pack");
        GM99PurchasePresenter.getInstance().checkUserFromPreRegister(activity, PlatformInfo.Platform.GOOGLEPLAY, preRegister,
                new PurchaseCallback<Bundle>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        check.add(code + " " + msg);
                    }

                    @Override
                    public void onCancel() {
                        check.add("cancel");
                    }

                    @Override
                    public void onError(int code, String msg, Map<String, Object> extras) {
                        check.add(code + " " + msg);
                    }

                    @Override
                    public void onSuccess(Bundle result) {
                        check.add("success");
                    }
                });
        buy("gem_60");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(results.isEmpty() && check.isEmpty());

        store.silentPurchaseQuery = false;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("0 timeout!!forceing finish."), check);
        assertEquals("1 gem_60", result());
    }

    @Test
    public void failedDeliveryOffersResupplyThenContactService() throws Exception {
        store.purchaseWithoutData = true;
        buy("gem_60");
        await(() -> showingResupplyDialog() != null);
        ResupplyDialog resupply = showingResupplyDialog();
        confirm(resupply);
        await(() -> showingResupplyDialog() != null && showingResupplyDialog() != resupply);
        confirm(showingResupplyDialog());

        assertEquals("10001 " + ResourceUtils.getString(activity, "r1_network_error"), result());
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        List<StorePurchaseData> kept = new ResupplyDao(activity).getAllStorePurchaseData();
        assertEquals(1, kept.size());
        assertTrue(kept.get(0).getDeveloperPayload().startsWith("GP"));
    }

    private String querySkuDetails() throws Exception {
        final List<String> answer = Collections.synchronizedList(new ArrayList<String>());
        PurchaseInstrumentation.getInstance().queryProductIdDetails(activity, PlatformInfo.Platform.GOOGLEPLAY, 1,
                Arrays.asList("gem_60", "gem_120"), new PurchaseCallback<JSONObject>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        answer.add(code + " " + msg);
                    }

                    @Override
                    public void onCancel() {
                        answer.add("cancel");
                    }

                    @Override
                    public void onError(int code, String msg, Map<String, Object> extras) {
                        answer.add(code + " " + msg);
                    }

                    @Override
                    public void onSuccess(JSONObject products) {
                        answer.add("success " + products);
                    }
                });
        await(() -> !answer.isEmpty());
        return answer.get(0);
    }

    @Test
    public void skuDetailsQueryEndsWithBillingAnswer() throws Exception {
        store.uninstall();
        PlatformInfo.setGooglePlayKey("test-key");
        String unavailable = "[3]:Billing API version is not supported for the type requested.";
        assertEquals("20000 " + unavailable, querySkuDetails());

        // games on the old status codes get the store step's own code
        DataMap config = SdkState.getInstance().getConfigMap();
        String ptCode = config.getStringData("PTCODE");
        String gameId = config.getStringData("PRODUCTID");
        config.putData("PTCODE", "global");
        config.putData("PRODUCTID", "173");
        try {
            assertEquals("10003 " + unavailable, querySkuDetails());
        } finally {
            config.putData("PTCODE", ptCode);
            config.putData("PRODUCTID", gameId);
        }
    }
}
