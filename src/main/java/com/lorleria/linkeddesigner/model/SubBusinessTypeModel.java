/*
 * A sub-type of a business type, holding a display name and a value, both of which can be read and
 * set.
 */
package com.lorleria.linkeddesigner.model;

/**
 * A sub-type of a business type.
 */
public class SubBusinessTypeModel {
    private String name;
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
