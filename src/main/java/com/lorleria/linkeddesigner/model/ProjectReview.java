/*
 * Represents a review with a target given by targetType and targetId, plus a comment, image URLs,
 * tags, four float scores, an enabled flag and two timestamps, and makes it Parcelable for passing
 * between Android components. The protected constructor reads fields in the same order
 * writeToParcel writes them, and CREATOR lets Android call that constructor. The remaining methods
 * are plain accessors.
 */
package com.lorleria.linkeddesigner.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

public class ProjectReview implements Parcelable
{
    private String id;
    private String comment;
    private ArrayList<String> imageUrls;
    private ArrayList<String> tags;
    private String targetType;
    private String targetId;
    /**
     * No range check applies to any of the four scores; the setters accept any float, including
     * negatives and NaN, and score is not computed from the other three.
     */
    private float score;
    private float qualityScore;
    private float serviceScore;
    private float deliveryScore;
    private Date updateTimestamp;
    private Date createTimestamp;
    /**
     * True for objects from the no-arg constructor; the parcel constructor replaces it with the
     * transmitted byte.
     */
    private boolean enabled = true;

    public ProjectReview()
    {
    }

    /**
     * enabled is read between the scores and the timestamps, matching writeToParcel; changing the
     * order on either side alone would misread every later field.
     */
    protected ProjectReview(Parcel in)
    {
        id = in.readString();
        comment = in.readString();
        imageUrls = in.createStringArrayList();
        tags = in.createStringArrayList();
        targetType = in.readString();
        targetId = in.readString();
        score = in.readFloat();
        qualityScore = in.readFloat();
        serviceScore = in.readFloat();
        deliveryScore = in.readFloat();
        // Nonzero means true; the writer only produces 1 or 0.
        enabled = in.readByte() != 0;
        // -1 marks a null timestamp; otherwise the long is milliseconds since the epoch, so
        // 86400000 becomes a Date one day after it.
        long tmpUpdateTimestamp = in.readLong();
        updateTimestamp = tmpUpdateTimestamp == -1 ? null : new Date(tmpUpdateTimestamp);
        long tmpCreateTimestamp = in.readLong();
        createTimestamp = tmpCreateTimestamp == -1 ? null : new Date(tmpCreateTimestamp);
    }

    /**
     * Android finds this field by name to recreate reviews from a Parcel and to allocate arrays of
     * them.
     */
    public static final Creator<ProjectReview> CREATOR = new Creator<ProjectReview>()
    {
        @Override
        public ProjectReview createFromParcel(Parcel in)
        {
            return new ProjectReview(in);
        }

        @Override
        public ProjectReview[] newArray(int size)
        {
            return new ProjectReview[size];
        }
    };

    public String getId()
    {
        return this.id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getComment()
    {
        return this.comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    /**
     * Returns the stored list itself, so edits by the caller change this review.
     */
    public ArrayList<String> getImageUrls()
    {
        return this.imageUrls;
    }

    public void setImageUrls(ArrayList<String> imageUrls)
    {
        this.imageUrls = imageUrls;
    }

    public ArrayList<String> getTags()
    {
        return this.tags;
    }

    public void setTags(ArrayList<String> tags)
    {
        this.tags = tags;
    }

    public String getTargetType()
    {
        return this.targetType;
    }

    public void setTargetType(String targetType)
    {
        this.targetType = targetType;
    }

    public String getTargetId()
    {
        return this.targetId;
    }

    public void setTargetId(String targetId)
    {
        this.targetId = targetId;
    }

    public float getScore()
    {
        return this.score;
    }

    public void setScore(float score)
    {
        this.score = score;
    }

    public float getQualityScore()
    {
        return this.qualityScore;
    }

    public void setQualityScore(float qualityScore)
    {
        this.qualityScore = qualityScore;
    }

    public float getServiceScore()
    {
        return this.serviceScore;
    }

    public void setServiceScore(float serviceScore)
    {
        this.serviceScore = serviceScore;
    }

    public float getDeliveryScore()
    {
        return this.deliveryScore;
    }

    public void setDeliveryScore(float deliveryScore)
    {
        this.deliveryScore = deliveryScore;
    }

    public boolean isEnabled()
    {
        return this.enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public Date getUpdateTimestamp()
    {
        return this.updateTimestamp;
    }

    public void setUpdateTimestamp(Date updateTimestamp)
    {
        this.updateTimestamp = updateTimestamp;
    }

    public Date getCreateTimestamp()
    {
        return this.createTimestamp;
    }

    public void setCreateTimestamp(Date createTimestamp)
    {
        this.createTimestamp = createTimestamp;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(id);
        dest.writeString(comment);
        dest.writeStringList(imageUrls);
        dest.writeStringList(tags);
        dest.writeString(targetType);
        dest.writeString(targetId);
        dest.writeFloat(score);
        dest.writeFloat(qualityScore);
        dest.writeFloat(serviceScore);
        dest.writeFloat(deliveryScore);
        dest.writeByte((byte) (enabled ? 1 : 0));
        // Nulls become -1, so a Date set to exactly -1 ms would come back as null.
        dest.writeLong(updateTimestamp != null ? updateTimestamp.getTime() : -1);
        dest.writeLong(createTimestamp != null ? createTimestamp.getTime() : -1);
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }
}
