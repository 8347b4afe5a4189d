/*
 * Abstract base for real-name verification wrappers: subclasses implement the user-info init,
 * which starts verification and reports through an OnUserVerifyWrapperListener, while the config
 * init only defers to BaseCoreWrapper.
 */
package com.obterex.sdk.fpx.core.wrapper.userverify;

import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;

import java.util.Map;

public abstract class UserVerifyBaseWrapper extends BaseCoreWrapper {
    @Override
    public void init(Map<String, String> params, OnWrapperListener listener) {
        super.init(params, listener);
    }
    /**
     * 开启实名认证
     *
     * @param userInfo：  用户信息
     * @param listener：  实名认证监听器
     */
    public abstract void init(Map<String, String> userInfo, OnUserVerifyWrapperListener listener);
}
