/*
 * Pairs an id and a list of permission strings with a ShortShop, and can be written to and rebuilt
 * from an Android Parcel. The Parcel constructor reads id, permissions and shortShop in the same
 * order writeToParcel writes them, so the two must change together.
 */
package com.lorleria.linkeddesigner.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ShopPermissionModel implements Parcelable {
    private String id;
    private ArrayList<String> permissions;
    private ShortShop shortShop;

    public final static Creator<ShopPermissionModel> CREATOR
            = new ShopPermissionModel.Creator<ShopPermissionModel>() {
        public ShopPermissionModel createFromParcel(Parcel source) {return new ShopPermissionModel(source);}

        public ShopPermissionModel[] newArray(int size) {
            return new ShopPermissionModel[size];
        }
    };

    public ShopPermissionModel() {}

    protected ShopPermissionModel(Parcel in) {
        this.id = in.readString();
        this.permissions = in.createStringArrayList();
        // Passes ShortShop's class loader so readParcelable can find that class's CREATOR. A null
        // shortShop written by writeParcelable reads back as null.
        this.shortShop = in.readParcelable(ShortShop.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeStringList(this.permissions);
        // Forwards flags to ShortShop's own writeToParcel; the string and list writes above do not
        // use them.
        dest.writeParcelable(this.shortShop, flags);
    }

    public String getId() {
        return id;
    }

    public ArrayList<String> getPermissions() {
        return permissions;
    }

    public ShortShop getShortShop() {
        return shortShop;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPermissions(ArrayList<String> permissions) {
        this.permissions = permissions;
    }

    public void setShortShop(ShortShop shortShop) {
        this.shortShop = shortShop;
    }
}
