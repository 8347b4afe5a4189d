/*
 * Hashes strings to lower-case MD5 hex for derived ids such as FPDevice.getDeviceId.
 */
package com.obterex.sdk.core.utils;

import java.security.MessageDigest;

public final class FPEncrypt {

    private FPEncrypt() {
    }

    /**
     * @return the lower-case hex MD5 of the UTF-8 bytes of value ("null" for null)
     */
    public static String md5(String value) {
        try {
            // String.valueOf makes null hash as the four characters "null", so null and "null"
            // give the same digest.
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(String.valueOf(value).getBytes(FPIOUtil.UTF8_CHARSET));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first; & 0xF removes sign extension,
                // so byte 0xAB (-85) gives (-85 >> 4) & 0xF = 10, which is 'a', then 0xB, which is
                // 'b'.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            // Turned into an unchecked exception so callers need no try block.
            throw new IllegalStateException("MD5 unavailable", e);
        }
    }
}
