package com.android.vending.billing;

import android.os.IInterface;

/**
 * Stand-in for the Play Store's in-app billing AIDL interface, which no served package ships.
 * BillingManager only names it as the proxy type of its deprecated, uncalled payload injection;
 * its methods are reached there by name only, so none is declared.
 */
public interface IInAppBillingService extends IInterface {
}
