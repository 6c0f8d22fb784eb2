/*
 * Carries one transaction record and moves it between Android components through a Parcel.
 * writeToParcel writes the fields in a fixed order, and the private Parcel constructor, reached
 * through CREATOR, reads them back in exactly that order. The two must change together, because
 * Parcel values carry no field names and one mismatch shifts every later read. Dates travel as
 * epoch milliseconds, with 0 standing for null. The public no-argument constructor plus setters is
 * the other way to build one.
 */
package com.lorleria.linkeddesigner.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class TransactionHistoryModel implements Parcelable {
    private String id;
    private int type;
    private float amount;
    private String item;
    private String details;
    private int state;
    private String paymentProvider;
    private String paymentProviderDetails;
    private String paymentReceipt;
    private Date createTimestamp;
    private String withdrawalAccountInfo;
    private Date estimatedAccountingTimestamp;
    private Date accountingTimestamp;
    private String serialNumber;

    /**
     * Android rebuilds instances through this static field. createFromParcel delegates to the
     * private constructor, and newArray only allocates an array of the given length filled with
     * nulls.
     */
    public static final Creator<TransactionHistoryModel> CREATOR = new Creator<TransactionHistoryModel>() {
        @Override
        public TransactionHistoryModel createFromParcel(Parcel source) {
            return new TransactionHistoryModel(source);
        }

        @Override
        public TransactionHistoryModel[] newArray(int size) {
            return new TransactionHistoryModel[size];
        }
    };

    public TransactionHistoryModel() {
    }

    /**
     * Reads must mirror writeToParcel step by step: string, int, float, two strings, int, three
     * strings, the create time, the withdrawal info string, the two accounting times, then the
     * serial number.
     */
    private TransactionHistoryModel(Parcel source) {
        id = source.readString();
        type = source.readInt();
        amount = source.readFloat();
        item = source.readString();
        details = source.readString();
        state = source.readInt();
        paymentProvider = source.readString();
        paymentProviderDetails = source.readString();
        paymentReceipt = source.readString();
        // A stored 0 becomes null. As a result, a real Date holding epoch millisecond 0 comes back
        // as null after a round trip.
        long time = source.readLong();
        createTimestamp = time == 0 ? null : new Date(time);
        withdrawalAccountInfo = source.readString();
        // The same local is reused for each timestamp; each readLong must stay in the slot where
        // writeToParcel wrote that field.
        time = source.readLong();
        estimatedAccountingTimestamp = time == 0 ? null : new Date(time);
        time = source.readLong();
        accountingTimestamp = time == 0 ? null : new Date(time);
        serialNumber = source.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so no content flags are reported.
        return 0;
    }

    public Date getAccountingTimestamp() {
        return accountingTimestamp;
    }

    public float getAmount() {
        return amount;
    }

    public Date getCreateTimestamp() {
        return createTimestamp;
    }

    public String getDetails() {
        return details;
    }

    public Date getEstimatedAccountingTimestamp() {
        return estimatedAccountingTimestamp;
    }

    public String getId() {
        return id;
    }

    public String getItem() {
        return item;
    }

    public String getPaymentProvider() {
        return paymentProvider;
    }

    public String getPaymentProviderDetails() {
        return paymentProviderDetails;
    }

    public String getPaymentReceipt() {
        return paymentReceipt;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public String getWithdrawalAccountInfo() {
        return withdrawalAccountInfo;
    }

    public void setAccountingTimestamp(Date accountingTimestamp) {
        this.accountingTimestamp = accountingTimestamp;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setCreateTimestamp(Date createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setEstimatedAccountingTimestamp(Date estimatedAccountingTimestamp) {
        this.estimatedAccountingTimestamp = estimatedAccountingTimestamp;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public void setPaymentProvider(String paymentProvider) {
        this.paymentProvider = paymentProvider;
    }

    public void setPaymentProviderDetails(String paymentProviderDetails) {
        this.paymentProviderDetails = paymentProviderDetails;
    }

    public void setPaymentReceipt(String paymentReceipt) {
        this.paymentReceipt = paymentReceipt;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWithdrawalAccountInfo(String withdrawalAccountInfo) {
        this.withdrawalAccountInfo = withdrawalAccountInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the layout the Parcel constructor reads. A new field needs
        // a write here and a read there at matching positions.
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeFloat(amount);
        dest.writeString(item);
        dest.writeString(details);
        dest.writeInt(state);
        dest.writeString(paymentProvider);
        dest.writeString(paymentProviderDetails);
        dest.writeString(paymentReceipt);
        // null is encoded as 0 to match the constructor's decoding. For example, a createTimestamp
        // of null writes 0L and reads back as null.
        dest.writeLong(createTimestamp == null ? 0 : createTimestamp.getTime());
        dest.writeString(withdrawalAccountInfo);
        dest.writeLong(estimatedAccountingTimestamp == null ? 0 : estimatedAccountingTimestamp.getTime());
        dest.writeLong(accountingTimestamp == null ? 0 : accountingTimestamp.getTime());
        dest.writeString(serialNumber);
    }
}
