/*
 * Registers the device with GCM under SENDER_ID, saves the returned id with the current app
 * version through GCMHelper, and returns the id as the request result.
 */
package com.telraria.huntsman.service.request;

import android.content.Context;

import com.telraria.huntsman.util.GCMHelper;
import com.octo.android.robospice.request.SpiceRequest;

public class GetGCMIdRequest extends SpiceRequest<String> {
    /**
     * ConfirmVerificationCodeRequest registers with this same sender id.
     */
    protected static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    protected GCMHelper mGCMHelper;

    public GetGCMIdRequest(Context context) {
        super(String.class);

        mGCMHelper = new GCMHelper(context);
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String result = mGCMHelper.register(SENDER_ID);

        mGCMHelper.saveGcmId(result);

        return result;
    }
}
