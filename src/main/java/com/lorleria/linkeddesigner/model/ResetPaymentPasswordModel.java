/*
 * Groups the three strings a payment-password reset carries: the new password, its repeated entry
 * and a pincode. Nothing here compares the two passwords or checks the pincode; the accessors only
 * store and return the values.
 */
package com.lorleria.linkeddesigner.model;

public class ResetPaymentPasswordModel {

    private String paymentPassword;
    private String pincode;
    private String repeatPaymentPassword;

    public String getPaymentPassword() {
        return paymentPassword;
    }

    public String getPincode() {
        return pincode;
    }

    public String getRepeatPaymentPassword() {
        return repeatPaymentPassword;
    }

    public void setPaymentPassword(String paymentPassword) {
        this.paymentPassword = paymentPassword;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setRepeatPaymentPassword(String repeatPaymentPassword) {
        this.repeatPaymentPassword = repeatPaymentPassword;
    }
}
