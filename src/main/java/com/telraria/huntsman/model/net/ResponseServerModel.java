package com.telraria.huntsman.model.net;

import com.google.gson.annotations.Expose;

/**
 * Envelope of every server answer: the data sits under "payload".
 */
public class ResponseServerModel<T> {

    @Expose
    private T payload;

    public T getPayload() {
        return payload;
    }
}
