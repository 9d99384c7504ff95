package com.lanrato.riversdk.core.purchase.model;

/**
 * A store product as the store describes it. The store's own JSON is kept in originalJson so the
 * store plugin can rebuild its product object from a cached copy.
 */
public class PurchaseProductDetails {

    /**
     * There are no setters; values come only from the constructor, and the no-argument constructor
     * leaves them null.
     */
    private String productId;
    /**
     * Example: "1990000" with currencyCode USD means 1.99 dollars.
     */
    private String priceMicros;// 价格(百万分之一货币单位)
    private String currencyCode;// ISO 4217 货币代码
    private String originalJson;

    public PurchaseProductDetails() {
    }

    public PurchaseProductDetails(String productId, String priceMicros, String currencyCode, String originalJson) {
        this.productId = productId;
        this.priceMicros = priceMicros;
        this.currencyCode = currencyCode;
        this.originalJson = originalJson;
    }

    public String getProductId() {
        return productId;
    }

    public String getPriceMicros() {
        return priceMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    @Override
    public String toString() {
        return "PurchaseProductDetails{" +
                "productId='" + productId + '\'' +
                ", priceMicros='" + priceMicros + '\'' +
                ", currencyCode='" + currencyCode + '\'' +
                ", originalJson='" + originalJson + '\'' +
                '}';
    }
}
