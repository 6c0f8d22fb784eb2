/*
 * Holds one review's comment, score and two flags, and round-trips through a Parcel using an
 * ordered write/read pair. A fresh instance from the no-argument constructor starts enabled and
 * not deleted. Booleans travel as single bytes, and dates travel as epoch milliseconds with 0
 * meaning null.
 */
package com.lorleria.linkeddesigner.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class UserDealReview implements Parcelable {
    private String id;
    private String comment;
    private float score;
    /**
     * These defaults apply only to the public constructor; the Parcel constructor overwrites both
     * flags from the stream.
     */
    private boolean enabled = true;
    private boolean deleted = false;

    private Date updateTimestamp;
    private Date createTimestamp;

    public static final Creator<UserDealReview> CREATOR = new Creator<UserDealReview>() {
        @Override
        public UserDealReview createFromParcel(Parcel source) {
            return new UserDealReview(source);
        }

        @Override
        public UserDealReview[] newArray(int size) {
            return new UserDealReview[size];
        }
    };

    public UserDealReview() {
    }

    private UserDealReview(Parcel source) {
        id = source.readString();
        comment = source.readString();
        score = source.readFloat();
        // Any nonzero byte reads as true, and writeToParcel only ever writes 1 or 0.
        enabled = source.readByte() != 0;
        deleted = source.readByte() != 0;
        // updateTimestamp is written before createTimestamp, so the reads here must keep that
        // order. Swapping them would exchange the two dates without any error.
        long time = source.readLong();
        updateTimestamp = time == 0 ? null : new Date(time);
        time = source.readLong();
        createTimestamp = time == 0 ? null : new Date(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getComment() {
        return comment;
    }

    public Date getCreateTimestamp() {
        return createTimestamp;
    }

    public String getId() {
        return id;
    }

    public float getScore() {
        return score;
    }

    public Date getUpdateTimestamp() {
        return updateTimestamp;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCreateTimestamp(Date createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setUpdateTimestamp(Date updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(comment);
        dest.writeFloat(score);
        // Booleans go out as one byte each (true as 1, false as 0), matching the readByte() != 0
        // tests in the constructor.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (deleted ? 1 : 0));
        // A null date is written as 0 and decoded back to null. A Date at exactly 0 ms would also
        // come back as null.
        dest.writeLong(updateTimestamp == null ? 0 : updateTimestamp.getTime());
        dest.writeLong(createTimestamp == null ? 0 : createTimestamp.getTime());
    }
}
