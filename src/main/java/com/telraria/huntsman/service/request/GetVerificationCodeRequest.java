/*
 * Asks the authorization service for a confirmation code for a phone number, using the GET half of
 * the endpoint that ConfirmVerificationCodeRequest later posts to.
 */
package com.telraria.huntsman.service.request;

import com.telraria.huntsman.model.net.CodeInformationServerModel;
import com.telraria.huntsman.model.net.ResponseServerModel;
import com.telraria.huntsman.service.rest.AuthorizationRestService;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class GetVerificationCodeRequest extends RetrofitSpiceRequest<ResponseServerModel<CodeInformationServerModel>, AuthorizationRestService> {

    protected String mPhoneNumber;

    public GetVerificationCodeRequest(String phoneNumber) {
        // Uses the same erasure cast as the other requests to obtain the generic result class.
        super((Class<ResponseServerModel<CodeInformationServerModel>>) (Class) ResponseServerModel.class, AuthorizationRestService.class);
        this.mPhoneNumber = phoneNumber;
    }

    @Override
    public ResponseServerModel<CodeInformationServerModel> loadDataFromNetwork() throws Exception {
        // The response is returned unchanged, and the phone number goes into the URL path.
        return getService().getConfirmCode(mPhoneNumber);
    }
}
