/*
 * Gson body carrying a confirmation code and the device's push token. The token travels under the
 * JSON key "push-token", while the code keeps its field name.
 */
package com.telraria.huntsman.model.net;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConfirmCodeServerModel {

    @Expose
    private String code;

    @Expose
    @SerializedName("push-token")
    private String pushToken;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }
}
