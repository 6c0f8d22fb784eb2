/*
 * One page of shop albums, where last tells whether no further page follows.
 */
package com.lorleria.linkeddesigner.model;

import java.util.ArrayList;

/**
 * One page of shop albums.
 */
public class ShopAlbumItemContent {
    private ArrayList<ShopAlbum> content;
    private boolean last;

    public ArrayList<ShopAlbum> getContent() {
        return content;
    }

    public boolean isLast() {
        return last;
    }
}
