/*
 * Returns the current device time as a Date, with no offset applied.
 */
package com.dravorio.sdk.mbi.utils;

import java.util.Date;

/**
 * Event time for MBI. Nothing syncs it with a time server, so it is the device clock.
 */
public class NtpTime {

    public static Date getCalibratedDate() {
        return new Date();
    }
}
