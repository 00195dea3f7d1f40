package com.huawei.hms.iap.entity;

/**
 * Stand-in for the Huawei HMS SDK, which no registry here serves; billing and app updates are not
 * rebuilt.
 */
public class PurchaseIntentReq {
    private String productId;
    private int priceType;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}
