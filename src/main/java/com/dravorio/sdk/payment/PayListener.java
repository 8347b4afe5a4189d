package com.dravorio.sdk.payment;

/**
 * 支付结果监听
 */
public interface PayListener {

    /**
     * 购买成功, 订单已完成
     *
     * @param order 订单
     */
    void onPurchasedFinish(PZOrder order);

    /**
     * 支付未完成: 取消、商品不可用或支付失败
     *
     * @param status 错误码
     * @param msg    提示信息
     */
    void onPurchasedFail(int status, String msg);
}
