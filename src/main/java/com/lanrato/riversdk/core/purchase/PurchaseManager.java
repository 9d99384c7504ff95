/*
 * Singleton that starts purchase flows for a platform. Each public entry point first asks the
 * PURCHASE component checker whether the request's platform is available. It then looks up that
 * platform's PlatformConfig and PurchaseHandler and builds an ActionChain of PurchaseAction steps
 * starting at index 0, whose proceed runs the first step with the config. A failed check is
 * reported through the request's result callback with a code and message, except in
 * onActivityResult and initialize, which return silently. The flows differ only in which steps
 * make up the chain and whether the caller's pre and post actions are added.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.component.core.ComponentManager;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.action.ActionChain;
import com.lanrato.riversdk.core.purchase.action.CheckSpecificPurchaseAction;
import com.lanrato.riversdk.core.purchase.action.ConsumeAction;
import com.lanrato.riversdk.core.purchase.action.DeliverAction;
import com.lanrato.riversdk.core.purchase.action.GetOrderIdAction;
import com.lanrato.riversdk.core.purchase.action.InAppPurchaseAction;
import com.lanrato.riversdk.core.purchase.action.InitAction;
import com.lanrato.riversdk.core.purchase.action.PurchaseAction;
import com.lanrato.riversdk.core.purchase.action.QueryAction;
import com.lanrato.riversdk.core.purchase.action.QueryProductListAction;
import com.lanrato.riversdk.core.purchase.action.QueryPurchases2Action;
import com.lanrato.riversdk.core.purchase.action.QueryPurchasesAction;
import com.lanrato.riversdk.core.purchase.action.SubsInitAction;
import com.lanrato.riversdk.core.purchase.action.SubsPurchaseAction;
import com.lanrato.riversdk.core.purchase.action.SubsQueryAction;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PurchaseManager extends ComponentManager {
    /**
     * volatile so that a thread that sees a non-null value also sees the fully constructed object
     * under the double-checked locking in getInstance.
     */
    private static volatile PurchaseManager instance;

    private PurchaseManager() {

    }

    public static PurchaseManager getInstance() {
        // The first check skips locking once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (PurchaseManager.class) {
                if (instance == null) {
                    instance = new PurchaseManager();
                }
            }
        }
        return instance;
    }
    private static final String TAG = "RiverPurchaseHandler";


    public void purchase(Activity activity, PurchaseRequest purchaseRequest) {

        // Both the platform plugin and a live activity are required; if either fails, the else
        // branch reports code 0.
        if (getComponentChecker(ComponentType.PURCHASE).checked(purchaseRequest.getPlatform()) && ActivityUtils.isActivityAlive(activity)) {
            // The reference is read back at once while this method still holds activity, so get()
            // returns that same activity.
            WeakReference<Activity> contextRef = new WeakReference<Activity>(activity);

            PlatformInfo.PlatformConfig component = PlatformInfo.platformConfigs.get(purchaseRequest.getPlatform());
            PurchaseHandler purchaseHandler = (PurchaseHandler) componentHandlers.get(purchaseRequest.getPlatform());

            // 1 selects the in-app chain and 2 the subscription chain; any other type starts no
            // chain and calls no callback.
            if(purchaseRequest.getPurchaseInfo().getPurchaseType() == 1) {
                purchaseInApp(contextRef.get(), component, purchaseHandler, purchaseRequest);
            }else if(purchaseRequest.getPurchaseInfo().getPurchaseType() == 2 ){
                purchaseSubscription(contextRef.get(), component, purchaseHandler, purchaseRequest);
            }
        } else {
            // The same message is used whether the platform check or the activity check failed.
            String msg = "params is empty or the "
                    + purchaseRequest.getPlatform().name() + " jar is not found!";
            purchaseRequest.getResultCallback().onFailure(0, msg);
        }
    }


    // 普通获得的处理链
    @RiverLogger
    private void purchaseInApp(Activity activity, PlatformInfo.PlatformConfig component, PurchaseHandler purchaseHandler,  PurchaseRequest purchaseRequest) {
        // Logs the inputs of the chain under TAG before any step runs.
        LogHelper.d(TAG,"purchaseWithActionChain" +
                " activity=" + activity + " config=" + component + " purchaseHandler=" + purchaseHandler + " purchaseAction=" + purchaseRequest);
        //创建一个Action列表并添加Action信息
        List<PurchaseAction> actions = new ArrayList<>();
        // Seven steps in run order: init, purchase query, query, order id, in-app purchase,
        // consume, deliver; the request's pre-actions go before InitAction and its post-actions
        // after DeliverAction.
        actions.add(new InitAction("InitAction"));
        actions.add(new QueryPurchasesAction("QueryPurchasesAction"));
        actions.add(new QueryAction("QueryAction"));
        actions.add(new GetOrderIdAction("GetOrderIdAction"));
        actions.add(new InAppPurchaseAction("InAppPurchaseAction"));
        actions.add(new ConsumeAction("ConsumeAction"));
        actions.add(new DeliverAction("DeliverAction"));

        //初始化ActionChain
        ActionChain actionChain = new ActionChain(activity,actions,0,purchaseHandler,purchaseRequest);

        // PreAction  Action  PostAction
        // 配置作为PreAction的队列
        actionChain.prependActions(purchaseRequest.getPreActions());
        // 配置作为PostAction的队列
        actionChain.appendActions(purchaseRequest.getPostActions());

        //通过ActionChain调用第一个Action
        actionChain.proceed(component);


    }

    // 订阅的处理链
    private void purchaseSubscription(Activity activity, PlatformInfo.PlatformConfig component, PurchaseHandler purchaseHandler,  PurchaseRequest purchaseRequest) {
        //创建一个Action列表并添加Action信息
        List<PurchaseAction> actions = new ArrayList<>();
        // Same shape as the in-app chain, with SubsInitAction, SubsQueryAction and
        // SubsPurchaseAction in place of the in-app steps and no ConsumeAction, giving six steps.
        actions.add(new InitAction("InitAction"));
        actions.add(new SubsInitAction("SubsInitAction"));
        actions.add(new SubsQueryAction("SubsQueryAction"));
        actions.add(new GetOrderIdAction("GetOrderIdAction"));
        actions.add(new SubsPurchaseAction("SubsPurchaseAction"));
        actions.add(new DeliverAction("DeliverAction"));

        //初始化ActionChain
        ActionChain actionChain = new ActionChain(activity,actions,0,purchaseHandler,purchaseRequest);

        // PreAction  Action  PostAction
        // 配置作为PreAction的队列
        actionChain.prependActions(purchaseRequest.getPreActions());
        // 配置作为PostAction的队列
        actionChain.appendActions(purchaseRequest.getPostActions());

        //通过ActionChain调用第一个Action
        actionChain.proceed(component);


    }

    /**
     * Continues a purchase the store already holds: it runs the same checks as purchase, but the
     * chain starts from the given StorePurchaseData.
     */
    public void  purchaseStoreData(Activity activity, StorePurchaseData storePurchaseData, PurchaseRequest purchaseRequest){

        if (getComponentChecker(ComponentType.PURCHASE).checked(purchaseRequest.getPlatform()) && ActivityUtils.isActivityAlive(activity)) {
            WeakReference<Activity> contextRef = new WeakReference<Activity>(activity);

            PlatformInfo.PlatformConfig component = PlatformInfo.platformConfigs.get(purchaseRequest.getPlatform());
            PurchaseHandler purchaseHandler = (PurchaseHandler) componentHandlers.get(purchaseRequest.getPlatform());

            purchaseFromStoreData(contextRef.get(), component, storePurchaseData,purchaseHandler,purchaseRequest);
        } else {
            String msg = "params is empty or the "
                    + purchaseRequest.getPlatform().name() + " jar is not found!";
            purchaseRequest.getResultCallback().onFailure(0, msg);
        }


    }

    private void purchaseFromStoreData(Activity activity, PlatformInfo.PlatformConfig component, StorePurchaseData storePurchaseData, PurchaseHandler purchaseHandler, PurchaseRequest purchaseRequest) {
        //创建一个Action列表并添加Action信息
        List<PurchaseAction> purchaseActions = new ArrayList<>();
        // There is no order id or purchase step: QueryPurchases2Action receives the store data
        // directly, and consume and deliver follow, with pre and post actions added as in the
        // other purchase chains.
        purchaseActions.add(new InitAction("InitAction"));
        purchaseActions.add(new QueryPurchases2Action("QueryPurchases2Action",storePurchaseData));
        purchaseActions.add(new ConsumeAction("ConsumeAction"));
        purchaseActions.add(new DeliverAction("DeliverAction"));

        //初始化ActionChain
        ActionChain actionChain = new ActionChain(activity,purchaseActions,0,purchaseHandler,purchaseRequest);
        // 配置作为PreAction的队列
        actionChain.prependActions(purchaseRequest.getPreActions());
        // 配置作为PostAction的队列
        actionChain.appendActions(purchaseRequest.getPostActions());

        //通过ActionChain调用第一个Action
        actionChain.proceed(component);

    }

    public void checkSpecificPurchase(Context context, PurchaseRequest purchaseRequest) {
        // Only the platform is checked and no activity is needed; the chain receives the
        // application context rather than the caller's.
        if (getComponentChecker(ComponentType.PURCHASE).checked(purchaseRequest.getPlatform())) {

            PlatformInfo.PlatformConfig component = PlatformInfo.platformConfigs.get(purchaseRequest.getPlatform());
            PurchaseHandler purchaseHandler = (PurchaseHandler) componentHandlers.get(purchaseRequest.getPlatform());

            checkSpecificPurchaseChain(context.getApplicationContext(),component,purchaseHandler,purchaseRequest);
        } else {
            String msg = "params is empty or the "
                    + purchaseRequest.getPlatform().name() + " jar is not found!";
            purchaseRequest.getResultCallback().onFailure(0, msg);
        }

    }

    private void checkSpecificPurchaseChain(Context context, PlatformInfo.PlatformConfig component, PurchaseHandler purchaseHandler, PurchaseRequest purchaseRequest) {
        //创建一个Action列表并添加Action信息
        List<PurchaseAction> purchaseActions = new ArrayList<>();
        // Two steps only, and unlike the purchase chains this one does not add the request's pre
        // and post actions.
        purchaseActions.add(new InitAction("InitAction"));
        purchaseActions.add(new CheckSpecificPurchaseAction("CheckSpectificPurchaseAction"));
        //初始化ActionChain
        ActionChain actionChain = new ActionChain(context,purchaseActions,0,purchaseHandler,purchaseRequest);

        //通过ActionChain调用第一个Action
        actionChain.proceed(component);

    }

    public void queryProducts(Context context,int purchaseType,List<String> skus,PurchaseRequest purchaseRequest){
        // Builds a two-step chain here, passing the purchase type and sku list to
        // QueryProductListAction; pre and post actions are not added.
        if (getComponentChecker(ComponentType.PURCHASE).checked(purchaseRequest.getPlatform())) {
            PurchaseHandler purchaseHandler = (PurchaseHandler) componentHandlers.get(purchaseRequest.getPlatform());
            PlatformInfo.PlatformConfig channelConfig = PlatformInfo.platformConfigs.get(purchaseRequest.getPlatform());

            List<PurchaseAction> purchaseActions = new ArrayList<>();
            purchaseActions.add(new InitAction("InitAction"));
            purchaseActions.add(new QueryProductListAction("QueryProductListAction", purchaseType, skus));

            //初始化ActionChain
            ActionChain actionChain = new ActionChain(context,purchaseActions,0,purchaseHandler,purchaseRequest);

            //通过ActionChain调用第一个Action
            actionChain.proceed(channelConfig);
        }else {
            String msg = "params is empty or the "
                    + purchaseRequest.getPlatform().name() + " jar is not found!";
            // The failure code depends on the type: 1 gives 20010, and any other value, for
            // example 2, gives 20011.
            int msgCode =  (purchaseType == 1) ? 20010 : 20011;
            purchaseRequest.getResultCallback().onFailure(msgCode, msg);
        }
    }

    public void  onActivityResult(Activity activity, int requestCode, int resultCode, Intent data,PurchaseRequest purchaseRequest){
        // A null request returns without any callback, because the platform can only be read from
        // it.
        if(purchaseRequest == null ){
            //透传request不应当等于空
            return;
        }

        // When the platform check fails, the result is dropped without notice.
        if (getComponentChecker(ComponentType.PURCHASE).checked(purchaseRequest.getPlatform())) {
            PurchaseHandler purchaseHandler = (PurchaseHandler) componentHandlers.get(purchaseRequest.getPlatform());
            purchaseHandler.onActivityResult(activity, requestCode, resultCode, data);
        }

    }

    public void  initialize(Context context,PurchaseRequest purchaseRequest) {

        if(purchaseRequest == null ){
            //透传request不应当等于空
            return;
        }

        if (getComponentChecker(ComponentType.PURCHASE).checked(purchaseRequest.getPlatform())) {
            PurchaseHandler purchaseHandler = (PurchaseHandler) componentHandlers.get(purchaseRequest.getPlatform());
            // Hands initialization straight to the plugin, outside any action chain.
            purchaseHandler.init(context);
        }
    }

}
