/*
 * Describes one business type by name, value and count, with a nested list of SubBusinessTypeModel
 * entries. Fields are stored and returned as given, without copies, and unset references stay
 * null.
 */
package com.lorleria.linkeddesigner.model;

import java.util.ArrayList;

public class BusinessTypeModel {
    private String name;
    private String value;
    private int count;
    private ArrayList<SubBusinessTypeModel> subBusinessTypes;

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public ArrayList<SubBusinessTypeModel> getSubBusinessTypes() {
        return subBusinessTypes;
    }

    public String getValue() {
        return value;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubBusinessTypes(ArrayList<SubBusinessTypeModel> subBusinessTypes) {
        this.subBusinessTypes = subBusinessTypes;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Returns the name, so any text rendering of the object shows the name. It returns null when
     * no name was set.
     */
    @Override
    public String toString() {
        return name;
    }
}
