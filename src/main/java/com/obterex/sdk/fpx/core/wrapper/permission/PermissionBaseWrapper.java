/*
 * Abstract base for permission wrappers: subclasses implement the list-based init, which requests
 * the given PermissionInfo entries and reports through an OnPermissionWrapperListener, while the
 * map-based init only defers to BaseCoreWrapper.
 */
package com.obterex.sdk.fpx.core.wrapper.permission;

import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;

import java.util.List;
import java.util.Map;

public abstract class PermissionBaseWrapper extends BaseCoreWrapper {

    /**
     * 请求权限
     *
     * @param permissionList 权限列表
     * @param listener       权限请求监听器
     */
    public abstract void init(List<PermissionInfo> permissionList, OnPermissionWrapperListener listener);

    @Override
    public void init(Map<String, String> params, OnWrapperListener listener) {
        super.init(params, listener);
    }
}
