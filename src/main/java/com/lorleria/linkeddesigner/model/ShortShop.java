/*
 * A shop's id, name, category id and list of specialities, able to pass between components inside
 * a Parcel. toString returns the name, so adapters that render items through toString display the
 * shop's name. The parcel constructor and writeToParcel handle the fields in the same order.
 */
package com.lorleria.linkeddesigner.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * A shop as listed in an account: id, name, category and specialities.
 */
public class ShortShop implements Parcelable {
    private String id;
    private String name;
    private String categoryId;
    private ArrayList<String> specialities;

    public ShortShop() {
    }

    protected ShortShop(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.categoryId = in.readString();
        // createStringArrayList pairs with writeStringList below. If specialities was null when it
        // was written, it comes back as null rather than as an empty list.
        this.specialities = in.createStringArrayList();
    }

    /**
     * Android uses this to rebuild single instances, and arrays of them, from a Parcel.
     */
    public static final Creator<ShortShop> CREATOR = new Creator<ShortShop>() {
        @Override
        public ShortShop createFromParcel(Parcel in) {
            return new ShortShop(in);
        }

        @Override
        public ShortShop[] newArray(int size) {
            return new ShortShop[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public ArrayList<String> getSpecialities() {
        return specialities;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.categoryId);
        dest.writeStringList(this.specialities);
    }

    /** The shop lists (PermissionDetailActivity's ArrayAdapter, ShortShopAdapter) show the name. */
    @Override
    public String toString() {
        // When no name is set, this returns null rather than a text.
        return name;
    }
}
