/*
 * Gson wrapper for a JSON object whose "messages" array is read into a list of MessageServerModel;
 * the list stays null when the key is absent.
 */
package com.telraria.huntsman.model.net;

import com.google.gson.annotations.Expose;

import java.util.List;

public class MessageListServerModel {

    @Expose
    private List<MessageServerModel> messages;

    public List<MessageServerModel> getMessages() {
        return messages;
    }

    public void setMessages(List<MessageServerModel> messages) {
        this.messages = messages;
    }
}
