/*
 * Event that carries one message id, read back through getMessageId.
 */
package com.telraria.huntsman.event;

public class OpenMessageEvent {

    private String mMessageId;

    public OpenMessageEvent(String messageId) {
        mMessageId = messageId;
    }

    public String getMessageId() {
        return mMessageId;
    }
}
