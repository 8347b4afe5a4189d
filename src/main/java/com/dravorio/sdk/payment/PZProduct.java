/*
 * Plain data holder for one store item, as built by the localized-products query. Text fields
 * default to "" and amount defaults to 0 until the setters run.
 */
package com.dravorio.sdk.payment;

import androidx.annotation.NonNull;

/**
 * 商品信息：amount 为价格数值，price 为商店给出的本地化价格文本
 */
public class PZProduct {

    private String productId = "";
    /**
     * Numeric price in whole units, derived from the store's micros; for example, 2990000 gives
     * 2.99.
     */
    private float amount;
    private String price = "";
    /**
     * The store's ISO 4217 currency code.
     */
    private String currency = "";

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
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
        return "PZProduct{productId='" + productId + "', amount=" + amount + ", price='" + price
                + "', currency='" + currency + "'}";
    }
}
