/*
 * Carries a project state record (type, name, numeric state, notes, feedback, several optional
 * dates, and payment and extra-agreement amounts) as a mutable bean that can move between Android
 * components as a Parcelable. writeToParcel flattens the fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in exactly that order. Each Date travels
 * as its millisecond value, with -1 standing for null, so the reader can rebuild missing dates
 * without a separate flag. Getters and setters only read and replace fields; nothing here checks
 * or derives values.
 */
package com.lorleria.linkeddesigner.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ProjectStateNode implements Parcelable {

    private String id;
    private String type;
    private String name;
    /**
     * Starts at -1 rather than 0, so a node built with the no-argument constructor and never given
     * a state reports -1, and the parcel carries that value unchanged.
     */
    private int state = -1;
    private String notes;
    private String feedbackMessage;
    private Date requestTimestamp;
    private Date confirmTimestamp;
    private Date startDate;
    private Date endDate;
    private Date extraAgreementEndDate;
    private Date createTimestamp;
    private Date updateTimestamp;
    private Date doneTimestamp;

    private int paymentAmount;
    private String text;
    private int extraPrice;
    private String extraAgreementDetails;

    /**
     * Leaves every field at its default (strings and dates null, ints 0, state -1), for callers
     * that fill it through setters.
     */
    public ProjectStateNode() {

    }

    /**
     * Rebuilds a node from a parcel written by writeToParcel. Each read must match the type and
     * position of the matching write, because a Parcel holds no field names and one mismatched
     * read shifts every later value.
     */
    protected ProjectStateNode(Parcel in) {
        id = in.readString();
        name = in.readString();
        notes = in.readString();
        type = in.readString();
        feedbackMessage = in.readString();
        // The one local time is reused for every date: a stored -1 becomes null, and anything else
        // becomes a Date, e.g. 1000 gives new Date(1000).
        long time = in.readLong();
        updateTimestamp = (-1 == time) ? null : new Date(time);
        time = in.readLong();
        createTimestamp = (-1 == time) ? null : new Date(time);
        // paymentAmount and state are ints written between the two leading timestamps and the
        // request timestamp, so they must be read here rather than next to their declarations.
        paymentAmount = in.readInt();
        state = in.readInt();
        time = in.readLong();
        requestTimestamp = (-1 == time) ? null : new Date(time);
        time = in.readLong();
        confirmTimestamp = (-1 == time) ? null : new Date(time);
        time = in.readLong();
        startDate = (-1 == time) ? null : new Date(time);
        time = in.readLong();
        endDate = (-1 == time) ? null : new Date(time);
        extraPrice = in.readInt();
        extraAgreementDetails = in.readString();
        time = in.readLong();
        extraAgreementEndDate = (-1 == time) ? null : new Date(time);
        text = in.readString();
        time = in.readLong();
        doneTimestamp = (-1 == time) ? null : new Date(time);
    }


    @Override
    public int describeContents() {
        // 0 declares that the flattened node holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here defines the wire format. Reordering, adding or removing a write
        // needs the same change in the Parcel constructor.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(notes);
        dest.writeString(type);
        dest.writeString(feedbackMessage);
        // Null dates become -1 so the reader can tell them apart. A Date holding exactly -1 ms is
        // therefore also read back as null.
        dest.writeLong(null != updateTimestamp ? updateTimestamp.getTime() : -1);
        dest.writeLong(null != createTimestamp ? createTimestamp.getTime() : -1);
        dest.writeInt(paymentAmount);
        dest.writeInt(state);
        dest.writeLong(null != requestTimestamp ? requestTimestamp.getTime() : -1);
        dest.writeLong(null != confirmTimestamp ? confirmTimestamp.getTime() : -1);
        dest.writeLong(null != startDate ? startDate.getTime() : -1);
        dest.writeLong(null != endDate ? endDate.getTime() : -1);
        dest.writeInt(extraPrice);
        dest.writeString(extraAgreementDetails);
        dest.writeLong(null != extraAgreementEndDate ? extraAgreementEndDate.getTime() : -1);
        dest.writeString(text);
        dest.writeLong(null != doneTimestamp ? doneTimestamp.getTime() : -1);
    }

    /**
     * The Android framework uses this to unparcel single nodes through the protected constructor
     * and to allocate typed arrays of them.
     */
    public static final Creator<ProjectStateNode> CREATOR = new Creator<ProjectStateNode>() {
        @Override
        public ProjectStateNode createFromParcel(Parcel in) {
            return new ProjectStateNode(in);
        }

        @Override
        public ProjectStateNode[] newArray(int size) {
            return new ProjectStateNode[size];
        }
    };

    public Date getConfirmTimestamp() {
        return confirmTimestamp;
    }

    public Date getCreateTimestamp() {
        return createTimestamp;
    }

    public Date getDoneTimestamp() { return doneTimestamp; }

    public Date getEndDate() {
        return endDate;
    }

    public String getExtraAgreementDetails() {
        return extraAgreementDetails;
    }

    public Date getExtraAgreementEndDate() {
        return extraAgreementEndDate;
    }

    public int getExtraPrice() {
        return extraPrice;
    }

    public String getFeedbackMessage() {
        return feedbackMessage;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNotes() {
        return notes;
    }

    public int getPaymentAmount() {
        return paymentAmount;
    }

    public Date getRequestTimestamp() {
        return requestTimestamp;
    }

    public Date getStartDate() {
        return startDate;
    }

    public int getState() {
        return state;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public Date getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setConfirmTimestamp(Date confirmTimestamp) {
        this.confirmTimestamp = confirmTimestamp;
    }

    public void setCreateTimestamp(Date createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public void setDoneTimestamp(Date doneTimestamp) { this.doneTimestamp = doneTimestamp; }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setExtraAgreementDetails(String extraAgreementDetails) {
        this.extraAgreementDetails = extraAgreementDetails;
    }

    public void setExtraAgreementEndDate(Date extraAgreementEndDate) {
        this.extraAgreementEndDate = extraAgreementEndDate;
    }

    public void setExtraPrice(int extraPrice) {
        this.extraPrice = extraPrice;
    }

    public void setFeedbackMessage(String feedbackMessage) {
        this.feedbackMessage = feedbackMessage;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setPaymentAmount(int paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public void setRequestTimestamp(Date requestTimestamp) {
        this.requestTimestamp = requestTimestamp;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /**
     * There is no range check; any int is stored and parceled as given, including the -1 default.
     */
    public void setState(int state) {
        this.state = state;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdateTimestamp(Date updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }
}
