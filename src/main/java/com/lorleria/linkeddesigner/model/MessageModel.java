/*
 * Describes a message by target and action strings plus a MessageObj payload that carries shop,
 * project, node and order ids. All three fields are plain references and stay null until set.
 */
package com.lorleria.linkeddesigner.model;

public class MessageModel {
    private String target;
    private String action;
    private MessageObj object;

    public String getAction() {
        return action;
    }

    public MessageObj getObject() {
        return object;
    }

    public String getTarget() {
        return target;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setObject(MessageObj object) {
        this.object = object;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
