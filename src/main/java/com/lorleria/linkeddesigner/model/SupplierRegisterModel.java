/*
 * Write-only request body for registering a supplier: mobile number, name, password and its
 * repeat, pin code, whether the terms were reviewed, and the supplier type. It has only setters,
 * so the fields are read back solely by whatever serializes the object.
 */
package com.lorleria.linkeddesigner.model;

/**
 * Body of the supplier register call.
 */
public class SupplierRegisterModel {
    private String mobile;
    private String name;
    private String password;
    private String repeatPassword;
    private String pincode;
    /**
     * Stays false until setTermsReviewed(true) is called.
     */
    private boolean termsReviewed;
    private String supplierType;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRepeatPassword(String repeatPassword) {
        this.repeatPassword = repeatPassword;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setTermsReviewed(boolean termsReviewed) {
        this.termsReviewed = termsReviewed;
    }

    public void setSupplierType(String supplierType) {
        this.supplierType = supplierType;
    }
}
