package com.telraria.huntsman.model.net;

import com.google.gson.annotations.Expose;

/**
 * Sender of a message. The logo is a full image URL.
 */
public class OrganizationServerModel {

    @Expose
    private String name;

    @Expose
    private String logo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
