package com.dravorio.sdk.payment;

import java.util.List;

/**
 * Google Play 支付监听
 */
public interface GlobalPayListener extends PayListener {

    /**
     * 商品本地化信息查询结果
     *
     * @param status   0 为成功
     * @param msg      提示信息
     * @param products 商店中查到的商品, 失败时为 null
     */
    void onLocalizedProductsFinish(int status, String msg, List<PZProduct> products);
}
