/*
 * Base class a game extends to receive every SDK callback. It combines the account, payment,
 * push-token, notification, deep-link and device-fingerprint listener interfaces. Account-init
 * results are routed into the same onSDKInitFinish that PZPlatform calls, so the game can get init
 * reports from both paths.
 */
package com.dravorio.sdk;

import com.dravorio.sdk.Listener.DeepLinkListener;
import com.dravorio.sdk.Listener.DeviceFingerListener;
import com.dravorio.sdk.Listener.NotificationListener;
import com.dravorio.sdk.Listener.PushDeviceTokenListener;
import com.dravorio.sdk.account.ChinaAccountListener;
import com.dravorio.sdk.account.GlobalAccountListener;
import com.dravorio.sdk.payment.GlobalPayListener;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.PayListener;

/**
 * SDK监听接口
 */

public abstract class PZSDKListener implements ChinaAccountListener, GlobalAccountListener, PayListener,
        GlobalPayListener, PushDeviceTokenListener, NotificationListener, DeepLinkListener, DeviceFingerListener {

    /**
     * Final, so subclasses can't override it. The status passes through and the message is
     * prefixed, so (0, "ok") becomes onSDKInitFinish(0, "SDK init finish & ok").
     */
    @Override
    public final void onAccountInitFinish(int status, String msg) {
        onSDKInitFinish(status, "SDK init finish & " + msg);
    }

    /**
     * Empty default, so subclasses override it only if they want purchase notices.
     */
    @Override
    public void onPurchasedFinish(PZOrder order) {

    }

    // region 初始化结果回调

    /**
     * SDK初始化完毕，监听SDK初始化的错误码和相关信息。
     * 当status为0时，Puzzle platform初始化成功，游戏继续自己的逻辑。
     *
     * <p>errCode=0时为初始化成功，其余为初始化失败</p>
     *
     * @param status 错误码
     * @param msg   提示信息
     */
    public abstract void onSDKInitFinish(int status, String msg);

    // endregion

}
