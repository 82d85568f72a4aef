/*
 * Sends a phone number and its confirmation payload to the authorization service and returns the
 * user's secret, first filling in a push token if the payload has none. When the token is null,
 * the request registers with GCM through GCMHelper, stores the new id in Settings and copies it
 * into the payload. The server therefore receives the same id that the app saved locally.
 */
package com.telraria.huntsman.service.request;

import android.content.Context;
import android.util.Log;

import com.telraria.huntsman.model.Settings;
import com.telraria.huntsman.model.net.ConfirmCodeServerModel;
import com.telraria.huntsman.model.net.ResponseServerModel;
import com.telraria.huntsman.model.net.UserSecretServerModel;
import com.telraria.huntsman.service.rest.AuthorizationRestService;
import com.telraria.huntsman.util.GCMHelper;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class ConfirmVerificationCodeRequest extends RetrofitSpiceRequest<ResponseServerModel<UserSecretServerModel>, AuthorizationRestService> {
    protected String mPhoneNumber;
    protected ConfirmCodeServerModel mConfirmCodeServerModel;
    protected Settings mSettings;
    protected GCMHelper mGCMHelper;

    public ConfirmVerificationCodeRequest(Context context,
                                          String phoneNumber,
                                          ConfirmCodeServerModel confirmCodeServerModel) {
        // Generic type arguments are erased, so no class literal can name the full generic result
        // type; the double cast turns the raw ResponseServerModel class into the generic result
        // type RoboSpice expects.
        super((Class<ResponseServerModel<UserSecretServerModel>>) (Class) ResponseServerModel.class, AuthorizationRestService.class);
        mSettings = Settings.getInstance();

        this.mPhoneNumber = phoneNumber;
        this.mConfirmCodeServerModel = confirmCodeServerModel;

        this.mGCMHelper = new GCMHelper(context);
    }

    @Override
    public ResponseServerModel<UserSecretServerModel> loadDataFromNetwork() throws Exception {
        // Registration happens here, inside loadDataFromNetwork, because
        // GoogleCloudMessaging.register blocks on the network.
        if (mConfirmCodeServerModel.getPushToken() == null) {
            try {
                String result = mGCMHelper.register(GetGCMIdRequest.SENDER_ID);

                mGCMHelper.saveGcmId(result);

                mConfirmCodeServerModel.setPushToken(result);
            } catch (Exception ex) {
                // A failed registration is only logged by its exception class name, and the
                // confirm call below still goes out with a null push token.
                Log.e(getClass().getSimpleName(), ex.getClass().getSimpleName());
            }
        }

        // The phone number fills the URL path and the payload is sent as the POST body.
        return getService().confirmPhone(mPhoneNumber, mConfirmCodeServerModel);
    }
}
