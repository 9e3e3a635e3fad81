/*
 * Lets the user pick a school location from three dependent country, state and city dropdowns,
 * type a school name and address, and submit that school. On success the returned school id is
 * saved to the shared profile and sent as a profile update, after which the app navigates onward.
 * Each server reply arrives in onAPIResponse, which picks a branch by request tag. The adapters
 * report picks through getCountry, getState and getCity, and each pick clears the lower levels and
 * fetches the next list. A static dialog is shared between instances, and onDestroy clears it only
 * if it still belongs to this instance.
 */
package com.quavodor.modules.user_profile.user.controller.activities;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.NetworkUtils;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.app_init_auth.ProfileUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.user_profile.profile.controller.activities.ProfileBaseActivity;
import com.quavodor.modules.user_profile.user.controller.Adapters.CityAdapter;
import com.quavodor.modules.user_profile.user.controller.Adapters.CountryAdapter;
import com.quavodor.modules.user_profile.user.controller.Adapters.StateAdapter;
import com.quavodor.modules.user_profile.user.model.data.Place;
import com.quavodor.modules.user_profile.user.model.listeners.InterfaceGetValue;
import com.quavodor.modules.user_profile.user.model.manager.UserManager;
import com.quavodor.modules.user_profile.user.model.parser.UserParser;
import com.quavodor.modules.user_profile.user.util.CustomTextWatcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives every UserManager and AuthManager result through onAPIResponse, and implements
 * InterfaceGetValue so the country, state and city adapters, which are built with this activity as
 * their last argument, can hand picks back.
 */
public class AddYourSchoolActivity extends ProfileBaseActivity implements OnAPIResponseListener, InterfaceGetValue {
    final private String TAG = "DEBUG123-AddYourSchoolActivity";
    private EditText mSchoolNameEt, SchoolAddressEditText;
    private Button btn_save_school;
    /**
     * Read from the intent extras. It chooses which of the two list layouts is shown and whether
     * the school name is prefilled from school_name_search. When false, the profile's saved school
     * location replaces the location passed in the extras.
     */
    private boolean is_add_your_school_manually;
    private String school_name_search;
    /**
     * The three ids are kept as strings, and an empty string means nothing is chosen. For
     * countries other than India the state id is set to "0", so isValidate still passes for them.
     */
    private String UserSelectedCountryId;
    private String UserSelectedStateId;
    private String UserSelectedCityId;
    private String SchoolId;
    private String userSelectedCity;
    private String UserSelectedCountry;
    private String UserSelectedState;
    /**
     * The value "OnBoardingSplashActivity" blocks back navigation, hides the cross button and is
     * passed on to AddSchoolActivity. Otherwise it defaults to "EditProfile".
     */
    private String parentActivity;
    private ImageView IV_school_editImage;
    private LinearLayout mCrossImageView;
    private ImageView mCrossIconSchoolNameIv;
    private LinearLayout mLinearLayout;
    private LinearLayout mAlreadyFilledLinearLayout;
    private LinearLayout mToBeFilledLinearLayout;
    private ImageView IV_schooledit_closeicon;
    private EditText mEditText;
    String SchoolAddress;
    String SchoolName;
    /**
     * Display text for the saved location. It stays null unless the profile has a school city
     * name, and it is shortened in setSpecificTextVariables.
     */
    private String Location = null;
    private AutoCompleteTextView mUpdateSchoolCountry;
    private AutoCompleteTextView mUpdateSchoolState;
    private AutoCompleteTextView mUpdateSchoolCity;
    private TextView mSchoolLocationTextVIew;
    /**
     * Static so other code can reach the loader, which means a newer instance may overwrite it.
     * ownDialog remembers which dialog this instance created.
     */
    public static Dialog dialog;
    private Dialog ownDialog;
    /**
     * A null or empty adapter makes the next click on that box fetch the list from the server.
     * getCountry and getState reset the lower-level adapters to null.
     */
    CountryAdapter countryAdapter;
    StateAdapter stateAdapter;
    CityAdapter cityAdapter;
    private int themeColor;
    private int sdk = Build.VERSION.SDK_INT;
    /**
     * These flags are read by checkDropDownVisiblity, which only ever enables views. Disabling is
     * done directly in getCountry and getState.
     */
    private Boolean CountryDropdownVisible = true;
    private Boolean StateDropdownVisible = true;
    private Boolean CityDropdownVisible = true;
    private Boolean mEditTextVisible = false;
    private Boolean mSchoolAdditionTextBoxVisible = false;


    /**
     * Order matters here: extras are read before the layout is set, views are looked up before
     * anything touches them, and the dialog is created before getCountryList calls dialog.show().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If there are no extras, b is null and the first getter throws. The catch then leaves
        // these fields at null or false.
        Bundle b = getIntent().getExtras();
        try {
            is_add_your_school_manually = b.getBoolean("add_your_school_manually", false);
            UserSelectedCountry = b.getString("school_country_address_name", "");
            UserSelectedState = b.getString("school_state_address_name", "");
            userSelectedCity = b.getString("school_city_address_name", "");
            UserSelectedCountryId = b.getString("school_country_address_id", "");
            UserSelectedStateId = b.getString("school_state_address_id", "");
            UserSelectedCityId = b.getString("school_city_address_id", "");
            school_name_search = b.getString("school_name_search", "");
        } catch (Exception e) {
        }
        if (b != null) {
            parentActivity = b.getString("parentActivity", "EditProfile");
        } else {
            parentActivity = "EditProfile";
        }
        onSetContentView(R.layout.add_your_school);
        getLayoutElementViewsById();
        btn_save_school = findViewById(R.id.btn_save_school);
        // In manual mode only list_ll_add_school_manually is shown; otherwise only list_ll is
        // shown.
        if (is_add_your_school_manually) {
            findViewById(R.id.list_ll).setVisibility(View.GONE);
            findViewById(R.id.list_ll_add_school_manually).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.list_ll_add_school_manually).setVisibility(View.GONE);
            findViewById(R.id.list_ll).setVisibility(View.VISIBLE);
        }
        dialog = ProfileUtils.createDialog(this);
        ownDialog = dialog;
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        // Outside manual mode, the location saved in the profile replaces the one from the extras.
        // The numeric ids are turned into decimal strings by appending "".
        if (!is_add_your_school_manually) {
            try {
                UserSelectedCountry = newProfileData.getSchoolCountryName();
                UserSelectedState = newProfileData.getSchoolStateName();
                userSelectedCity = newProfileData.getSchoolCityName();
                UserSelectedCountryId = newProfileData.getSchoolCountryId() + "";
                UserSelectedStateId = newProfileData.getSchoolStateId() + "";
                UserSelectedCityId = newProfileData.getSchoolCityId() + "";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // For an Indian school the label is "state, city", for example "Goa, Panaji"; for any
        // other country it is "country, city". The India check reads the profile's country name,
        // but the label parts come from the fields.
        try {
            if (newProfileData.getSchoolCityName() != null) {
                if(newProfileData.getSchoolCountryName().equals("India")){
                    Location = UserSelectedState + ", " + userSelectedCity;
                }else{
                    Location = UserSelectedCountry + ", " + userSelectedCity;
                }
                mEditTextVisible = true;
                checkDropDownVisiblity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setSpecificTextVariables();
        try {
            // With no state name in the profile, the editable location block is shown in place of
            // the filled-in summary.
            if (newProfileData.getStateName() == null) {
                mAlreadyFilledLinearLayout.setVisibility(View.GONE);
                mToBeFilledLinearLayout.setVisibility(View.VISIBLE);
                mEditTextVisible = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (is_add_your_school_manually) {
            mSchoolNameEt.setText(school_name_search);
            // Puts the cursor after the prefilled search text so the user can keep typing.
            mSchoolNameEt.setSelection(mSchoolNameEt.getText().length());
        }
        if (parentActivity.equalsIgnoreCase("OnBoardingSplashActivity")) {
            mCrossImageView.setVisibility(View.GONE);
        }
        checkDropDownVisiblity();
        customOnClickListeners();
        // The country list request and the pincode lookup both report to onAPIResponse, with tags
        // GET_COUNTRIES and GET_INFO_FROM_PINCODE. The pincode reply fills all three boxes and
        // their ids.
        getCountryList();
        setColorTheme();
        showProgressDialog();
        new UserManager(new UserParser(), this).getDetailsFromPin("GET_INFO_FROM_PINCODE", "" + newProfileData.getUserId());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Dismisses only the dialog this instance created. The static field is nulled only when no
        // newer instance has replaced it, so that instance's loader stays reachable.
        if (ownDialog != null) {
            ownDialog.dismiss();
        }
        if (dialog == ownDialog) {
            dialog = null;
        }
        super.onDestroy();
    }

    private void setColorTheme() {
        themeColor = ContextCompat.getColor(this, R.color.color_primary);
        ((RelativeLayout) findViewById(R.id.add_your_school_top_bar_view_id)).setBackgroundColor(themeColor);
        btn_save_school.setBackgroundColor(themeColor);
        // Saving is triggered on ACTION_UP rather than by a click listener. On ACTION_DOWN the
        // button is darkened with factor .9 as press feedback.
        btn_save_school.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    int darkerTheme = ProfileUtils.darker(themeColor, .9);
                    btn_save_school.setBackgroundColor(darkerTheme);
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    btn_save_school.setBackgroundColor(themeColor);
                    onClickSaveBtn();
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });
    }

    private void setSpecificTextVariables() {
        if (Location != null) {
            // Labels longer than 30 characters keep their first 29 characters plus "...". For
            // example, a 35-character label becomes 32 characters.
            if (Location.length() > 30) {
                Location = Location.substring(0, 29) + "...";
            }
            mSchoolLocationTextVIew.setText(Location);
        }
        // validateCountryAddress and validateStateAddress compare the box text against these exact
        // placeholder strings, so changing one needs a matching change there.
        mUpdateSchoolCountry.setText("Select Country");
        mUpdateSchoolState.setText("Select State");
        mUpdateSchoolCity.setText("Select City");
    }

    private void getLayoutElementViewsById() {
        IV_school_editImage = findViewById(R.id.s_school_edittext);
        mLinearLayout = findViewById(R.id.list_ll);
        mCrossImageView = findViewById(R.id.image_view);
        IV_schooledit_closeicon = findViewById(R.id.schooledit_closeicon);
        mSchoolLocationTextVIew = findViewById(R.id.school_name_id);
        mUpdateSchoolCountry = findViewById(R.id.s_profileupdate_country);
        mUpdateSchoolState = findViewById(R.id.s_profileupdate_state);
        mUpdateSchoolCity = findViewById(R.id.s_profileupdate_city);
        mEditText = findViewById(R.id.school_edit_text_id);
        mAlreadyFilledLinearLayout = findViewById(R.id.list_ll_1);
        mToBeFilledLinearLayout = findViewById(R.id.s_profileupdate_location_ll);
        mCrossIconSchoolNameIv = findViewById(R.id.schooledit_closeicon_add_school_manually);
        mSchoolNameEt = findViewById(R.id.school_edit_text_id_manually);
        SchoolAddressEditText = findViewById(R.id.school_address_edt);
    }

    @Override
    public void onBackPressed() {
        destroyActivity();
    }

    private void destroyActivity() {
        // Back is blocked during onboarding
        if (parentActivity.equalsIgnoreCase("OnBoardingSplashActivity")) {
            return;
        }
        finish();
    }

    private void customOnClickListeners() {
        mCrossImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // During onboarding, the cross moves the user on through AppNavigationManager
                // before finishing. Otherwise it just closes the screen.
                if (parentActivity.equalsIgnoreCase("OnBoardingSplashActivity")) {
                    NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
                    (new AppNavigationManager()).navigate(AddYourSchoolActivity.this, newProfileData);
                }
                finish();
            }
        });
        IV_school_editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the filled-in summary for the editable location fields.
                mAlreadyFilledLinearLayout.setVisibility(View.GONE);
                mToBeFilledLinearLayout.setVisibility(View.VISIBLE);
            }
        });
        IV_schooledit_closeicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setText("");
            }
        });
        mCrossIconSchoolNameIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSchoolNameEt.setText("");
            }
        });
        mUpdateSchoolCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The country list was already requested in onCreate, so this only opens it, and
                // only when the network is connected.
                if (NetworkUtils.isConnected(AddYourSchoolActivity.this)) {
                    mUpdateSchoolCountry.showDropDown();
                } else {
                    Toast.makeText(AddYourSchoolActivity.this, "No Internet Access! Please check your network settings and try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        new CustomTextWatcher(mUpdateSchoolCountry, this);
        mUpdateSchoolState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state box first needs a valid country and reuses a loaded adapter if it has
                // items. Otherwise it fetches states when the profile country id is 1 or the
                // chosen country is India (ignoring case), and fetches cities for any other
                // country.
                if (!validateCountryAddress()) {
                    return;
                }
                if (NetworkUtils.isConnected(AddYourSchoolActivity.this)) {
                    if (stateAdapter != null && stateAdapter.getCount() > 0) {
                        mUpdateSchoolState.showDropDown();
                    } else if (QuavodorApplication.getInstance().getNewProfileData().getMnCountryId() == 1 || UserSelectedCountry.equalsIgnoreCase("India")) {
                        getStates();
                    } else {
                        getCities();
                    }
                } else {
                    Toast.makeText(AddYourSchoolActivity.this, "No Internet Access! Please check your network settings and try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        new CustomTextWatcher(mUpdateSchoolState, this);
        mUpdateSchoolCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The city box needs a valid country, and for India also a valid state. It reuses
                // a non-empty city adapter and fetches cities otherwise.
                if (!validateStateAddress()) {
                    return;
                }
                if (NetworkUtils.isConnected(AddYourSchoolActivity.this)) {
                    if (cityAdapter != null && cityAdapter.getCount() > 0) {
                        mUpdateSchoolCity.showDropDown();
                    } else {
                        getCities();
                    }
                } else {
                    Toast.makeText(AddYourSchoolActivity.this, "No Internet Access! Please check your network settings and try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        new CustomTextWatcher(mUpdateSchoolCity, this);
    }

    private void getCountryList() {
        // The shared loader shown here is dismissed by setcountryList on success, or by
        // dismissLoader on a failed response.
        dialog.show();
        UserManager userManager = new UserManager(new UserParser(), this);
        userManager.getCountriesList("GET_COUNTRIES");
    }

    /**
     * Fails while the box still shows the placeholder or while the name or id is empty.
     * TextUtils.isEmpty treats null as empty.
     */
    private boolean validateCountryAddress() {
        if (mUpdateSchoolCountry != null && mUpdateSchoolCountry.getText().toString().equalsIgnoreCase("Select Country")) {
            showShortToast("Please select Country");
            return false;
        } else if (TextUtils.isEmpty(UserSelectedCountry) || TextUtils.isEmpty(UserSelectedCountryId)) {
            showShortToast("Please select Country");
            return false;
        }
        return true;
    }

    private boolean validateStateAddress() {
        if (!validateCountryAddress()) {
            return false;
        }
        // A state is only required for India
        if (mUpdateSchoolCountry != null && mUpdateSchoolCountry.getText().toString().equalsIgnoreCase("India")) {
            if (mUpdateSchoolState != null && mUpdateSchoolState.getText().toString().equalsIgnoreCase("Select State")) {
                showShortToast("Please select State");
                return false;
            }
            if (TextUtils.isEmpty(UserSelectedStateId)) {
                showShortToast("Please select State");
                return false;
            }
        }
        return true;
    }

    /**
     * Only enables views and never disables them. For example, after a non-Indian country is
     * picked, getCountry disables the state box and sets StateDropdownVisible to false, so the box
     * stays disabled and grey. The city box, disabled in the same step, is re-enabled here because
     * CityDropdownVisible is true.
     */
    private void checkDropDownVisiblity() {
        if (CountryDropdownVisible) {
            mUpdateSchoolCountry.setEnabled(true);
        }
        if (StateDropdownVisible) {
            mUpdateSchoolState.setEnabled(true);
            mUpdateSchoolState.setTextColor((getResources().getColor(R.color.black)));
        } else {
            mUpdateSchoolState.setTextColor((getResources().getColor(R.color.silver)));
        }
        if (CityDropdownVisible) {
            mUpdateSchoolCity.setEnabled(true);
            mUpdateSchoolCity.setTextColor((getResources().getColor(R.color.black)));
        }
        if (mSchoolAdditionTextBoxVisible) {
            mSchoolNameEt.setEnabled(true);
            SchoolAddressEditText.setEnabled(true);
        }
        if (mEditTextVisible) {
            mEditText.setEnabled(true);
        }
    }

    /**
     * Reads both text fields before validating, so isValidate sees the current input. The reply
     * comes back with the tag ADD_SCHOOL_MANUALLY_TAG.
     */
    public void onClickSaveBtn() {
        UserManager userManager = new UserManager(new UserParser(), this);
        SchoolName = mSchoolNameEt.getText().toString();
        SchoolAddress = SchoolAddressEditText.getText().toString();

        if (isValidate()) {
            setButtonDisabled();
            showProgressDialog();
            userManager.addSchoolManually("ADD_SCHOOL_MANUALLY_TAG", SchoolName, SchoolAddress, UserSelectedCountryId, UserSelectedStateId,
                    UserSelectedCityId);
        }
    }

    private void setButtonDisabled() {
        // The button is re-enabled 2000 ms later on the thread that called this method, so a
        // second tap inside that window does nothing.
        btn_save_school.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                btn_save_school.setEnabled(true);
            }
        }, 2000);
    }

    private boolean isValidate() {

        // All three ids must be non-empty. For non-Indian countries the state id is "0" from
        // getCountry, so that check passes.
        if (UserSelectedCountryId.equals("") || UserSelectedStateId.equals("") || UserSelectedCityId.equals("")) {
            showLongToast("Please  fill all details");
            return false;
        }
        // The school name and address each reject an empty string and the literal text "null",
        // ignoring case.
        if ((SchoolName != null && SchoolName.equalsIgnoreCase("")) || (SchoolName.equalsIgnoreCase("null"))) {
            showLongToast("Please  enter your school name");
            return false;
        }
        if ((SchoolAddress != null && SchoolAddress.equalsIgnoreCase("")) || (SchoolAddress.equalsIgnoreCase("null"))) {
            showLongToast("Please  enter your school address");
            return false;
        }
        return true;
    }

    /**
     * Acts only when the tapped view is school_edit_text_id. It opens AddSchoolActivity with the
     * current selection, or with the profile's saved school location when no country id is set,
     * and then finishes this screen.
     */
    public void onClickEditIcon(View view) {
        if (view.getId() == R.id.school_edit_text_id) {
            if (UserSelectedCountryId != null) {
                // The onboarding marker is passed on only when this screen was opened from
                // onboarding; otherwise null is passed.
                if (parentActivity.equalsIgnoreCase("OnBoardingSplashActivity")) {
                    ProfileUtils.launchActivity(this, AddSchoolActivity.class, UserSelectedCountry, UserSelectedState,
                            userSelectedCity, UserSelectedCountryId, UserSelectedStateId, UserSelectedCityId, "OnBoardingSplashActivity");
                } else {
                    ProfileUtils.launchActivity(this, AddSchoolActivity.class, UserSelectedCountry, UserSelectedState,
                            userSelectedCity, UserSelectedCountryId, UserSelectedStateId, UserSelectedCityId, null);
                }
            } else {
                if (parentActivity.equalsIgnoreCase("OnBoardingSplashActivity")) {
                    String currentCountry = QuavodorApplication.getInstance().getNewProfileData().getSchoolCountryName();
                    String currentState = QuavodorApplication.getInstance().getNewProfileData().getSchoolStateName();
                    String currentCity = QuavodorApplication.getInstance().getNewProfileData().getSchoolCityName();
                    String currentCountryId = QuavodorApplication.getInstance().getNewProfileData().getSchoolCountryId() + "";
                    String currentStateId = QuavodorApplication.getInstance().getNewProfileData().getSchoolStateId() + "";
                    int currentCityId = QuavodorApplication.getInstance().getNewProfileData().getSchoolCityId();
                    ProfileUtils.launchActivity(this, AddSchoolActivity.class, currentCountry, currentState,
                            currentCity, currentCountryId, currentStateId, currentCityId + "", "OnBoardingSplashActivity");
                } else {
                    String currentCountry = QuavodorApplication.getInstance().getNewProfileData().getSchoolCountryName();
                    String currentState = QuavodorApplication.getInstance().getNewProfileData().getSchoolStateName();
                    String currentCity = QuavodorApplication.getInstance().getNewProfileData().getSchoolCityName();
                    String currentCountryId = QuavodorApplication.getInstance().getNewProfileData().getSchoolCountryId() + "";
                    String currentStateId = QuavodorApplication.getInstance().getNewProfileData().getSchoolStateId() + "";
                    int currentCityId = QuavodorApplication.getInstance().getNewProfileData().getSchoolCityId();
                    ProfileUtils.launchActivity(this, AddSchoolActivity.class, currentCountry, currentState,
                            currentCity, currentCountryId, currentStateId, currentCityId + "", null);
                }
            }
            finish();
        }
    }

    /**
     * Progress is hidden before handling, and after it unless a follow-up request was started. A
     * null or failed response only closes the loading dialog.
     */
    @Override
    public void onAPIResponse(AppData appData, String tag) {
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            // The tag is first mapped to a number, then that number is handled. An unknown tag
            // leaves type at -1, which matches no case.
            int type = -1;
            switch (tag) {
                case "GET_COUNTRIES":
                    type = 3;
                    break;

                case "GET_CITIES":
                    type = 5;
                    break;

                case "UPDATE_USER_PROFILE_TAG":
                    type = 0;
                    break;

                case "ADD_SCHOOL_MANUALLY_TAG":
                    type = 1;
                    break;

                case "GET_STATES":
                    type = 4;
                    break;
                case "GET_INFO_FROM_PINCODE":
                    type = 2;
                    break;
            }
            switch (type) {
                case 0:
                    // The final step after a school is added: it logs a tracking event with the
                    // user id, shows a toast and navigates onward from the updated profile.
                    NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
                    if (newProfileData != null) {
                        Map<String, Object> attributes = new HashMap<>();
                        attributes.put("UserId", newProfileData.getUserId());
                        AppUtils.trackWebEngageEvent("pg_plus_Filled School", attributes);
                        Toast.makeText(this, "Your school info has been updated..", Toast.LENGTH_SHORT).show();
                        AppNavigationManager appNavigationManager = new AppNavigationManager();
                        appNavigationManager.navigate(this, newProfileData);
                    }
                    break;

                case 1:
                    try {
                        // The reply data is expected to be a JSON string with a school_id key. A
                        // missing key throws JSONException, which is printed, and no follow-up is
                        // sent.
                        JSONObject jsonObject = new JSONObject((String) appData.getData());
                        SchoolId = jsonObject.getString("school_id");
                        setSchoolDataForManualSelection();
                        // The follow-up profile update sends only school_id, and its reply comes
                        // back as UPDATE_USER_PROFILE_TAG, handled as case 0.
                        if (!TextUtils.isEmpty(SchoolId)) {
                            showProgressDialog();
                            Map<String, String> entityMap = new HashMap<>();
                            entityMap.put("school_id", SchoolId);
                            AuthManager authManager1 = new AuthManager(new AuthParser(), this);
                            authManager1.updateProfile("UPDATE_USER_PROFILE_TAG", entityMap, QuavodorApplication.getInstance().
                                    getLoggedInUserId());
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 2:
                    // Here the data is a JSONObject. optString returns "" for a missing key before
                    // it is passed to AppUtils.parseString. The cursors are moved to the end of
                    // each filled box.
                    JSONObject response = (JSONObject) appData.getData();
                    try {
                        UserSelectedCityId = AppUtils.parseString(response.optString("city_id"), "");
                        UserSelectedStateId = AppUtils.parseString(response.optString("state_id"), "");
                        UserSelectedCountryId = AppUtils.parseString(response.optString("country_id"), "");
                        userSelectedCity = AppUtils.parseString(response.optString("city_name"), "");
                        UserSelectedState = AppUtils.parseString(response.optString("state_name"), "");
                        UserSelectedCountry = AppUtils.parseString(response.optString("country_name"), "");
                        mUpdateSchoolCountry.setText(UserSelectedCountry);
                        mUpdateSchoolCountry.setSelection(UserSelectedCountry.length());
                        mUpdateSchoolState.setText(UserSelectedState);
                        mUpdateSchoolState.setSelection(UserSelectedState.length());
                        mUpdateSchoolCity.setText(userSelectedCity);
                        mUpdateSchoolCity.setSelection(userSelectedCity.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case 3:
                    // The raw List is passed on unchecked. Each setter builds a fresh adapter from
                    // it and opens the dropdown.
                    setcountryList((List) appData.getData());
                    break;

                case 4:
                    setStateList((List) appData.getData());
                    break;

                case 5:
                    setCityList((List) appData.getData());
                    break;
            }
        } else {
            dismissLoader();
        }
        hideProgressDialog();
    }

    private void setSchoolDataForManualSelection() {
        // Writes the chosen school into the shared profile object. Ids are parsed with a default
        // of 0, so an empty or non-numeric id is stored as 0. The object is then handed to
        // AuthManager.updateUserProfile.
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        profileData.setSchoolName(SchoolName);
        profileData.setSchoolCityName(userSelectedCity);
        profileData.setSchoolStateName(UserSelectedState);
        profileData.setSchoolCountryName(UserSelectedCountry);
        profileData.setSchoolAddress(SchoolAddress);
        profileData.setSchoolCityId(Utils.parseInt(UserSelectedCityId, 0));
        profileData.setSchoolCountryId(Utils.parseInt(UserSelectedCountryId, 0));
        profileData.setSchoolStateId(Utils.parseInt(UserSelectedStateId, 0));
        AuthManager authManager = new AuthManager();
        authManager.updateUserProfile(profileData);
    }

    @Override
    public void onInternalServerError(String msg, String tag) {
        // A server error hides the progress, closes the shared loader and shows the server's
        // message.
        hideProgressDialog();
        dismissLoader();
        showShortToast(msg);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        // A parsing failure shows the exception text itself to the user.
        showShortToast(e.toString());
        hideProgressDialog();
        dismissLoader();
    }

    private void dismissLoader() {
        // The null check is needed because onDestroy of this or another instance can clear the
        // static dialog.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void setcountryList(List<Place> countryList) {
        // A new adapter is built for every reply instead of updating the old one. The list opens
        // at once and the loader from getCountryList is closed.
        countryAdapter = new CountryAdapter(this, R.layout.e_spinner_item, countryList, this);
        mUpdateSchoolCountry.setAdapter(countryAdapter);
        countryAdapter.setNotifyOnChange(true);
        mUpdateSchoolCountry.showDropDown();
        dismissLoader();
    }

    public void setStateList(List<Place> stateList) {
        stateAdapter = new StateAdapter(this, R.layout.e_spinner_item, stateList, this);
        mUpdateSchoolState.setAdapter(stateAdapter);
        stateAdapter.setNotifyOnChange(true);
        mUpdateSchoolState.showDropDown();
        dismissLoader();
    }

    public void setCityList(List<Place> cityList) {
        // Replaces the city adapter and opens the list. The city box's click handler reuses this
        // adapter while it has items.
        cityAdapter = new CityAdapter(this, R.layout.e_spinner_item, cityList, this);
        mUpdateSchoolCity.setAdapter(cityAdapter);
        cityAdapter.setNotifyOnChange(true);
        mUpdateSchoolCity.showDropDown();
    }

    @Override
    public void getCountry(String countryId, String countryName) {
        // Called when a country is picked. Clearing both lower adapters makes the next state or
        // city click fetch fresh lists for the new country.
        UserSelectedCountryId = countryId;
        UserSelectedCountry = countryName;
        mUpdateSchoolCountry.setText(countryName);
        mUpdateSchoolCountry.setSelection(countryName.length());
        mUpdateSchoolCountry.dismissDropDown();
        stateAdapter = null;
        cityAdapter = null;
        // Only India has a state step; other countries go straight to cities
        if (UserSelectedCountry.equals("India")) {
            StateDropdownVisible = true;
            CityDropdownVisible = true;
            UserSelectedStateId = "";
            getStates();
        } else {
            StateDropdownVisible = false;
            CityDropdownVisible = true;
            UserSelectedStateId = "0";
            getCities();
        }
        // The city selection is reset after the fetch is started, which is harmless because the
        // fetch reads only the country and state ids.
        UserSelectedCityId = "";
        mUpdateSchoolCity.setText("");
        mUpdateSchoolState.setText("");
        mUpdateSchoolState.setHint("Select State");
        mUpdateSchoolCity.setHint("Select City");
        mUpdateSchoolState.setEnabled(false);
        mUpdateSchoolCity.setEnabled(false);
        checkDropDownVisiblity();
    }

    @Override
    public void getState(String stateId, String stateName) {
        // Called when a state is picked. It clears the city selection and adapter and fetches the
        // cities of the new state.
        UserSelectedStateId = stateId;
        UserSelectedState = stateName;
        mUpdateSchoolState.setText(stateName);
        mUpdateSchoolState.setSelection(stateName.length());
        mUpdateSchoolState.dismissDropDown();
        cityAdapter = null;
        mUpdateSchoolCity.setText("");
        mUpdateSchoolCity.setHint("Select City");
        UserSelectedCityId = "";
        mUpdateSchoolCity.setEnabled(false);
        CityDropdownVisible = true;
        checkDropDownVisiblity();
        getCities();
    }

    @Override
    public void getCity(String cityId, String cityName) {
        // Once a city is picked, the school name, address and edit fields are enabled through
        // checkDropDownVisiblity.
        userSelectedCity = cityName;
        UserSelectedCityId = cityId;
        mUpdateSchoolCity.setText(cityName);
        mUpdateSchoolCity.setSelection(cityName.length());
        mUpdateSchoolCity.dismissDropDown();
        mEditTextVisible = true;
        mSchoolAdditionTextBoxVisible = true;
        checkDropDownVisiblity();
    }

    private void getCities() {
        String temp_countryId = UserSelectedCountryId;
        String temp_StateId = UserSelectedStateId;
        // A null id falls back to the profile's Mn country or state id. An empty string does not
        // fall back, and parseInt then turns it into 0.
        if (temp_countryId == null) {
            temp_countryId = QuavodorApplication.getInstance().getNewProfileData().getMnCountryId() + "";
        }
        if (temp_StateId == null) {
            temp_StateId = QuavodorApplication.getInstance().getNewProfileData().getMnStateId() + "";
        }
        // Indian cities are listed per state, others per country
        if (UserSelectedCountry.equals("India")) {
            new UserManager(new UserParser(temp_StateId, UserSelectedCountry), this).getCitiesList("GET_CITIES", Utils.parseInt(temp_StateId, 0), UserSelectedCountry);
        } else {
            new UserManager(new UserParser(temp_countryId, UserSelectedCountry), this).getCitiesList("GET_CITIES", Utils.parseInt(temp_countryId, 0), UserSelectedCountry);
        }
    }

    private void getStates() {
        String temp_countryId = UserSelectedCountryId;
        if (temp_countryId == null) {
            temp_countryId = QuavodorApplication.getInstance().getNewProfileData().getMnCountryId() + "";
        }
        // Unlike getCountryList, this request does not show the loader before it is sent.
        new UserManager(new UserParser(), this).getStatesList("GET_STATES", Utils.parseInt(temp_countryId, 0));
    }
}
