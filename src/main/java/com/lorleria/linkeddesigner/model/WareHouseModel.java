/*
 * Plain holder for one material type's count, page-view figure and per-category counts, with one
 * getter and setter per field and no logic.
 */
package com.lorleria.linkeddesigner.model;

import java.util.ArrayList;

public class WareHouseModel {
    private String materialType;
    private int count;
    private double pageView;
    /**
     * No initializer, so getCategories returns null until the list is set. The setter keeps the
     * caller's list by reference.
     */
    private ArrayList<CountModel> categories;

    public ArrayList<CountModel> getCategories() {
        return categories;
    }

    public int getCount() {
        return count;
    }

    public String getMaterialType() {
        return materialType;
    }

    public double getPageView() {
        return pageView;
    }

    public void setCategories(ArrayList<CountModel> categories) {
        this.categories = categories;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setMaterialType(String materialType) {
        this.materialType = materialType;
    }

    public void setPageView(double pageView) {
        this.pageView = pageView;
    }
}
