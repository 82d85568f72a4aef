/*
 * Holds one message as read from the server: id, raw timestamp text, content and sending
 * organization come from the answer, while the parsed time and, through the setters, id and
 * organization can be filled in afterwards.
 */
package com.telraria.huntsman.model.net;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class MessageServerModel {

    @Expose
    private String id;

    /**
     * As the server sends it; GetMessagesRequest parses it into time.
     */
    @Expose
    private String timestamp;

    private Date time;

    @Expose
    private String content;

    @Expose
    private OrganizationServerModel organization;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public OrganizationServerModel getOrganization() {
        return organization;
    }

    public void setOrganization(OrganizationServerModel organization) {
        this.organization = organization;
    }
}
