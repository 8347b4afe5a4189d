/*
 * Product record filled from a JSON object and identified by productId alone: equals and hashCode
 * use only that field, which lets FPXData keep one entry per product id.
 */
package com.obterex.sdk.fpx.core.data;

import android.annotation.TargetApi;
import android.os.Build;

import com.milavia.sdk.base.utils.FunJson;

import java.util.Objects;

import org.json.JSONObject;

public class FPXProductData {

    public String amount;
    public String currency;
    public String desc;
    public String outProductId;
    public String productId;

    /**
     * A field changes only when its key is present, so a missing key keeps the earlier value, and
     * a null or empty string changes nothing; the JSON key "outter_pid" fills outProductId.
     */
    public void parseJson(String json) {
        if (json != null && !json.isEmpty()) {
            JSONObject jsonObject = FunJson.toJObject(json);

            if (jsonObject.has("amount")) {
                amount = jsonObject.optString("amount");
            }

            if (jsonObject.has("currency")) {
                currency = jsonObject.optString("currency");
            }

            if (jsonObject.has("desc")) {
                desc = jsonObject.optString("desc");
            }

            if (jsonObject.has("outter_pid")) {
                outProductId = jsonObject.optString("outter_pid");
            }

            if (jsonObject.has("product_id")) {
                productId = jsonObject.optString("product_id");
            }
        }
    }

    /**
     * Products with the same productId are equal even when amount, currency or description differ,
     * e.g. two entries for id "p1" priced "0.99" and "1.99".
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FPXProductData that = (FPXProductData) o;
        return productId.equals(that.productId);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public int hashCode() {
        return Objects.hash(productId);
    }

    @Override
    public String toString() {
        return "FPXProductData{" +
                "amount='" + amount + '\'' +
                ", currency='" + currency + '\'' +
                ", desc='" + desc + '\'' +
                ", outProductId='" + outProductId + '\'' +
                ", productId='" + productId + '\'' +
                '}';
    }
}
