/*
 * Shows the cached NewProfileData of the logged-in user and saves one field, the country, itself.
 * onStart calls setProfileData each time, so values saved by the school and pin code screens
 * appear on return. A country pick comes back through onActivityResult. It is held in two fields,
 * sent by saveCountry through AuthManager with this fragment as listener, and copied into the
 * cached profile only in the success branch of onAPIResponse. Each listener method hides the
 * progress dialog that saveCountry showed, after checking that the fragment still has its
 * activity.
 */
package com.quavodor.modules.dashboard.controller.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseFragment;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.widgets.CircleImageView;
import com.quavodor.modules.app_init_auth.ProfileUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.product.controller.PurchasedProductsActivity;
import com.quavodor.modules.user_profile.profile.controller.activities.UserProfileActivity;
import com.quavodor.modules.user_profile.user.controller.activities.AddYourSchoolActivity;
import com.quavodor.modules.user_profile.user.controller.activities.CountryDialogActivity;
import com.quavodor.modules.user_profile.user.controller.activities.PinCodeActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Content of NavigationProfileActivity: the logged-in user's picture, name, board and grade,
 * school, country and pin code. The header opens the user's profile page (picture and cover);
 * the rows open the school, country and pin code screens and the user's purchases. The country
 * picked is saved here, the other screens save their own values, and the summary is refilled on
 * every start.
 */
public class ProfileFragment extends BaseFragment implements OnAPIResponseListener {

    /**
     * Matches the country screen's result in onActivityResult; other results are ignored.
     */
    private static final int COUNTRY_REQUEST_CODE = 3011;

    private CircleImageView ivUserProfileImage;
    private TextView tvName;
    private TextView tvClass;
    private TextView tvSchool;
    private TextView tvCountryName;
    private TextView tvPinCode;
    /**
     * The pending country pick, kept between onActivityResult and the server's answer so
     * onAPIResponse can write the same values into the profile.
     */
    private String selectedCountryName;
    private String selectedCountryId;

    /**
     * The layout is inflated once here; data is filled in onStart, not here, so it refreshes on
     * every return.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_profile, container, false);
        initUi(view);
        setClickListeners(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        setProfileData();
    }

    private void initUi(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("Profile");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(v -> finish());
        ivUserProfileImage = view.findViewById(R.id.ivUserProfileImage);
        tvName = view.findViewById(R.id.tvName);
        tvClass = view.findViewById(R.id.tvClass);
        tvSchool = view.findViewById(R.id.tvSchool);
        tvCountryName = view.findViewById(R.id.tvCountryName);
        tvPinCode = view.findViewById(R.id.tvPinCode);
    }

    /**
     * Each row opens its own screen; only the country row waits for a result.
     */
    private void setClickListeners(View view) {
        view.findViewById(R.id.llProfileHeader).setOnClickListener(v -> {
            // UserProfileActivity compares this id with the cached profile to know it shows the
            // user's own page.
            Bundle bundle = new Bundle();
            // The user id is narrowed from the profile's value to an int for the bundle.
            bundle.putInt("userId", (int) QuavodorApplication.getInstance().getNewProfileData().getUserId());
            openActivity(UserProfileActivity.class, bundle);
        });
        view.findViewById(R.id.llSchool).setOnClickListener(v -> openActivity(AddYourSchoolActivity.class, null));
        view.findViewById(R.id.llCountryName).setOnClickListener(v -> {
            // "UserAddress" marks the pick as the user's own country, not a school's.
            Intent intent = new Intent(getActivity(), CountryDialogActivity.class);
            intent.putExtra("addressType", "UserAddress");
            startActivityForResult(intent, COUNTRY_REQUEST_CODE);
        });
        view.findViewById(R.id.llPinCode).setOnClickListener(v -> openActivity(PinCodeActivity.class, null));
        // Purchases are only viewed, so no result is awaited.
        view.findViewById(R.id.tvMyPurchases).setOnClickListener(v -> openActivity(PurchasedProductsActivity.class, null));
    }

    /**
     * Empty values, and the text "null", leave the row's hint in place.
     */
    private void setProfileData() {
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        // With no cached profile the views keep their layout text.
        if (profileData == null) {
            return;
        }
        // The original image URL is loaded through the app-wide image loader.
        ivUserProfileImage.setImageUrl(profileData.getUserImageUrlOriginal(), QuavodorApplication.getInstance().getImageLoader());
        tvName.setText(ProfileUtils.getNameString().trim());
        // With board "B" and grade "G" the row reads "B - G"; with an empty board it shows the
        // grade alone.
        if (!TextUtils.isEmpty(profileData.getBoardName())) {
            tvClass.setText(profileData.getBoardName() + " - " + profileData.getGradeName());
        } else {
            tvClass.setText(profileData.getGradeName());
        }
        setRowText(tvSchool, profileData.getSchoolName());
        setRowText(tvCountryName, profileData.getCountryName());
        setRowText(tvPinCode, profileData.getPinCode());
    }

    /**
     * A row already holding text keeps it when the new value is empty, since the text is never
     * cleared.
     */
    private void setRowText(TextView textView, String value) {
        if (!TextUtils.isEmpty(value) && !value.equalsIgnoreCase("null")) {
            textView.setText(value);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing intent leaves the stored country unchanged.
        if (requestCode == COUNTRY_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            selectedCountryName = data.getStringExtra("CountrySelection");
            selectedCountryId = data.getStringExtra("countryIdSelected");
            saveCountry();
        }
    }

    /**
     * Sends only country_id; the answer arrives through this fragment's listener methods.
     */
    private void saveCountry() {
        if (getBaseActivity() == null) {
            return;
        }
        // The dialog is hidden again in whichever listener method the request ends in.
        getBaseActivity().showProgressDialog();
        Map<String, String> inputData = new HashMap<>();
        inputData.put("country_id", selectedCountryId);
        new AuthManager(new AuthParser(), this).updateProfile("UPDATE_USER_PROFILE_TAG", inputData,
                QuavodorApplication.getInstance().getLoggedInUserId());
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // A response arriving after the fragment lost its activity is dropped, and the cached
        // profile is not changed.
        if (getBaseActivity() == null) {
            return;
        }
        getBaseActivity().hideProgressDialog();
        // The cached profile is updated, stored through AuthManager and redrawn only on success;
        // on failure the old country stays on screen.
        if (appData != null && appData.isSucceeded()) {
            // The local profile takes the new country only once the server has stored it.
            NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
            profileData.setCountryName(selectedCountryName);
            // The country id came back as text and is stored in the profile as an int.
            profileData.setMnCountryId(AppUtils.parseInt(selectedCountryId, 0));
            new AuthManager().updateUserProfile(profileData);
            setProfileData();
            showShortToast("Profile updated successfully");
        } else {
            handleCommonErrors(appData);
        }
    }

    @Override
    public void onInternalServerError(String errorMessage, String tag) {
        if (getBaseActivity() == null) {
            return;
        }
        getBaseActivity().hideProgressDialog();
        showShortToast(errorMessage);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        if (getBaseActivity() == null) {
            return;
        }
        getBaseActivity().hideProgressDialog();
        showShortToast(e.getMessage());
    }
}
