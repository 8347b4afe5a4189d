/*
 * Plain holder of the host app's channel, version and install time.
 */
package com.obterex.sdk.core.info;

/**
 * The host app as FPInfo.initDeviceInfo reads it.
 */
public final class FPAppInfo {
    public String pkgChannel;
    public String appVersion;
    public long appInstallTs;
}
