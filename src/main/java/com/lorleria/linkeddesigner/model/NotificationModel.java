/*
 * The message text and creation time of a notification. Both are read through getters, and the
 * class has no setters.
 */
package com.lorleria.linkeddesigner.model;

import java.util.Date;

/**
 * The notification inside a notification entry.
 */
public class NotificationModel {
    private String message;
    private Date createTimestamp;

    public String getMessage() {
        return message;
    }

    public Date getCreateTimestamp() {
        return createTimestamp;
    }
}
