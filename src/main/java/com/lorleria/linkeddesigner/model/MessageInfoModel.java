/*
 * A system message with a title, text and creation time. All three are exposed through getters
 * only, with no setters.
 */
package com.lorleria.linkeddesigner.model;

import java.util.Date;

/**
 * A system message.
 */
public class MessageInfoModel {
    private String title;
    private String message;
    private Date createTimestamp;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public Date getCreateTimestamp() {
        return createTimestamp;
    }
}
