package com.lorleria.linkeddesigner.model;

/**
 * A bank offered when binding a card (assets/bank.json).
 */
public class BankModel {
    /**
     * There are no setters, so both fields come only from parsing the bank list.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
