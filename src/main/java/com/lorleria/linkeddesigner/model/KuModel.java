/*
 * Pairs a string value with a long count. count defaults to 0 and value to null until set.
 */
package com.lorleria.linkeddesigner.model;

public class KuModel {
    private long count;
    private String value;

    public long getCount() {
        return count;
    }

    public String getValue() {
        return value;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
