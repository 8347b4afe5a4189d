/*
 * Describes one runtime permission with an alias, a description and a force flag, and checks
 * whether the current game activity holds it. Equality, hashing and the string form all go by the
 * permission name alone.
 */
package com.obterex.sdk.fpx.core.wrapper.permission;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;

import com.obterex.sdk.fpx.core.base.ActivityStackManager;

import java.util.Objects;

public class PermissionInfo {

    public PermissionInfo(String nickName, String name, boolean isForce, String desc) {
        this.nickName = nickName;
        this.name = name;
        this.isForce = isForce;
        this.desc = desc;
    }

    /**
     * 权限描述
     */
    public String desc;

    /**
     * 权限名称
     */
    public String name;

    /**
     * 权限别名
     */
    public String nickName;

    /**
     * 是否为强制权限
     */
    public boolean isForce;

    public boolean checkSelfPermission() {
        // Reports granted when no game activity is registered or the device is below Android 6.0
        // (API 23), where permissions are granted at install time; otherwise it asks the activity.
        if (ActivityStackManager.getInstance().getGameActivity() == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return ActivityStackManager.getInstance().getGameActivity().checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        PermissionInfo that = (PermissionInfo) o;
        // nickName, desc and isForce are ignored, so two entries for the same permission with
        // different force flags count as equal.
        return name.equals(that.name);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public int hashCode() {
        return Objects.hash(name);
    }

    @Override
    public String toString() {
        return name;
    }

}
