/*
 * Plain holder for six FieldModel lists, one per key, each read and replaced as a whole through
 * its getter and setter. No field is initialized, so every getter returns null until its setter
 * runs. Getters hand back the live list, so edits by the caller change this object.
 */
package com.lorleria.linkeddesigner.model;

import java.util.ArrayList;

public class TagsModel {
	private ArrayList<FieldModel> common;
	private ArrayList<FieldModel> dh;
	private ArrayList<FieldModel> bim;
	private ArrayList<FieldModel> dmt;
	private ArrayList<FieldModel> sp;
	private ArrayList<FieldModel> xgt;
	public ArrayList<FieldModel> getBim() {
		return bim;
	}
	public ArrayList<FieldModel> getCommon() {
		return common;
	}
	public ArrayList<FieldModel> getDh() {
		return dh;
	}
	public ArrayList<FieldModel> getDmt() {
		return dmt;
	}
	public ArrayList<FieldModel> getSp() {
		return sp;
	}
	public ArrayList<FieldModel> getXgt() {
		return xgt;
	}
	public void setBim(ArrayList<FieldModel> bim) {
		this.bim = bim;
	}
	public void setCommon(ArrayList<FieldModel> common) {
		this.common = common;
	}
	public void setDh(ArrayList<FieldModel> dh) {
		this.dh = dh;
	}
	public void setDmt(ArrayList<FieldModel> dmt) {
		this.dmt = dmt;
	}
	public void setSp(ArrayList<FieldModel> sp) {
		this.sp = sp;
	}
	public void setXgt(ArrayList<FieldModel> xgt) {
		this.xgt = xgt;
	}
	
	
}
