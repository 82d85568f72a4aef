/*
 * Declares the message-list call, a GET on /model/message whose caller identity travels in the
 * User-Secret and User-ID headers rather than in the path.
 */
package com.telraria.huntsman.service.rest;

import com.telraria.huntsman.model.net.MessageListServerModel;
import com.telraria.huntsman.model.net.ResponseServerModel;

import retrofit.http.GET;
import retrofit.http.Header;

public interface MessageRestService {

    @GET("/model/message")
    public ResponseServerModel<MessageListServerModel> getMessages(@Header("User-Secret") String userSecret, @Header("User-ID") String userId);
}
