/*
 * Drives GM99 purchases through MainActivity's sdk. Results are read from TestStore.Game (next()
 * and results) and from the activities the SDK starts. start() logs in a bound normal player
 * before each test. Tests that need a store that sells install TestStore for Google Play and
 * uninstall it in finally; without TestStore, billing answers that it is unavailable, so those
 * tests check error codes and dialogs. Purchase calls go through tap(), which spaces them at least
 * a second apart, because closer calls are refused.
 */
package com.lanrato.riversdk.gm99.purchase.manager;

import static com.lanrato.riversdk.core.purchase.TestStore.await;
import static com.lanrato.riversdk.core.purchase.TestStore.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.floatview.view.ApplyPermissionDialog;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.purchase.TestStore;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;
import com.lanrato.riversdk.gm99.purchase.dao.GM99PurchaseDao;
import com.lanrato.riversdk.gm99.purchase.view.GM99ThirdPaymentDialog;

import java.util.Arrays;

import demo.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The purchase jobs as the game calls them on MainActivity's GM99SDKApi. Google Play billing 4.0.0
 * answers here that billing is unavailable; a store that sells (TestStore) takes the purchase on to
 * the shop stand-in's order id and delivery.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GM99PurchaseManagerTest {

    /** When the last purchase call returned: calls less than a second apart count as one tap. */
    private static long lastTap;

    private MainActivity activity;
    private final TestStore.Game game = new TestStore.Game();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserInfo user = UserInfo.getInstance();
        user.setLoggedIn(true);
        user.setUserType(UserType.NORMAL_TYPE);
        user.setBound(true);
        // A token from nanoTime differs on each start() call, so every test, and the restart in
        // the pre-registration test, gets a new player.
        user.setServerToken("player_" + System.nanoTime());
        user.setAccountId("100001");
    }

    /**
     * Sleeps until a second has passed since the last tap. For example, a last tap at 10,000 ms
     * and a current time of 10,300 ms gives a 700 ms sleep; Math.max turns a negative wait into
     * zero. lastTap is static, so the gap holds across tests too.
     */
    private void tap(Runnable call) throws InterruptedException {
        Thread.sleep(Math.max(0, lastTap + 1000 - System.currentTimeMillis()));
        call.run();
        lastTap = System.currentTimeMillis();
    }

    private void buy(String productId, int type) throws InterruptedException {
        // Type 1 is used for gems and type 2 for the vip_month subscription.
        tap(() -> activity.sdk.sqSDKInAppPurchase(activity, "r1", "Ann", "10", "s1", productId, "cp-1", "note", type, game));
    }

    /** The purchase screen started, or null. */
    private Intent purchaseScreen() {
        // Takes started activities off the queue until one is GooglePlayV3Activity and drops the
        // others; because they are consumed, a second call returns null unless another screen has
        // started.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (GooglePlayV3Activity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private GooglePlayV3Activity openPurchaseScreen() {
        return Robolectric.buildActivity(GooglePlayV3Activity.class, purchaseScreen()).setup().get();
    }

    /** The screen got the game's fields of the purchase; the SDK adds the rest. */
    private static void assertFields(String productId, String cpProductId, int type, Intent screen) {
        // Only the text before ", isReward" is compared, which is the part built from the game's
        // arguments.
        String expected = new PurchaseInfo("r1", "Ann", "10", "s1", productId, "cp-1", cpProductId, "note", type).toString();
        String actual = screen.getSerializableExtra("PURCHASEINFO").toString();
        assertEquals(expected.substring(0, expected.indexOf(", isReward")), actual.substring(0, actual.indexOf(", isReward")));
    }

    private Intent chooseGooglePlay() {
        click(shown(GM99ThirdPaymentDialog.class), "layout_google_play");
        return purchaseScreen();
    }

    private void click(Dialog dialog, String id) {
        dialog.findViewById(ResourceUtils.getResourceId(activity, id)).performClick();
    }

    @Test
    public void purchaseFormsOpenGooglePlayAndThePaidOneIsDelivered() throws Exception {
        TestStore store = TestStore.install(PlatformInfo.Platform.GOOGLEPLAY);
        try {
            Bundle params = new Bundle();
            for (String[] pair : new String[][]{{"roleId", "r1"}, {"roleName", "Ann"}, {"roleLevel", "10"}, {"serverId", "s1"},
                    {"productId", "gem_60"}, {"cpOrderId", "cp-1"}, {"cpProductId", "cp-gem"}, {"attachStr", "note"}}) {
                params.putString(pair[0], pair[1]);
            }
            // This is the Bundle form; the store calls must be status, owned purchases, details, a
            // purchase with a GP order id, and consume.
            tap(() -> activity.sdk.sqSDKInAppPurchase(activity, params, game));
            Intent screen = purchaseScreen();
            assertFields("gem_60", "cp-gem", 1, screen);
            Robolectric.buildActivity(GooglePlayV3Activity.class, screen).setup();
            assertEquals("1 gem_60", game.next());
            assertTrue(store.calls.toString(), store.calls.toString().matches("\\[status, purchases, details, purchase:GP\\d+, consume:1]"));

            // the shop took the purchase report: from now on the player picks Google Play or the web store
            await(() -> GM99PurchaseDao.getInstance().hasThirdPayment(activity));
            // This form has no cpProductId, so the screen gets "". A Google Play purchase picked
            // from the choice dialog carries the channel source "thirdPage".
            tap(() -> activity.sdk.sqSDKInAppPurchase(activity, "r1", "Ann", "10", "s1", "gem_60", "cp-1", "note", game));
            assertFields("gem_60", "", 1, screen = chooseGooglePlay());
            assertEquals("thirdPage", ((PurchaseInfo) screen.getSerializableExtra("PURCHASEINFO")).getChannelSource());
            buy("vip_month", 2);
            assertFields("vip_month", "", 2, chooseGooglePlay());
            tap(() -> activity.sdk.sqSDKInAppPurchase(activity, "r1", "Ann", "10", "s1", "gem_60", "cp-1", "cp-gem", "note", 1, game));
            assertFields("gem_60", "cp-gem", 1, chooseGooglePlay());
        } finally {
            store.uninstall();
        }
    }

    @Test
    public void fastTapEmptyBundleAndLoggedOutPlayerAreRefused() throws Exception {
        buy("gem_60", 1);
        // This second call comes right after the first without tap(), so it is refused and only
        // one screen starts. lastTap is set by hand because tap() was bypassed.
        activity.sdk.sqSDKInAppPurchase(activity, "r1", "Ann", "10", "s1", "gem_60", "cp-1", "note", 1, game);
        lastTap = System.currentTimeMillis();
        assertNotNull(purchaseScreen());
        assertNull(purchaseScreen());

        // A null Bundle answers code 0 with the message "params is empty!!!".
        tap(() -> activity.sdk.sqSDKInAppPurchase(activity, (Bundle) null, game));
        assertEquals(Arrays.asList("0 params is empty!!!"), game.results);

        // A logged-out player only gets the login toast: no screen starts and no new result is
        // added, so results keeps its single entry.
        UserInfo.getInstance().setLoggedIn(false);
        buy("gem_60", 1);
        assertEquals(ResourceUtils.getString(activity, "a1_toast_login_info"), ShadowToast.getTextOfLatestToast());
        assertNull(purchaseScreen());
        assertEquals(1, game.results.size());
    }

    @Test
    public void purchaseEndsWithBillingAnswerAndTipDialog() throws Exception {
        buy("gem_60", 1);
        GooglePlayV3Activity screen = openPurchaseScreen();

        // Billing's code 3 comes back as 20000 with "[3]" and the service-unavailable text,
        // together with the tip dialog and a finishing screen.
        assertEquals("20000 [3]" + ResourceUtils.getString(activity, "r1_gp_service_unavailable"), game.next());
        assertNotNull(shown(PurchaseErrorTipDialog.class));
        assertTrue(screen.isFinishing());
        // the recharge page reads the role of the last purchase
        assertEquals("s1", GM99PurchaseDao.getInstance().getServerId(activity));
        assertEquals("Ann", GM99PurchaseDao.getInstance().getRoleName(activity));
    }

    @Test
    public void subscriptionIsBoughtAsSubscriptionAndDelivered() throws Exception {
        TestStore store = TestStore.install(PlatformInfo.Platform.GOOGLEPLAY);
        try {
            // Without the owned-purchase query and the consume step, the store calls for a
            // subscription are status, details and subscribe.
            buy("vip_month", 2);
            openPurchaseScreen();
            assertEquals("1 vip_month", game.next());
            // no owned-purchase query and no consume for a subscription
            assertTrue(store.calls.toString(), store.calls.toString().matches("\\[status, details, subscribe:GP\\d+]"));
        } finally {
            store.uninstall();
        }
    }

    @Test
    public void unboundGuestGetsUpgradeDialog() throws Exception {
        // A guest who is not bound gets the upgrade dialog before any purchase; cancelling it
        // answers -1 with no screen.
        UserInfo.getInstance().setUserType(UserType.ANYNOMOUS_TYPE);
        UserInfo.getInstance().setBound(false);
        buy("gem_60", 1);
        await(() -> shown(ApplyPermissionDialog.class) != null);
        click(shown(ApplyPermissionDialog.class), "tv_cancel");
        assertEquals("-1 " + ResourceUtils.getString(activity, "a1_sdk_cancel_text"), game.next());
        assertNull(purchaseScreen());
    }

    @Test
    public void paymentChoiceOffersWebStoreOrClose() throws Exception {
        // A stored report result makes the choice dialog appear on the first purchase.
        GM99PurchaseDao.getInstance().setReportResult(activity, true);
        buy("gem_60", 1);
        click(shown(GM99ThirdPaymentDialog.class), "layout_third_payment");
        // the web store can check the sign over the player's id
        Uri store = Uri.parse(Uri.parse(shadowOf(activity).getNextStartedActivity().getStringExtra("URL")).getQueryParameter("forward"));
        assertEquals("100001", store.getQueryParameter("userId"));
        ShowViewCallback webView = (ShowViewCallback) SDKCallbackInstance.getInstance()
                .getCallbackOrDefault(SDKCallbackInstance.SDKCallbackType.WEBVIEW, null);
        // Dismissing the web view through its WEBVIEW callback ends the purchase with 10007.
        webView.onViewDismiss();
        assertEquals("10007 " + ResourceUtils.getString(activity, "r1_thrid_payment_close"), game.next());

        buy("gem_60", 1);
        // Closing the choice dialog with its close icon answers -1 with the cancel text.
        click(shown(GM99ThirdPaymentDialog.class), "ivClose");
        assertEquals("-1 " + ResourceUtils.getString(activity, "a1_sdk_cancel_text"), game.next());
    }

    @Test
    public void skuDetailsQueryEndsWithBillingAnswer() throws Exception {
        String unavailable = "[3]:Billing API version is not supported for the type requested.";
        // By default the SKU query reports billing's unavailable answer with code 20000.
        activity.sdk.sqSDKRequestGoogleSkuDetail(activity, Arrays.asList("gem_60", "gem_120"), game);
        assertEquals("20000 " + unavailable, game.next());

        // games on the old status codes get the store step's own code
        DataMap config = SdkState.getInstance().getConfigMap();
        // Both config values are saved and put back in finally so that later tests see the
        // original codes.
        String ptCode = config.getStringData("PTCODE");
        String gameId = config.getStringData("PRODUCTID");
        config.putData("PTCODE", "global");
        config.putData("PRODUCTID", "173");
        try {
            // With PTCODE "global" and PRODUCTID "173", the same answer comes with 10003.
            activity.sdk.sqSDKRequestGoogleSkuDetail(activity, 1, Arrays.asList("gem_60"), game);
            assertEquals("10003 " + unavailable, game.next());
        } finally {
            config.putData("PTCODE", ptCode);
            config.putData("PRODUCTID", gameId);
        }
    }

    @Test
    public void preRegisteredPlayerIsFoundAtInitAndRewardedOnceOnEnteringServer() throws Exception {
        TestStore store = TestStore.install(PlatformInfo.Platform.GOOGLEPLAY);
        Bundle config = new Bundle();
        config.putString("RiverSDK.PreRegisterId", "pre_reg_pack");
        // Puts the pre-registration product id into the SDK bundle; the store already owns that
        // product.
        SdkState.getInstance().getSdkBundle().putBundle(config);
        UserInfo user = UserInfo.getInstance();
        try {
            user.clearStorePurchaseData();
            user.setPurchased(false);
            store.owned.add(TestStore.purchase("pre_reg_pack", ""));

            // the game starts again: sqSDKInit asks the store for the pre-registration
            start();
            await(() -> user.isPurchased() && user.getStorePurchaseData() != null);

            // Entering a server claims the reward: the dao records it, the stored purchase is
            // cleared, and the store consumes it.
            activity.sdk.sqSDKReportServerCode(activity, "s1", "r1", "Ann");
            await(() -> GM99PurchaseDao.getInstance().hasPreRegisterReward(activity));
            assertTrue(user.hasNoStoredPurchase());
            assertTrue(store.calls.contains("consume:1"));

            // A second entry must not reach the store, so the call count stays the same after
            // idling the main looper.
            int storeCalls = store.calls.size();
            activity.sdk.sqSDKReportServerCode(activity, "s1", "r1", "Ann");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(storeCalls, store.calls.size());
        } finally {
            // Clearing the id and the purchased flag keeps later tests from looking for a
            // pre-registration.
            config.putString("RiverSDK.PreRegisterId", "");
            SdkState.getInstance().getSdkBundle().putBundle(config);
            user.setPurchased(false);
            store.uninstall();
        }
    }
}
