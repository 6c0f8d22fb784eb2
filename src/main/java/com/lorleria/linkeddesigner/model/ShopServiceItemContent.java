/*
 * One page of shop works, with a last-page flag and totalElements, a count that is kept apart from
 * the size of content.
 */
package com.lorleria.linkeddesigner.model;

import java.util.ArrayList;

/**
 * One page of shop works.
 */
public class ShopServiceItemContent {
    private ArrayList<ShopServiceItem> content;
    private boolean last;
    private int totalElements;

    public ArrayList<ShopServiceItem> getContent() {
        return content;
    }

    public boolean isLast() {
        return last;
    }

    public int getTotalElements() {
        return totalElements;
    }
}
