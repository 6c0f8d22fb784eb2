/*
 * Describes an album with identifiers, cover and text, tag lists, its items, owner and shop
 * details, view and count statistics, two timestamps and three flags, and makes it Parcelable so
 * it can pass between Android components. The protected constructor and writeToParcel mirror each
 * other field by field, in an order that differs from the declaration order. CREATOR connects them
 * to the Android framework. Every other method is a plain accessor that stores or returns its
 * field as is.
 */
package com.lorleria.linkeddesigner.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

public class PersonalizeAlbum implements Parcelable
{
    private String id;
    private String businessId;
    private String categoryId;
    private String coverUrl;
    private String description;
    private ArrayList<String> awardTags;
    private ArrayList<PersonalizeAlbumItem> items;
    private String name;
    /**
     * Set independently of items; nothing here keeps it equal to items.size(), so the two can
     * disagree.
     */
    private int itemCount;
    private String ownerAvatarUrl;
    private String ownerId;
    private String ownerTelephone;
    private String ownerType;
    /**
     * A long, unlike the int counters, and written with writeLong to match.
     */
    private long pageView;
    private ArrayList<String> tags;
    private int thumbsUperCount;
    private int collectorCount;
    private Date createTimestamp;
    private Date updateTimestamp;
    private String shopId;
    private String shopName;
    private String shopLogoUrl;
    private String shopTelephone;
    /**
     * collected, thumbsUped and isChecked all default to false from the no-arg constructor, and
     * each crosses the parcel as a single byte.
     */
    private boolean collected;
    private boolean thumbsUped;
    /**
     * Read through isChecked() and set through setChecked(). It is included in the parcel, so its
     * value survives being passed to another component.
     */
    private boolean isChecked;

    public PersonalizeAlbum()
    {
    }

    /**
     * Follows writeToParcel's order exactly: awardTags comes second, right after id, and isChecked
     * sits between collectorCount and the timestamps. A new field must be added at the same
     * position on both sides.
     */
    protected PersonalizeAlbum(Parcel in)
    {
        id = in.readString();
        awardTags = in.createStringArrayList();
        businessId = in.readString();
        categoryId = in.readString();
        coverUrl = in.readString();
        description = in.readString();
        itemCount = in.readInt();
        // Each item is rebuilt through PersonalizeAlbumItem.CREATOR; a null list written with
        // writeTypedList reads back as null.
        items = in.createTypedArrayList(PersonalizeAlbumItem.CREATOR);
        name = in.readString();
        ownerAvatarUrl = in.readString();
        ownerId = in.readString();
        ownerTelephone = in.readString();
        ownerType = in.readString();
        pageView = in.readLong();
        tags = in.createStringArrayList();
        thumbsUperCount = in.readInt();
        collectorCount = in.readInt();
        // Any nonzero byte counts as true; writeToParcel only writes 1 or 0.
        isChecked = in.readByte() != 0;
        // -1 stands for a null date; any other value is milliseconds since the epoch, so 60000
        // becomes a Date one minute after it.
        long tmpCreateTimestamp = in.readLong();
        createTimestamp = tmpCreateTimestamp == -1 ? null : new Date(tmpCreateTimestamp);
        long tmpUpdateTimestamp = in.readLong();
        updateTimestamp = tmpUpdateTimestamp == -1 ? null : new Date(tmpUpdateTimestamp);
        collected = in.readByte() != 0;
        thumbsUped = in.readByte() != 0;
        shopId = in.readString();
        shopName = in.readString();
        shopLogoUrl = in.readString();
        shopTelephone = in.readString();
    }

    /**
     * Android looks up this public static field by name to rebuild albums from a Parcel; newArray
     * supplies typed arrays for bulk reads.
     */
    public static final Creator<PersonalizeAlbum> CREATOR = new Creator<PersonalizeAlbum>()
    {
        @Override
        public PersonalizeAlbum createFromParcel(Parcel in)
        {
            return new PersonalizeAlbum(in);
        }

        @Override
        public PersonalizeAlbum[] newArray(int size)
        {
            return new PersonalizeAlbum[size];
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

    public String getBusinessId()
    {
        return this.businessId;
    }

    public void setBusinessId(String businessId)
    {
        this.businessId = businessId;
    }

    public String getCategoryId()
    {
        return this.categoryId;
    }

    public void setCategoryId(String categoryId)
    {
        this.categoryId = categoryId;
    }

    public String getCoverUrl()
    {
        return this.coverUrl;
    }

    public void setCoverUrl(String coverUrl)
    {
        this.coverUrl = coverUrl;
    }

    public String getDescription()
    {
        return this.description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public ArrayList<String> getAwardTags()
    {
        return this.awardTags;
    }

    public void setAwardTags(ArrayList<String> awardTags)
    {
        this.awardTags = awardTags;
    }

    /**
     * Returns the live list, so callers that add or remove items change this album without
     * touching itemCount.
     */
    public ArrayList<PersonalizeAlbumItem> getItems()
    {
        return this.items;
    }

    public void setItems(ArrayList<PersonalizeAlbumItem> items)
    {
        this.items = items;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getItemCount()
    {
        return this.itemCount;
    }

    public void setItemCount(int itemCount)
    {
        this.itemCount = itemCount;
    }

    public String getOwnerAvatarUrl()
    {
        return this.ownerAvatarUrl;
    }

    public void setOwnerAvatarUrl(String ownerAvatarUrl)
    {
        this.ownerAvatarUrl = ownerAvatarUrl;
    }

    public String getOwnerId()
    {
        return this.ownerId;
    }

    public void setOwnerId(String ownerId)
    {
        this.ownerId = ownerId;
    }

    public String getOwnerTelephone()
    {
        return this.ownerTelephone;
    }

    public void setOwnerTelephone(String ownerTelephone)
    {
        this.ownerTelephone = ownerTelephone;
    }

    public String getOwnerType()
    {
        return this.ownerType;
    }

    public void setOwnerType(String ownerType)
    {
        this.ownerType = ownerType;
    }

    public long getPageView()
    {
        return this.pageView;
    }

    public void setPageView(long pageView)
    {
        this.pageView = pageView;
    }

    public ArrayList<String> getTags()
    {
        return this.tags;
    }

    public void setTags(ArrayList<String> tags)
    {
        this.tags = tags;
    }

    public int getThumbsUperCount()
    {
        return this.thumbsUperCount;
    }

    public void setThumbsUperCount(int thumbsUperCount)
    {
        this.thumbsUperCount = thumbsUperCount;
    }

    public int getCollectorCount()
    {
        return this.collectorCount;
    }

    public void setCollectorCount(int collectorCount)
    {
        this.collectorCount = collectorCount;
    }

    public Date getCreateTimestamp()
    {
        return this.createTimestamp;
    }

    public void setCreateTimestamp(Date createTimestamp)
    {
        this.createTimestamp = createTimestamp;
    }

    public Date getUpdateTimestamp()
    {
        return this.updateTimestamp;
    }

    public void setUpdateTimestamp(Date updateTimestamp)
    {
        this.updateTimestamp = updateTimestamp;
    }

    public String getShopId()
    {
        return this.shopId;
    }

    public void setShopId(String shopId)
    {
        this.shopId = shopId;
    }

    public String getShopName()
    {
        return this.shopName;
    }

    public void setShopName(String shopName)
    {
        this.shopName = shopName;
    }

    public String getShopLogoUrl()
    {
        return this.shopLogoUrl;
    }

    public void setShopLogoUrl(String shopLogoUrl)
    {
        this.shopLogoUrl = shopLogoUrl;
    }

    public String getShopTelephone()
    {
        return this.shopTelephone;
    }

    public void setShopTelephone(String shopTelephone)
    {
        this.shopTelephone = shopTelephone;
    }

    /**
     * The getter shares the field's name; setChecked takes the value under the parameter name
     * checked.
     */
    public boolean isChecked()
    {
        return this.isChecked;
    }

    public void setChecked(boolean checked)
    {
        isChecked = checked;
    }

    public boolean isCollected()
    {
        return this.collected;
    }

    public void setCollected(boolean collected)
    {
        this.collected = collected;
    }

    public boolean isThumbsUped()
    {
        return this.thumbsUped;
    }

    public void setThumbsUped(boolean thumbsUped)
    {
        this.thumbsUped = thumbsUped;
    }

    /**
     * Each write here must keep its position relative to the protected constructor's reads; a
     * mismatch shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(id);
        dest.writeStringList(awardTags);
        dest.writeString(businessId);
        dest.writeString(categoryId);
        dest.writeString(coverUrl);
        dest.writeString(description);
        dest.writeInt(itemCount);
        dest.writeTypedList(items);
        dest.writeString(name);
        dest.writeString(ownerAvatarUrl);
        dest.writeString(ownerId);
        dest.writeString(ownerTelephone);
        dest.writeString(ownerType);
        dest.writeLong(pageView);
        dest.writeStringList(tags);
        dest.writeInt(thumbsUperCount);
        dest.writeInt(collectorCount);
        dest.writeByte((byte) (isChecked ? 1 : 0));
        // Null dates are written as -1, so a date exactly -1 ms from the epoch would also read
        // back as null.
        dest.writeLong(createTimestamp != null ? createTimestamp.getTime() : -1);
        dest.writeLong(updateTimestamp != null ? updateTimestamp.getTime() : -1);
        dest.writeByte((byte) (collected ? 1 : 0));
        dest.writeByte((byte) (thumbsUped ? 1 : 0));
        dest.writeString(shopId);
        dest.writeString(shopName);
        dest.writeString(shopLogoUrl);
        dest.writeString(shopTelephone);
    }

    /**
     * Returns 0 since no field is a file descriptor.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }
}
