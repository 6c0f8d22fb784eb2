/*
 * Mutable record for an extra entry with a name, notes, agreement details, an agreement end date
 * and an int price. No setter runs any checks. The Date is stored by reference, so changing it
 * after setExtraAgreementEndDate also changes this object.
 */
package com.lorleria.linkeddesigner.model;

import java.util.Date;

public class TempExtraNode {

	private String extraAgreementDetails;
	private Date extraAgreementEndDate;
	private int extraPrice;
	private String name;
	private String notes;
	public String getExtraAgreementDetails() {
		return extraAgreementDetails;
	}
	public Date getExtraAgreementEndDate() {
		return extraAgreementEndDate;
	}
	public int getExtraPrice() {
		return extraPrice;
	}
	public String getName() {
		return name;
	}
	public String getNotes() {
		return notes;
	}
	public void setExtraAgreementDetails(String extraAgreementDetails) {
		this.extraAgreementDetails = extraAgreementDetails;
	}
	public void setExtraAgreementEndDate(Date extraAgreementEndDate) {
		this.extraAgreementEndDate = extraAgreementEndDate;
	}
	public void setExtraPrice(int extraPrice) {
		this.extraPrice = extraPrice;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	
}
