/*
 * Request body shared by the reset and change password calls, carrying the username, pin code, new
 * password and its repeat. Nothing in the class checks that the two passwords match.
 */
package com.lorleria.linkeddesigner.model;

/**
 * Body of the reset and change password calls.
 */
public class ResetPasswordModel {
    private String username;
    private String pincode;
    private String password;
    private String repeatPassword;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRepeatPassword(String repeatPassword) {
        this.repeatPassword = repeatPassword;
    }
}
