/*
 * Carries a country, province and city name and lets Android pass them between components inside a
 * Parcel. The parcel constructor and writeToParcel must handle the three strings in the same order
 * (country, province, then city), because a Parcel holds its values by position only.
 */
package com.lorleria.linkeddesigner.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a work or project is located.
 */
public class CityLocationWrapper implements Parcelable {
    private String country;
    private String province;
    private String city;

    public CityLocationWrapper() {
    }

    /**
     * Reads the strings back in the order writeToParcel wrote them, so a new field must be added
     * at the same position in both methods.
     */
    protected CityLocationWrapper(Parcel in) {
        this.country = in.readString();
        this.province = in.readString();
        this.city = in.readString();
    }

    /**
     * Android uses this to rebuild single instances, and arrays of them, from a Parcel.
     */
    public static final Creator<CityLocationWrapper> CREATOR = new Creator<CityLocationWrapper>() {
        @Override
        public CityLocationWrapper createFromParcel(Parcel in) {
            return new CityLocationWrapper(in);
        }

        @Override
        public CityLocationWrapper[] newArray(int size) {
            return new CityLocationWrapper[size];
        }
    };

    public String getCountry() {
        return country;
    }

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.country);
        dest.writeString(this.province);
        dest.writeString(this.city);
    }
}
