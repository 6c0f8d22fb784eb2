/*
 * Holds a wallet's balance, an amount in transit and its withdrawal accounts, and passes them
 * through a Parcel in the fixed order id, balance, account list, primary account, in-transit
 * amount. The account list is written as a generic list and the primary account as a separate
 * Parcelable. After unparceling, the primary is therefore its own object, not a reference to an
 * element of the list.
 */
package com.lorleria.linkeddesigner.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WalletModel implements Parcelable {
    private String id;
    private float balance;
    /**
     * Initialized to an empty list because the Parcel constructor fills this existing list with
     * readList instead of assigning a new one.
     */
    private ArrayList<WithdrawalAccountInfo> withdrawalAccountInfos = new ArrayList<>();
    private WithdrawalAccountInfo primaryWithdrawalAccountInfo;
    private float depositInTransit;

    public static final Creator<WalletModel> CREATOR = new Creator<WalletModel>() {
        @Override
        public WalletModel createFromParcel(Parcel source) {
            return new WalletModel(source);
        }

        @Override
        public WalletModel[] newArray(int size) {
            return new WalletModel[size];
        }
    };

    public WalletModel() {
    }

    private WalletModel(Parcel source) {
        id = source.readString();
        balance = source.readFloat();
        // readList adds to the list it is given, which at this point is the empty initializer.
        // Passing WithdrawalAccountInfo's class loader lets the Parcel resolve that type when
        // rebuilding elements.
        source.readList(withdrawalAccountInfos, WithdrawalAccountInfo.class.getClassLoader());
        // Gives null back when writeToParcel wrote a null primary account.
        primaryWithdrawalAccountInfo = source.readParcelable(WithdrawalAccountInfo.class.getClassLoader());
        depositInTransit = source.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public float getBalance() {
        return balance;
    }

    public float getDepositInTransit() {
        return depositInTransit;
    }

    public String getId() {
        return id;
    }

    public WithdrawalAccountInfo getPrimaryWithdrawalAccountInfo() {
        return primaryWithdrawalAccountInfo;
    }

    public ArrayList<WithdrawalAccountInfo> getWithdrawalAccountInfos() {
        return withdrawalAccountInfos;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public void setDepositInTransit(float depositInTransit) {
        this.depositInTransit = depositInTransit;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPrimaryWithdrawalAccountInfo(WithdrawalAccountInfo primaryWithdrawalAccountInfo) {
        this.primaryWithdrawalAccountInfo = primaryWithdrawalAccountInfo;
    }

    public void setWithdrawalAccountInfos(ArrayList<WithdrawalAccountInfo> withdrawalAccountInfos) {
        this.withdrawalAccountInfos = withdrawalAccountInfos;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeFloat(balance);
        // The order of these five writes must match the five reads in the Parcel constructor.
        dest.writeList(withdrawalAccountInfos);
        dest.writeParcelable(primaryWithdrawalAccountInfo, flags);
        dest.writeFloat(depositInTransit);
    }
}
