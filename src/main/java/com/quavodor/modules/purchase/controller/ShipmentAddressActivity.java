/*
 * Collects a shipping state and posts it as the address for a shipment order, returning the
 * server's address id to the caller. onCreate requests the state list for country 1; its reply
 * fills the state spinner behind a "Select State" placeholder with id -1, and the selection
 * listeners keep selectedStateData and selectedCityData in step with the spinners, setting them to
 * null for placeholders. saveAddress checks that a real state is chosen, then submits the country
 * and state ids and also writes the state id into the stored profile. Replies to every request
 * arrive in onAPIResponse, keyed by string tag.
 */
package com.quavodor.modules.purchase.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.purchase.model.data.CityData;
import com.quavodor.modules.purchase.model.data.StateData;
import com.quavodor.modules.purchase.model.manager.PurchaseManager;
import com.quavodor.modules.purchase.model.parser.PurchaseParser;

import java.util.ArrayList;

import org.json.JSONException;

public class ShipmentAddressActivity extends BaseActivity implements OnAPIResponseListener {
    private TextInputLayout tilPinCode;
    private TextInputLayout tilAddress;
    private EditText etPinCode;
    private EditText etAddress;
    private Spinner spinnerState, spinnerCity;
    /**
     * Fixed country id used for the initial state request and stamped on the placeholder state
     * entry.
     */
    private static final int INDIA_COUNTRY_ID = 1;
    /**
     * Spinner positions index this list directly; once the state reply arrives, position 0 is the
     * placeholder.
     */
    private ArrayList<StateData> stateDataArrayList = new ArrayList<>();
    private AdapterView.OnItemSelectedListener stateSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Guards against selection events that fire while the state list is still empty.
            if (ShipmentAddressActivity.this.stateDataArrayList != null && ShipmentAddressActivity.this.stateDataArrayList.size() > 0) {
                if (ShipmentAddressActivity.this.stateDataArrayList.get(position).getStateId() != -1) {
                    selectedStateData = stateDataArrayList.get(position);
                } else {
                    // Placeholder entry selected: clear selection and hide the city picker
                    selectedStateData = null;
                    selectedCityData = null;
                    spinnerCity.setVisibility(View.GONE);
                    tvCityTitle.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Null until a real state is picked; isFormValid checks it and submitAddressToServer reads it.
     */
    private StateData selectedStateData;
    private TextView tvCityTitle;

    /**
     * Same placeholder rule as for states: a city id of -1 means no city is chosen.
     */
    private AdapterView.OnItemSelectedListener citySelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (cityArrayList != null && cityArrayList.size() > 0) {
                if (cityArrayList.get(position).getCityId() != -1) {
                    selectedCityData = cityArrayList.get(position);
                } else {
                    selectedCityData = null;
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private CityData selectedCityData;
    /**
     * Replaced wholesale by each cities reply, which gets a "Select City" placeholder at position
     * 0.
     */
    ArrayList<CityData> cityArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initToolbar();
        // The progress dialog shown by the request is hidden in onAPIResponse or in the error
        // callbacks.
        getStateList(INDIA_COUNTRY_ID);
    }

    private void getStateList(int countryId) {
        showProgressDialog();
        // The parser is built with the country and a state id of 0 for a state request, while the
        // cities request passes the real state id.
        PurchaseParser purchaseParser = new PurchaseParser(countryId, 0);
        PurchaseManager purchaseManager = new PurchaseManager(purchaseParser, this);
        purchaseManager.getStatesListByCountryId("GET_STATES_LIST", countryId);
    }

    /**
     * Same pattern for the cities of one state; its reply makes the city spinner and its title
     * visible.
     */
    private void getCitiesList(int countryId, int stateId) {
        showProgressDialog();
        PurchaseParser purchaseParser = new PurchaseParser(countryId, stateId);
        PurchaseManager purchaseManager = new PurchaseManager(purchaseParser, this);
        purchaseManager.getCitiesListByStateId("GET_CITIES_LIST", stateId);
    }

    private void initViews() {
        // The layout is set here, before any findViewById, so initViews must run first in
        // onCreate.
        setContentView(R.layout.activity_shipment_address);
        spinnerState = findViewById(R.id.spinnerState);

        spinnerCity = findViewById(R.id.spinnerCity);
        spinnerState.setOnItemSelectedListener(stateSelectListener);
        spinnerCity.setOnItemSelectedListener(citySelectListener);
        tvCityTitle = findViewById(R.id.tvCityTitle);
        etAddress = findViewById(R.id.etAddress);
        etPinCode = findViewById(R.id.etPinCode);
        tilAddress = findViewById(R.id.tilAddress);
        tilPinCode = findViewById(R.id.tilPinCode);
        // Typing in the pin code clears any error shown on its input layout.
        etPinCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tilPinCode.setErrorEnabled(false);
                tilPinCode.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Your Address");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Click handler taking the clicked View; it submits only after isFormValid passes.
     */
    public void saveAddress(View view) {
        if (isFormValid()) {
            submitAddressToServer();
        }
    }

    private boolean isFormValid() {
        // Rejects both an empty selection and the placeholder, then opens the state spinner so a
        // state can be picked.
        if (selectedStateData == null || selectedStateData.getStateId() == -1) {
            showLongToast("Please select state");
            spinnerState.performClick();
            return false;
        }
        return true;
    }

    /**
     * Only the length is checked: "560001" passes, "5600" fails with the six-digit message and an
     * empty string fails with the enter message.
     */
    private boolean isPinCodeValid(String trim) {
        if (TextUtils.isEmpty(trim) || trim.length() != 6) {
            if (TextUtils.isEmpty(trim))
                tilPinCode.setError("Enter pin code");
            else
                tilPinCode.setError("Pin code must be 6 digits long");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            // Tags map to 0 for states, 1 for cities, 2 for pin validation and 3 for the address
            // post; an unknown tag stays -1 and does nothing.
            int requestType = -1;
            switch (tag) {
                case "GET_STATES_LIST":
                    requestType = 0;
                    break;
                case "GET_CITIES_LIST":
                    requestType = 1;
                    break;

                case "validate_pincode":
                    requestType = 2;
                    break;

                case "post_address":
                    requestType = 3;
                    break;
            }
            switch (requestType) {
                case 0:
                    stateDataArrayList = (ArrayList<StateData>) appData.getData();
                    if (stateDataArrayList == null) {
                        stateDataArrayList = new ArrayList<>();
                    }
                    // The placeholder sits at position 0, where the spinner starts, and its id of
                    // -1 is what the listener and isFormValid treat as no selection.
                    stateDataArrayList.add(0, new StateData(INDIA_COUNTRY_ID).setStateId(-1).setStateName("Select State"));
                    spinnerState.setAdapter(new StateAdapter(this, stateDataArrayList));
                    break;
                case 1:
                    cityArrayList = (ArrayList<CityData>) appData.getData();
                    if (cityArrayList == null) {
                        cityArrayList = new ArrayList<>();
                    }
                    spinnerCity.setVisibility(View.VISIBLE);
                    tvCityTitle.setVisibility(View.VISIBLE);
                    // The city placeholder uses country 0 and id -1; the city spinner becomes
                    // visible only once a list arrives.
                    cityArrayList.add(0, new CityData(0).setCityId(-1).setCityName("Select City"));
                    spinnerCity.setAdapter(new CityAdapter(this, cityArrayList));
                    break;
                case 2:
                    if (appData.getData() != null) {
                        // A true validation result goes straight to submission, while false marks
                        // the pin field with an error and focuses it.
                        if ((Boolean) appData.getData()) {
                            submitAddressToServer();
                        } else {
                            tilPinCode.setError("Invalid area pin code");
                            etPinCode.requestFocus();
                        }
                    }
                    break;

                case 3:
                    // A null id still finishes the screen, but without RESULT_OK or an addressId
                    // extra, so the caller gets the default cancelled result.
                    String addressId = (String) appData.getData();
                    if (addressId != null) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("addressId", addressId);
                        setResult(Activity.RESULT_OK, resultIntent);
                    }
                    finish();
                    break;
            }
        } else {
            // Unsuccessful or null replies are passed to handleCommonErrors.
            handleCommonErrors(appData);
        }
    }

    /**
     * Relies on selectedStateData being set, which isFormValid ensures; the state id is written to
     * the profile before the post is sent, whatever the outcome of the post.
     */
    private void submitAddressToServer() {
        showProgressDialog();
        PurchaseManager purchaseManager = new PurchaseManager(new PurchaseParser(), this);
        Bundle params = new Bundle();
        params.putInt("countryId", selectedStateData.getCountryId());
        params.putInt("stateId", selectedStateData.getStateId());
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if (newProfileData != null) {
            newProfileData.setMnStateId(selectedStateData.getStateId());
            AuthManager authManager = new AuthManager();
            authManager.updateUserProfile(newProfileData);
        }
        purchaseManager.postAddressForShipmentOrder("post_address", params);
    }

    @Override
    public void onInternalServerError(String errorMessage, String tag) {
        hideProgressDialog();
        showLongToast(errorMessage);
    }

    @Override
    public void onAPIParsingException(JSONException ex, String tag) {
        hideProgressDialog();
        showLongToast(ex.getMessage());

    }
}
