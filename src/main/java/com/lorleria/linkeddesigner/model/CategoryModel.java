package com.lorleria.linkeddesigner.model;

/**
 * A shop category: its display name and its value (xgt, dmt, dh, bim, sp).
 */
public class CategoryModel {
    private String name;
    /**
     * A plain holder, so both fields may be null until set or parsed.
     */
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
