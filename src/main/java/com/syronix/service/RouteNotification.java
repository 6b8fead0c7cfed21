/*
 * Holds a notification's text and its creation time, both as unparsed strings, set and read
 * through plain accessors.
 */
package com.syronix.service;

public class RouteNotification {

    private String text;
    private String created_at;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
