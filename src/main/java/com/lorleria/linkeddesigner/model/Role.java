/*
 * A Parcelable with no fields. writeToParcel writes nothing and the parcel constructor reads
 * nothing, which keeps the two in step, so a round trip through a Parcel yields a new, empty Role.
 */
package com.lorleria.linkeddesigner.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A role of an account.
 */
public class Role implements Parcelable {
    public Role() {
    }

    protected Role(Parcel in) {
    }

    public static final Creator<Role> CREATOR = new Creator<Role>() {
        @Override
        public Role createFromParcel(Parcel in) {
            return new Role(in);
        }

        @Override
        public Role[] newArray(int size) {
            return new Role[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
