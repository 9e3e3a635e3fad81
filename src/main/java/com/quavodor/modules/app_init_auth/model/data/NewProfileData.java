/*
 * Maps one user's profile onto a single ORMLite row keyed by userId. Parsers fill a new object
 * through the setters and save it. ORMLite reads it back by building the object with the empty
 * constructor and filling the fields. No setter checks or converts its value, so the row holds
 * exactly what callers passed. Fields never set keep their Java defaults: an int column reads 0, a
 * boolean false and a String null. As a result, a stored 0 cannot be told apart from a value that
 * was never given.
 */
package com.quavodor.modules.app_init_auth.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.model.data.AppData;

/**
 * Profile of a user who signed in on this device, one row per user id in the "user_profile" table.
 * The auth parsers create and update rows; the row flagged isUserLoggedIn is the current user.
 * Column names are the field names (AuthManager queries "userId", "isUserLoggedIn" and
 * "isProfileDetailFetched").
 */
@DatabaseTable(tableName = "user_profile")
public class NewProfileData extends AppData {

    /**
     * The caller supplies this key; it is not generated like the id of the mapping table. It must
     * be set before saving, and saving another object with the same userId targets the same row.
     */
    @DatabaseField(id = true)
    private long userId;
    /**
     * An int code with no range check here; its meaning comes only from the values callers store.
     */
    @DatabaseField
    private int userType;
    /**
     * email and alternateEmail are separate columns, and neither falls back to the other in this
     * class.
     */
    @DatabaseField
    private String email;
    /**
     * Unlike dateOfBirth, which is a long, this is a String column; nothing here parses or checks
     * its format.
     */
    @DatabaseField
    private String created;
    /**
     * Verification state is kept as an int, not as a boolean like the flags at the end, and it
     * reads 0 until a caller sets it.
     */
    @DatabaseField
    private int isEmailVerified;
    @DatabaseField
    private String alternateEmail;
    @DatabaseField
    private String gender;
    /**
     * Each id is stored beside its display name, and nothing here checks that they match. A caller
     * that changes the board, grade, country, state, city or school id must change the name too.
     */
    @DatabaseField
    private int boardId;
    @DatabaseField
    private String boardName;
    @DatabaseField
    private int gradeId;
    @DatabaseField
    private String gradeName;
    /**
     * These are the user's own country, state and city columns. The school location further down
     * has its own id and name columns, and this class never ties the two sets together.
     */
    @DatabaseField
    private int mnCountryId;
    @DatabaseField
    private String countryName;
    @DatabaseField
    private int mnStateId;
    @DatabaseField
    private String stateName;
    @DatabaseField
    private int mnCityId;
    @DatabaseField
    private String cityName;
    @DatabaseField
    private String address;
    /**
     * Kept as a String, so leading zeros survive where an int column would drop them.
     */
    @DatabaseField
    private String pinCode;
    /**
     * isdCode, mobile10 and mobileNumber are three independent columns; none is derived from
     * another here. A caller that changes the number must set all of them to keep them consistent.
     */
    @DatabaseField
    private String isdCode;
    @DatabaseField
    private String mobile10;
    /**
     * An int like isEmailVerified; it stays 0 until a caller sets it.
     */
    @DatabaseField
    private int isMobileVerified;
    @DatabaseField
    private String mobileNumber;
    /**
     * A long whose unit is not fixed by this class. The default 0 is also a possible stored value,
     * so it cannot mark a missing date.
     */
    @DatabaseField
    private long dateOfBirth;
    /**
     * The original, medium and small image URLs are three columns set one by one; nothing here
     * fills one from another.
     */
    @DatabaseField
    private String userImageUrlOriginal;
    @DatabaseField
    private String userImageUrlMedium;
    @DatabaseField
    private String userImageUrlSmall;
    @DatabaseField
    private String coverPicture;
    @DatabaseField
    private String username;
    @DatabaseField
    private String firstName;
    @DatabaseField
    private String lastName;
    /**
     * Stored as its own column rather than built from firstName and lastName, so it can differ
     * from them if only one side is updated.
     */
    @DatabaseField
    private String fullName;
    @DatabaseField
    private int schoolId;
    @DatabaseField
    private String schoolName;
    @DatabaseField
    private String section;
    @DatabaseField
    private String schoolAddress;
    @DatabaseField
    private String schoolImageUrl;
    @DatabaseField
    private int schoolCountryId;
    @DatabaseField
    private int schoolStateId;
    @DatabaseField
    private int schoolCityId;
    @DatabaseField
    private String schoolCountryName;
    @DatabaseField
    private String schoolStateName;
    @DatabaseField
    private String schoolCityName;
    /**
     * Each count is stored as given. badgeCount in particular is not computed here from the gold,
     * silver and bronze counts.
     */
    @DatabaseField
    private int points;
    @DatabaseField
    private int rank;
    @DatabaseField
    private int badgeCount;
    @DatabaseField
    private int goldCount;
    @DatabaseField
    private int silverCount;
    @DatabaseField
    private int bronzeCount;
    /**
     * An int code like userType; getSubscriptionStatus returns it with no mapping in this class.
     */
    @DatabaseField
    private int subscriptionStatus;
    /**
     * Stored as given rather than counted from any list here. It reads 0 both when there are no
     * friends and when it was never set.
     */
    @DatabaseField
    private int friendCount;
    @DatabaseField
    private String motherName;
    @DatabaseField
    private String fatherName;
    /**
     * The shared parent contact columns sit beside separate father, mother and guardian columns.
     * Each is set on its own, and none fills in for another when it is empty.
     */
    @DatabaseField
    private String parentMobileNumber;
    @DatabaseField
    private String parentEmailId;
    @DatabaseField
    private String fatherEmail;
    @DatabaseField
    private String fatherMobileNumber;
    @DatabaseField
    private String motherEmail;
    @DatabaseField
    private String motherMobileNumber;
    @DatabaseField
    private String guardianName;
    @DatabaseField
    private String guardianMobileNumber;
    @DatabaseField
    private String guardianEmail;
    @DatabaseField
    private String password;
    /**
     * A String id column that stays null until a caller sets it.
     */
    @DatabaseField
    private String paymentAddressId;
    /**
     * Another int code from callers; the class stores whatever value it is given.
     */
    @DatabaseField
    private int loginType;
    /**
     * Nothing in this class stops several rows from carrying true at once. Code that marks a new
     * current user therefore has to clear the flag on the previous user's row.
     */
    @DatabaseField
    private boolean isUserLoggedIn;
    /**
     * Starts false on every new object. A freshly saved row therefore counts as not fetched until
     * a caller sets the flag and saves again.
     */
    @DatabaseField
    private boolean isProfileDetailFetched;
    @DatabaseField
    private boolean isInternationalUser;

    /**
     * ORMLite builds objects from query results through this no-argument constructor and then sets
     * the fields, so the constructor must remain.
     */
    public NewProfileData() {
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Changing the key on a loaded object makes the next save or update address the row with the
     * new id, not the row it was read from.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * Returns null when the row was saved without an email.
     */
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public int getIsEmailVerified() {
        return isEmailVerified;
    }

    public void setIsEmailVerified(int isEmailVerified) {
        this.isEmailVerified = isEmailVerified;
    }

    public String getAlternateEmail() {
        return alternateEmail;
    }

    public void setAlternateEmail(String alternateEmail) {
        this.alternateEmail = alternateEmail;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getBoardId() {
        return boardId;
    }

    public void setBoardId(int boardId) {
        this.boardId = boardId;
    }

    public String getBoardName() {
        return boardName;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public int getMnCountryId() {
        return mnCountryId;
    }

    public void setMnCountryId(int mnCountryId) {
        this.mnCountryId = mnCountryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public int getMnStateId() {
        return mnStateId;
    }

    public void setMnStateId(int mnStateId) {
        this.mnStateId = mnStateId;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public int getMnCityId() {
        return mnCityId;
    }

    public void setMnCityId(int mnCityId) {
        this.mnCityId = mnCityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getIsdCode() {
        return isdCode;
    }

    public void setIsdCode(String isdCode) {
        this.isdCode = isdCode;
    }

    public String getMobile10() {
        return mobile10;
    }

    public void setMobile10(String mobile10) {
        this.mobile10 = mobile10;
    }

    public int getIsMobileVerified() {
        return isMobileVerified;
    }

    public void setIsMobileVerified(int isMobileVerified) {
        this.isMobileVerified = isMobileVerified;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public long getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(long dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getUserImageUrlOriginal() {
        return userImageUrlOriginal;
    }

    public void setUserImageUrlOriginal(String userImageUrlOriginal) {
        this.userImageUrlOriginal = userImageUrlOriginal;
    }

    public String getUserImageUrlMedium() {
        return userImageUrlMedium;
    }

    public void setUserImageUrlMedium(String userImageUrlMedium) {
        this.userImageUrlMedium = userImageUrlMedium;
    }

    public void setUserImageUrlSmall(String userImageUrlSmall) {
        this.userImageUrlSmall = userImageUrlSmall;
    }

    public String getCoverPicture() {
        return coverPicture;
    }

    public void setCoverPicture(String coverPicture) {
        this.coverPicture = coverPicture;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setSchoolAddress(String schoolAddress) {
        this.schoolAddress = schoolAddress;
    }

    public void setSchoolImageUrl(String schoolImageUrl) {
        this.schoolImageUrl = schoolImageUrl;
    }

    public int getSchoolCountryId() {
        return schoolCountryId;
    }

    public void setSchoolCountryId(int schoolCountryId) {
        this.schoolCountryId = schoolCountryId;
    }

    public int getSchoolStateId() {
        return schoolStateId;
    }

    public void setSchoolStateId(int schoolStateId) {
        this.schoolStateId = schoolStateId;
    }

    public int getSchoolCityId() {
        return schoolCityId;
    }

    public void setSchoolCityId(int schoolCityId) {
        this.schoolCityId = schoolCityId;
    }

    public String getSchoolCountryName() {
        return schoolCountryName;
    }

    public void setSchoolCountryName(String schoolCountryName) {
        this.schoolCountryName = schoolCountryName;
    }

    public String getSchoolStateName() {
        return schoolStateName;
    }

    public void setSchoolStateName(String schoolStateName) {
        this.schoolStateName = schoolStateName;
    }

    public String getSchoolCityName() {
        return schoolCityName;
    }

    public void setSchoolCityName(String schoolCityName) {
        this.schoolCityName = schoolCityName;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public void setGoldCount(int goldCount) {
        this.goldCount = goldCount;
    }

    public void setSilverCount(int silverCount) {
        this.silverCount = silverCount;
    }

    public void setBronzeCount(int bronzeCount) {
        this.bronzeCount = bronzeCount;
    }

    public int getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public void setSubscriptionStatus(int subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public int getFriendCount() {
        return friendCount;
    }

    public void setFriendCount(int friendCount) {
        this.friendCount = friendCount;
    }

    public void setMotherName(String motherName) {
        this.motherName = motherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public void setParentMobileNumber(String parentMobileNumber) {
        this.parentMobileNumber = parentMobileNumber;
    }

    public void setParentEmailId(String parentEmailId) {
        this.parentEmailId = parentEmailId;
    }

    public void setFatherEmail(String fatherEmail) {
        this.fatherEmail = fatherEmail;
    }

    public void setFatherMobileNumber(String fatherMobileNumber) {
        this.fatherMobileNumber = fatherMobileNumber;
    }

    public void setMotherEmail(String motherEmail) {
        this.motherEmail = motherEmail;
    }

    public void setMotherMobileNumber(String motherMobileNumber) {
        this.motherMobileNumber = motherMobileNumber;
    }

    public void setGuardianName(String guardianName) {
        this.guardianName = guardianName;
    }

    public void setGuardianMobileNumber(String guardianMobileNumber) {
        this.guardianMobileNumber = guardianMobileNumber;
    }

    public void setGuardianEmail(String guardianEmail) {
        this.guardianEmail = guardianEmail;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPaymentAddressId() {
        return paymentAddressId;
    }

    public void setPaymentAddressId(String paymentAddressId) {
        this.paymentAddressId = paymentAddressId;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    /**
     * This is the only write path for the current-user flag, and the change reaches the table only
     * when the object is saved.
     */
    public void setUserLoggedIn(boolean isUserLoggedIn) {
        this.isUserLoggedIn = isUserLoggedIn;
    }

    public boolean isProfileDetailFetched() {
        return isProfileDetailFetched;
    }

    public void setProfileDetailFetched(boolean isProfileDetailFetched) {
        this.isProfileDetailFetched = isProfileDetailFetched;
    }

    public boolean isInternationalUser() {
        return isInternationalUser;
    }

    /**
     * Defaults to false, so a profile saved without calling this setter reads as not
     * international.
     */
    public void setInternationalUser(boolean isInternationalUser) {
        this.isInternationalUser = isInternationalUser;
    }
}
