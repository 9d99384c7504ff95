/*
 * Pairs a Play billing response code with a fixed English text so callers can pass both along as
 * one value. fromResponseCode is the usual way in: it looks the text up with getMessageForCode and
 * wraps the code and text in a new instance. The package-private constructor lets code in the same
 * package pair a code with any other text.
 */
package com.lanrato.riversdk.functions.googleplay.billing.manager;

import com.android.billingclient.api.BillingClient;

/**
 * A Google Play billing response code with its readable text.
 */
public class BillingError {

    /**
     * The raw response code, kept exactly as given even when the switch has no case for it, so
     * getCode hands back what the store reported.
     */
    private final int code;
    /**
     * Fixed when the object is built and never worked out again from code, so when the constructor
     * is called directly the two can disagree.
     */
    private final String message;

    BillingError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public static BillingError fromResponseCode(int responseCode) {
        return new BillingError(responseCode, getMessageForCode(responseCode));
    }

    /**
     * Text for a BillingClient.BillingResponseCode; unknown codes get a generic text with the code.
     */
    public static String getMessageForCode(int responseCode) {
        // Each case returns at once, so no case falls through into the next. Any value outside the
        // listed constants lands in default, which puts the number into the text. For example, 99
        // gives "Unknown billing error (code 99).".
        switch (responseCode) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                return "The request has reached the maximum timeout before Google Play responds.";
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "Requested feature is not supported by Play Store on the current device.";
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return "Play Store service is not connected now.";
            case BillingClient.BillingResponseCode.OK:
                return "Success.";
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return "User pressed back or canceled a dialog.";
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return "Network connection is down.";
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return "Billing API version is not supported for the type requested.";
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return "Requested product is not available for purchase.";
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return "Invalid arguments provided to the API.";
            case BillingClient.BillingResponseCode.ERROR:
                return "Fatal error during the API action.";
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return "Failure to purchase since item is already owned.";
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return "Failure to consume since item is not owned.";
            default:
                return "Unknown billing error (code " + responseCode + ").";
        }
    }

    @Override
    public String toString() {
        // The message is wrapped in single quotes so its spaces stay readable in logs. A null
        // message prints as the word null because of string concatenation.
        return "BillingError{code=" + code + ", message='" + message + "'}";
    }
}
