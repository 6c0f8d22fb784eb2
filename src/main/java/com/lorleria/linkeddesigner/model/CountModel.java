package com.lorleria.linkeddesigner.model;

/**
 * How many items a category holds in a warehouse.
 */
public class CountModel {
    private String categoryId;
    /**
     * The number of items under categoryId; 0 when the JSON omits it.
     */
    private int count;

    public String getCategoryId() {
        return categoryId;
    }

    public int getCount() {
        return count;
    }
}
