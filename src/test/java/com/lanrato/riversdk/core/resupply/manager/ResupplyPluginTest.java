package com.lanrato.riversdk.core.resupply.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.purchase.TestStore;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.dao.ResupplyDao;
import com.lanrato.riversdk.core.resupply.view.ResupplyDialog;
import com.lanrato.riversdk.gm99.purchase.presenter.GM99PurchasePresenter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A paid purchase left undelivered by an earlier session: restored at init (sqSDKInit), offered
 * on entering a server, delivered to the resupply host of the stand-in and then removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ResupplyPluginTest {

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static ResupplyDialog showingDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog dialog : dialogs) {
            if (dialog instanceof ResupplyDialog && dialog.isShowing()) {
                return (ResupplyDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void undeliveredPurchaseIsDeliveredOnEnteringServerThenRemoved() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserInfo.getInstance().setLoggedIn(true);
        UserInfo.getInstance().setUserType(UserType.NORMAL_TYPE);
        UserInfo.getInstance().setServerToken("player_" + System.nanoTime());
        UserInfo.getInstance().setAccountId("100001");

        // the earlier session: an order from the shop, then a purchase that came back without it
        final AtomicReference<OrderInfo> order = new AtomicReference<>();
        PurchaseInfo info = new PurchaseInfo("r1", "Ann", "10", "s1", "gem_60", "cp-1", "", "", 1);
        GM99PurchasePresenter.getInstance().purchaseProduct(activity, info,
                new PurchaseProductDetails("gem_60", "990000", "USD", "{}"), new PurchaseCallback<OrderInfo>() {
                    @Override
                    public void onFailure(int code, String msg) {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(int code, String msg, Map<String, Object> extras) {
                    }

                    @Override
                    public void onSuccess(OrderInfo result) {
                        order.set(result);
                    }
                });
        await(() -> order.get() != null);
        final ResupplyDao dao = new ResupplyDao(activity);
        dao.insertOrderInfo(order.get());
        Thread.sleep(5);
        dao.insertStorePurchaseData(TestStore.purchase("gem_60", ""));

        ResupplyPlugin.getInstance().init(activity, GM99PurchasePresenter.getInstance());
        await(() -> {
            ResupplyPlugin.getInstance().handleEnterServer(activity);
            shadowOf(Looper.getMainLooper()).idle();
            return showingDialog() != null;
        });
        showingDialog().findViewById(ResourceUtils.getResourceId(activity, "tv_confirm")).performClick();

        await(() -> dao.getAllStorePurchaseData().isEmpty());
        assertNull(dao.getOrderInfo(order.get().getOrderId()).getOrderId());
        assertEquals(0, dao.getAllOrderInfo().size());
    }
}
