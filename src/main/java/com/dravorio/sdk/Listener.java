/*
 * Groups small callback interfaces through which the SDK's asynchronous features report back, each
 * with a single purpose. Most carry an int code and a message whose meanings are fixed by the
 * feature that calls them; PZFacebookHelper, for one, uses 0 for success.
 */
package com.dravorio.sdk;

import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.social.PZSocialUser;

import java.util.List;

/**
 * 回调接口集合
 */
public interface Listener {

    interface DeviceFingerListener {
        void onGetDeviceFingerIdSuccess(String data);

        void onGetDeviceFingerTokenSuccess(String data);
    }

    interface ShareLinkListener {
        void shareLinkCallback(int code, String msg);
    }

    interface SharePhotoListener {
        void sharePhotoCallback(int code, String msg);
    }

    interface OnHistoryOrdersListener {
        void onHistoryOrders(int code, String msg, List<PZOrder> orders);
    }

    /**
     * PZDeepLinkWrapper hands stored data to this listener as soon as it is set, so onDeepLink can
     * fire from inside setDeepLinkListener.
     */
    interface DeepLinkListener {
        void onDeepLink(String data);
    }

    interface NotificationListener {
        void onReceiveNotification(String message);
    }

    interface PushDeviceTokenListener {
        void onPushDeviceToken(String deviceToken);
    }

    interface FriendListener {
        void friendsCallback(int code, String msg, List<PZSocialUser> friends);
    }

    /**
     * Facebook's game request dialog reports here; requestId and recipients are null on cancel or
     * error.
     */
    interface GameRequestListener {
        void gameRequestCallback(int code, String msg, String requestId, List<String> recipients);
    }

    /**
     * PZRUMHelper calls it with an event name such as api_request or purchase_detail and the event
     * as JSON text.
     */
    interface RUMHandleEvent {
        void handleEvent(String eventName, String eventData);
    }

    interface SurveyListener {
        /**
         * @param code 0 finished, 1 closed before finishing, -1 the SDK is not initialized
         */
        void onSurveyFinish(int code, String msg);
    }

    interface WebViewListener {
        void onWebViewClosed();
    }
}
