package com.quavodor.modules.user_profile.user.model.data;

import com.google.gson.annotations.SerializedName;

/**
 * A school from the school search (schoolapi schools), read with Gson. Keys are those of the
 * school object in the profile response (id, name, address, image, state_id, city_id) plus
 * users_count, the number of students registered with the school. Ids are kept as the server's
 * text.
 */
public class UserSchool {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("address")
    private String address;

    @SerializedName("image")
    private String image;

    @SerializedName("state_id")
    private String stateId;

    @SerializedName("city_id")
    private String cityId;

    @SerializedName("users_count")
    private int usersCount;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getImage() {
        return image;
    }

    public String getStateId() {
        return stateId;
    }

    public String getCityId() {
        return cityId;
    }

    public int getUsersCount() {
        return usersCount;
    }
}
