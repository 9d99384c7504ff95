/*
 * Declares tracking calls for SDK feature use: initialisation, privacy display, login and bind
 * requests with their callbacks, purchase requests and the store step taken, add-server, share,
 * invite and user-center events.
 */
package com.lanrato.riversdk.core.monitor.handler;

import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;

public interface ISDKFuncEventHandler {

    void trackSDKInit();

    void trackShowPrivacy();

    // about login
    void trackCallLogin(String authenType);

    void trackLoginCallback(String authenType);

    // bind
    void trackCallBind(String authenType);

    void trackBindCallback(String authenType);
    // about purchase
    void trackCallPurchase(PurchaseInfo purchaseInfo);

    void trackConcretePurchase(PurchaseInfo purchaseInfo, String iapType);
    // about business
    // about add server
    void trackAddServer(RoleData roleData);
    // about share
    void trackShare(SocialType type, String result);
    // about invite
    void trackInvite(SocialType type, String result);

    // about user center
    void trackUserCenter(String authenType);
}
