/*
 * Holds one project order's data on the client and carries it between Android components by
 * flattening it into a Parcel. Callers fill and read it through plain getters and setters, which
 * hand out the stored list, map and Date references themselves rather than copies. writeToParcel
 * writes every field in a fixed sequence, and the protected Parcel constructor reads them back in
 * exactly that sequence, reached through CREATOR. Dates travel as epoch milliseconds, with -1
 * standing for null, and the parameters map goes through Java serialization.
 */
package com.lorleria.linkeddesigner.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Implementing Parcelable lets the system flatten this object into a Parcel and rebuild it later
 * through CREATOR, for example when it is put into a Bundle.
 */
public class NewProjectModel implements Parcelable {
    private String id;
    private String sku;
    private String name;
    private String companyName;
    private String description;
    private String categoryId; // 订单标签：不能为空
    private String businessId; //"business id"
    private String purpose; // 订单目的：0为已委托，1为查看报价
    private String referenceId; // 能引用的物体（主要是Quotation订单）
    private String referenceType = null; //"order":表示引用的是订单，"quotation":表示引用的是报价单
    /**
     * Like endDate, extraAgreementEndDate and the two timestamps, this Date is parcelled as a long
     * of epoch milliseconds, and a null Date is written as -1 and read back as null.
     */
    private Date startDate; // 项目初步日期
    private Date endDate;
    private CityLocationWrapper projectLocation; // 订单项目位置信息
    private String materialPreparationState; // 主要材料准备的情况 0:乙方准备材料 1:甲方准备材料 2:部分由甲方准备  3：其他情况
    /**
     * Unlike tags and the other lists, this one starts as null. On a fresh instance
     * getMaterialProvidedTypes can return null, and a null list written to the parcel comes back
     * null.
     */
    private ArrayList<String> materialProvidedTypes; // 甲方准备材料的情况是枚举类型数组
    /**
     * Starts as an empty list, so a new instance can be appended to through getTags without a null
     * check. The Parcel constructor replaces it with whatever list was read.
     */
    private ArrayList<String> tags = new ArrayList<>();
    private ArrayList<NewProjectOrderItem> items = new ArrayList<>();
    /**
     * Amounts here and below are plain ints, so the largest value they can hold is
     * Integer.MAX_VALUE, 2147483647 units, and sums of them can overflow silently.
     */
    private int budget; // 预计预算(分)
    private int quotation; // 预计报价(分)
    private int totalPrice; // 订单项目核定价格——甲方确认后的乙方报价(分)
    private int adjustedPrice; // 订单最终价格(订单过程中调整的价格)
    /**
     * Stored only as given. Nothing in this class sums it from items, so it stays in step with
     * items only if callers keep it so.
     */
    private int totalQuantity;
    private int state; // 订单状态——已提交，已确认(自动填充), 项目中(自动填充), 质检中(自动填充)，待计价，待价格确定，项目结束(扣除佣金后自动填充)，全部完成评价结束(自动填充)，已调整, 修改中，待上传修改结果，已拒绝
    private String stateMessage;
    private int confirmState; // 订单核定价表状态——待上传, 待甲方确认, 待乙方确认, 已确认, 是否需要乙方（订单）价格确定审核(服务器填充)
    /**
     * A new instance starts with this marker string. The Parcel constructor overwrites it with
     * whatever was written, including null if a caller had set null.
     */
    private String confirmId = "dealInitialized"; // 特定某次报价确认的id
    private String requestMessage; // 申请附言
    private String confirmMessage; // 审核留言
    private ArrayList<FileInfo> attachments = new ArrayList<>();
    private String notes; // 对方看到的商家订单备注
    private String supplierNotes; // 对方看不到的商家备注
    private String systemModifyMessage; // 系统自动修改信息

    /**
     * Both node lists are parcelled with writeTypedList and rebuilt with ProjectStateNode.CREATOR,
     * so each element's own writeToParcel decides what survives the trip.
     */
    private ArrayList<ProjectStateNode> projectStateNodes = new ArrayList<>();
    private ArrayList<ProjectStateNode> confirmedExtraAgreementableNodes = new ArrayList<>();
    private int extraAgreementPrice; // 额外价格
    private Date extraAgreementEndDate;
    private int paidAmount; // 甲方已支付价格(分)

    /**
     * Defaults to -1 rather than Java's int default of 0. The value is stored and parcelled as is,
     * with no check against totalNodeQuantity or the size of projectStateNodes.
     */
    private int confirmedNodeIndex = -1; // 已确认项目阶段顺序
    private int totalNodeQuantity = 0; // 订单总共的工作步骤

    private UserDealReview userDealReview;
    private ProjectReview projectReview;
    /**
     * Declared as HashMap rather than Map because it is written with writeSerializable and the
     * Parcel constructor casts the result back to HashMap.
     */
    private HashMap<String, String> parameters = new HashMap<>();
    private Date updateTimestamp;
    private Date createTimestamp;

    private String partyAUserTelephone; // 手机号码
    private String partyAUserAvatarUrl; // 头像
    private String shopTelephone; // 商家联系方式
    private String shopLogoUrl; // 商家logo
    private String shopName;
    private String partyAUserName;
    private String shopId;
    private String partyAUserId;
    private String projectReviewId;
    private String userDealReviewId;
    /**
     * Kept apart from attachments. Both are parcelled independently, and nothing here keeps the
     * ids and the FileInfo entries aligned.
     */
    private ArrayList<String> attachmentIds = new ArrayList<>(); // 上传附件的url列表

    private ArrayList<String> stringItems; // 拟协议信息所需设计的的内容
    private int orderType = 0; //0:报价单优化订单，默认为0; 1:搜索引擎定单优化订单
    private int unitPrice; // 拟协议信息所需设计的的单价
    /**
     * Parcelled with writeFloat, so it keeps only float precision, about seven significant digits,
     * e.g. 0.123456789 comes back as roughly 0.12345679.
     */
    private float priceRatio; // 拟协议信息所需设计的中标单价比万块价格

    /**
     * Leaves every field at its initializer value. tags, items, attachments, both node lists and
     * attachmentIds start as empty lists and parameters as an empty map. confirmId holds its
     * marker, confirmedNodeIndex is -1, and all other fields are null, 0 or 0.0f.
     */
    public NewProjectModel() {
        // empty
    }

    public String getId() {
        return id;
    }

    public String getSku() {
        return sku;
    }

    public String getName() {
        return name;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getDescription() {
        return description;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getBusinessId() {
        return businessId;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public String getReferenceType() {
        return referenceType;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public CityLocationWrapper getProjectLocation() {
        return projectLocation;
    }

    public String getMaterialPreparationState() {
        return materialPreparationState;
    }

    /**
     * May return null, both on a fresh instance and after a parcel round trip of a null list.
     */
    public ArrayList<String> getMaterialProvidedTypes() {
        return materialProvidedTypes;
    }

    /**
     * Returns the stored list itself, so adding or removing through it changes this model
     * directly.
     */
    public ArrayList<String> getTags() {
        return tags;
    }

    /**
     * Returns the stored list, and changes made through it are seen by later writeToParcel calls.
     */
    public ArrayList<NewProjectOrderItem> getItems() {
        return items;
    }

    public int getBudget() {
        return budget;
    }

    public int getQuotation() {
        return quotation;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public int getAdjustedPrice() {
        return adjustedPrice;
    }

    public int getTotalQuantity() {
        return totalQuantity;
    }

    public int getState() {
        return state;
    }

    public String getStateMessage() {
        return stateMessage;
    }

    public int getConfirmState() {
        return confirmState;
    }

    public String getConfirmId() {
        return confirmId;
    }

    public String getRequestMessage() {
        return requestMessage;
    }

    public String getConfirmMessage() {
        return confirmMessage;
    }

    public ArrayList<FileInfo> getAttachments() {
        return attachments;
    }

    public String getNotes() {
        return notes;
    }

    public String getSupplierNotes() {
        return supplierNotes;
    }

    public String getSystemModifyMessage() {
        return systemModifyMessage;
    }

    public int getPaidAmount() {
        return paidAmount;
    }

    public ArrayList<ProjectStateNode> getProjectStateNodes() {
        return projectStateNodes;
    }

    public ArrayList<ProjectStateNode> getConfirmedExtraAgreementableNodes() {
        return confirmedExtraAgreementableNodes;
    }

    public Date getExtraAgreementEndDate() {
        return extraAgreementEndDate;
    }

    public int getExtraAgreementPrice() {
        return extraAgreementPrice;
    }

    /**
     * Returns -1 until a caller or a parcel sets another value.
     */
    public int getConfirmedNodeIndex() {
        return confirmedNodeIndex;
    }

    public int getTotalNodeQuantity() {
        return totalNodeQuantity;
    }

    public UserDealReview getUserDealReview() {
        return userDealReview;
    }

    public ProjectReview getProjectReview() {
        return projectReview;
    }

    /**
     * Returns the live map. Entries put into it are serialized along with the model on the next
     * writeToParcel.
     */
    public HashMap<String, String> getParameters() {
        return parameters;
    }

    public Date getUpdateTimestamp() {
        return updateTimestamp;
    }

    public Date getCreateTimestamp() {
        return createTimestamp;
    }

    public String getPartyAUserTelephone() {
        return partyAUserTelephone;
    }

    public String getPartyAUserAvatarUrl() {
        return partyAUserAvatarUrl;
    }

    public String getShopTelephone() {
        return shopTelephone;
    }

    public String getShopLogoUrl() {
        return shopLogoUrl;
    }

    public String getShopName() {
        return shopName;
    }

    public String getPartyAUserName() {
        return partyAUserName;
    }

    public String getShopId() {
        return shopId;
    }

    public String getPartyAUserId() {
        return partyAUserId;
    }

    public String getProjectReviewId() {
        return projectReviewId;
    }

    public String getUserDealReviewId() {
        return userDealReviewId;
    }

    public ArrayList<String> getAttachmentIds() {
        return attachmentIds;
    }

    public int getOrderType() {
        return orderType;
    }

    /**
     * May be null, since stringItems has no initializer.
     */
    public ArrayList<String> getStringItems() {
        return stringItems;
    }

    public int getUnitPrice() {
        return unitPrice;
    }

    public float getPriceRatio() {
        return priceRatio;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setBusinessId(String businessId) { this.businessId = businessId;}

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public void setReferenceType(String referenceType) {
        this.referenceType = referenceType;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setProjectLocation(CityLocationWrapper projectLocation) {
        this.projectLocation = projectLocation;
    }

    public void setMaterialPreparationState(String materialPreparationState) {
        this.materialPreparationState = materialPreparationState;
    }

    public void setMaterialProvidedTypes(ArrayList<String> materialProvidedTypes) {
        this.materialProvidedTypes = materialProvidedTypes;
    }

    /**
     * Stores the reference as given. Passing null is accepted, and the list is then parcelled as
     * null and read back as null.
     */
    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    /**
     * Same as setTags: the caller's list is shared, not copied, and null survives the parcel trip
     * as null.
     */
    public void setItems(ArrayList<NewProjectOrderItem> items) {
        this.items = items;
    }

    public void setBudget(int budget) {
        this.budget = budget;
    }

    public void setQuotation(int quotation) {
        this.quotation = quotation;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setAdjustedPrice(int adjustedPrice) {
        this.adjustedPrice = adjustedPrice;
    }

    public void setTotalQuantity(int totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStateMessage(String stateMessage) {
        this.stateMessage = stateMessage;
    }

    public void setConfirmState(int confirmState) {
        this.confirmState = confirmState;
    }

    /**
     * Replacing the marker with null is allowed, and writeString carries the null through the
     * parcel.
     */
    public void setConfirmId(String confirmId) {
        this.confirmId = confirmId;
    }

    public void setRequestMessage(String requestMessage) {
        this.requestMessage = requestMessage;
    }

    public void setConfirmMessage(String confirmMessage) {
        this.confirmMessage = confirmMessage;
    }

    public void setAttachments(ArrayList<FileInfo> attachments) {
        this.attachments = attachments;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setSupplierNotes(String supplierNotes) {
        this.supplierNotes = supplierNotes;
    }

    public void setSystemModifyMessage(String systemModifyMessage) {
        this.systemModifyMessage = systemModifyMessage;
    }

    public void setProjectStateNodes(ArrayList<ProjectStateNode> projectStateNodes) {
        this.projectStateNodes = projectStateNodes;
    }

    public void setConfirmedExtraAgreementableNodes(ArrayList<ProjectStateNode> confirmedExtraAgreementableNodes) {
        this.confirmedExtraAgreementableNodes = confirmedExtraAgreementableNodes;
    }

    public void setExtraAgreementPrice(int extraAgreementPrice) {
        this.extraAgreementPrice = extraAgreementPrice;
    }

    public void setExtraAgreementEndDate(Date extraAgreementEndDate) {
        this.extraAgreementEndDate = extraAgreementEndDate;
    }

    public void setPaidAmount(int paidAmount) {
        this.paidAmount = paidAmount;
    }

    /**
     * No range check is made, so any int, including values beyond totalNodeQuantity, is stored and
     * parcelled unchanged.
     */
    public void setConfirmedNodeIndex(int confirmedNodeIndex) {
        this.confirmedNodeIndex = confirmedNodeIndex;
    }

    public void setTotalNodeQuantity(int totalNodeQuantity) {
        this.totalNodeQuantity = totalNodeQuantity;
    }

    public void setUserDealReview(UserDealReview userDealReview) {
        this.userDealReview = userDealReview;
    }

    public void setProjectReview(ProjectReview projectReview) {
        this.projectReview = projectReview;
    }

    /**
     * A null map is accepted. writeSerializable then writes a null marker, and the Parcel
     * constructor restores parameters as null instead of an empty map.
     */
    public void setParameters(HashMap<String, String> parameters) {
        this.parameters = parameters;
    }

    public void setUpdateTimestamp(Date updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public void setCreateTimestamp(Date createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public void setPartyAUserTelephone(String partyAUserTelephone) {
        this.partyAUserTelephone = partyAUserTelephone;
    }

    public void setPartyAUserAvatarUrl(String partyAUserAvatarUrl) {
        this.partyAUserAvatarUrl = partyAUserAvatarUrl;
    }

    public void setShopTelephone(String shopTelephone) {
        this.shopTelephone = shopTelephone;
    }

    public void setShopLogoUrl(String shopLogoUrl) {
        this.shopLogoUrl = shopLogoUrl;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setPartyAUserName(String partyAUserName) {
        this.partyAUserName = partyAUserName;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setPartyAUserId(String partyAUserId) {
        this.partyAUserId = partyAUserId;
    }

    public void setProjectReviewId(String projectReviewId) {
        this.projectReviewId = projectReviewId;
    }

    public void setUserDealReviewId(String userDealReviewId) {
        this.userDealReviewId = userDealReviewId;
    }

    public void setAttachmentIds(ArrayList<String> attachmentIds) {
        this.attachmentIds = attachmentIds;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setStringItems(ArrayList<String> stringItems) {
        this.stringItems = stringItems;
    }

    public void setUnitPrice(int unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setPriceRatio(float priceRatio) {
        this.priceRatio = priceRatio;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written data includes file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.sku);
        dest.writeString(this.name);
        dest.writeString(this.companyName);
        dest.writeString(this.description);
        dest.writeString(this.categoryId);
        dest.writeString(this.businessId);
        dest.writeString(this.purpose);
        dest.writeString(this.referenceId);
        dest.writeString(this.referenceType);
        // For example, a startDate of 1000 ms after the epoch is written as 1000, and a null
        // startDate as -1.
        dest.writeLong(this.startDate != null ? this.startDate.getTime() : -1);
        dest.writeLong(this.endDate != null ? this.endDate.getTime() : -1);
        // writeParcelable records the object's class name before its contents and accepts null,
        // which lets readParcelable rebuild the right type or return null.
        dest.writeParcelable(this.projectLocation, flags);
        dest.writeString(this.materialPreparationState);
        // writeStringList writes a length of -1 for a null list, which createStringArrayList turns
        // back into null rather than an empty list.
        dest.writeStringList(this.materialProvidedTypes);
        dest.writeStringList(this.tags);
        // Each element is written through its own writeToParcel. The reader must use
        // NewProjectOrderItem.CREATOR at the matching position.
        dest.writeTypedList(this.items);
        dest.writeInt(this.budget);
        dest.writeInt(this.quotation);
        dest.writeInt(this.totalPrice);
        dest.writeInt(this.adjustedPrice);
        dest.writeInt(this.totalQuantity);
        dest.writeInt(this.state);
        dest.writeString(this.stateMessage);
        dest.writeInt(this.confirmState);
        dest.writeString(this.confirmId);
        dest.writeString(this.requestMessage);
        dest.writeString(this.confirmMessage);
        dest.writeTypedList(this.attachments);
        dest.writeString(this.notes);
        dest.writeString(this.supplierNotes);
        dest.writeString(this.systemModifyMessage);
        dest.writeTypedList(this.projectStateNodes);
        dest.writeTypedList(this.confirmedExtraAgreementableNodes);
        dest.writeInt(this.extraAgreementPrice);
        dest.writeLong(this.extraAgreementEndDate != null ? this.extraAgreementEndDate.getTime() : -1);
        dest.writeInt(this.paidAmount);
        dest.writeInt(this.confirmedNodeIndex);
        dest.writeInt(this.totalNodeQuantity);
        dest.writeParcelable(this.userDealReview, flags);
        dest.writeParcelable(this.projectReview, flags);
        // The HashMap goes through Java serialization, which writes class metadata along with the
        // keys and values.
        dest.writeSerializable(this.parameters);
        dest.writeLong(this.updateTimestamp != null ? this.updateTimestamp.getTime() : -1);
        dest.writeLong(this.createTimestamp != null ? this.createTimestamp.getTime() : -1);
        dest.writeString(this.partyAUserTelephone);
        dest.writeString(this.partyAUserAvatarUrl);
        dest.writeString(this.shopTelephone);
        dest.writeString(this.shopLogoUrl);
        dest.writeString(this.shopName);
        dest.writeString(this.partyAUserName);
        dest.writeString(this.shopId);
        dest.writeString(this.partyAUserId);
        dest.writeString(this.projectReviewId);
        dest.writeString(this.userDealReviewId);
        dest.writeStringList(this.attachmentIds);
        dest.writeStringList(this.stringItems);
        dest.writeInt(this.orderType);
        dest.writeInt(this.unitPrice);
        // The last value written; anything new should be added after it and read after priceRatio
        // in the constructor.
        dest.writeFloat(this.priceRatio);
    }

    /**
     * Rebuilds an instance from a parcel made by writeToParcel. Field initializers run first and
     * are then overwritten by the values read, so the empty-list defaults and the confirmId marker
     * do not survive if the sender wrote null.
     */
    protected NewProjectModel(Parcel in) {
        this.id = in.readString();
        this.sku = in.readString();
        this.name = in.readString();
        this.companyName = in.readString();
        this.description = in.readString();
        this.categoryId = in.readString();
        this.businessId = in.readString();
        this.purpose = in.readString();
        this.referenceId = in.readString();
        this.referenceType = in.readString();
        // Reverses the date encoding: -1 becomes null, and any other value becomes a Date at that
        // many milliseconds from the epoch.
        long tmpStartDate = in.readLong();
        this.startDate = tmpStartDate == -1 ? null : new Date(tmpStartDate);
        long tmpEndDate = in.readLong();
        this.endDate = tmpEndDate == -1 ? null : new Date(tmpEndDate);
        // The class loader lets readParcelable find the class named in the parcel, which matters
        // when the parcel is read in another process.
        this.projectLocation = in.readParcelable(CityLocationWrapper.class.getClassLoader());
        this.materialPreparationState = in.readString();
        // Returns null when the writer saw a null list, so even the lists that start empty can end
        // up null here.
        this.materialProvidedTypes = in.createStringArrayList();
        this.tags = in.createStringArrayList();
        // createTypedArrayList calls NewProjectOrderItem.CREATOR once for each element written by
        // writeTypedList.
        this.items = in.createTypedArrayList(NewProjectOrderItem.CREATOR);
        this.budget = in.readInt();
        this.quotation = in.readInt();
        this.totalPrice = in.readInt();
        this.adjustedPrice = in.readInt();
        this.totalQuantity = in.readInt();
        this.state = in.readInt();
        this.stateMessage = in.readString();
        this.confirmState = in.readInt();
        this.confirmId = in.readString();
        this.requestMessage = in.readString();
        this.confirmMessage = in.readString();
        this.attachments = in.createTypedArrayList(FileInfo.CREATOR);
        this.notes = in.readString();
        this.supplierNotes = in.readString();
        this.systemModifyMessage = in.readString();
        this.projectStateNodes = in.createTypedArrayList(ProjectStateNode.CREATOR);
        this.confirmedExtraAgreementableNodes = in.createTypedArrayList(ProjectStateNode.CREATOR);
        this.extraAgreementPrice = in.readInt();
        long tmpExtraAgreementEndDate = in.readLong();
        this.extraAgreementEndDate = tmpExtraAgreementEndDate == -1 ? null : new Date(tmpExtraAgreementEndDate);
        this.paidAmount = in.readInt();
        this.confirmedNodeIndex = in.readInt();
        this.totalNodeQuantity = in.readInt();
        this.userDealReview = in.readParcelable(UserDealReview.class.getClassLoader());
        this.projectReview = in.readParcelable(ProjectReview.class.getClassLoader());
        // Unchecked cast. It holds for parcels written by this class because the field type is
        // HashMap, and readSerializable returns null when null was written.
        this.parameters = (HashMap<String, String>) in.readSerializable();
        long tmpUpdateTimestamp = in.readLong();
        this.updateTimestamp = tmpUpdateTimestamp == -1 ? null : new Date(tmpUpdateTimestamp);
        long tmpCreateTimestamp = in.readLong();
        this.createTimestamp = tmpCreateTimestamp == -1 ? null : new Date(tmpCreateTimestamp);
        this.partyAUserTelephone = in.readString();
        this.partyAUserAvatarUrl = in.readString();
        this.shopTelephone = in.readString();
        this.shopLogoUrl = in.readString();
        this.shopName = in.readString();
        this.partyAUserName = in.readString();
        this.shopId = in.readString();
        this.partyAUserId = in.readString();
        this.projectReviewId = in.readString();
        this.userDealReviewId = in.readString();
        this.attachmentIds = in.createStringArrayList();
        this.stringItems = in.createStringArrayList();
        this.orderType = in.readInt();
        this.unitPrice = in.readInt();
        // The last value read, and it must stay paired with the writeFloat call at the end of
        // writeToParcel.
        this.priceRatio = in.readFloat();
    }

    /**
     * Android finds this static field by its exact name CREATOR when rebuilding the object, so it
     * must stay public, static and named this way.
     */
    public static final Parcelable.Creator<NewProjectModel> CREATOR = new Parcelable.Creator<NewProjectModel>() {
        @Override
        public NewProjectModel createFromParcel(Parcel source) {
            // Delegates to the protected constructor, which does all the field reading.
            return new NewProjectModel(source);
        }

        @Override
        public NewProjectModel[] newArray(int size) {
            // Returns an array of the requested size with every slot null, for the framework to
            // fill.
            return new NewProjectModel[size];
        }
    };
}
