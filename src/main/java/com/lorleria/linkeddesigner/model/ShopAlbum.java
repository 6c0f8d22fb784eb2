/*
 * Describes a shop album: its identity and texts, category and business, the owning shop's id,
 * name and logo, page views, collector and thumbsUper counts, item count, four scores, sales, two
 * tag lists, a list of service items, and update and create timestamps. It is a Parcelable bean.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that order, which follows neither declaration order nor getter
 * order. Dates travel as milliseconds with -1 for null, tag lists as string lists, and shortItems
 * as a typed list restored through ShopServiceItem.CREATOR. Accessors store and return values and
 * references as given.
 */
package com.lorleria.linkeddesigner.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

public class ShopAlbum implements Parcelable {

    private String id;
    private String shopId;
    private String shopName;
    private String shopLogoUrl;
    private String name;
    private String description;
    private String coverUrl;
    private String business;
    private String businessId;
    private String category;
    private String categoryId;
    private int itemCount;
    private long pageView;
    private long collectorCount;
    private long thumbsUperCount;
    /**
     * Defaults to 0 and is parceled as a plain int with no range check.
     */
    private int state = 0;
    private float qualityScore;
    private float serviceScore;
    private float deliveryScore;
    private float score;
    private int sales;
    private ArrayList<String> awardTags; //荣誉标签
    private ArrayList<String> tags; //自定义标签
    /**
     * Restored with ShopServiceItem.CREATOR, so ShopServiceItem must be Parcelable and expose that
     * creator.
     */
    private ArrayList<ShopServiceItem> shortItems;
    private Date updateTimestamp;
    private Date createTimestamp;

    public ShopAlbum() {
        // no-args construct
    }

    /**
     * Reads each value at the position where writeToParcel wrote it. Because a Parcel carries no
     * field names, one read of the wrong type or in the wrong place shifts every later field.
     */
    protected ShopAlbum(Parcel in) {
        id = in.readString();
        name = in.readString();
        coverUrl = in.readString();
        description = in.readString();
        categoryId = in.readString();
        category = in.readString();
        businessId = in.readString();
        business = in.readString();

        // Numeric widths must match the writes: pageView is a long, the four scores are floats and
        // sales is an int. Reading a long where an int was written would consume 8 bytes instead
        // of 4.
        pageView = in.readLong();
        score = in.readFloat();
        qualityScore = in.readFloat();
        serviceScore = in.readFloat();
        deliveryScore = in.readFloat();
        sales = in.readInt();

        shopId = in.readString();
        state = in.readInt();
        awardTags = in.createStringArrayList();
        tags = in.createStringArrayList();
        // -1 marks a null timestamp; any other value becomes a Date, e.g. a stored 1500 becomes
        // new Date(1500).
        long time = in.readLong(); // update Timestamp
        updateTimestamp = (-1 == time) ? null : new java.util.Date(time);
        time = in.readLong(); // create Timestamp
        createTimestamp = (-1 == time) ? null : new java.util.Date(time);

        // These display and count fields come after the timestamps in the wire format, even though
        // they are declared earlier in the class.
        shopLogoUrl = in.readString();
        // thumbsUperCount and collectorCount are longs while itemCount is an int, mirroring the
        // writes in writeToParcel.
        thumbsUperCount = in.readLong();
        collectorCount = in.readLong();
        itemCount = in.readInt();
        shopName = in.readString();
        // createTypedArrayList builds a new ArrayList, creating each entry with
        // ShopServiceItem.CREATOR. The matching writeTypedList stores no class names, so only this
        // creator can read the entries back.
        shortItems = in.createTypedArrayList(ShopServiceItem.CREATOR);
    }

    /**
     * 0 declares that the flattened album holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public ArrayList<String> getAwardTags() {
        return awardTags;
    }

    public String getBusiness() {
        return business;
    }

    public String getBusinessId() {
        return businessId;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public long getCollectorCount() {
        return collectorCount;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public java.util.Date getCreateTimestamp() {
        return createTimestamp;
    }

    public float getDeliveryScore() {
        return deliveryScore;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public int getItemCount() {
        return itemCount;
    }

    public String getName() {
        return name;
    }

    public long getPageView() {
        return pageView;
    }

    public float getQualityScore() {
        return qualityScore;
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

    /**
     * Returns the held list itself, so a caller's changes alter the album's items.
     */
    public ArrayList<ShopServiceItem> getShortItems() {
        return shortItems;
    }

    public int getState() {
        return state;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public long getThumbsUperCount() {
        return thumbsUperCount;
    }

    public java.util.Date getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setAwardTags(ArrayList<String> awardTags) {
        this.awardTags = awardTags;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCollectorCount(long collectorCount) {
        this.collectorCount = collectorCount;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setCreateTimestamp(java.util.Date createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public void setDeliveryScore(float deliveryScore) {
        this.deliveryScore = deliveryScore;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPageView(long pageView) {
        this.pageView = pageView;
    }

    public void setQualityScore(float qualityScore) {
        this.qualityScore = qualityScore;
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

    public void setShortItems(ArrayList<ShopServiceItem> shortItems) {
        this.shortItems = shortItems;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setThumbsUperCount(long thumbsUperCount) {
        this.thumbsUperCount = thumbsUperCount;
    }

    public void setUpdateTimestamp(java.util.Date updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    /**
     * Each write here has a matching read at the same position in the Parcel constructor; keep
     * both in step when adding or reordering fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(coverUrl);
        dest.writeString(description);
        dest.writeString(categoryId);
        dest.writeString(category);
        dest.writeString(businessId);
        dest.writeString(business);

        dest.writeLong(pageView);
        dest.writeFloat(score);
        dest.writeFloat(qualityScore);
        dest.writeFloat(serviceScore);
        dest.writeFloat(deliveryScore);
        dest.writeInt(sales);

        dest.writeString(shopId);
        dest.writeInt(state);
        dest.writeStringList(awardTags);
        dest.writeStringList(tags);
        // Null timestamps are written as -1, which the constructor turns back into null. A Date of
        // exactly -1 ms would also read back as null.
        dest.writeLong(updateTimestamp != null ? updateTimestamp.getTime() : -1);
        dest.writeLong(createTimestamp != null ? createTimestamp.getTime() : -1);
        dest.writeString(shopLogoUrl);
        dest.writeLong(thumbsUperCount);
        dest.writeLong(collectorCount);
        dest.writeInt(itemCount);
        dest.writeString(shopName);
        // Writes each ShopServiceItem without its class name, which is why the reader must use
        // ShopServiceItem.CREATOR.
        dest.writeTypedList(shortItems);
    }

    /**
     * The Android framework uses this to unparcel albums through the protected constructor and to
     * allocate ShopAlbum arrays.
     */
    public static final Creator<ShopAlbum> CREATOR = new Creator<ShopAlbum>() {
        @Override
        public ShopAlbum createFromParcel(Parcel in) {
            return new ShopAlbum(in);
        }

        @Override
        public ShopAlbum[] newArray(int size) {
            return new ShopAlbum[size];
        }
    };

}
