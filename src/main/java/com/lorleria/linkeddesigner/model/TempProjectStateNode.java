/*
 * Write-only body for adding or editing a payment node, holding its name, end date, payment amount
 * and notes.
 */
package com.lorleria.linkeddesigner.model;

import java.util.Date;

/**
 * Body of the add and edit payment node calls.
 */
public class TempProjectStateNode {
    private String name;
    private Date endDate;
    /**
     * An int, so the amount holds no fraction; if it is never set, it stays 0.
     */
    private int paymentAmount;
    private String notes;

    public void setName(String name) {
        this.name = name;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setPaymentAmount(int paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
