/*
 * One page of personal albums, where last tells whether no further page follows.
 */
package com.lorleria.linkeddesigner.model;

import java.util.ArrayList;

/**
 * One page of personal albums.
 */
public class PersonalAlbumItemContent {
    private ArrayList<PersonalizeAlbum> content;
    private boolean last;

    public ArrayList<PersonalizeAlbum> getContent() {
        return content;
    }

    public boolean isLast() {
        return last;
    }
}
