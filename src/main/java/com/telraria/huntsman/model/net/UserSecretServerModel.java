/*
 * Gson model for the user secret, which appears in JSON under the key "user-secret" rather than
 * the Java field name; it stays null when that key is missing.
 */
package com.telraria.huntsman.model.net;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserSecretServerModel {

    @Expose
    @SerializedName("user-secret")
    private String userSecret;

    public String getUserSecret() {
        return userSecret;
    }

    public void setUserSecret(String userSecret) {
        this.userSecret = userSecret;
    }
}
