package com.quavodor.modules.user_profile.user.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.constants.RequestTagConstants;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.NetworkUtils;
import com.quavodor.modules.app_init_auth.ProfileUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.user_profile.profile.controller.activities.ProfileBaseActivity;
import com.quavodor.modules.user_profile.profile.controller.adapter.AddSchoolAdapter;
import com.quavodor.modules.user_profile.user.model.data.MnLocation;
import com.quavodor.modules.user_profile.user.model.data.Schools;
import com.quavodor.modules.user_profile.user.model.manager.UserManager;
import com.quavodor.modules.user_profile.user.model.parser.UserParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Finds the user's school by name. Before anything is typed, the schools near the user's pin code
 * are listed (the pin code is geocoded first). Schools of the chosen location's country are searched as the
 * user types, and tapping one (AddSchoolAdapter) saves it on the profile; the reply comes back
 * here under "UPDATE_USER_PROFILE_TAG". A school that is not listed is added by hand in
 * AddYourSchoolActivity, which also picks the school's location and sends it back here.
 */
public class AddSchoolActivity extends ProfileBaseActivity implements OnAPIResponseListener {

    private static final String GET_USER_SCHOOL_TAG = "GET_USER_SCHOOL_TAG";
    private static final String UPDATE_USER_PROFILE_TAG = "UPDATE_USER_PROFILE_TAG";
    /**
     * Typing searches from this many characters on; a shorter text is searched only on submit.
     */
    private static final int MIN_SEARCH_LENGTH = 3;

    private ListView lvSchools;
    private ProgressBar pbSchoolSearch;
    private TextView tvNoSchoolFound;
    private TextView tvSchoolLocation;
    private String countryName, stateName, cityName;
    private String countryId, stateId, cityId;
    private String parentActivity;
    private String schoolQuery = "";
    /**
     * The schools near the user's pin code, shown while no search text is typed.
     */
    private Schools nearbySchools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The location comes from AddYourSchoolActivity. Opened from the profile there are no
        // extras, and the profile's saved school location is used.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            countryName = b.getString("school_country_address_name", "");
            stateName = b.getString("school_state_address_name", "");
            cityName = b.getString("school_city_address_name", "");
            countryId = b.getString("school_country_address_id", "");
            stateId = b.getString("school_state_address_id", "");
            cityId = b.getString("school_city_address_id", "");
            parentActivity = b.getString("parentActivity", "EditProfile");
        } else {
            parentActivity = "EditProfile";
        }
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if (TextUtils.isEmpty(countryId) && newProfileData != null && newProfileData.getSchoolCountryId() != 0) {
            countryName = newProfileData.getSchoolCountryName();
            stateName = newProfileData.getSchoolStateName();
            cityName = newProfileData.getSchoolCityName();
            countryId = newProfileData.getSchoolCountryId() + "";
            stateId = newProfileData.getSchoolStateId() + "";
            cityId = newProfileData.getSchoolCityId() == 0 ? "" : newProfileData.getSchoolCityId() + "";
        }
        onSetContentView(R.layout.activity_add_school_search);
        setSerachViewToolBar(this);
        lvSchools = findViewById(R.id.lvSchools);
        pbSchoolSearch = findViewById(R.id.pbSchoolSearch);
        tvNoSchoolFound = findViewById(R.id.tvNoSchoolFound);
        tvSchoolLocation = findViewById(R.id.tvSchoolLocation);
        setSchoolLocationText();
        setClickListeners();
        setSearchListener();
        searchNearbySchools(newProfileData);
    }

    /**
     * Looks up where the profile's pin code is; the schools near it follow in onAPIResponse.
     */
    private void searchNearbySchools(NewProfileData newProfileData) {
        if (newProfileData == null || TextUtils.isEmpty(newProfileData.getPinCode())
                || newProfileData.getPinCode().equalsIgnoreCase("null") || !NetworkUtils.isConnected(this)) {
            return;
        }
        pbSchoolSearch.setVisibility(View.VISIBLE);
        new UserManager(new UserParser(), this).getNearBySchoolSearchResults(RequestTagConstants.NEARBY_SCHOOL_LIST_BY_PIN_CODE,
                newProfileData.getPinCode());
    }

    private void setSchoolLocationText() {
        if (TextUtils.isEmpty(cityName)) {
            return;
        }
        // Shown the way AddYourSchoolActivity shows it: "state, city" for India, else
        // "country, city".
        if ("India".equals(countryName)) {
            tvSchoolLocation.setText(stateName + ", " + cityName);
        } else {
            tvSchoolLocation.setText(countryName + ", " + cityName);
        }
    }

    private void setClickListeners() {
        findViewById(R.id.tvChangeSchoolLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSchoolLocationScreen();
            }
        });
        findViewById(R.id.tvAddSchoolManually).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSchoolManually();
            }
        });
    }

    private void setSearchListener() {
        SearchView searchView = findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                schoolQuery = query.trim();
                if (!TextUtils.isEmpty(schoolQuery)) {
                    searchSchools();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                schoolQuery = newText.trim();
                if (schoolQuery.length() >= MIN_SEARCH_LENGTH) {
                    searchSchools();
                } else {
                    // A cleared or short text drops the old results and any search still running.
                    new UserManager().cancelRequestByTag(GET_USER_SCHOOL_TAG);
                    pbSchoolSearch.setVisibility(View.GONE);
                    tvNoSchoolFound.setVisibility(View.GONE);
                    lvSchools.setAdapter(nearbySchools == null ? null : new AddSchoolAdapter(AddSchoolActivity.this, nearbySchools));
                }
                return true;
            }
        });
    }

    /**
     * Searches the schools of the location's country, or of the user's own country when no school
     * location is known. Only the latest search is kept.
     */
    private void searchSchools() {
        if (!NetworkUtils.isConnected(this)) {
            showShortToast("No Internet Access! Please check your network settings and try again.");
            return;
        }
        String searchCountryId = countryId;
        if (TextUtils.isEmpty(searchCountryId) || searchCountryId.equals("0")) {
            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            searchCountryId = newProfileData != null ? newProfileData.getMnCountryId() + "" : "0";
        }
        UserManager userManager = new UserManager(new UserParser(), this);
        userManager.cancelRequestByTag(GET_USER_SCHOOL_TAG);
        pbSchoolSearch.setVisibility(View.VISIBLE);
        tvNoSchoolFound.setVisibility(View.GONE);
        userManager.getUserSchool(GET_USER_SCHOOL_TAG, schoolQuery, searchCountryId);
    }

    private void showSchools(Schools schools) {
        lvSchools.setAdapter(new AddSchoolAdapter(this, schools));
        if (schools.getSchoolList() == null || schools.getSchoolList().isEmpty()) {
            tvNoSchoolFound.setText("No school found for \"" + schoolQuery + "\"");
            tvNoSchoolFound.setVisibility(View.VISIBLE);
        } else {
            tvNoSchoolFound.setVisibility(View.GONE);
        }
    }

    /**
     * Opens AddYourSchoolActivity to pick the school's city; it comes back here with it.
     */
    private void openSchoolLocationScreen() {
        ProfileUtils.launchActivity(this, AddYourSchoolActivity.class, countryName, stateName, cityName,
                countryId, stateId, cityId, isFromOnBoarding() ? "OnBoardingSplashActivity" : null);
        finish();
    }

    /**
     * Hands the typed name and the location to the manual form of AddYourSchoolActivity. That form
     * has no location fields, so a city must be chosen first.
     */
    private void addSchoolManually() {
        if (TextUtils.isEmpty(countryId) || TextUtils.isEmpty(cityId)) {
            Toast.makeText(this, "Please select your school's city first", Toast.LENGTH_SHORT).show();
            openSchoolLocationScreen();
            return;
        }
        Intent intent = new Intent(this, AddYourSchoolActivity.class);
        intent.putExtra("add_your_school_manually", true);
        intent.putExtra("school_name_search", schoolQuery);
        intent.putExtra("school_country_address_name", countryName);
        intent.putExtra("school_state_address_name", stateName);
        intent.putExtra("school_city_address_name", cityName);
        intent.putExtra("school_country_address_id", countryId);
        intent.putExtra("school_state_address_id", TextUtils.isEmpty(stateId) ? "0" : stateId);
        intent.putExtra("school_city_address_id", cityId);
        if (isFromOnBoarding()) {
            intent.putExtra("parentActivity", "OnBoardingSplashActivity");
        }
        startActivity(intent);
        finish();
    }

    private boolean isFromOnBoarding() {
        return "OnBoardingSplashActivity".equalsIgnoreCase(parentActivity);
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        pbSchoolSearch.setVisibility(View.GONE);
        hideProgressDialog();
        if (appData == null || !appData.isSucceeded()) {
            handleCommonErrors(appData);
            return;
        }
        switch (tag) {
            case GET_USER_SCHOOL_TAG:
                showSchools((Schools) appData);
                break;

            case RequestTagConstants.NEARBY_SCHOOL_LIST_BY_PIN_CODE:
                MnLocation location = (MnLocation) appData;
                pbSchoolSearch.setVisibility(View.VISIBLE);
                new UserManager(new UserParser(), this).getNearBySchoolSearchResults(RequestTagConstants.REQUEST_TAG_NEARBY_SCHOOL_LIST,
                        location.getLatitude(), location.getLongitude());
                break;

            // Shown only while no search text is typed; the search results replace it.
            case RequestTagConstants.REQUEST_TAG_NEARBY_SCHOOL_LIST:
                nearbySchools = (Schools) appData;
                if (TextUtils.isEmpty(schoolQuery) && nearbySchools.getSchoolList() != null && !nearbySchools.getSchoolList().isEmpty()) {
                    lvSchools.setAdapter(new AddSchoolAdapter(this, nearbySchools));
                }
                break;

            // The school picked in AddSchoolAdapter is saved. The parser has already stored the
            // returned profile.
            case UPDATE_USER_PROFILE_TAG:
                NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
                if (newProfileData != null) {
                    Map<String, Object> attributes = new HashMap<>();
                    attributes.put("UserId", newProfileData.getUserId());
                    AppUtils.trackWebEngageEvent("pg_plus_Filled School", attributes);
                }
                Toast.makeText(this, "Your school info has been updated..", Toast.LENGTH_SHORT).show();
                if (isFromOnBoarding() && newProfileData != null) {
                    new AppNavigationManager().navigate(this, newProfileData);
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onInternalServerError(String msg, String tag) {
        pbSchoolSearch.setVisibility(View.GONE);
        hideProgressDialog();
        showShortToast(msg);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        pbSchoolSearch.setVisibility(View.GONE);
        hideProgressDialog();
        showShortToast(e.toString());
    }
}
