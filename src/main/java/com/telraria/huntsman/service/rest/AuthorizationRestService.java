/*
 * Declares two calls on /action/code/{phoneNumber}, which Retrofit turns into HTTP requests under
 * the base URL of HuntsmanRetrofitSpiceService. GET returns code information, and POST with a
 * ConfirmCodeServerModel body returns the user secret.
 */
package com.telraria.huntsman.service.rest;

import com.telraria.huntsman.model.net.CodeInformationServerModel;
import com.telraria.huntsman.model.net.ConfirmCodeServerModel;
import com.telraria.huntsman.model.net.ResponseServerModel;
import com.telraria.huntsman.model.net.UserSecretServerModel;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface AuthorizationRestService {
    @GET("/action/code/{phoneNumber}")
    ResponseServerModel<CodeInformationServerModel> getConfirmCode(@Path("phoneNumber") String phoneNumber);

    @POST("/action/code/{phoneNumber}")
    ResponseServerModel<UserSecretServerModel> confirmPhone(@Path("phoneNumber") String phoneNumber, @Body ConfirmCodeServerModel confirmCodeServerModel);
}
