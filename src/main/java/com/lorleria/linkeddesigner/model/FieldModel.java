/*
 * Names a field and an object type as strings and attaches a list of FieldValueModel entries.
 * Accessors store and return the list reference directly, and an unset list stays null.
 */
package com.lorleria.linkeddesigner.model;

import java.util.ArrayList;

public class FieldModel {
    private String field;
    private String objectType;
    private ArrayList<FieldValueModel> values;

    public String getField() {
        return field;
    }

    public String getObjectType() {
        return objectType;
    }

    public ArrayList<FieldValueModel> getValues() {
        return values;
    }

    public void setField(String field) {
        this.field = field;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public void setValues(ArrayList<FieldValueModel> values) {
        this.values = values;
    }
}
