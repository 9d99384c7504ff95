/*
 * Tests of ResupplyPlugin driven through MainActivity's SDK object, with the ResupplyDao tables as
 * the visible state. The first test stores an order and an unmatched purchase in one session,
 * starts the game again, then reports entering a server until the resupply dialog appears, and
 * confirms it. It then checks that the purchase and the order are gone. The second test makes
 * delivery fail through TestStore, confirms the offer and then a second dialog, and checks the
 * game's error, the customer-service activity that is started and the purchase kept in the
 * database.
 */
package com.lanrato.riversdk.core.resupply.manager;

import static com.lanrato.riversdk.core.purchase.TestStore.await;
import static com.lanrato.riversdk.core.purchase.TestStore.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.purchase.TestStore;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.dao.ResupplyDao;
import com.lanrato.riversdk.core.resupply.view.ResupplyDialog;
import com.lanrato.riversdk.gm99.purchase.presenter.GM99PurchasePresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import demo.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Paid purchases left undelivered, through MainActivity's GM99SDKApi: one of an earlier session,
 * restored at init and delivered on entering a server; one whose delivery fails, offered again,
 * then handed to customer service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ResupplyPluginTest {

    /**
     * Login state is set after setup, with a fresh token on each start.
     */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserInfo.getInstance().setLoggedIn(true);
        UserInfo.getInstance().setUserType(UserType.NORMAL_TYPE);
        UserInfo.getInstance().setServerToken("player_" + System.nanoTime());
        UserInfo.getInstance().setAccountId("100001");
        return activity;
    }

    private static void confirm(Dialog dialog) {
        // The confirm button is found by its resource name, so the layout must keep the id
        // "tv_confirm".
        dialog.findViewById(ResourceUtils.getResourceId(dialog.getContext(), "tv_confirm")).performClick();
    }

    @Test
    public void undeliveredPurchaseIsRestoredAtInitAndDeliveredOnEnteringServer() throws Exception {
        // the earlier session: an order from the shop, then a purchase that came back without it
        MainActivity earlier = start();
        List<Object> answers = Collections.synchronizedList(new ArrayList<>());
        GM99PurchasePresenter.getInstance().purchaseProduct(earlier, new PurchaseInfo("r1", "Ann", "10", "s1", "gem_60", "cp-1", "", "", 1),
                new PurchaseProductDetails("gem_60", "990000", "USD", "{}"), TestStore.recorder(answers));
        // The first answer is the OrderInfo the shop created for this purchase.
        await(() -> !answers.isEmpty());
        OrderInfo order = (OrderInfo) answers.get(0);
        ResupplyDao dao = new ResupplyDao(earlier);
        dao.insertOrderInfo(order);
        // Keeps the purchase's millisecond time, taken in TestStore.purchase, from equalling the
        // moment the order was inserted.
        Thread.sleep(5);
        dao.insertStorePurchaseData(TestStore.purchase("gem_60", ""));

        // the game starts again; sqSDKInit restores the purchase in the background
        MainActivity activity = start();
        await(() -> {
            // Reported again on every poll, since a report made before the background restore
            // finishes shows no dialog.
            activity.sdk.sqSDKReportServerCode(activity, "s1", "r1", "Ann");
            shadowOf(Looper.getMainLooper()).idle();
            return shown(ResupplyDialog.class) != null;
        });
        confirm(shown(ResupplyDialog.class));

        await(() -> dao.getAllStorePurchaseData().isEmpty());
        // After delivery getOrderInfo returns an object whose order id is null rather than null
        // itself, and the order table is empty.
        assertNull(dao.getOrderInfo(order.getOrderId()).getOrderId());
        assertEquals(0, dao.getAllOrderInfo().size());
    }

    @Test
    public void failedDeliveryIsOfferedAgainThenHandedToCustomerService() throws Exception {
        MainActivity activity = start();
        // Installed after start, for this purchase only; finally uninstalls it so later tests get
        // the real handler.
        TestStore store = TestStore.install(PlatformInfo.Platform.GOOGLEPLAY);
        // Purchases lacking the store's JSON cannot be delivered, which makes delivery fail.
        store.purchaseWithoutData = true;
        TestStore.Game game = new TestStore.Game();
        try {
            activity.sdk.sqSDKInAppPurchase(activity, "r1", "Ann", "10", "s1", "gem_60", "cp-1", "", game);
            // The SDK only starts GooglePlayV3Activity; building it from the recorded intent runs
            // the store flow.
            Robolectric.buildActivity(GooglePlayV3Activity.class, shadowOf(activity).getNextStartedActivity()).setup();
            await(() -> shown(ResupplyDialog.class) != null);
            ResupplyDialog offer = shown(ResupplyDialog.class);
            confirm(offer);
            // Waits for a dialog other than the first offer, that is, the one shown after the
            // repeated delivery also fails.
            await(() -> shown(ResupplyDialog.class) != null && shown(ResupplyDialog.class) != offer);
            confirm(shown(ResupplyDialog.class));

            assertEquals("10001 " + ResourceUtils.getString(activity, "r1_network_error"), game.next());
            // Confirming the second dialog starts an activity whose intent URI contains "mchatkf".
            assertTrue(shadowOf(activity).getNextStartedActivity().toUri(0).contains("mchatkf"));
            List<StorePurchaseData> kept = new ResupplyDao(activity).getAllStorePurchaseData();
            assertEquals(1, kept.size());
            // The failed purchase stays stored, its payload holding a "GP" order id like the
            // shop's orders.
            assertTrue(kept.get(0).getDeveloperPayload().startsWith("GP"));
        } finally {
            store.uninstall();
        }
    }
}
