/*
 * Holds a single product ID, set through either constructor or the setter, and prints it quoted in
 * toString; an unset ID prints as null.
 */
package com.lanrato.riversdk.core.purchase.model;

public class DeliverInfo {
    private String productId;

    public DeliverInfo() {
    }

    public DeliverInfo(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    @Override
    public String toString() {
        return "DeliverInfo{" +
                "productId='" + productId + '\'' +
                '}';
    }
}
