/*
 * One page of resource library items, where last tells whether this page is the final one.
 */
package com.lorleria.linkeddesigner.model;

import java.util.ArrayList;

/**
 * One page of resource library items.
 */
public class MaterialItemContent {
    private ArrayList<ShopMaterialItem> content;
    private boolean last;

    public ArrayList<ShopMaterialItem> getContent() {
        return content;
    }

    public boolean isLast() {
        return last;
    }
}
