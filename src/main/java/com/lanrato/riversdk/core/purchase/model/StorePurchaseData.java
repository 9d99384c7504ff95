/*
 * Holds one purchase record as returned by a store. The platform is fixed when the object is built
 * and has no setter; all other fields are filled one at a time through setters. equals and
 * hashCode are built on the same fields and both tolerate nulls, so records can serve as HashSet
 * entries or HashMap keys. toString prints the record for logs but leaves out signature and
 * originPurchaseData.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

import java.io.Serializable;

/**
 * A purchase as the store reports it. Two objects are equal when platform, order id, product id
 * and purchase token match, so the developer payload may be filled in later without changing
 * equality.
 */
public class StorePurchaseData implements Serializable {

    /**
     * Pinned so stored serialized copies keep deserializing; changing it makes them fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Set only by the constructor; a null passed there stays null, which equals and hashCode both
     * handle.
     */
    private PlatformInfo.Platform platform;
    private String orderId;
    private String packageName;
    private String productId;
    private String purchaseTime;
    private String developerPayload;
    private String purchaseId;
    /**
     * A primitive, so it reads 0 until setPurchaseState is called; it plays no part in equality.
     */
    private int purchaseState;
    private String signature;
    private String originPurchaseData;
    private String purchaseToken;
    private String timestamp;

    public StorePurchaseData(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * orderId, productId and purchaseToken feed hashCode, so changing one on a record already held
     * in a HashSet or as a HashMap key leaves it under its old hash and lookups stop finding it.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getOriginPurchaseData() {
        return originPurchaseData;
    }

    public void setOriginPurchaseData(String originPurchaseData) {
        this.originPurchaseData = originPurchaseData;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    /**
     * Time the purchase was recorded on the device, used to match it to a saved order.
     */
    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof returns false for null, and a subclass instance can also compare equal.
        if (!(o instanceof StorePurchaseData)) {
            return false;
        }
        StorePurchaseData other = (StorePurchaseData) o;
        // platform is compared by reference with ==, so two records match only when they hold the
        // same Platform instance.
        return platform == other.platform
                && same(orderId, other.orderId)
                && same(productId, other.productId)
                && same(purchaseToken, other.purchaseToken);
    }

    @Override
    public int hashCode() {
        // Combines the four equality fields with the usual multiplier 31, counting null as 0, so
        // equal records always hash alike; with all four null the result is 0.
        int result = platform == null ? 0 : platform.hashCode();
        result = 31 * result + (orderId == null ? 0 : orderId.hashCode());
        result = 31 * result + (productId == null ? 0 : productId.hashCode());
        result = 31 * result + (purchaseToken == null ? 0 : purchaseToken.hashCode());
        return result;
    }

    /**
     * Null-safe string equality: two nulls match, while null against a non-null does not; it gives
     * the same result as java.util.Objects.equals.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String toString() {
        // Unset fields print as null and purchaseState prints 0 until it is set.
        return "StorePurchaseData{platform=" + platform + ", orderId=" + orderId
                + ", packageName=" + packageName + ", productId=" + productId
                + ", purchaseTime=" + purchaseTime + ", developerPayload=" + developerPayload
                + ", purchaseId=" + purchaseId + ", purchaseState=" + purchaseState
                + ", purchaseToken=" + purchaseToken + ", timestamp=" + timestamp + "}";
    }
}
