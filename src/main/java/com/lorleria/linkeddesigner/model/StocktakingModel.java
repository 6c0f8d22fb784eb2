/*
 * Plain mutable holder pairing a businessId with an int count; there is no validation, and the
 * defaults are null and 0.
 */
package com.lorleria.linkeddesigner.model;

public class StocktakingModel {
	private String businessId;
	private int count;
	public String getBusinessId() {
		return businessId;
	}
	public int getCount() {
		return count;
	}
	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}
	public void setCount(int count) {
		this.count = count;
	}
	
	
}
