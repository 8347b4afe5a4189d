/*
 * Public entry point for the account module. It keeps one global listener and an initialized flag,
 * and forwards each request to AccountProcess. init stores the listener every time but initialises
 * the wrapper only once. Login, device login, reset and switch check the flag and report 10003
 * when it is not set. The static mDisposed flag stops overlapping logins: login sets it, an init
 * failure clears it, and AccountProcess clears it when a social sign-in fails. The email methods
 * take their own listener, and the other methods use the stored one.
 */
package com.dravorio.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dravorio.sdk.Listener.OnHistoryOrdersListener;
import com.dravorio.sdk.PZType;
import com.dravorio.sdk.PZType.PZLoginType;
import com.dravorio.sdk.PZType.PZSocialType;
import com.dravorio.sdk.utils.Logger;

public class PZAccount {

    /**
     * Replaced on every init call, so the most recent init decides where results for reset,
     * switch, bind and unbind are sent.
     */
    private GlobalAccountListener mAccountListener = null;

    private PZAccount() {

    }

    public static PZAccount getInstance() {
        return PZAccountHolder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialisation makes that thread-safe without locking.
     */
    private static final class PZAccountHolder {
        private static final PZAccount INSTANCE = new PZAccount();
    }

    private boolean initialized = false;

    /**
     * Calling init again only swaps the listener. The wrapper, and whatever it sets up with the
     * config, runs only on the first call.
     */
    public void init(Context context, AccountConfig config, final GlobalAccountListener accountListener) {
        mAccountListener = accountListener;

        if (!initialized) {
            PZAccountWrapper wrapper = new PZAccountWrapper();
            wrapper.init(context, config);
        }

        initialized = true;
    }

    /**
     * Set while a login is in progress. The login overloads return at once, with no callback,
     * while it is true.
     */
    public static boolean mDisposed;

    /**
     * The flag is set before the initialized check. If the check fails, the flag is cleared again
     * so a later login can proceed.
     */
    public void login(Activity activity, @PZLoginType int type, AccountListener listener) {
        if (mDisposed) {
            return;
        }
        mDisposed = true;

        if (initialized) {
            AccountProcess.getInstance().handleLogin(activity, type, listener);
        } else {
            mDisposed = false;
            if (listener != null) {
                listener.onLoginFinish(10003,
                        "PZAccount not initialize !", null);
            }
        }
    }

    /**
     * Device login reports to the global listener from init, not to a listener passed by the
     * caller.
     */
    public void login(Activity activity, String platformUid) {
        if (mDisposed) {
            return;
        }
        mDisposed = true;

        if (initialized) {
            AccountProcess.getInstance().deviceLogin(activity, platformUid, mAccountListener);
        } else {
            mDisposed = false;
            if (mAccountListener != null) {
                mAccountListener.onLoginFinish(10003,
                        "PZAccount not initialize !", null);
            }
        }
    }

    /**
     * Uses an empty client uuid. Only this overload checks initialisation.
     */
    public void resetAccount(Activity activity) {
        if (initialized) {
            resetAccount(activity, "");
        } else {
            if (mAccountListener != null) {
                mAccountListener.onResetFinish(10003,
                        "PZAccount not initialize !", null);
            }
        }
    }

    /**
     * Forwards the given client uuid, with no initialized check of its own.
     */
    public void resetAccount(Activity activity, String clientUuid) {
        AccountProcess.getInstance().resetAccount(activity, clientUuid, mAccountListener);
    }

    public void switchAccount(Activity activity, @PZLoginType int type, boolean reuseSession) {
        if (initialized) {
            AccountProcess.getInstance().switchAccount(activity, type, reuseSession, mAccountListener);
        } else {
            if (mAccountListener != null) {
                mAccountListener.onSwitchAccountFinish(10003,
                        "PZAccount not initialize !", null);
            }
        }
    }

    /**
     * Forwards directly. The network and logged-in checks run in AccountProcess.bindAccount.
     */
    public void bindAccount(Activity activity, @PZSocialType int type, boolean reuseSession) {
        AccountProcess.getInstance().bindAccount(activity, type, reuseSession, mAccountListener);
    }

    public void updateBind(Activity activity, @PZSocialType int type) {
        AccountProcess.getInstance().updateBind(activity, type, mAccountListener);
    }

    @Deprecated
    public void unbindAccount(Activity activity, @PZSocialType int type) {
        // Refuses early with 20016 when the current user has no bind record with a non-empty id
        // for this type.
        if (!getInstance().isBound(type)) {
            Logger.w("Current User not bound " + ((type == PZType.TYPE_FACEBOOK) ? "Facebook" : "Twitter"));
            if (mAccountListener != null) {
                mAccountListener.onUnbindFinish(20016,
                        "Current User not bound !", null);
            }
            return;
        }
        AccountProcess.getInstance().unbindAccount(activity, type, mAccountListener);
    }

    /**
     * True only when there is a current user with bind info for the type and that info has a
     * non-empty id.
     */
    public boolean isBound(@PZSocialType int type) {
        return (AccountRequest.getCurrentUserInfo() != null
                && AccountRequest.getCurrentUserInfo().getBindInfo(type) != null
                && !TextUtils.isEmpty(AccountRequest.getCurrentUserInfo().getBindInfo(type).id));
    }

    public PZUserInfo getCurrentUserInfo() {
        return AccountRequest.getCurrentUserInfo();
    }

    public PZUserInfo getOfflineUser(Context context) {
        return AccountRequest.getOfflineUser(context);
    }

    public boolean isLogin() {
        return AccountRequest.isLogin();
    }

    public void historyOrders(Activity activity, int currencyType, final OnHistoryOrdersListener listener) {
        AccountProcess.getInstance().historyOrders(activity, currencyType, listener);
    }

    public void emailRegister(Activity activity, String email, String password, String countryCode, AccountListener listener) {
        AccountProcess.getInstance().emailRegister(activity, email, password, countryCode, listener);
    }

    public void emailLogin(Activity activity, String email, String password, boolean bindEmailOnTemp, GlobalAccountListener listener) {
        AccountProcess.getInstance().emailLogin(activity, email, password, bindEmailOnTemp, listener);
    }

    public void emailBind(Activity activity, String email, String password, String countryCode, GlobalAccountListener listener) {
        AccountProcess.getInstance().emailBind(activity, email, password, countryCode, listener);
    }



    /**
     * Returns a fixed string literal.
     */
    public String getSdkVersion() {
        return "2.7.9.1";
    }

}
