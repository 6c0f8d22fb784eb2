package com.lorleria.linkeddesigner.model;

import java.util.ArrayList;

/**
 * A business parameter of a shop category and its option values.
 */
public class BusinessParameterModel {
    private String key;
    private ArrayList<String> values;

    public String getKey() {
        return key;
    }

    public ArrayList<String> getValues() {
        // Returns the model's own list, so changes made to it show here.
        return values;
    }
}
