/*
 * Describes one withdrawal account and travels through a Parcel as five strings, written and read
 * in the same order: id, providerName, shortAccount, provider, accountName. WalletModel parcels
 * both its account list and its primary account with this type, so any change to this layout also
 * affects those round trips.
 */
package com.lorleria.linkeddesigner.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WithdrawalAccountInfo implements Parcelable {
    private String id;
    private String providerName;
    private String shortAccount;
    private String provider;
    private String accountName;

    public static final Creator<WithdrawalAccountInfo> CREATOR = new Creator<WithdrawalAccountInfo>() {
        @Override
        public WithdrawalAccountInfo createFromParcel(Parcel source) {
            return new WithdrawalAccountInfo(source);
        }

        @Override
        public WithdrawalAccountInfo[] newArray(int size) {
            return new WithdrawalAccountInfo[size];
        }
    };

    public WithdrawalAccountInfo() {
    }

    /**
     * All five fields are strings, so a mistake in the order here would not fail. It would quietly
     * put values into the wrong fields, for example providerName into shortAccount.
     */
    private WithdrawalAccountInfo(Parcel source) {
        id = source.readString();
        providerName = source.readString();
        shortAccount = source.readString();
        provider = source.readString();
        accountName = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getId() {
        return id;
    }

    public String getProvider() {
        return provider;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getShortAccount() {
        return shortAccount;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public void setShortAccount(String shortAccount) {
        this.shortAccount = shortAccount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly.
        dest.writeString(id);
        dest.writeString(providerName);
        dest.writeString(shortAccount);
        dest.writeString(provider);
        dest.writeString(accountName);
    }
}
