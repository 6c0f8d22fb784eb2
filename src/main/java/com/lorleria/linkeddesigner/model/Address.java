/*
 * Carries an address and its GeoPoint between components as a Parcelable. The parcel constructor
 * must read the fields in the same order that writeToParcel writes them: five strings, then the
 * location. Reordering either side would put values into the wrong fields. The location travels as
 * a Serializable, and a null location comes back as null.
 */
package com.lorleria.linkeddesigner.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A postal address with its map location.
 */
public class Address implements Parcelable {
    private String country;
    private String province;
    private String city;
    private String district;
    private String address;
    private GeoPoint location;

    /**
     * Gives an empty address for callers that fill it through the setters.
     */
    public Address() {
    }

    protected Address(Parcel in) {
        this.country = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.district = in.readString();
        this.address = in.readString();
        this.location = (GeoPoint) in.readSerializable();
    }

    /**
     * Android uses this to rebuild an Address, or an array of them, from a parcel.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public GeoPoint getLocation() {
        return location;
    }

    public void setLocation(GeoPoint location) {
        this.location = location;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.country);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.district);
        dest.writeString(this.address);
        dest.writeSerializable(this.location);
    }
}
