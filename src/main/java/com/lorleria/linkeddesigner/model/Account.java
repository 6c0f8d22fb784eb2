/*
 * Holds one account's profile, status flags, wallet data and shop lists, and carries them between
 * Android components through Parcel. The two shop queries choose their source by the type string.
 * "supplier" reads the stored shortShops list, "bypass" derives shops from shopPermissions, and
 * every other value gives empty results. writeToParcel and the Parcel constructor share one fixed
 * field order, and CREATOR relies on that order to rebuild an instance. Most members are plain
 * accessors that store and return references without copying.
 */
package com.lorleria.linkeddesigner.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Account implements Parcelable {
    private String id;
    private String mobile;
    private String password;
    private String name;
    private String nickName;
    private String email;
    private float latitude;
    private float longitude;
    /**
     * Starts as an empty list under the no-arg constructor, but setRoles or unparceling a null
     * list can leave it null.
     */
    private List<Role> roles = new ArrayList<Role>();
    /**
     * These defaults apply only to the no-arg constructor: enabled is true and the expiry and lock
     * flags are false. The Parcel constructor overwrites them with the bytes it reads.
     */
    private boolean enabled = true;
    private boolean accountExpired = false;
    private boolean accountLocked = false;
    private boolean credentialsExpired = false;
    /**
     * verifyState starts at -1 and supplierType at "company" only for accounts built with the
     * no-arg constructor.
     */
    private int verifyState = -1;
    private String supplierType = "company";
    private String walletId;
    private boolean walletActivated;
    private float walletBalance;
    /**
     * Decides which branch both shop queries take. It must be non-null before either is called,
     * because they call equals on it.
     */
    private String type;
    /**
     * Declared as ArrayList because it is written with writeStringList and rebuilt with
     * createStringArrayList.
     */
    private ArrayList<String> authorities;
    private String avatarUrl;
    private Date birthday;
    private String department;
    private String description;
    private int level;
    private String ownerCompanyName;
    private String companyName;
    private String ownerId;
    private String ownerName;
    private String telephone;
    private String title;
    private String username;

    /**
     * Returns the stored list itself, so changes made through it change this account.
     */
    public ArrayList<ShopPermissionModel> getShopPermissions() {
        return shopPermissions;
    }

    public void setShopPermissions(ArrayList<ShopPermissionModel> shopPermissions) {
        this.shopPermissions = shopPermissions;
    }

    /**
     * Source of shops for the "bypass" type. Each entry contributes its short shop and its
     * permission strings.
     */
    private ArrayList<ShopPermissionModel> shopPermissions;

    /**
     * Resolves the shops this account sees from type, and a null type throws NullPointerException.
     * "supplier" returns the stored shortShops list as is, so the result may be null and edits to
     * it alter the account. "bypass" builds a new list with each permission entry's short shop in
     * order, so two entries give two elements even if they name the same shop. Any other type
     * returns a new empty list.
     */
    public ArrayList<ShortShop> getShortShops() {
        ArrayList<ShortShop> resultShortShops;
        if (type.equals("supplier")) {
            resultShortShops = shortShops;
        } else if (type.equals("bypass")) {
            // A missing or empty permission list gives an empty list rather than null, so callers
            // can iterate without a null check.
            if (shopPermissions == null || shopPermissions.size() == 0) {
                resultShortShops = new ArrayList<>();
            } else {
                resultShortShops = new ArrayList<>();
                for (ShopPermissionModel shopPermissionModel : shopPermissions) {
                    resultShortShops.add(shopPermissionModel.getShortShop());
                }
            }
        } else {
            resultShortShops = new ArrayList<>();
        }
        return resultShortShops;
    }

    /**
     * Maps each of the two permission names to the shops that grant it. For "supplier" both keys
     * get the same stored shortShops list, unfiltered and possibly null. For "bypass" each entry's
     * shop goes under every argument its permissions contain. Other types map both keys to empty
     * lists. If the two arguments are equal, the second put replaces the first and the map has one
     * key.
     */
    public HashMap<String, ArrayList<ShortShop>> getShortShopsWithPermission(String shopPermission1, String shopPermission2) {
        HashMap<String, ArrayList<ShortShop>> shortShopHashMap = new HashMap<>();
        if (type.equals("supplier")) {
            shortShopHashMap.put(shopPermission1, shortShops);
            shortShopHashMap.put(shopPermission2, shortShops);
        } else if (type.equals("bypass")) {
            if (shopPermissions == null || shopPermissions.size() == 0) {
                shortShopHashMap.put(shopPermission1, new ArrayList<>());
                shortShopHashMap.put(shopPermission2, new ArrayList<>());
            } else {
                ArrayList<ShortShop> shortShops1 = new ArrayList<>();
                ArrayList<ShortShop> shortShops2 = new ArrayList<>();
                // Example: entry A has ["view","edit"] and entry B has ["view"], and the call
                // passes "view","edit". shortShops1 becomes [A's shop, B's shop] and shortShops2
                // becomes [A's shop]. A permission repeated within one entry adds that shop twice.
                for (ShopPermissionModel shopPermissionModel : shopPermissions) {
                    ArrayList<String> permissions = shopPermissionModel.getPermissions();
                    ShortShop shortShop = shopPermissionModel.getShortShop();
                    // Entries with a null permissions list are skipped and land in neither list.
                    if (permissions != null) {
                        for (String permission : permissions) {
                            // equals is called on each permission element, so elements must be
                            // non-null. A null argument matches nothing and leaves its list empty.
                            if (permission.equals(shopPermission1)) {
                                shortShops1.add(shortShop);
                            }
                            if (permission.equals(shopPermission2)) {
                                shortShops2.add(shortShop);
                            }
                        }
                    }
                }
                shortShopHashMap.put(shopPermission1, shortShops1);
                shortShopHashMap.put(shopPermission2, shortShops2);
            }
        } else {
            shortShopHashMap.put(shopPermission1, new ArrayList<>());
            shortShopHashMap.put(shopPermission2, new ArrayList<>());
        }
        return shortShopHashMap;
    }

    private ArrayList<ShortShop> shortShops;

    /**
     * Leaves every field at its declared default, so roles is an empty list and type is null until
     * set.
     */
    public Account() {
        super();
    }

    public ArrayList<String> getAuthorities() {
        return authorities;
    }

    public void setAuthorities(ArrayList<String> authorities) {
        this.authorities = authorities;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getOwnerCompanyName() {
        return ownerCompanyName;
    }

    public void setOwnerCompanyName(String ownerCompanyName) {
        this.ownerCompanyName = ownerCompanyName;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public List<Role> getRoles() {
        return roles;
    }

    public void setRoles(List<Role> roles) {
        this.roles = roles;
    }

    public void setShortShops(ArrayList<ShortShop> shortShops) {
        this.shortShops = shortShops;
    }

    public String getSupplierType() {
        return supplierType;
    }

    public void setSupplierType(String supplierType) {
        this.supplierType = supplierType;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getVerifyState() {
        return verifyState;
    }

    public void setVerifyState(int verifyState) {
        this.verifyState = verifyState;
    }

    public float getWalletBalance() {
        return walletBalance;
    }

    public void setWalletBalance(float walletBalance) {
        this.walletBalance = walletBalance;
    }

    public String getWalletId() {
        return walletId;
    }

    public void setWalletId(String walletId) {
        this.walletId = walletId;
    }

    public boolean isAccountExpired() {
        return accountExpired;
    }

    public void setAccountExpired(boolean accountExpired) {
        this.accountExpired = accountExpired;
    }

    public boolean isAccountLocked() {
        return accountLocked;
    }

    public void setAccountLocked(boolean accountLocked) {
        this.accountLocked = accountLocked;
    }

    public boolean isCredentialsExpired() {
        return credentialsExpired;
    }

    public void setCredentialsExpired(boolean credentialsExpired) {
        this.credentialsExpired = credentialsExpired;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isWalletActivated() {
        return walletActivated;
    }

    public void setWalletActivated(boolean walletActivated) {
        this.walletActivated = walletActivated;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in a fixed order that the Parcel constructor reads back one for one.
        // Adding, removing or reordering a field here needs the same change there, or every later
        // value is read from the wrong position.
        dest.writeString(this.id);
        dest.writeString(this.mobile);
        dest.writeString(this.password);
        dest.writeString(this.name);
        dest.writeString(this.nickName);
        dest.writeString(this.email);
        dest.writeFloat(this.latitude);
        dest.writeFloat(this.longitude);
        // A null typed list is written as length -1 and read back as null, so null lists stay null
        // across the round trip.
        dest.writeTypedList(this.roles);
        // Each boolean takes one byte, 1 or 0, and is read back as true for any nonzero byte.
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.accountExpired ? (byte) 1 : (byte) 0);
        dest.writeByte(this.accountLocked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.credentialsExpired ? (byte) 1 : (byte) 0);
        dest.writeInt(this.verifyState);
        dest.writeString(this.supplierType);
        dest.writeString(this.walletId);
        dest.writeByte(this.walletActivated ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.walletBalance);
        dest.writeString(this.type);
        dest.writeStringList(this.authorities);
        dest.writeString(this.avatarUrl);
        // Birthday travels as epoch milliseconds, with -1 marking null. A Date whose getTime() is
        // exactly -1 therefore comes back as null.
        dest.writeLong(this.birthday != null ? this.birthday.getTime() : -1);
        dest.writeString(this.department);
        dest.writeString(this.description);
        dest.writeInt(this.level);
        dest.writeString(this.ownerCompanyName);
        dest.writeString(this.companyName);
        dest.writeString(this.ownerId);
        dest.writeString(this.ownerName);
        dest.writeString(this.telephone);
        dest.writeString(this.title);
        dest.writeString(this.username);
        // The two shop lists are written last. Their elements are rebuilt through
        // ShopPermissionModel.CREATOR and ShortShop.CREATOR on the reading side.
        dest.writeTypedList(this.shopPermissions);
        dest.writeTypedList(this.shortShops);
    }

    /**
     * Each read consumes the next value in the order writeToParcel produced, so the parcel must be
     * positioned at the start of data written by writeToParcel. The declared field defaults are
     * overwritten.
     */
    protected Account(Parcel in) {
        this.id = in.readString();
        this.mobile = in.readString();
        this.password = in.readString();
        this.name = in.readString();
        this.nickName = in.readString();
        this.email = in.readString();
        this.latitude = in.readFloat();
        this.longitude = in.readFloat();
        // Rebuilds roles as a new list through Role.CREATOR, or null if a null list was written.
        this.roles = in.createTypedArrayList(Role.CREATOR);
        this.enabled = in.readByte() != 0;
        this.accountExpired = in.readByte() != 0;
        this.accountLocked = in.readByte() != 0;
        this.credentialsExpired = in.readByte() != 0;
        this.verifyState = in.readInt();
        this.supplierType = in.readString();
        this.walletId = in.readString();
        this.walletActivated = in.readByte() != 0;
        this.walletBalance = in.readFloat();
        this.type = in.readString();
        this.authorities = in.createStringArrayList();
        this.avatarUrl = in.readString();
        long tmpBirthday = in.readLong();
        // Turns the -1 marker back into null and any other value into a new Date.
        this.birthday = tmpBirthday == -1 ? null : new Date(tmpBirthday);
        this.department = in.readString();
        this.description = in.readString();
        this.level = in.readInt();
        this.ownerCompanyName = in.readString();
        this.companyName = in.readString();
        this.ownerId = in.readString();
        this.ownerName = in.readString();
        this.telephone = in.readString();
        this.title = in.readString();
        this.username = in.readString();
        this.shopPermissions = in.createTypedArrayList(ShopPermissionModel.CREATOR);
        this.shortShops = in.createTypedArrayList(ShortShop.CREATOR);
    }

    /**
     * Android uses this static creator to rebuild accounts. createFromParcel delegates to the
     * protected constructor, and newArray returns an array of the given size with null elements.
     */
    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel source) {
            return new Account(source);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
}
