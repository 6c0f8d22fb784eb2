/*
 * One selectable option of a field, with a display label, a value and a flag marking it as the
 * default choice.
 */
package com.lorleria.linkeddesigner.model;

import com.google.gson.annotations.SerializedName;

/**
 * An option of a field: its label and value.
 */
public class FieldValueModel {
    private String label;
    private String value;
    /**
     * The JSON key is "default", which is a Java keyword, so this Gson annotation maps it onto
     * isDefault.
     */
    @SerializedName("default")
    private boolean isDefault;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
