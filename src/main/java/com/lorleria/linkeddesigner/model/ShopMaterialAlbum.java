/*
 * Holds one album of shop materials as plain mutable state. Each field is set and read through a
 * matching setter and getter, with no checks, conversions or derived values in between. No field
 * is tied to another: itemCount is not recomputed from shortItems, and the name and id fields for
 * category and business are stored independently. Unlike ShopMaterialItem, it does not implement
 * Parcelable, so an album cannot be written to a Parcel as it stands.
 */
package com.lorleria.linkeddesigner.model;

import java.util.ArrayList;
import java.util.Date;

public class ShopMaterialAlbum {

    private String id;
    private String name;
    private String description;
    private String coverUrl;
    /**
     * Dates are stored by reference. Changing the Date object passed to setCreateTimestamp or
     * setUpdateTimestamp later changes this album's value too.
     */
    private Date createTimestamp;
    private Date updateTimestamp;
    /**
     * The setter and getter share one list with the caller, so a change to that list changes this
     * album's tags. The field is null until setTags is called.
     */
    private ArrayList<String> tags;
    private String categoryId;
    /**
     * Stored independently of categoryId; setting one leaves the other unchanged, so a caller must
     * set both to keep them matching. business and businessId work the same way.
     */
    private String category;
    private String businessId;
    private String business;
    private String materialType;
    private String shopId;
    private String shopName;
    private String shopTelephone;
    private String shopLogoUrl;
    /**
     * All four scores start at 0.0f and take whatever float the setter is given; no range is
     * enforced here.
     */
    private float score;
    private float qualityScore;
    private float serviceScore;
    private float deliveryScore;
    private int sales;
    private long pageView;
    /**
     * Starts at 0 on every new album, the same value an int field gets without an initializer;
     * setState accepts any int.
     */
    private int state = 0;
    /**
     * These counts are long here, but ShopMaterialItem holds thumbsUperCount and collectorCount as
     * int. Copying them from an album into an item therefore needs a narrowing cast, and values
     * above Integer.MAX_VALUE will not fit.
     */
    private long thumbsUperCount;
    private long collectorCount;
    private ArrayList<String> awardTags;
    /**
     * Holds ShopMaterialItem objects, which are Parcelable even though the album is not. The list
     * is shared by reference through its getter and setter.
     */
    private ArrayList<ShopMaterialItem> shortItems;
    /**
     * Kept separately from shortItems and may differ from shortItems.size(). For example, an album
     * set with itemCount 12 and a shortItems list of 3 reports 12 and 3 unchanged.
     */
    private int itemCount;

    /**
     * Returns the stored list itself, not a copy; returns null if setAwardTags was never called.
     */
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

    public Date getCreateTimestamp() {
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

    public String getMaterialType() {
        return materialType;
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

    public String getShopTelephone() {
        return shopTelephone;
    }

    public ArrayList<ShopMaterialItem> getShortItems() {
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

    public Date getUpdateTimestamp() {
        return updateTimestamp;
    }

    /**
     * Stores the given reference as is, including null, which the getter then returns.
     */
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

    public void setCreateTimestamp(Date createTimestamp) {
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

    public void setMaterialType(String materialType) {
        this.materialType = materialType;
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

    public void setShopTelephone(String shopTelephone) {
        this.shopTelephone = shopTelephone;
    }

    public void setShortItems(ArrayList<ShopMaterialItem> shortItems) {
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

    public void setUpdateTimestamp(Date updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }
}
