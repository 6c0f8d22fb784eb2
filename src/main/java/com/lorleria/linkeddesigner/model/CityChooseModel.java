package com.lorleria.linkeddesigner.model;

import java.util.ArrayList;

/**
 * A group of cities in the city filter (assets/city2.json).
 */
public class CityChooseModel {
    /**
     * Display label of the group; value holds the city names under it.
     */
    private String name;
    /**
     * The cities of this group, kept in the order of the JSON array.
     */
    private ArrayList<String> value;

    public String getName() {
        return name;
    }

    public ArrayList<String> getValue() {
        return value;
    }
}
