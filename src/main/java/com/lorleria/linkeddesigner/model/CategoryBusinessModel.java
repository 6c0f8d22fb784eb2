/*
 * Groups a category, identified by name and value strings, with two lists: BusinessParameterModel
 * entries and BusinessTypeModel entries, each of which can hold its own sub business types. All
 * accessors keep references as given, and lists never set stay null.
 */
package com.lorleria.linkeddesigner.model;

import java.util.ArrayList;

public class CategoryBusinessModel {
    private String name;
    private String value;
    private ArrayList<BusinessParameterModel> businessParameters;
    private ArrayList<BusinessTypeModel> businessTypes;

    public ArrayList<BusinessParameterModel> getBusinessParameters() {
        return businessParameters;
    }

    public ArrayList<BusinessTypeModel> getBusinessTypes() {
        return businessTypes;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setBusinessParameters(ArrayList<BusinessParameterModel> businessParameters) {
        this.businessParameters = businessParameters;
    }

    public void setBusinessTypes(ArrayList<BusinessTypeModel> businessTypes) {
        this.businessTypes = businessTypes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
