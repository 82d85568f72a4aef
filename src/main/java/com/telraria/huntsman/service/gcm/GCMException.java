/*
 * Checked exception that carries only an integer error code, read back through getCode, with no
 * message or cause.
 */
package com.telraria.huntsman.service.gcm;

public class GCMException extends Exception {

    protected int mCode;

    public GCMException(int code) {
        this.mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
