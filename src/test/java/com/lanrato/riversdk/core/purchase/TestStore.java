package com.lanrato.riversdk.core.purchase;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanrato.riversdk.component.core.ComponentManager;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowDialog;

/**
 * A store that sells: the part the tests cannot have from Google Play here. Installed in
 * PurchaseManager as a platform's handler, so the SDK's own chain, presenter, order and delivery
 * requests run around it. It records each store call in {@link #calls}. Also the waits and the
 * recording callbacks the purchase tests share.
 */
public class TestStore extends PurchaseHandler {

    /**
     * Synchronized so entries added off the test thread can be read from it; iterating still needs
     * a lock on the list. Entries are "status", "purchases", "details", "purchase:<orderId>",
     * "subscribe:<orderId>" and "consume:<count>".
     */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /** Unconsumed purchases the store reports. */
    public final List<StorePurchaseData> owned = new ArrayList<>();
    /** Product queries that fail before one succeeds. */
    public int failingDetailQueries;
    /** Runs before a product query answers (e.g. the user presses back). */
    public Runnable beforeDetails;
    /** Purchase queries get no answer. */
    public boolean silentPurchaseQuery;
    /** Purchases come without the store's purchase JSON. */
    public boolean purchaseWithoutData;

    /**
     * The key this store was put under, so uninstall removes that same entry.
     */
    private final PlatformInfo.Platform platform;

    private TestStore(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    /** Puts a new store in place of the platform's handler, with a licence key. */
    public static TestStore install(PlatformInfo.Platform platform) throws Exception {
        TestStore store = new TestStore(platform);
        // Replaces the platform's entry outright; nothing of the previous handler is kept here.
        handlers().put(platform, store);
        // Keys for both stores are set, whichever platform is installed.
        PlatformInfo.setGooglePlayKey("test-key");
        PlatformInfo.setOneStoreInfo("test-app", "test-key");
        return store;
    }

    /** The router gives the platform's real handler again on the next lookup. */
    public void uninstall() throws Exception {
        handlers().remove(platform);
    }

    @SuppressWarnings("unchecked")
    private static Map<PlatformInfo.Platform, ComponentHandler> handlers() throws Exception {
        // getDeclaredField finds only fields declared in that exact class, so this must name
        // ComponentManager, where the map lives, and not PurchaseManager.
        Field field = ComponentManager.class.getDeclaredField("componentHandlers");
        field.setAccessible(true);
        return (Map<PlatformInfo.Platform, ComponentHandler>) field.get(PurchaseManager.getInstance());
    }

    /** A purchase of the product as the store would report it. */
    public static StorePurchaseData purchase(String productId, String payload) {
        // nanoTime makes token, order id and signature differ between two purchases of one product
        // in the same test.
        String token = "token-" + System.nanoTime();
        StorePurchaseData data = new StorePurchaseData(PlatformInfo.Platform.GOOGLEPLAY);
        data.setOrderId("GPA." + token);
        data.setProductId(productId);
        data.setPurchaseToken(token);
        data.setSignature("sig-" + token);
        data.setDeveloperPayload(payload);
        data.setPurchaseTime(String.valueOf(System.currentTimeMillis()));
        // Timestamp equals purchase time: epoch milliseconds as a string.
        data.setTimestamp(data.getPurchaseTime());
        // The JSON repeats the order id, product and token set on the fields above.
        data.setOriginPurchaseData("{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + productId
                + "\",\"purchaseToken\":\"" + token + "\"}");
        return data;
    }

    /** Idles the main looper until the condition holds; OkHttp and the task pool answer on other threads. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 seconds. The condition is always tried once before the first idle, and
        // again after each idle and 20 ms sleep.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The latest showing dialog of the type, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the end so the newest dialog wins. The shown list can still hold dismissed
        // dialogs, which isShowing skips.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return (T) dialogs.get(i);
            }
        }
        return null;
    }

    /** The game's callback: "1 productId" on success, else "code msg". */
    public static class Game extends SDKCallback {
        public final List<String> results = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void onResult(int code, Map<String, String> data) {
            // Code 1 counts as success. The data map must not be null; a missing key is recorded
            // as "null".
            results.add(code + " " + (code == 1 ? data.get("productId") : data.get("msg")));
        }

        public String next() throws Exception {
            await(() -> !results.isEmpty());
            // Removes the oldest result, so successive calls return results in the order they
            // came.
            return results.remove(0);
        }
    }

    /** Adds "code msg", "cancel" or the result itself to the answers. */
    public static <T> PurchaseCallback<T> recorder(final List<Object> answers) {
        // onError drops the extras, so an error and a failure with the same code and message
        // record the same string.
        return new PurchaseCallback<T>() {
            @Override
            public void onFailure(int code, String msg) {
                answers.add(code + " " + msg);
            }

            @Override
            public void onCancel() {
                answers.add("cancel");
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extras) {
                answers.add(code + " " + msg);
            }

            @Override
            public void onSuccess(T result) {
                answers.add(result);
            }
        };
    }

    @Override
    public String getName() {
        return "test-store";
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public void queryStoreStatus(Context context, PlatformInfo.PlatformConfig config, PurchaseCallback<Integer> callback) {
        calls.add("status");
        // Every status query answers 1.
        callback.onSuccess(1);
    }

    @Override
    public boolean isStoreReady() {
        return true;
    }

    @Override
    public void queryPurchases(Context context, String productId, PurchaseCallback<List<StorePurchaseData>> callback) {
        calls.add("purchases");
        // While silentPurchaseQuery is set, the callback is never called and the caller keeps
        // waiting.
        if (!silentPurchaseQuery) {
            // A copy, so later changes to owned do not alter a list already handed over.
            callback.onSuccess(new ArrayList<>(owned));
        }
    }

    @Override
    public void queryProductDetails(Context context, String productId, PurchaseCallback<PurchaseProductDetails> callback) {
        calls.add("details");
        // Runs on every product query, failing ones included, before the answer.
        if (beforeDetails != null) {
            beforeDetails.run();
        }
        // Each failing query uses up one: with failingDetailQueries at 2, the first two queries
        // fail and the third succeeds.
        if (failingDetailQueries > 0) {
            failingDetailQueries--;
            callback.onFailure(10004, "[2]:Network connection is down.");
        } else {
            // 990000 micros is 0.99 USD.
            callback.onSuccess(new PurchaseProductDetails(productId, "990000", "USD",
                    "{\"productId\":\"" + productId + "\",\"price_amount_micros\":990000}"));
        }
    }

    @Override
    public void querySubscriptionDetails(Context context, String productId, PurchaseCallback<PurchaseProductDetails> callback) {
        // Subscriptions get the same answer, are recorded as "details" and use up
        // failingDetailQueries too.
        queryProductDetails(context, productId, callback);
    }

    @Override
    public void purchase(Activity activity, OrderInfo orderInfo, PurchaseCallback<StorePurchaseData> callback) {
        calls.add("purchase:" + orderInfo.getOrderId());
        StorePurchaseData data = purchase(orderInfo.getProductId(), "");
        if (purchaseWithoutData) {
            // Only the store JSON is removed; token, order id and signature stay set.
            data.setOriginPurchaseData(null);
        }
        callback.onSuccess(data);
    }

    @Override
    public void purchaseSubscription(Activity activity, OrderInfo orderInfo, PurchaseCallback<StorePurchaseData> callback) {
        calls.add("subscribe:" + orderInfo.getOrderId());
        // purchaseWithoutData does not apply to subscriptions.
        callback.onSuccess(purchase(orderInfo.getProductId(), ""));
    }

    @Override
    public void consumePurchase(Context context, StorePurchaseData purchaseData, PurchaseCallback<StorePurchaseData> callback) {
        // Hands the same data back and adds nothing to calls.
        callback.onSuccess(purchaseData);
    }

    @Override
    public void queryOrders(Context context, List<StorePurchaseData> purchases, PurchaseCallback<Map<String, Object>> callback) {
        calls.add("consume:" + purchases.size());
        // Consumed purchases leave owned, so a later purchase query no longer reports them.
        owned.removeAll(purchases);
        Map<String, Object> result = new HashMap<>();
        // Every purchase passed in is reported consumed; the fail map is always empty.
        result.put("CONSUME_SUCCESS_LIST", new ArrayList<>(purchases));
        result.put("CONSUME_FAIL_MAP", new HashMap<>());
        callback.onSuccess(result);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
