/*
 * Mutable holder; sdkInt starts at zero while the strings start empty, not null.
 */
package com.obterex.sdk.fpx.core.data;

/**
 * Device facts that FPX reports; fields start as "".
 */
public class FPXDeviceData
{
    public String brand     = "";
    public String model     = "";
    public String osVersion = "";
    public int    sdkInt;
    public String language  = "";
}
