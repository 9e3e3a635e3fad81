/*
 * Holds one city's id and name under a parent state id, with setters that return this for
 * chaining, for example new CityData(5).setCityId(12).setCityName(name); cityId stays 0 and
 * cityName null until set.
 */
package com.quavodor.modules.purchase.model.data;

public class CityData {
    private int StateId;
    private int cityId;
    private String cityName;

    public CityData(int StateId) {
        this.StateId = StateId;
    }

    public int getCityId() {
        return cityId;
    }

    public CityData setCityId(int cityId) {
        this.cityId = cityId;
        return this;
    }

    public int getStateId() {
        return StateId;
    }

    public CityData setStateId(int stateId) {
        StateId = stateId;
        return this;
    }

    public String getCityName() {
        return cityName;
    }

    public CityData setCityName(String cityName) {
        this.cityName = cityName;
        return this;
    }
}
