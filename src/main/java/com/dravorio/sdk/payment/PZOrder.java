/*
 * Plain data holder for one completed purchase, filled through its setters by the Google Play
 * billing code and handed to PayListener.onPurchasedFinish. Every text field starts as "" rather
 * than null, so a reader still gets an empty string when a setter was skipped; amount starts at 0.
 */
package com.dravorio.sdk.payment;

import androidx.annotation.NonNull;

/**
 * 订单信息
 */
public class PZOrder {

    private String orderId = "";
    private String productId = "";
    private String productName = "";
    /**
     * In the Google Play flow this holds the purchase token, not a separate transaction number.
     */
    private String transactionId = "";
    /**
     * In the Google Play flow this holds the purchase's original JSON text.
     */
    private String payload = "";
    /**
     * Price in whole currency units rather than micros: the billing code divides the store's
     * micros by one million, so 1990000 becomes 1.99. It stays 0 when no item details were cached.
     */
    private float amount;
    private String currency = "";

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @NonNull
    @Override
    public String toString() {
        return "PZOrder{orderId='" + orderId + "', productId='" + productId + "', productName='" + productName
                + "', transactionId='" + transactionId + "', payload='" + payload + "', amount=" + amount
                + ", currency='" + currency + "'}";
    }
}
