/*
 * Opens the editor for one profile field, chosen by the view id of the clicked profile row passed
 * in the clicked_profile_item_to_edit_key intent extra. initUi sets up the toolbar and maps that
 * id to an edit fragment and a toolbar title. For the mobile number row it launches
 * EditMobileNumber for a result instead. When that activity returns OK, the stored OTP-sent flag
 * for the new number is cleared and the app restarts at SplashActivity; on cancel this screen just
 * closes.
 */
package com.quavodor.modules.user_profile.profile.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.modules.app_init_auth.model.data.CountryDetails;
import com.quavodor.modules.user_profile.profile.controller.fragments.AccountDetailsFragment;
import com.quavodor.modules.user_profile.profile.controller.fragments.ChangeBoardGradeFragment;
import com.quavodor.modules.user_profile.profile.controller.fragments.ChangePasswordFragment;
import com.quavodor.modules.user_profile.profile.controller.fragments.DetailsFragment;
import com.quavodor.modules.user_profile.user.controller.activities.EditMobileNumber;
import com.quavodor.modules.user_profile.user.controller.fragments.UpdateAddressFragment;

import java.util.Calendar;

public class ProfileEditActivity extends BaseActivity{

    private Toolbar toolbar;

    /**
     * True when the activity is recreated from saved state. The fragment manager then restores the
     * edit fragment itself, so initUi skips both committing a fresh fragment and launching
     * EditMobileNumber again, which avoids a second copy of either.
     */
    private boolean isRestored;

    /**
     * Request code that ties the EditMobileNumber result back to onActivityResult.
     */
    final int EDIT_MOBILE_NUMBER_REQUEST_CODE = 2585;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRestored = savedInstanceState != null;
        Bundle bundleData = null;
        setContentView(R.layout.activity_profile_edit);
        getIntent();
        bundleData = getIntent().getExtras();
        // Without extras initUi is skipped, so neither the toolbar nor a fragment is set up.
        if ( bundleData != null && !bundleData.isEmpty()) {
            initUi(bundleData.getInt("clicked_profile_item_to_edit_key"));
        }

    }
    /**
     * Sets the title and shows the toolbar only when bool is true; it relies on initUi having
     * assigned toolbar first.
     */
    public void setupToolbar(String txt,Boolean bool){
        toolbar.setTitle(txt);
        if(bool) {
            toolbar.setVisibility(View.VISIBLE);
        }else {
            toolbar.setVisibility(View.GONE);
        }
    }

    private void initUi(int clickedProfileItemToEditID) {
        setContentView(R.layout.activity_profile_edit);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitleTextColor(getResources().getColor(R.color.background_material_light));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ProfileEditActivity.this.finish();
            }
        });
        // The toolbar starts hidden, and each case below sets the title and visibility it needs.
        setupToolbar("My Profile",false);
        Fragment fragment = null;
        switch (clickedProfileItemToEditID) {
            case R.id.llUserName:
                fragment = AccountDetailsFragment.newInstance("UserName");
                setupToolbar("My Profile",true);

                break;

            case R.id.llEmailName:
                fragment = AccountDetailsFragment.newInstance("EmailName");
                setupToolbar("My Profile",true);
                break;

            case R.id.llClass:
            // The class and board rows share the same grade editor.
            case R.id.llBoard:
                setupToolbar("Edit year",true);
                fragment = ChangeBoardGradeFragment.newInstance();
                break;

            case R.id.llFirstName:
                fragment = AccountDetailsFragment.newInstance("FirstName");
                setupToolbar("My Profile",true);

                break;

            case R.id.llLastName:
                fragment = AccountDetailsFragment.newInstance("LastName");
                setupToolbar("My Profile",true);
                break;

            case R.id.llAlternateId:
                fragment = AccountDetailsFragment.newInstance("AlternateId");
                setupToolbar("My Profile",true);
                break;

            // This row has no fragment: the edit happens in EditMobileNumber, and its result
            // arrives in onActivityResult.
            case R.id.llMobileNumber:
                setupToolbar("",false);
                if (!isRestored) {
                    openActivityForResult(EditMobileNumber.class,null,EDIT_MOBILE_NUMBER_REQUEST_CODE);
                }
                break;

            case R.id.rlChangePassword:
                fragment = ChangePasswordFragment.newInstance();
                setupToolbar("Change Password",true);
                break;

            case R.id.llGender:
                fragment = DetailsFragment.newInstance();
                setupToolbar("Add Gender",true);
                break;

            // fragment stays null here, so nothing is committed and the toolbar stays hidden.
            case R.id.llDob:
                Calendar calendar = Calendar.getInstance();

                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                setupToolbar("",false);
                break;
            // The country, state, city and address rows all open the same address editor.
            case R.id.llCountryName:
                fragment = UpdateAddressFragment.newInstance();
                setupToolbar("Edit Address",true);
                break;
            case R.id.llStateName:
                fragment = UpdateAddressFragment.newInstance();
                setupToolbar("Edit Address",true);
                break;
            case R.id.llCityName:
                fragment = UpdateAddressFragment.newInstance();
                setupToolbar("Edit Address",true);
                break;
            case R.id.llAddress:
                fragment = UpdateAddressFragment.newInstance();
                setupToolbar("Edit Address",true);
                break;
            // Any unrecognized id falls back to the grade editor with the toolbar hidden.
            default:
                fragment = ChangeBoardGradeFragment.newInstance();
                setupToolbar("",false);
                break;
        }
        // fragment is null only for the mobile number and date of birth rows.
        if (fragment != null && !isRestored) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.editprofilelayout, fragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case EDIT_MOBILE_NUMBER_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // The OTP status key is built from these fixed country details and the new
                    // mobile number held in the application's profile data, and the flag stored
                    // under that key is reset to false.
                    CountryDetails countryDetail = new CountryDetails("India",
                            "+91","IN");
                    String clientMobileNumber = QuavodorApplication.getInstance().getNewProfileData().getMobile10();
                    SharedPrefUtils.otpSentOnce(false, (SharedPrefUtils.getOTPStatusKey(countryDetail.getCountryCode(), clientMobileNumber)));
                    // The app is restarted at SplashActivity and this screen finishes.
                    openActivityClearTask(SplashActivity.class,null);
                    finish();
                }
                else if (resultCode == 0){
                    finish();
                }


        }
    }
}
