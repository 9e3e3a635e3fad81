/*
 * Holds one user's profile as six strings and one int type, and carries it across Android parcels.
 * The parcel constructor and writeToParcel share one fixed order of seven values, and CREATOR
 * rebuilds instances from that order; PopularQuesData reads its user list through this CREATOR.
 */
package com.quavodor.modules.ana.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.model.data.AppData;

public class PopularQuesUserData extends AppData implements Parcelable{
    
    private String userId;
    
    private String userFullName;
    
    private String userGradeId;
      
    private String userBoardId;

    /**
     * The only int field, so it is written with writeInt and read with readInt in the fifth slot,
     * while every other field goes as a string.
     */
    private int userType;
    
    private String userImageUrl;
    
    private String userSchoolName;

    /**
     * @return the userImageUrl
     */
    public String getUserImageUrl() {
        return userImageUrl;
    }

    /**
     * @param userImageUrl the userImageUrl to set
     */
    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    /**
     * @return the userType
     */
    public int getUserType() {
        return userType;
    }

    /**
     * @param userType the userType to set
     */
    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * @return the userBoardId
     */
    public String getUserBoardId() {
        return userBoardId;
    }

    /**
     * @param userBoardId the userBoardId to set
     */
    public void setUserBoardId(String userBoardId) {
        this.userBoardId = userBoardId;
    }

    /**
     * @return the userGradeId
     */
    public String getUserGradeId() {
        return userGradeId;
    }

    /**
     * @param userGradeId the userGradeId to set
     */
    public void setUserGradeId(String userGradeId) {
        this.userGradeId = userGradeId;
    }

    /**
     * @return the userFullName
     */
    public String getUserFullName() {
        return userFullName;
    }

    /**
     * @param userFullName the userFullName to set
     */
    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    /**
     * @return the userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @param userId the userId to set
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @return the userSchoolName
     */
    public String getUserSchoolName() {
        return userSchoolName;
    }

    /**
     * @param userSchoolName the userSchoolName to set
     */
    public void setUserSchoolName(String userSchoolName) {
        this.userSchoolName = userSchoolName;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this; createFromParcel passes the parcel to the protected constructor,
     * and newArray only allocates an array with null slots.
     */
    public static final Creator<PopularQuesUserData> CREATOR = new Creator<PopularQuesUserData>() {
        @Override
        public PopularQuesUserData createFromParcel(Parcel in) {
            return new PopularQuesUserData(in);
        }

        @Override
        public PopularQuesUserData[] newArray(int size) {
            return new PopularQuesUserData[size];
        }
    };

    /**
     * No-arg constructor for building an instance in code and filling it through the setters.
     */
    public PopularQuesUserData() {

    }

    /**
     * Reads the seven values in writeToParcel's order: id, name, grade id, board id, type, image
     * URL, school name. Changing one method without the other misassigns every later value;
     * swapping name and grade id, for example, loads each into the other's field.
     */
    protected PopularQuesUserData(Parcel in) {
        
        userId = in.readString();
        userFullName = in.readString();
        userGradeId = in.readString();
        userBoardId = in.readString();
        userType = in.readInt();
        userImageUrl = in.readString();
        userSchoolName = in.readString();
    }

    /**
     * The flags argument is ignored; a null string field is written as null and read back as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(userId);
        parcel.writeString(userFullName);
        parcel.writeString(userGradeId);
        parcel.writeString(userBoardId);
        parcel.writeInt(userType);
        parcel.writeString(userImageUrl);
        parcel.writeString(userSchoolName);
    }
}
