/*
 * Holds one order line with a quantity, three integer price fields, text notes, a string parameter
 * map, attachments and two timestamps, and makes it Parcelable so it can pass between Android
 * components. The protected constructor and writeToParcel must read and write the same fields in
 * the same order, because a Parcel carries no field names. CREATOR is the entry point Android uses
 * to rebuild an item. plusNum and minusNum change only quantity and leave totalPrice untouched.
 */
package com.lorleria.linkeddesigner.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class NewProjectOrderItem implements Parcelable
{
    private String id;
    private String unit;
    /**
     * Starts at 1 for objects built with the no-arg constructor; the parcel constructor replaces
     * it with whatever was written.
     */
    private int quantity = 1;
    private int unitPrice;
    private int quotationUnitPrice;
    /**
     * Stored as given; nothing in this class recomputes it from quantity and unitPrice.
     */
    private int totalPrice;
    private String content;
    private String notes;
    private String businessId;
    private String subBusinessId;
    /**
     * Begins as an empty map, but the parcel constructor overwrites it with the deserialized
     * value, which is null if null was written.
     */
    private HashMap<String, String> parameters = new HashMap<>();
    private ArrayList<FileInfo> attachments;
    private String supplierNotes;
    private String systemModifyMessage;
    private Date updateTimestamp;
    private Date createTimestamp;
    private ArrayList<String> attachmentIds;

    public NewProjectOrderItem()
    {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Inserting, removing or
     * reordering a field on one side only shifts every later read onto the wrong data.
     */
    protected NewProjectOrderItem(Parcel in)
    {
        id = in.readString();
        unit = in.readString();
        quantity = in.readInt();
        unitPrice = in.readInt();
        quotationUnitPrice = in.readInt();
        totalPrice = in.readInt();
        content = in.readString();
        notes = in.readString();
        businessId = in.readString();
        subBusinessId = in.readString();
        // The serialized map comes back as a raw HashMap and is assigned unchecked to the
        // String-to-String field.
        parameters = (HashMap) in.readSerializable();
        // Rebuilds each attachment through FileInfo.CREATOR, matching the writeTypedList call in
        // writeToParcel.
        attachments = in.createTypedArrayList(FileInfo.CREATOR);
        supplierNotes = in.readString();
        systemModifyMessage = in.readString();
        // -1 is the marker for a null date; any other long is milliseconds since the epoch, so
        // 1000 becomes a Date one second after it.
        long tmpUpdateTimestamp = in.readLong();
        updateTimestamp = tmpUpdateTimestamp == -1 ? null : new Date(tmpUpdateTimestamp);
        long tmpCreateTimestamp = in.readLong();
        createTimestamp = tmpCreateTimestamp == -1 ? null : new Date(tmpCreateTimestamp);
        attachmentIds = in.createStringArrayList();
    }

    /**
     * Android locates this public static field by name to recreate items from a Parcel and to
     * allocate arrays of them.
     */
    public static final Creator<NewProjectOrderItem> CREATOR = new Creator<NewProjectOrderItem>()
    {
        @Override
        public NewProjectOrderItem createFromParcel(Parcel in)
        {
            return new NewProjectOrderItem(in);
        }

        @Override
        public NewProjectOrderItem[] newArray(int size)
        {
            return new NewProjectOrderItem[size];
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

    public String getUnit()
    {
        return this.unit;
    }

    public void setUnit(String unit)
    {
        this.unit = unit;
    }

    public int getQuantity()
    {
        return this.quantity;
    }

    public void setQuantity(int quantity)
    {
        this.quantity = quantity;
    }

    public int getUnitPrice()
    {
        return this.unitPrice;
    }

    public void setUnitPrice(int unitPrice)
    {
        this.unitPrice = unitPrice;
    }

    public int getQuotationUnitPrice()
    {
        return this.quotationUnitPrice;
    }

    public void setQuotationUnitPrice(int quotationUnitPrice)
    {
        this.quotationUnitPrice = quotationUnitPrice;
    }

    public int getTotalPrice()
    {
        return this.totalPrice;
    }

    public void setTotalPrice(int totalPrice)
    {
        this.totalPrice = totalPrice;
    }

    public String getContent()
    {
        return this.content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getNotes()
    {
        return this.notes;
    }

    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    public String getBusinessId()
    {
        return this.businessId;
    }

    public void setBusinessId(String businessId)
    {
        this.businessId = businessId;
    }

    public String getSubBusinessId()
    {
        return this.subBusinessId;
    }

    public void setSubBusinessId(String subBusinessId)
    {
        this.subBusinessId = subBusinessId;
    }

    public HashMap<String, String> getParameters()
    {
        return this.parameters;
    }

    public void setParameters(HashMap<String, String> parameters)
    {
        this.parameters = parameters;
    }

    /**
     * Returns the stored list itself, not a copy, so callers that modify it change this item.
     */
    public ArrayList<FileInfo> getAttachments()
    {
        return this.attachments;
    }

    public void setAttachments(ArrayList<FileInfo> attachments)
    {
        this.attachments = attachments;
    }

    public String getSupplierNotes()
    {
        return this.supplierNotes;
    }

    public void setSupplierNotes(String supplierNotes)
    {
        this.supplierNotes = supplierNotes;
    }

    public String getSystemModifyMessage()
    {
        return this.systemModifyMessage;
    }

    public void setSystemModifyMessage(String systemModifyMessage)
    {
        this.systemModifyMessage = systemModifyMessage;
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

    public ArrayList<String> getAttachmentIds()
    {
        return this.attachmentIds;
    }

    public void setAttachmentIds(ArrayList<String> attachmentIds)
    {
        this.attachmentIds = attachmentIds;
    }

    /**
     * Increments quantity without an upper bound; at Integer.MAX_VALUE it wraps to
     * Integer.MIN_VALUE.
     */
    public void plusNum()
    {
        quantity++;
    }

    /**
     * Decrements with no lower bound, so a quantity of 1 becomes 0 and then negative; callers must
     * guard the minimum themselves.
     */
    public void minusNum()
    {
        quantity--;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(id);
        dest.writeString(unit);
        dest.writeInt(quantity);
        dest.writeInt(unitPrice);
        dest.writeInt(quotationUnitPrice);
        dest.writeInt(totalPrice);
        dest.writeString(content);
        dest.writeString(notes);
        dest.writeString(businessId);
        dest.writeString(subBusinessId);
        // Written as one Java-serialized object, so the whole map travels as a single value.
        dest.writeSerializable(parameters);
        dest.writeTypedList(attachments);
        dest.writeString(supplierNotes);
        dest.writeString(systemModifyMessage);
        // Null dates become -1, so a date whose time is exactly -1 ms also reads back as null.
        dest.writeLong(updateTimestamp != null ? updateTimestamp.getTime() : -1);
        dest.writeLong(createTimestamp != null ? createTimestamp.getTime() : -1);
        dest.writeStringList(attachmentIds);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }
}
