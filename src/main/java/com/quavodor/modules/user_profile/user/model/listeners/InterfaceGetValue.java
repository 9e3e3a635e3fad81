package com.quavodor.modules.user_profile.user.model.listeners;

/**
 * Told which country, state or city the user picked from a location list: the place's id and
 * its name.
 */
public interface InterfaceGetValue {

    void getCountry(String countryId, String countryName);

    void getState(String stateId, String stateName);

    void getCity(String cityId, String cityName);
}
