/*
 * Holds one withdrawal request (an amount, a withdrawal account id, notes and a payment password)
 * as a plain bean with no validation and no serialization of its own.
 */
package com.lorleria.linkeddesigner.model;

public class WithdrawalApplicationModel {
    private float amount;
    /**
     * Refers to the account by a String id rather than holding a WithdrawalAccountInfo object.
     */
    private String withdrawalAccountInfoId;
    private String notes;
    /**
     * Stored as a plain String and returned unchanged by its getter.
     */
    private String paymentPassword;

    public float getAmount() {
        return amount;
    }

    public String getNotes() {
        return notes;
    }

    public String getPaymentPassword() {
        return paymentPassword;
    }

    public String getWithdrawalAccountInfoId() {
        return withdrawalAccountInfoId;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setPaymentPassword(String paymentPassword) {
        this.paymentPassword = paymentPassword;
    }

    public void setWithdrawalAccountInfoId(String withdrawalAccountInfoId) {
        this.withdrawalAccountInfoId = withdrawalAccountInfoId;
    }
}
