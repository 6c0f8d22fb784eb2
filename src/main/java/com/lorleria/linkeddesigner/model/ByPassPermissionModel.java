/*
 * Pairs an id and a shop id with a list of permission strings for that shop. The list reference is
 * stored and returned directly, so changes through it affect this object.
 */
package com.lorleria.linkeddesigner.model;

import java.util.ArrayList;

public class ByPassPermissionModel {
    private String id;
    private String shopId;
    private ArrayList<String> permissions;

    public String getId() {
        return id;
    }

    public ArrayList<String> getPermissions() {
        return permissions;
    }

    public String getShopId() {
        return shopId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPermissions(ArrayList<String> permissions) {
        this.permissions = permissions;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }
}
