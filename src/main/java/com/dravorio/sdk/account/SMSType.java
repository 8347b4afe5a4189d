/*
 * Verification message kinds; each constant carries the int that getType returns for the request.
 */
package com.dravorio.sdk.account;

/**
 * Verification message types, sent to the passport as msgType.
 */
public enum SMSType {
    BIND_EMAIL(4);

    private final int type;

    SMSType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
