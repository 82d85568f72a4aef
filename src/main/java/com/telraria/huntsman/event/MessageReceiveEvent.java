/*
 * Event that carries one message model, read back through getShortInformationModel.
 */
package com.telraria.huntsman.event;

import com.telraria.huntsman.model.net.MessageServerModel;

public class MessageReceiveEvent {

    protected MessageServerModel mShortInformationModel;

    public MessageReceiveEvent(MessageServerModel shortInformationModel) {
        mShortInformationModel = shortInformationModel;
    }

    public MessageServerModel getShortInformationModel() {
        return mShortInformationModel;
    }
}
