/*
 * Pairs a province name with a map of City objects keyed by string; both fields are set and
 * returned as given, with no copying or validation.
 */
package com.lorleria.linkeddesigner.model;

import java.util.HashMap;

public class Province {

    private String name;
    private HashMap<String, City> cities;

    public HashMap<String, City> getCities() {
        return cities;
    }

    public String getName() {
        return name;
    }

    public void setCities(HashMap<String, City> cities) {
        this.cities = cities;
    }

    public void setName(String name) {
        this.name = name;
    }
}
