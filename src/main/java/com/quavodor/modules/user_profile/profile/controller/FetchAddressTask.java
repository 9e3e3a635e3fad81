/*
 * Reverse-geocodes one latitude and longitude pair into an address off the main thread and hands
 * the result to an AddressCallBack. doInBackground asks Geocoder for at most one match in the
 * default locale. onPostExecute then runs on the main thread and passes that match, or null,
 * together with the original coordinates.
 */
package com.quavodor.modules.user_profile.profile.controller;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class FetchAddressTask extends AsyncTask<Void,Integer,Address> {
    private Context context;
    private AddressCallBack addressCallBack;
    private Double latitude,longitude;
    public FetchAddressTask(Context mContext, Double lat, Double lng, AddressCallBack addressCallBack){
         this.context = mContext;
         this.latitude = lat;
         this.longitude = lng;
         this.addressCallBack = addressCallBack;
    }

    @Override
    protected Address doInBackground(Void... voids) {
        Geocoder gcd = new Geocoder(context, Locale.getDefault());
        List<Address> addresses;
        try {
            addresses = gcd.getFromLocation(latitude,longitude, 1);
        } catch (IOException | IllegalArgumentException ex) {
            // Geocoder failures, such as no network service or out-of-range coordinates, yield
            // null instead of an exception, so the callback still runs and must handle a null
            // address.
            return null;
        }

        return addresses != null && addresses.size() != 0 ? addresses.get(0) : null;
    }

    @Override
    protected void onPostExecute(Address addressRes) {
        super.onPostExecute(addressRes);
        addressCallBack.gotAddress(addressRes,latitude,longitude);
    }


    public interface AddressCallBack{
        void gotAddress(Address address, double lat, double lng);
    }
}
