/*
 * Gets the device id and then the token, or only an error in place of both.
 */
package com.obterex.device.fingerprint;

/**
 * Results of FPDeviceFinger.initDeviceFinger.
 */
public interface DeviceFingerCallback {

    void onDeviceId(String deviceId);

    void onDeviceToken(String deviceToken);

    void onError(String errorMsg);
}
