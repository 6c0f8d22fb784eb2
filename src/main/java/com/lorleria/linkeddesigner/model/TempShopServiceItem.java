/*
 * Holds one shop service listing as a plain mutable bean. Each private field has a matching getter
 * and setter with no validation, conversion or derived value, so whatever a caller or deserializer
 * stores comes back unchanged. Unlike the Parcelable models in this package, it has no
 * serialization code of its own and keeps no static or shared state. Three collections start as
 * empty containers, but imageUrls starts as null, so readers must handle that one list
 * differently.
 */
package com.lorleria.linkeddesigner.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class TempShopServiceItem {
    private String id;
    private String category;
    private String categoryId;
    private String business;
    private String businessId;
    private String subBusiness;
    private String subBusinessId;
    private String workType;
    private String name;
    private String imageUrl;
    /**
     * Unlike awardTags and tags below, this list has no initializer, so getImageUrls returns null
     * until setImageUrls is called with a list.
     */
    private ArrayList<String> imageUrls;
    private String videoId;
    /**
     * Each of the four score fields is paired with a total counterpart. The class stores both
     * values as given and never computes one from the other, so keeping each pair consistent is up
     * to whoever fills the object.
     */
    private float score;
    private float totalScore;
    private float qualityScore;
    private float totalQualityScore;
    private float serviceScore;
    private float totalServiceScore;
    private float deliveryScore;
    private float totalDeliveryScore;
    /**
     * Stored and returned by reference, with no copy, so changes made through the caller's object
     * show up here.
     */
    private CityLocationWrapper projectLocation;
    /**
     * The counters and flags in this class are primitives, so an unset value reads as 0 or false
     * rather than null. A reader cannot tell a field that was never filled from a real zero.
     */
    private long pageView;
    private String shopId;

    private String shopName;
    private String shopLogoUrl;
    private String refUrl;

    private String purpose;
    /**
     * Date is mutable and both timestamps are stored and returned by reference. Calling setTime on
     * a returned Date changes this item's value too.
     */
    private Date createTimestamp;
    private Date updateTimestamp;
    /**
     * Starts as an empty map, so getParameters is non-null on a fresh instance. setParameters can
     * still replace it with null.
     */
    private HashMap<String, String> parameters = new HashMap<>();
    private boolean enabled;
    /**
     * price and upperPrice are stored independently, and nothing here relates one to the other or
     * checks their order.
     */
    private long price;
    private long upperPrice;
    private long thumbsUperCount;
    private int quantity;
    private int sales;
    /**
     * Starts empty so a fresh item reports no award tags instead of null. setAwardTags can still
     * replace the list with null.
     */
    private ArrayList<String> awardTags = new ArrayList<>();
    private long collectorCount;
    private boolean favorited;
    /**
     * The field is named isChecked, but its accessors are isChecked() and setChecked(). Tools that
     * derive property names from accessors therefore see a property called checked.
     */
    private boolean isChecked;
    private int days;
    private int albumCount;
    private ArrayList<String> tags = new ArrayList<>();
    private int orderType;

    public int getAlbumCount() {
        return albumCount;
    }

    /**
     * Returns the stored list itself, so adding to or clearing the result changes this item.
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

    public Date getCreateTimestamp() {
        return createTimestamp;
    }

    public int getDays() {
        return days;
    }

    public float getDeliveryScore() {
        return deliveryScore;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * May return null, because the field has no default list.
     */
    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public String getName() {
        return name;
    }

    public int getOrderType() {
        return orderType;
    }

    public long getPageView() {
        return pageView;
    }

    /**
     * Returns the live map, so puts on the result are visible through this item.
     */
    public HashMap<String, String> getParameters() {
        return parameters;
    }

    public long getPrice() {
        return price;
    }

    public CityLocationWrapper getProjectLocation() {
        return projectLocation;
    }

    public String getPurpose() {
        return purpose;
    }

    public float getQualityScore() {
        return qualityScore;
    }

    public int getQuantity() {
        return quantity;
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

    public String getSubBusiness() {
        return subBusiness;
    }

    public String getSubBusinessId() {
        return subBusinessId;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<String> getTags() {
        return tags;
    }

    public long getThumbsUperCount() {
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

    public long getUpperPrice() {
        return upperPrice;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getWorkType() {
        return workType;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    /**
     * Keeps the caller's list by reference, so the caller's later edits show through this item.
     * Passing null replaces the default empty list, after which getAwardTags returns null.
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

    /**
     * Assigns the field behind isChecked(). The setter name drops the "is" prefix.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setCollectorCount(long collectorCount) {
        this.collectorCount = collectorCount;
    }

    public void setCreateTimestamp(Date createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setDeliveryScore(float deliveryScore) {
        this.deliveryScore = deliveryScore;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Keeps the given list by reference; null is accepted and is also the default.
     */
    public void setImageUrls(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setPageView(long pageView) {
        this.pageView = pageView;
    }

    /**
     * Replaces the default map by reference, so the caller's later puts show through
     * getParameters. Passing null makes getParameters return null.
     */
    public void setParameters(HashMap<String, String> parameters) {
        this.parameters = parameters;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setProjectLocation(CityLocationWrapper projectLocation) {
        this.projectLocation = projectLocation;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public void setQualityScore(float qualityScore) {
        this.qualityScore = qualityScore;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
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

    public void setSubBusiness(String subBusiness) {
        this.subBusiness = subBusiness;
    }

    public void setSubBusinessId(String subBusinessId) {
        this.subBusinessId = subBusinessId;
    }

    /**
     * Keeps the caller's list by reference. Passing null discards the default empty list.
     */
    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setThumbsUperCount(long thumbsUperCount) {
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

    public void setUpperPrice(long upperPrice) {
        this.upperPrice = upperPrice;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }
}
