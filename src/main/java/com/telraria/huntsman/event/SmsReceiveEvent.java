/*
 * Event that carries a code string; CheckConfirmCodeFragment enters it and submits it as the
 * verification code.
 */
package com.telraria.huntsman.event;

public class SmsReceiveEvent {

    private String mCode;

    public SmsReceiveEvent(String code) {
        mCode = code;
    }

    public String getCode() {
        return mCode;
    }
}
