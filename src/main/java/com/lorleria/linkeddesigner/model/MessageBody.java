package com.lorleria.linkeddesigner.model;

/**
 * Body that carries a message text.
 */
public class MessageBody {
    /**
     * The only field of the body; it stays null until setMessage is called.
     */
    private String message;

    public void setMessage(String message) {
        this.message = message;
    }
}
