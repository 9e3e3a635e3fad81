package com.quavodor.modules.app_init_auth.model.data;

import java.io.Serializable;

/**
 * A country in the phone-number country picker: its name, dialling code (for example "+91") and
 * two-letter code (for example "IN"). Serializable so PickCountryActivity can return it in an
 * intent extra.
 */
public class CountryDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private String countryName;
    private String countryDialCode;
    private String countryCode;

    public CountryDetails(String countryName, String countryDialCode, String countryCode) {
        this.countryName = countryName;
        this.countryDialCode = countryDialCode;
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryDialCode() {
        return countryDialCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
