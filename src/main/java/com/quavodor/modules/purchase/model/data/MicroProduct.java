/*
 * Describes a purchasable product that ORMLite stores as one row per productId and that Parcelable
 * lets travel in bundles, as the payment sheet does. Both constructors set card type 3 through the
 * AppData setter. The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them, so both must change together. Equality and hashing rest on productId alone, matching the
 * table's primary key.
 */
package com.quavodor.modules.purchase.model.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.utilities.AppUtils;

@DatabaseTable(tableName = "micro_products_new")
public class MicroProduct extends AppData implements Parcelable {

    /**
     * The primary key: storing two objects with the same id targets one row, and equals and
     * hashCode also compare only this value.
     */
    @DatabaseField(id = true)
    private int productId;

    @DatabaseField
    private String orderId;

    @DatabaseField
    private String productName;

    @DatabaseField
    private int boardId;

    @DatabaseField
    private int gradeId;

    @DatabaseField
    private int categoryId;

    @DatabaseField
    private int price;

    @DatabaseField
    private int strikeThroughPrice;

    @DatabaseField
    private String offerMessage;

    @DatabaseField
    private long offerEndDate;

    @DatabaseField
    private int productEndInDays;

    @DatabaseField
    private long productEndDate;

    @DatabaseField
    private int productType;

    @DatabaseField
    private long createdAt;

    @DatabaseField
    private long modifiedAt;

    /**
     * New objects start with an empty description instead of null.
     */
    @DatabaseField
    private String productDesc = "";

    @DatabaseField
    private long startDateTimeStamp;

    @DatabaseField
    private long endDateTimeStamp;

    @DatabaseField
    private int userId;

    @DatabaseField
    private int isPurchased;

    /**
     * Defaults to an empty string, like productDesc, instead of null.
     */
    @DatabaseField
    private String productShortDesc="";
    
    /**
     * Kept as a string, so it is compared as text, for example with equals("1"), not as a number.
     */
    @DatabaseField
    private String subscriptionType="0";

    @DatabaseField
    private String courseIds;

    /**
     * getIconId reads this as a single numeric id only when it holds no comma.
     */
    @DatabaseField
    private String subjectIds;

    /**
     * ORMLite builds loaded rows through this no-arg constructor and then sets the stored fields,
     * so a loaded createdAt replaces the current time set here.
     */
    public MicroProduct() {
        createdAt = System.currentTimeMillis();
        setMnCardType(3);
    }

    protected MicroProduct(Parcel in) {
        // The card type is not written to the parcel, so it is set again here.
        setMnCardType(3);
        productId = in.readInt();
        orderId = in.readString();
        productName = in.readString();
        boardId = in.readInt();
        gradeId = in.readInt();
        categoryId = in.readInt();
        price = in.readInt();
        strikeThroughPrice = in.readInt();
        offerMessage = in.readString();
        offerEndDate = in.readLong();
        productEndInDays = in.readInt();
        productEndDate = in.readLong();
        productType = in.readInt();
        createdAt = in.readLong();
        modifiedAt = in.readLong();
        productDesc = in.readString();
        startDateTimeStamp = in.readLong();
        endDateTimeStamp = in.readLong();
        userId = in.readInt();
        isPurchased = in.readInt();
        productShortDesc = in.readString();
        subscriptionType = in.readString();
        courseIds = in.readString();
        subjectIds = in.readString();
        // Any nonzero byte restores true, matching the 1 or 0 that writeToParcel writes.
        isSelected = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name to rebuild products from a parcel.
     */
    public static final Creator<MicroProduct> CREATOR = new Creator<MicroProduct>() {
        @Override
        public MicroProduct createFromParcel(Parcel in) {
            return new MicroProduct(in);
        }

        @Override
        public MicroProduct[] newArray(int size) {
            return new MicroProduct[size];
        }
    };

    /**
     * Not a database field, so selection is lost on storage but survives parceling.
     */
    private boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Returns the id only for one bare number: "12" gives 12, while "3,7", an empty string, null
     * or "-5" all give 0, since isDigitsOnly rejects a minus sign.
     */
    public int getIconId() {
        if (!TextUtils.isEmpty(subjectIds) && (!subjectIds.contains(",") && TextUtils.isDigitsOnly(subjectIds))) {
            return AppUtils.parseInt(subjectIds, 0);
        }
        return 0;
    }

    public String getSubjectIds() {
        return subjectIds;
    }

    public void setSubjectIds(String subjectIds) {
        this.subjectIds = subjectIds;
    }

    public String getCourseIds() {
        return courseIds;
    }

    public void setCourseIds(String courseIds) {
        this.courseIds = courseIds;
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public void setSubscriptionType(String subscriptionType) {
        this.subscriptionType = subscriptionType;
    }


    public String getProductShortDesc() {
        return productShortDesc;
    }

    public void setProductShortDesc(String productShortDesc) {
        this.productShortDesc = productShortDesc;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getIsPurchased() {
        return isPurchased;
    }

    public void setIsPurchased(int isPurchased) {
        this.isPurchased = isPurchased;
    }

    public long getStartDateTimeStamp() {
        return startDateTimeStamp;
    }

    public void setStartDateTimeStamp(long startDateTimeStamp) {
        this.startDateTimeStamp = startDateTimeStamp;
    }

    public long getEndDateTimeStamp() {
        return endDateTimeStamp;
    }

    public void setEndDateTimeStamp(long endDateTimeStamp) {
        this.endDateTimeStamp = endDateTimeStamp;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public long getOfferEndDate() {
        return offerEndDate;
    }

    public void setOfferEndDate(long offerEndDate) {
        this.offerEndDate = offerEndDate;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getBoardId() {
        return boardId;
    }

    public void setBoardId(int boardId) {
        this.boardId = boardId;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getStrikeThroughPrice() {
        return strikeThroughPrice;
    }

    public void setStrikeThroughPrice(int strikeThroughPrice) {
        this.strikeThroughPrice = strikeThroughPrice;
    }

    public String getOfferMessage() {
        return offerMessage;
    }

    public void setOfferMessage(String offerMessage) {
        this.offerMessage = offerMessage;
    }

    public int getProductEndInDays() {
        return productEndInDays;
    }

    public void setProductEndInDays(int productEndInDays) {
        this.productEndInDays = productEndInDays;
    }

    public long getProductEndDate() {
        return productEndDate;
    }

    public void setProductEndDate(long productEndDate) {
        this.productEndDate = productEndDate;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(long modifiedAt) {
        this.modifiedAt = modifiedAt;
    }


    @Override
    public int describeContents() {
        // Zero tells Android the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the reads in the Parcel constructor field for field, ending with
        // isSelected as one byte.
        dest.writeInt(productId);
        dest.writeString(orderId);
        dest.writeString(productName);
        dest.writeInt(boardId);
        dest.writeInt(gradeId);
        dest.writeInt(categoryId);
        dest.writeInt(price);
        dest.writeInt(strikeThroughPrice);
        dest.writeString(offerMessage);
        dest.writeLong(offerEndDate);
        dest.writeInt(productEndInDays);
        dest.writeLong(productEndDate);
        dest.writeInt(productType);
        dest.writeLong(createdAt);
        dest.writeLong(modifiedAt);
        dest.writeString(productDesc);
        dest.writeLong(startDateTimeStamp);
        dest.writeLong(endDateTimeStamp);
        dest.writeInt(userId);
        dest.writeInt(isPurchased);
        dest.writeString(productShortDesc);
        dest.writeString(subscriptionType);
        dest.writeString(courseIds);
        dest.writeString(subjectIds);
        // Parcel has no plain boolean write here, so the flag goes out as 1 or 0.
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    /**
     * Equality uses productId alone. Objects of other classes are never equal, and null counts as
     * id 0, so a product with id 0 equals null.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && !(obj instanceof MicroProduct)) {
            return false;
        }
        return this.productId == (obj == null ? 0 : ((MicroProduct) obj).productId);
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, so two objects with equal ids fall into the same
        // hash bucket and count as one in a HashSet.
        return productId;
    }
}
