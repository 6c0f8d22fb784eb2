/*
 * Collects a sub-account's fields through setters only; there are no getters. Fields left unset
 * stay null, and level stays 0.
 */
package com.lorleria.linkeddesigner.model;

import java.util.ArrayList;

/**
 * Body of the create and update sub-account calls.
 */
public class ByPassAccountModel {
    private String username;
    private String mobile;
    private String password;
    private int level;
    private ArrayList<ByPassPermissionModel> shopPermissions;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setShopPermissions(ArrayList<ByPassPermissionModel> shopPermissions) {
        this.shopPermissions = shopPermissions;
    }
}
