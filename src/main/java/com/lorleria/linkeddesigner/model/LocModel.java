/*
 * Holds a map of Province objects keyed by string. The map stays null until setProvinces is
 * called.
 */
package com.lorleria.linkeddesigner.model;

import java.util.HashMap;

public class LocModel {
    private HashMap<String, Province> provinces;

    public HashMap<String, Province> getProvinces() {
        return provinces;
    }

    public void setProvinces(HashMap<String, Province> provinces) {
        this.provinces = provinces;
    }
}
