/*
 * Declares the failure events the SDK reports: login, registration, purchase, web page load and
 * add-server failures, each with an error code and a message.
 */
package com.lanrato.riversdk.core.monitor.handler;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

public interface ISDKFailedEventHandler {

    // about login
    void trackLoginFailed(UserType userType, int errorCode, String msg);

    // about register
    void trackRegisterFailed(int errorCode, String msg);

    // about purchase
    void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform type, int errorCode, String msg);

    // about webview
    void trackWebLoadError(String url, String msg, int errorCode);

    // about business
    // about add server
    void trackAddServerFailed(RoleData roleData,  int errorCode, String msg);

}
