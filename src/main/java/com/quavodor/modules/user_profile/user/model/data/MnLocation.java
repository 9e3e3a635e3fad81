package com.quavodor.modules.user_profile.user.model.data;

import com.quavodor.application.model.data.AppData;

/**
 * A geocoded position (latitude and longitude of the first geocoder result); carries an error
 * message when the place could not be found.
 */
public class MnLocation extends AppData {

    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
