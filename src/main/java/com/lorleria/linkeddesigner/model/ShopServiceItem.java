/*
 * Holds one shop service listing (prices, classification ids and names, scores, counters, tags,
 * media, shop details and flags) and lets it cross Android component boundaries as a Parcelable.
 * The Parcel constructor and writeToParcel are a matched pair: each field is written and read in
 * the same sequence with the same Parcel method, and CREATOR routes incoming parcels to that
 * constructor. Dates cross as epoch milliseconds, with -1 standing for null. Every other member is
 * a plain getter or setter that stores or returns references as given, with no checks or copies.
 */
package com.lorleria.linkeddesigner.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ShopServiceItem implements Parcelable {

    private String id;
    private String shopId;
    /**
     * Stored independently of upperPrice; nothing in this class compares the two or checks their
     * sign.
     */
    private long price;
    private long upperPrice;
    private String businessId;
	private String subBusinessId;
    private String subBusiness;
	private String business;
	private String purpose;
	private String name;
    private String imageUrl;
	private String categoryId;
	private String category;
	
	
	private int sales;
	/**
	 * Starts as an empty map, so a default-constructed item never returns null here. The Parcel
	 * constructor replaces it with whatever was serialized, which is null if null was written.
	 */
	private HashMap<String, String> parameters = new HashMap<String, String>();
	private int days;
    
    /**
     * Selection flag kept on the model itself; it is included in the parcel, so it survives being
     * passed between components.
     */
    private boolean isChecked;
	
    /**
     * Like tags below, this starts empty. After parceling it becomes null if null was written,
     * because createStringArrayList returns null for a null list.
     */
    private ArrayList<String> awardTags = new ArrayList<String>();
    private ArrayList<String> tags = new ArrayList<String>();

	private boolean enabled;
	
	private CityLocationWrapper projectLocation;
	private Date updateTimestamp;
	private Date createTimestamp;
	private long pageView;
	private float score;
	private float qualityScore;
	private float serviceScore;
	private float deliveryScore;
	private float totalScore;
	private float totalQualityScore;
	private float totalServiceScore;
	private float totalDeliveryScore;
	private long thumbsUperCount;
	private String shopLogoUrl;
    private long collectorCount;
	private boolean favorited;
    private String shopName;
    private String refUrl;
    
    private String workType;
    private int quantity;
    private int albumCount;
    /**
     * Unlike awardTags and tags, this list has no initializer, so getImageUrls returns null until
     * it is set or read from a parcel.
     */
    private ArrayList<String> imageUrls;
    private FileInfo video;
    
    
    /**
     * Raw int copied through the parcel; no values for it are defined or checked in this class.
     */
    private int orderType;

    /**
     * Leaves every field at its default: parameters, awardTags and tags are empty, other
     * references are null, numbers are zero and flags are false.
     */
    public ShopServiceItem(){
        
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, because a Parcel is a plain
     * byte stream with no field names. Adding, removing or reordering a field on only one side
     * shifts every later read. For instance, skipping the purpose string would make price read
     * string bytes as a long. Any change must touch both methods at the same position.
     */
    protected ShopServiceItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        imageUrl = in.readString();
        categoryId = in.readString();
        category = in.readString();
        businessId = in.readString();
        business = in.readString();
        subBusinessId = in.readString();
        subBusiness = in.readString();
        purpose = in.readString();
        price = in.readLong();
        upperPrice = in.readLong();
        days = in.readInt();
        pageView = in.readLong();
        score = in.readFloat();
        qualityScore = in.readFloat();
        serviceScore = in.readFloat();
        deliveryScore = in.readFloat();
        totalScore = in.readFloat();
        totalQualityScore = in.readFloat();
        totalServiceScore = in.readFloat();
        totalDeliveryScore = in.readFloat();
        sales = in.readInt();
        // Unchecked cast; writeToParcel writes the HashMap itself, so the value read back is that
        // map or null.
        parameters = (HashMap<String, String>) in.readSerializable();
        awardTags = in.createStringArrayList();
        tags = in.createStringArrayList();
        // Booleans travel as one byte; any non-zero byte reads back as true, which matches the 1
        // or 0 that writeToParcel emits.
        enabled = in.readByte() != 0;
        // The class loader lets readParcelable find CityLocationWrapper's CREATOR; a null written
        // by writeParcelable reads back as null.
        projectLocation = in.readParcelable(CityLocationWrapper.class.getClassLoader());
        // -1 is the null sentinel written by writeToParcel, so a Date whose getTime() is exactly
        // -1 would also come back as null. Any other millisecond value, such as 0, is rebuilt as
        // that instant.
        long tmpUpdateTimestamp = in.readLong();
        updateTimestamp = tmpUpdateTimestamp == -1 ? null : new Date(tmpUpdateTimestamp);
        long tmpCreateTimestamp = in.readLong();
        createTimestamp = tmpCreateTimestamp == -1 ? null : new Date(tmpCreateTimestamp);
        thumbsUperCount = in.readLong();
        shopLogoUrl = in.readString();
        collectorCount = in.readLong();
        favorited = in.readByte() != 0;
        shopName = in.readString();
        shopId = in.readString();
        isChecked = in.readByte() != 0;
        refUrl = in.readString();
        workType = in.readString();
        quantity = in.readInt();
        albumCount = in.readInt();
        imageUrls = in.createStringArrayList();
        video = in.readParcelable(FileInfo.class.getClassLoader());
        orderType = in.readInt();
    }

    /**
     * Required by the Parcelable contract: the framework calls createFromParcel to rebuild an item
     * and newArray to allocate typed arrays, whose slots start null.
     */
    public static final Creator<ShopServiceItem> CREATOR = new Creator<ShopServiceItem>() {
        @Override
        public ShopServiceItem createFromParcel(Parcel in) {
            return new ShopServiceItem(in);
        }

        @Override
        public ShopServiceItem[] newArray(int size) {
            return new ShopServiceItem[size];
        }
    };

    public int getAlbumCount() {
        return albumCount;
    }

    /**
     * Returns the live list, so edits by the caller change this item; the same holds for the other
     * list and map getters.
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

    public FileInfo getVideo() {
        return video;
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
     * Storing null here makes writeToParcel send a null map, which the Parcel constructor then
     * reads back as null.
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

    public void setVideo(FileInfo video) {
        this.video = video;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors that need special handling.
        return 0;
    }

    /**
     * Writes fields in the sequence the Parcel constructor reads them, so both methods must be
     * changed together. flags is forwarded to the nested Parcelable writes so they see the same
     * write context.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeString(categoryId);
        dest.writeString(category);
        dest.writeString(businessId);
        dest.writeString(business);
        dest.writeString(subBusinessId);
        dest.writeString(subBusiness);
        dest.writeString(purpose);
        dest.writeLong(price);
        dest.writeLong(upperPrice);
        dest.writeInt(days);
        dest.writeLong(pageView);
        dest.writeFloat(score);
        dest.writeFloat(qualityScore);
        dest.writeFloat(serviceScore);
        dest.writeFloat(deliveryScore);
        dest.writeFloat(totalScore);
        dest.writeFloat(totalQualityScore);
        dest.writeFloat(totalServiceScore);
        dest.writeFloat(totalDeliveryScore);
        dest.writeInt(sales);
        // Uses Java serialization for the map; this works because its keys and values are Strings,
        // which are Serializable.
        dest.writeSerializable(parameters);
        dest.writeStringList(awardTags);
        dest.writeStringList(tags);
        dest.writeByte(enabled ? (byte) 1 : (byte) 0);
        dest.writeParcelable(projectLocation, flags);
        // Null dates are encoded as -1 milliseconds so that a long can always be written; the
        // constructor maps -1 back to null.
        dest.writeLong(updateTimestamp != null ? updateTimestamp.getTime() : -1);
        dest.writeLong(createTimestamp != null ? createTimestamp.getTime() : -1);
        dest.writeLong(thumbsUperCount);
        dest.writeString(shopLogoUrl);
        dest.writeLong(collectorCount);
        dest.writeByte(favorited ? (byte) 1 : (byte) 0);
        dest.writeString(shopName);
        dest.writeString(shopId);
        dest.writeByte(isChecked ? (byte) 1 : (byte) 0);
        dest.writeString(refUrl);
        dest.writeString(workType);
        dest.writeInt(quantity);
        dest.writeInt(albumCount);
        // writeStringList accepts null, so an unset imageUrls round-trips as null rather than as
        // an empty list.
        dest.writeStringList(imageUrls);
        dest.writeParcelable(video, flags);
        dest.writeInt(orderType);
    }
}
