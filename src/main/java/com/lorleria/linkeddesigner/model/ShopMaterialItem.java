/*
 * Holds one shop material item as mutable state that can be flattened into an Android Parcel and
 * rebuilt from one. writeToParcel and the protected Parcel constructor are a matched pair: each
 * writes or reads every field in the same fixed order, which is not the declaration order. CREATOR
 * is the entry point Android uses to call that constructor. Five Date fields travel as epoch
 * milliseconds with -1 for null, booleans travel as single bytes, and the parameters map uses Java
 * serialization. The getters and setters do no checking, and lists are shared by reference.
 */
package com.lorleria.linkeddesigner.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ShopMaterialItem implements Parcelable {
    private String id;
    private String createdByUser;
    private String modifiedByUser;
    private Date creationTime;
    private Date modificationTime;
    private String name;
    private String imageUrl;
    private String refUrl;
    private String materialType; // 类型
    private String sourceFormat;
    private String categoryId;
    private String businessId;
    private String subBusinessId;
    /**
     * price and upperPrice are separate longs; nothing here checks their relationship. They cross
     * the Parcel as longs in this order, followed directly by pageView.
     */
    private long price;
    private long upperPrice;
    private float score;
    private float qualityScore;
    private float serviceScore;
    private float deliveryScore;
    // 总共评分
    private float totalScore;
    /**
     * The total scores are independent floats with their own setters; nothing here derives them
     * from score, qualityScore, serviceScore or deliveryScore.
     */
    private float totalQualityScore;
    private float totalServiceScore;
    private float totalDeliveryScore;
    private int sales;
    /**
     * Crosses the Parcel through Java serialization rather than a typed map write, so the reader
     * casts the result back to HashMap<String, String> without a check.
     */
    private HashMap<String, String> parameters;
    private String shopId;
    private String shopTelephone;
    private String shopName;
    private String shopLogoUrl;
    private ArrayList<String> awardTags;
    private ArrayList<String> tags;
    /**
     * Written with writeTypedList and read with createTypedArrayList(FileInfo.CREATOR), so each
     * element is flattened and rebuilt by FileInfo's own Parcelable code.
     */
    private ArrayList<FileInfo> attachments;
    /**
     * Held independently of attachments; nothing here keeps these ids matched to the FileInfo
     * list.
     */
    private ArrayList<String> attachmentIds;
    private Date updateTimestamp;
    private Date createTimestamp;
    private Date enabledTimestamp;
    /**
     * Held as int here, while ShopMaterialAlbum uses long for the same count; the same is true of
     * collectorCount.
     */
    private int thumbsUperCount;
    private boolean thumbsUped;
    private int collectorCount;
    private boolean collected;
    /**
     * The explicit 0 equals a long's default. The Parcel constructor overwrites it with whatever
     * value was written.
     */
    private long pageView = 0;
    /**
     * Its setter is setChecked and its getter is isChecked. It is written and read last, as the
     * third boolean byte.
     */
    private boolean isChecked;
    /**
     * Android calls createFromParcel to rebuild an item from a Parcel that writeToParcel filled.
     * It calls newArray when it needs a typed array of items.
     */
    public final static Creator<ShopMaterialItem> CREATOR
            = new ShopMaterialItem.Creator<ShopMaterialItem>() {
        public ShopMaterialItem createFromParcel(Parcel source) {
            return new ShopMaterialItem(source);
        }

        // Returns an array of the given size with every slot null.
        public ShopMaterialItem[] newArray(int size) {
            return new ShopMaterialItem[size];
        }
    };

    /**
     * Leaves every field at its Java default: references null, numbers 0 (pageView set to 0
     * explicitly), booleans false.
     */
    public ShopMaterialItem() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; for example, pageView comes
     * right after upperPrice, not where it is declared. Moving, adding or removing a read without
     * the matching write shifts every later value onto the wrong field or runs past the written
     * data.
     */
    protected ShopMaterialItem(Parcel in) {
        this.id = in.readString();
        this.createdByUser = in.readString();
        this.modifiedByUser = in.readString();
        // Dates travel as epoch milliseconds, with -1 standing for null. A Date of 1000 ms is
        // written as 1000 and read back as new Date(1000), while null is written as -1 and read
        // back as null. A Date whose getTime() is exactly -1 also reads back as null.
        long tmpCreationTime = in.readLong();
        this.creationTime = tmpCreationTime == -1 ? null : new Date(tmpCreationTime);
        long tmpModificationTime = in.readLong();
        this.modificationTime = tmpModificationTime == -1 ? null : new Date(tmpModificationTime);
        this.name = in.readString();
        this.imageUrl = in.readString();
        this.refUrl = in.readString();
        this.materialType = in.readString();
        this.sourceFormat = in.readString();
        this.categoryId = in.readString();
        this.businessId = in.readString();
        this.subBusinessId = in.readString();
        this.price = in.readLong();
        this.upperPrice = in.readLong();
        this.pageView = in.readLong();
        this.score = in.readFloat();
        this.qualityScore = in.readFloat();
        this.serviceScore = in.readFloat();
        this.deliveryScore = in.readFloat();
        this.totalScore = in.readFloat();
        this.totalQualityScore = in.readFloat();
        this.totalServiceScore = in.readFloat();
        this.totalDeliveryScore = in.readFloat();
        this.sales = in.readInt();
        // Casts whatever readSerializable returns without checking. A null map written by
        // writeSerializable reads back as null.
        this.parameters = (HashMap<String, String>) in.readSerializable();
        this.shopId = in.readString();
        this.shopTelephone = in.readString();
        this.shopName = in.readString();
        this.shopLogoUrl = in.readString();
        // createStringArrayList returns null when a null list was written and an empty list when
        // an empty one was written, so null and empty stay distinct after the round trip.
        this.awardTags = in.createStringArrayList();
        this.tags = in.createStringArrayList();
        this.attachments = in.createTypedArrayList(FileInfo.CREATOR);
        this.attachmentIds = in.createStringArrayList();
        long tmpUpdateTimestamp = in.readLong();
        this.updateTimestamp = tmpUpdateTimestamp == -1 ? null : new Date(tmpUpdateTimestamp);
        long tmpCreateTimestamp = in.readLong();
        this.createTimestamp = tmpCreateTimestamp == -1 ? null : new Date(tmpCreateTimestamp);
        long tmpEnabledTimestamp = in.readLong();
        this.enabledTimestamp = tmpEnabledTimestamp == -1 ? null : new Date(tmpEnabledTimestamp);
        this.thumbsUperCount = in.readInt();
        // Each boolean is one byte, and any nonzero byte reads as true. writeToParcel only ever
        // writes 1 or 0.
        this.thumbsUped = in.readByte() != 0;
        this.collectorCount = in.readInt();
        this.collected = in.readByte() != 0;
        this.isChecked = in.readByte() != 0;
    }

    /**
     * List getters and setters hand over the list itself, not a copy. Changes made through either
     * reference are seen by the caller and by any later writeToParcel.
     */
    public ArrayList<String> getAttachmentIds() {
        return attachmentIds;
    }

    public ArrayList<FileInfo> getAttachments() {
        return attachments;
    }

    public ArrayList<String> getAwardTags() {
        return awardTags;
    }

    public String getBusinessId() {
        return businessId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public int getCollectorCount() {
        return collectorCount;
    }

    public Date getCreateTimestamp() {
        return createTimestamp;
    }

    public String getCreatedByUser() {
        return createdByUser;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public float getDeliveryScore() {
        return deliveryScore;
    }

    public Date getEnabledTimestamp() {
        return enabledTimestamp;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMaterialType() {
        return materialType;
    }

    public Date getModificationTime() {
        return modificationTime;
    }

    public String getModifiedByUser() {
        return modifiedByUser;
    }

    public String getName() {
        return name;
    }

    public long getPageView() {
        return pageView;
    }

    /**
     * Returns the stored map itself; changes to it appear in the next writeToParcel.
     */
    public HashMap<String, String> getParameters() {
        return parameters;
    }

    public long getPrice() {
        return price;
    }

    public float getQualityScore() {
        return qualityScore;
    }

    public String getRefUrl() {
        return refUrl;
    }

    public int getSales() {
        return sales;
    }

    public float getScore() {
        return score;
    }

    public float getServiceScore() {
        return serviceScore;
    }

    public String getShopId() {
        return shopId;
    }

    public String getShopLogoUrl() {
        return shopLogoUrl;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopTelephone() {
        return shopTelephone;
    }

    public String getSourceFormat() {
        return sourceFormat;
    }

    public String getSubBusinessId() {
        return subBusinessId;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public int getThumbsUperCount() {
        return thumbsUperCount;
    }

    public float getTotalDeliveryScore() {
        return totalDeliveryScore;
    }

    public float getTotalQualityScore() {

        return totalQualityScore;
    }

    public float getTotalScore() {
        return totalScore;
    }

    public float getTotalServiceScore() {
        return totalServiceScore;
    }

    public Date getUpdateTimestamp() {
        return updateTimestamp;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isCollected() {
        return collected;
    }

    public boolean isThumbsUped() {
        return thumbsUped;
    }

    public void setAttachmentIds(ArrayList<String> attachmentIds) {
        this.attachmentIds = attachmentIds;
    }

    public void setAttachments(ArrayList<FileInfo> attachments) {
        this.attachments = attachments;
    }

    public void setAwardTags(ArrayList<String> awardTags) {
        this.awardTags = awardTags;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Assigns the isChecked field. The parameter is named checked, so no this. prefix is needed to
     * tell them apart.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public void setCollectorCount(int collectorCount) {
        this.collectorCount = collectorCount;
    }

    public void setCreateTimestamp(Date createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public void setCreatedByUser(String createdByUser) {
        this.createdByUser = createdByUser;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public void setDeliveryScore(float deliveryScore) {
        this.deliveryScore = deliveryScore;
    }

    public void setEnabledTimestamp(Date enabledTimestamp) {
        this.enabledTimestamp = enabledTimestamp;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMaterialType(String materialType) {
        this.materialType = materialType;
    }

    public void setModificationTime(Date modificationTime) {
        this.modificationTime = modificationTime;
    }

    public void setModifiedByUser(String modifiedByUser) {
        this.modifiedByUser = modifiedByUser;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPageView(long pageView) {
        this.pageView = pageView;
    }

    public void setParameters(HashMap<String, String> parameters) {
        this.parameters = parameters;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setQualityScore(float qualityScore) {
        this.qualityScore = qualityScore;
    }

    public void setRefUrl(String refUrl) {
        this.refUrl = refUrl;
    }

    public void setSales(int sales) {
        this.sales = sales;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setServiceScore(float serviceScore) {
        this.serviceScore = serviceScore;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setShopLogoUrl(String shopLogoUrl) {
        this.shopLogoUrl = shopLogoUrl;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setShopTelephone(String shopTelephone) {
        this.shopTelephone = shopTelephone;
    }

    public void setSourceFormat(String sourceFormat) {
        this.sourceFormat = sourceFormat;
    }

    public void setSubBusinessId(String subBusinessId) {
        this.subBusinessId = subBusinessId;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setThumbsUped(boolean thumbsUped) {
        this.thumbsUped = thumbsUped;
    }

    public void setThumbsUperCount(int thumbsUperCount) {
        this.thumbsUperCount = thumbsUperCount;
    }

    public void setTotalDeliveryScore(float totalDeliveryScore) {
        this.totalDeliveryScore = totalDeliveryScore;
    }

    public void setTotalQualityScore(float totalQualityScore) {

        this.totalQualityScore = totalQualityScore;
    }

    public void setTotalScore(float totalScore) {
        this.totalScore = totalScore;
    }

    public void setTotalServiceScore(float totalServiceScore) {
        this.totalServiceScore = totalServiceScore;
    }

    public void setUpdateTimestamp(Date updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public long getUpperPrice() {
        return upperPrice;
    }

    public void setUpperPrice(long upperPrice) {
        this.upperPrice = upperPrice;
    }

    /**
     * Returns 0 because nothing written here is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them. None of these writes uses the
     * flags argument.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.createdByUser);
        dest.writeString(this.modifiedByUser);
        // The same -1 sentinel is used here and for the three timestamps below, so all five dates
        // decode the same way.
        dest.writeLong(this.creationTime != null ? this.creationTime.getTime() : -1);
        dest.writeLong(this.modificationTime != null ? this.modificationTime.getTime() : -1);
        dest.writeString(this.name);
        dest.writeString(this.imageUrl);
        dest.writeString(this.refUrl);
        dest.writeString(this.materialType);
        dest.writeString(this.sourceFormat);
        dest.writeString(this.categoryId);
        dest.writeString(this.businessId);
        dest.writeString(this.subBusinessId);
        dest.writeLong(this.price);
        dest.writeLong(this.upperPrice);
        // pageView is written between upperPrice and score; its read in the constructor sits at
        // the same position.
        dest.writeLong(this.pageView);
        dest.writeFloat(this.score);
        dest.writeFloat(this.qualityScore);
        dest.writeFloat(this.serviceScore);
        dest.writeFloat(this.deliveryScore);
        dest.writeFloat(this.totalScore);
        dest.writeFloat(this.totalQualityScore);
        dest.writeFloat(this.totalServiceScore);
        dest.writeFloat(this.totalDeliveryScore);
        dest.writeInt(this.sales);
        // Java serialization requires every key and value in parameters to be serializable; String
        // entries are.
        dest.writeSerializable(this.parameters);
        dest.writeString(this.shopId);
        dest.writeString(this.shopTelephone);
        dest.writeString(this.shopName);
        dest.writeString(this.shopLogoUrl);
        dest.writeStringList(this.awardTags);
        dest.writeStringList(this.tags);
        dest.writeTypedList(this.attachments);
        dest.writeStringList(this.attachmentIds);
        dest.writeLong(this.updateTimestamp != null ? this.updateTimestamp.getTime() : -1);
        dest.writeLong(this.createTimestamp != null ? this.createTimestamp.getTime() : -1);
        dest.writeLong(this.enabledTimestamp != null ? this.enabledTimestamp.getTime() : -1);
        dest.writeInt(this.thumbsUperCount);
        dest.writeByte(this.thumbsUped ? (byte) 1 : (byte) 0);
        dest.writeInt(this.collectorCount);
        dest.writeByte(this.collected ? (byte) 1 : (byte) 0);
        // Stays the last write, matching the last read in the Parcel constructor.
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
    }
}
