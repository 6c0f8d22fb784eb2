/*
 * Wraps a single Date that is stored and returned by reference, so mutating the returned Date
 * changes this object's value.
 */
package com.lorleria.linkeddesigner.model;

import java.util.Date;

public class MessageDateBody {
    private Date extraAgreementEndDate;

    public Date getExtraAgreementEndDate() {
        return extraAgreementEndDate;
    }

    public void setExtraAgreementEndDate(Date extraAgreementEndDate) {
        this.extraAgreementEndDate = extraAgreementEndDate;
    }
}
