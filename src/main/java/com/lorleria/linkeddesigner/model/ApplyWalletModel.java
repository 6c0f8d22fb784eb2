/*
 * Carries a pincode and a payment password as two plain strings, set and read through accessors
 * with no checks or transformation.
 */
package com.lorleria.linkeddesigner.model;

public class ApplyWalletModel {
    private String pincode;
    private String paymentPassword;

    public String getPaymentPassword() {
        return paymentPassword;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPaymentPassword(String paymentPassword) {
        this.paymentPassword = paymentPassword;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }
}
