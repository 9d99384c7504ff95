/*
 * Each test buys through GM99PurchasePresenter.purchase with TestStore installed as the Google
 * Play handler, then checks the order of store calls in store.calls and what the game callback
 * received through game.next(). setUp logs in a user with a token unique to the run, installs the
 * store and initialises ResupplyPlugin with the presenter. tearDown destroys the presenter and
 * uninstalls the store so the next lookup gets the real handler.
 */
package com.lanrato.riversdk.core.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.resupply.manager.ResupplyPlugin;
import com.lanrato.riversdk.gm99.purchase.presenter.GM99PurchasePresenter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules of the purchase chains, run as the purchase screen runs them (GM99PurchasePresenter)
 * against a store that sells (TestStore) and the shop stand-in: retries, cancel and the task pool's
 * timeout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PurchaseManagerTest {

    private Activity activity;
    private TestStore store;
    private final TestStore.Game game = new TestStore.Game();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserInfo user = UserInfo.getInstance();
        user.setLoggedIn(true);
        user.setUserType(UserType.NORMAL_TYPE);
        // nanoTime keeps the token distinct between tests.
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
        // The presenter reads the purchase and the platform from the bundle under these two keys.
        params.putSerializable("PURCHASEINFO", new PurchaseInfo("r1", "Ann", "10", "s1", productId, "cp-1", "", "", 1));
        params.putSerializable("PURCHASE_PLATFORM", PlatformInfo.Platform.GOOGLEPLAY);
        GM99PurchasePresenter.getInstance().purchase(activity, params, game);
    }

    @Test
    public void productQueryIsRetriedOnceThenTheCacheServes() throws Exception {
        // A fresh product id, so no product details cached by an earlier test can serve it.
        String product = "gem_" + System.nanoTime();
        // Two failures cover the first query and its single retry, so this buy ends with 20010
        // carrying the store's message after exactly two "details" calls.
        store.failingDetailQueries = 2;
        buy(product);
        assertEquals("20010 [2]:Network connection is down.", game.next());
        assertEquals(Arrays.asList("status", "purchases", "details", "details"), store.calls);

        buy(product);
        // No failures remain, so this buy succeeds and the product's details are now held.
        assertEquals("1 " + product, game.next());

        store.calls.clear();
        store.failingDetailQueries = 2;
        buy(product);
        assertEquals("1 " + product, game.next());
        // Both queries fail again, yet the purchase proceeds: the cached details serve, and the
        // shop's order id starts with "GP".
        assertEquals(Arrays.asList("status", "purchases", "details", "details"), store.calls.subList(0, 4));
        assertTrue(store.calls.get(4).startsWith("purchase:GP"));
    }

    @Test
    public void cancelStopsTheChainBeforeTheOrder() throws Exception {
        // Cancelling inside the first product query stops the chain there, so no order is made and
        // the game gets 20010 with the user-cancel text.
        store.beforeDetails = () -> GM99PurchasePresenter.getInstance().cancel();
        buy("gem_60");
        assertEquals("20010 " + ResourceUtils.getString(activity, "r1_user_cancel"), game.next());
        assertEquals(Arrays.asList("status", "purchases", "details"), store.calls);
    }

    @Test
    public void waitingPurchaseEndsStuckTaskAfterFiveSeconds() throws Exception {
        // Purchase queries get no answer, so the pre-register check's task cannot finish.
        store.silentPurchaseQuery = true;
        List<Object> check = new ArrayList<>();
        PurchaseInfo preRegister = new PurchaseInfo();
        preRegister.setProductId("pre_reg_pack");
        GM99PurchasePresenter.getInstance().checkUserFromPreRegister(activity, PlatformInfo.Platform.GOOGLEPLAY, preRegister,
                TestStore.recorder(check));
        buy("gem_60");
        // Advances the paused looper's clock by 4 seconds; neither the check nor the buy has
        // answered by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(game.results.isEmpty() && check.isEmpty());

        store.silentPurchaseQuery = false;
        // At 5 seconds in total the stuck check ends with code 0, and the buy, which waited behind
        // it, then runs its purchase query (now answered) and succeeds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("0 timeout!!forceing finish."), check);
        assertEquals("1 gem_60", game.next());
    }
}
