/*
 * Describes a shop (identity, category, texts, logo and three banner URLs, contact details,
 * address, owner account, two flags, payment infos, specialities and tags) and lets it move
 * between Android components as a Parcelable. writeToParcel writes the fields in a fixed order,
 * and the Parcel constructor, reached through CREATOR, reads them back in that same order, leaving
 * the nested Address and Account to their own parceling. Booleans travel as single bytes, and the
 * payment-info list is rebuilt into a fresh ArrayList. Accessors store and return references, so
 * lists passed in or handed out are the objects the shop holds.
 */
package com.lorleria.linkeddesigner.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Shop implements Parcelable {

    private String id;
    private String categoryId;
    private String name;
    private String description;
    private String logoUrl; // shop icon
    private String geoDistance;
    private String bannerUrl;
    private String banner2Url;
    private String banner3Url;
    private String teamSize;
    private String telephone; // shop Telephone
    private String email;
    private Address address;
    private Account owner;
    /**
     * Defaults to true, so a shop from the no-argument constructor counts as enabled until
     * setEnabled(false) is called.
     */
    private boolean enabled = true;
    private boolean termsReviewed;
    private List<PaymentInfo> paymentInfos;
    private ArrayList<String> specialities; // shop's specialties
    private ArrayList<String> tags; // shop's tags

    public Shop() {
        // no-args construct
    }

    /**
     * Reads in the exact order writeToParcel writes. That sequence differs from field declaration
     * order and is the only contract between the two methods.
     */
    protected Shop(Parcel in) {
        id = in.readString();
        name = in.readString();
        logoUrl = in.readString();
        description = in.readString();
        categoryId = in.readString();
        // The Address class loader lets the parcel resolve and instantiate the nested Parcelable
        // type, which then reads its own fields.
        address = in.readParcelable(Address.class.getClassLoader());
        // Any nonzero byte reads as true, matching the 1 or 0 byte written for termsReviewed;
        // enabled below uses the same encoding.
        termsReviewed = (in.readByte() != 0);
        // A fresh list is created before readList fills it, so paymentInfos is a non-null
        // ArrayList after unparceling.
        paymentInfos = new ArrayList<>();
        in.readList(paymentInfos, PaymentInfo.class.getClassLoader());
        email = in.readString();
        telephone = in.readString();
        owner = in.readParcelable(Account.class.getClassLoader());
        enabled = in.readByte() != 0;
        bannerUrl = in.readString();
        banner2Url = in.readString();
        banner3Url = in.readString();
        geoDistance = in.readString();
        // specialities and tags are both written with writeStringList, so they must be read with
        // createStringArrayList in the same order, specialities first.
        specialities = in.createStringArrayList();
        tags = in.createStringArrayList();
        teamSize = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Address getAddress() {
        return address;
    }

    /**
     * The Banner1 accessors are backed by the bannerUrl field; there is no banner1Url field.
     */
    public String getBanner1Url() {
        return bannerUrl;
    }

    public String getBanner2Url() {
        return banner2Url;
    }

    public String getBanner3Url() {
        return banner3Url;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getDescription() {
        return description;
    }

    public String getEmail() {
        return email;
    }

    public String getGeoDistance() {
        return geoDistance;
    }

    public String getId() {
        return this.id;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getName() {
        return this.name;
    }

    public Account getOwner() {
        return owner;
    }

    public List<PaymentInfo> getPaymentInfos() {
        return paymentInfos;
    }

    public ArrayList<String> getSpecialities() {
        return specialities;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public String getTeamSize() {
        return teamSize;
    }

    public String getTelephone() {
        return telephone;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isTermsReviewed() {
        return termsReviewed;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setBanner1Url(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setBanner2Url(String banner2Url) {
        this.banner2Url = banner2Url;
    }

    public void setBanner3Url(String banner3Url) {
        this.banner3Url = banner3Url;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setGeoDistance(String geoDistance) {
        this.geoDistance = geoDistance;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwner(Account owner) {
        this.owner = owner;
    }

    public void setPaymentInfos(List<PaymentInfo> paymentInfos) {
        this.paymentInfos = paymentInfos;
    }

    public void setSpecialities(ArrayList<String> specialities) {
        this.specialities = specialities;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setTeamSize(String teamSize) {
        this.teamSize = teamSize;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setTermsReviewed(boolean termsReviewed) {
        this.termsReviewed = termsReviewed;
    }

    /**
     * Defines the wire format the Parcel constructor reads. Any change to order or types here must
     * be mirrored there, or later fields will be read from the wrong positions.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(logoUrl);
        dest.writeString(description);
        dest.writeString(categoryId);
        dest.writeParcelable(address, flags);
        dest.writeByte((byte) (termsReviewed ? 1 : 0));
        // writeList tags each PaymentInfo with its type, which is why the reader passes
        // PaymentInfo's class loader to readList.
        dest.writeList(paymentInfos);
        dest.writeString(email);
        dest.writeString(telephone);
        // flags are passed on to the nested Parcelables so that they see the same write context as
        // the shop.
        dest.writeParcelable(owner, flags);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeString(bannerUrl);
        dest.writeString(banner2Url);
        dest.writeString(banner3Url);
        dest.writeString(geoDistance);
        dest.writeStringList(specialities);
        dest.writeStringList(tags);
        dest.writeString(teamSize);
    }

    /**
     * The Android framework uses this to unparcel shops through the protected constructor and to
     * allocate Shop arrays.
     */
    public static final Creator<Shop> CREATOR = new Creator<Shop>() {
        @Override
        public Shop createFromParcel(Parcel in) {
            return new Shop(in);
        }

        @Override
        public Shop[] newArray(int size) {
            return new Shop[size];
        }
    };

}
