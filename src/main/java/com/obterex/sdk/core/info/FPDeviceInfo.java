/*
 * Plain mutable holder of device facts: identifiers, model, OS, locale, time zone, emulator and
 * root flags, network type, screen size and density; every field is public and starts as null,
 * false or zero.
 */
package com.obterex.sdk.core.info;

/**
 * The device as FPInfo.initDeviceInfo reads it; gaid arrives later through a callback.
 */
public final class FPDeviceInfo {
    public String gaid;
    public String imei;
    public String androidId;
    public String deviceType;
    public String deviceModelCode;
    public String os;
    public String osVersion;
    public String timeZone;
    public String deviceLang;
    public String deviceId;
    public boolean isEmulate;
    public boolean isRoot;
    public String networkInfo;
    public String displaySize;
    public float density;
    public String deviceUUID;
}
