/*
 * Holds the status code, error name and message of an error reply. DialogHelper.showError toasts
 * message when it is present, while status can only be read.
 */
package com.lorleria.linkeddesigner.model;

/**
 * The error body the server answers with.
 */
public class ErrorResponse {
    private int status;
    private String error;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
