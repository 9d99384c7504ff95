package com.lanrato.riversdk.gm99.purchase.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.login.view.UpdateDialog;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.purchase.TestStore;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;
import com.lanrato.riversdk.core.util.GooglePayCallbackHelper;
import com.lanrato.riversdk.gm99.purchase.dao.GM99PurchaseDao;
import com.lanrato.riversdk.gm99.purchase.view.GM99ThirdPaymentDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The purchase as GM99SDKApi starts it (tip wrapper in the PURCHASE slot, then
 * GM99PurchaseManager.purchase), up to Google Play billing 4.0.0, which answers here that billing
 * is unavailable; and with a store that sells (TestStore), on to the order id and the delivery.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GM99PurchaseManagerTest {

    private Activity activity;
    /** "code msg-or-productId" per game callback. */
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());
    private final SDKCallback game = new SDKCallback() {
        @Override
        public void onResult(int code, Map<String, String> data) {
            results.add(code + " " + (code == 1 ? data.get("productId") : data.get("msg")));
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        login(UserType.NORMAL_TYPE, true);
        GM99PurchaseDao.getInstance().setReportResult(activity, false);
    }

    private void login(UserType type, boolean bound) {
        UserInfo user = UserInfo.getInstance();
        user.setLoggedIn(true);
        user.setUserType(type);
        user.setBound(bound);
        user.setServerToken("player_" + System.nanoTime());
        user.setAccountId("100001");
    }

    private void buy(String productId, int type) {
        int color = activity.getResources().getColor(ResourceUtils.getColorId(activity, "a1_purchase_error_dialog_theme_color"));
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE,
                GooglePayCallbackHelper.wrap(activity, color, game));
        GM99PurchaseManager.purchase(activity, new PurchaseInfo("r1", "Ann", "10", "s1", productId, "cp-1", "", "note", type), game);
    }

    private GooglePlayV3Activity openPurchaseScreen() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GooglePlayV3Activity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GooglePlayV3Activity.class, intent).setup().get();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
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

    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return (T) dialogs.get(i);
            }
        }
        return null;
    }

    private void click(Dialog dialog, String id) {
        dialog.findViewById(ResourceUtils.getResourceId(activity, id)).performClick();
    }

    @Test
    public void purchaseEndsWithBillingAnswerAndTipDialog() throws Exception {
        buy("gem_60", 1);
        GooglePlayV3Activity screen = openPurchaseScreen();

        String tip = "[3]" + ResourceUtils.getString(activity, "r1_gp_service_unavailable");
        assertEquals("20000 " + tip, result());
        assertNotNull(shown(PurchaseErrorTipDialog.class));
        assertTrue(screen.isFinishing());
        // the recharge page reads the role of the last purchase
        assertEquals("s1", GM99PurchaseDao.getInstance().getServerId(activity));
        assertEquals("Ann", GM99PurchaseDao.getInstance().getRoleName(activity));
    }

    @Test
    public void subscriptionEndsWithBillingAnswer() throws Exception {
        buy("vip_month", 2);
        openPurchaseScreen();
        assertEquals("20000 [3]" + ResourceUtils.getString(activity, "r1_gp_service_unavailable"), result());
    }

    @Test
    public void paidPurchaseGetsOrderIdAndIsDelivered() throws Exception {
        TestStore store = TestStore.install(PlatformInfo.Platform.GOOGLEPLAY);
        try {
            buy("gem_60", 1);
            openPurchaseScreen();
            assertEquals("1 gem_60", result());
            assertEquals("status", store.calls.get(0));
            assertEquals("purchases", store.calls.get(1));
            assertEquals("details", store.calls.get(2));
            assertTrue(store.calls.get(3).startsWith("purchase:GP"));
            assertEquals("consume:1", store.calls.get(4));
        } finally {
            store.uninstall();
        }
    }

    @Test
    public void loggedOutUserIsRefused() {
        UserInfo.getInstance().setLoggedIn(false);
        buy("gem_60", 1);
        assertEquals("2 " + ResourceUtils.getString(activity, "a1_toast_login_info"), results.get(0));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unboundGuestGetsUpgradeDialog() throws Exception {
        login(UserType.ANYNOMOUS_TYPE, false);
        buy("gem_60", 1);
        await(() -> shown(UpdateDialog.class) != null);
        click(shown(UpdateDialog.class), "tv_cancel");
        assertEquals("-1 " + ResourceUtils.getString(activity, "a1_sdk_cancel_text"), result());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void thirdPaymentSwitchOffersPaymentChoice() throws Exception {
        GM99PurchaseDao.getInstance().setReportResult(activity, true);
        buy("gem_60", 1);
        click(shown(GM99ThirdPaymentDialog.class), "layout_google_play");
        Bundle extras = shadowOf(activity).getNextStartedActivity().getExtras();
        assertEquals("thirdPage", ((PurchaseInfo) extras.getSerializable("PURCHASEINFO")).getChannelSource());

        buy("gem_60", 1);
        click(shown(GM99ThirdPaymentDialog.class), "layout_third_payment");
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        ShowViewCallback webView = (ShowViewCallback) SDKCallbackInstance.getInstance()
                .getCallbackOrDefault(SDKCallbackInstance.SDKCallbackType.WEBVIEW, null);
        webView.onViewDismiss();
        assertEquals("10007 " + ResourceUtils.getString(activity, "r1_thrid_payment_close"), result());

        buy("gem_60", 1);
        click(shown(GM99ThirdPaymentDialog.class), "ivClose");
        assertEquals("-1 " + ResourceUtils.getString(activity, "a1_sdk_cancel_text"), result());
    }

    @Test
    public void preRegisteredUserGetsRewardOnce() throws Exception {
        TestStore store = TestStore.install(PlatformInfo.Platform.GOOGLEPLAY);
        Bundle config = new Bundle();
        config.putString("RiverSDK.PreRegisterId", "pre_reg_pack");
        SdkState.getInstance().getSdkBundle().putBundle(config);
        UserInfo user = UserInfo.getInstance();
        try {
            user.clearStorePurchaseData();
            user.setPurchased(false);
            store.owned.add(TestStore.purchase("pre_reg_pack", ""));

            GM99PurchaseManager.checkUserFromGooglePreRegister(activity);
            await(() -> user.isPurchased() && user.getStorePurchaseData() != null);

            GM99PurchaseManager.getGooglePreRegisterReward(activity, "s1", "r1", "Ann");
            await(() -> GM99PurchaseDao.getInstance().hasPreRegisterReward(activity));
            assertTrue(user.hasNoStoredPurchase());
            assertTrue(store.calls.contains("consume:1"));

            int storeCalls = store.calls.size();
            GM99PurchaseManager.getGooglePreRegisterReward(activity, "s1", "r1", "Ann");
            assertEquals(storeCalls, store.calls.size());
        } finally {
            config.putString("RiverSDK.PreRegisterId", "");
            SdkState.getInstance().getSdkBundle().putBundle(config);
            user.setPurchased(false);
            store.uninstall();
        }
    }
}
