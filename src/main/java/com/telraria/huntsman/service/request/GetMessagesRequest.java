/*
 * Fetches the user's message list using the secret and phone number stored in Settings. It then
 * turns each message's timestamp string into a Date before returning the response.
 */
package com.telraria.huntsman.service.request;

import com.telraria.huntsman.model.Settings;
import com.telraria.huntsman.model.net.MessageListServerModel;
import com.telraria.huntsman.model.net.MessageServerModel;
import com.telraria.huntsman.model.net.ResponseServerModel;
import com.telraria.huntsman.service.rest.MessageRestService;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class GetMessagesRequest extends RetrofitSpiceRequest<ResponseServerModel<MessageListServerModel>, MessageRestService> {
    /**
     * The quoted 'T' separates the date from the time, and Z reads a numeric offset such as +0300
     * that fixes the instant independently of the device time zone.
     */
    private final static SimpleDateFormat SERVER_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

    protected Settings mSettings;

    public GetMessagesRequest() {
        super((Class<ResponseServerModel<MessageListServerModel>>) (Class) ResponseServerModel.class, MessageRestService.class);
        mSettings = Settings.getInstance();
    }

    @Override
    public ResponseServerModel<MessageListServerModel> loadDataFromNetwork() throws Exception {
      // Settings supplies credentials saved earlier, and the phone number is sent as the User-ID
      // header.
      ResponseServerModel<MessageListServerModel> result =  getService().getMessages(mSettings.getUserSecret(), mSettings.getPhone());

        // Each message's time is set in place; a ParseException from any one message ends the
        // request with that exception, so RoboSpice reports a failure instead of a partial list.
        for (MessageServerModel msg : result.getPayload().getMessages()) {
            msg.setTime(SERVER_FORMAT.parse(msg.getTimestamp()));
        }

        return result;
    }
}
