/*
 * Holds a city name and its districts as a map from string keys to DistrictData. The map is kept
 * by reference and stays null until set.
 */
package com.lorleria.linkeddesigner.model;

import java.util.HashMap;

public class City {
    private HashMap<String, DistrictData> districts;
    private String name;

    public HashMap<String, DistrictData> getDistricts() {
        return districts;
    }

    public String getName() {
        return name;
    }

    public void setDistricts(HashMap<String, DistrictData> districts) {
        this.districts = districts;
    }

    public void setName(String name) {
        this.name = name;
    }
}
