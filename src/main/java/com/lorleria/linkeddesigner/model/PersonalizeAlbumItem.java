/*
 * One item of a personal album, made up of an id, name, type and image URL, that can pass between
 * Android components inside a Parcel. The parcel constructor and writeToParcel must keep the same
 * order (id, name, type, then imageUrl), because a Parcel stores its values by position.
 */
package com.lorleria.linkeddesigner.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An item of a personal album.
 */
public class PersonalizeAlbumItem implements Parcelable {
    private String id;
    private String name;
    private String type;
    private String imageUrl;

    public PersonalizeAlbumItem() {
    }

    /**
     * Restores the fields in the order writeToParcel wrote them. A field added to only one of the
     * two methods shifts every later value.
     */
    protected PersonalizeAlbumItem(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.type = in.readString();
        this.imageUrl = in.readString();
    }

    public static final Creator<PersonalizeAlbumItem> CREATOR = new Creator<PersonalizeAlbumItem>() {
        @Override
        public PersonalizeAlbumItem createFromParcel(Parcel in) {
            return new PersonalizeAlbumItem(in);
        }

        @Override
        public PersonalizeAlbumItem[] newArray(int size) {
            return new PersonalizeAlbumItem[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The name has a setter but no getter, so it reaches other code only through the Parcel or the
     * object's fields.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.type);
        dest.writeString(this.imageUrl);
    }
}
