/*
 * Read-only view of a project's customer: name, company, avatar, telephone, email, description and
 * an Address. No setter or constructor assigns the fields, so each getter returns null until the
 * object is filled from outside the class.
 */
package com.lorleria.linkeddesigner.model;

/**
 * The customer of a project.
 */
public class Customer {
    private String name;
    private String companyName;
    private String avatarUrl;
    private String telephone;
    private String email;
    private String description;
    private Address address;

    public String getName() {
        return name;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getEmail() {
        return email;
    }

    public String getDescription() {
        return description;
    }

    public Address getAddress() {
        return address;
    }
}
