/*
 * Lets the logged-in user change their mobile number and its country dialing code. On first
 * resume, initData fills the country and number from the application's NewProfileData and falls
 * back to initCountry, which asks the server for the current country. PickCountryActivity can
 * replace the country through onActivityResult. saveMobile skips unchanged input, strips leading
 * zeros, validates, and sends an update through AuthManager. On success, onAPIResponse writes the
 * new values back into NewProfileData and returns RESULT_OK; selectedCountry and the two previous
 * values link these steps.
 */
package com.quavodor.modules.user_profile.user.controller.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.validator.FormValidatorBuilder;
import com.quavodor.modules.app_init_auth.controller.PickCountryActivity;
import com.quavodor.modules.app_init_auth.model.data.CountryData;
import com.quavodor.modules.app_init_auth.model.data.CountryDetails;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.user_profile.user.model.manager.UserManager;
import com.quavodor.modules.user_profile.user.model.parser.UserParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class EditMobileNumber extends BaseActivity implements OnAPIResponseListener {

    EditText etMobileNumber;
    TextInputLayout tilMobile;
    TextView tvCountry, tvIsd;
    /**
     * Default until initData or initCountry replaces it. Its dial code is the one sent and stored
     * on save.
     */
    private CountryDetails selectedCountry = new CountryDetails("India", "+91", "IN");
    /**
     * Request code that ties the PickCountryActivity result to onActivityResult.
     */
    private final int PICK_COUNTRY = 2585;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_mobile);

        tvCountry = (TextView) findViewById( R.id.tvCountry );
        tvIsd = (TextView) findViewById( R.id.tvIsd );
        etMobileNumber = (EditText) findViewById( R.id.etMobileNumber );
        // Autofill hints exist only from API 26 (O) onward, hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            etMobileNumber.setAutofillHints(View.AUTOFILL_HINT_PHONE);
        }

        tilMobile = (TextInputLayout) findViewById( R.id.tilMobile );

        initToolbar();
        makeStatusBarDim();
        etMobileNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the keyboard saves as if the save button were tapped. Returning
                // false lets the keyboard's default Done handling still run.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    saveMobile(null);
                }
                return false;
            }
        });
        sendScreenView("Edit Mobile Number Screen");
    }

    public void onIsdClick(View view) {
        openActivityForResult(PickCountryActivity.class, null, PICK_COUNTRY);
        sendGAEvents("Edit Mobile", "Click", "Edit ISD Code");
    }

    /**
     * Cleared in onRestart so that coming back from PickCountryActivity does not rerun initData.
     * Rerunning it would overwrite the country just picked in onActivityResult with the stored
     * profile values.
     */
    boolean shouldInitData = true;
    @Override
    protected void onRestart() {
        super.onRestart();
        shouldInitData = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(shouldInitData) {
            initData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_COUNTRY && resultCode == RESULT_OK) {
            // The picked country is kept for saving, but previousIsdCode is not updated, so
            // choosing a new country alone makes saveMobile send an update.
            selectedCountry = (CountryDetails) data.getSerializableExtra("selected_country");
            fillCountry(selectedCountry);
        }
    }

    private void initData() {
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        // With a stored ISD code, the country name is looked up locally and the ISO code is left
        // empty. Without one, the country comes from the server via initCountry.
        String isdCode = newProfileData.getIsdCode();
        if(isdCode != null) {
            String countryName = findCountryNameByIsdCode(isdCode);
            tvCountry.setText(countryName);
            tvIsd.setText(isdCode);
            // Remembered so that saveMobile can tell whether anything changed.
            previousIsdCode = isdCode;
            selectedCountry = new CountryDetails(countryName, isdCode, "");
        } else {
            initCountry();
        }

        String mobileNumber = newProfileData.getMobileNumber();
        String extractedUsNumber = null;
        if(mobileNumber != null) {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            try {
                // The stored number is parsed with India as the default region, and only the
                // national part is kept. For example, "+919876543210" gives "9876543210". A parse
                // failure leaves the field empty.
                Phonenumber.PhoneNumber parse = phoneNumberUtil.parse(mobileNumber, "IN");
                extractedUsNumber = parse.getNationalNumber() + "";
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
            // Only a non-empty, all-digit result fills the field and becomes previousMobileNumber.
            if(!TextUtils.isEmpty(extractedUsNumber) && android.text.TextUtils.isDigitsOnly(extractedUsNumber)) {
                etMobileNumber.setText(extractedUsNumber);
                etMobileNumber.setSelection(extractedUsNumber.length());
                previousMobileNumber = extractedUsNumber;
            }
        }
    }

    /**
     * Both sides are trimmed and stripped of spaces and of the "/+" pattern before a
     * case-insensitive match. The loop does not stop on a hit, so the last matching entry wins,
     * and no match returns an empty name.
     */
    private String findCountryNameByIsdCode(String isd) {
        isd = isd.trim().replaceAll(" ", "").replaceAll("/+", "");
        List<CountryDetails> countryDetails = AppUtils.getCountryDetails( this );
        String countryName = "";
        for( int i = 0; i < countryDetails.size(); i++ ) {
            CountryDetails field_cd = countryDetails.get( i );
            String countryDialCode = field_cd.getCountryDialCode().trim().replaceAll( " ", "" ).replaceAll( "/+", "" );
            if ( isd.equalsIgnoreCase( countryDialCode ) ) {
                countryName = field_cd.getCountryName();
            }
        }
        return countryName;
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setTitle( "Edit Mobile Number" );
        toolbar.setTitleTextColor(getResources().getColor(R.color.color_primary));
    }

    /**
     * Both stay empty until initData finds stored values, so with nothing stored, the first save
     * is always sent.
     */
    String previousIsdCode = "", previousMobileNumber = "";

    public void saveMobile(View view) {
        // Nothing is sent when both the dial code and the trimmed number equal the values loaded
        // at start.
        if((previousIsdCode.equalsIgnoreCase(selectedCountry.getCountryDialCode())) && previousMobileNumber.equalsIgnoreCase(etMobileNumber.getText().toString().trim())) {
            return;
        }
        AppUtils.hideKeyboardOnLeavingScreen(this, etMobileNumber);
        String prefix = etMobileNumber.getText().toString().trim();
        // Leading zeros are dropped and the field is rewritten before validation, so the validator
        // and the request both see the trimmed number.
        prefix = trimZeroFromPrefix(prefix);
        etMobileNumber.getText().clear();
        etMobileNumber.setText(prefix);
        etMobileNumber.setSelection(prefix.length());
        if(FormValidatorBuilder.buildAppFormValidator(this).isMobileNumberValid(etMobileNumber, tilMobile)) {
            sendGAEvents("Edit Mobile", "Click", "Save Mobile Number");
            Map<String, String> map = new HashMap<>();
            // The request body carries the dial code under "isd" and the bare number under
            // "mobile".
            map.put("isd", selectedCountry.getCountryDialCode());
            map.put("mobile", etMobileNumber.getText().toString().trim());
            showProgressDialog();
            new AuthManager(new AuthParser(), this).updateProfile("UPDATE_USER_PROFILE_TAG", map, QuavodorApplication.getInstance().getLoggedInUserId());
        }
    }

    /**
     * Removes leading '0' characters but keeps at least one character. For example, "00712"
     * becomes "712" and "000" becomes "0", while empty or null input gives "".
     */
    private String trimZeroFromPrefix(String prefix) {
        if(TextUtils.isEmpty(prefix)) {
            return "";
        }
        while(prefix.charAt(0) == '0' && prefix.length() > 1) {
            prefix = prefix.substring(1);
        }
        return prefix;
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        hideProgressDialog();
        if(appData != null && appData.isSucceeded()) {

            // Only the profile update tag is handled. Any other successful tag is ignored and the
            // screen stays open.
            switch (tag) {
                case "UPDATE_USER_PROFILE_TAG" :
                    showLongToast( "Mobile number successfully" );
                    NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
                    // The new number is marked unverified. The full number is stored as dial code
                    // plus digits, so "+91" and "9876543210" give "+919876543210", and the bare
                    // digits and the dial code are stored as well.
                    newProfileData.setIsMobileVerified(0);
                    newProfileData.setMobileNumber( selectedCountry.getCountryDialCode() + etMobileNumber.getText().toString().trim() );
                    newProfileData.setMobile10( etMobileNumber.getText().toString().trim() );
                    newProfileData.setIsdCode( selectedCountry.getCountryDialCode() );
                    // The updated profile object is handed to AuthManager.updateUserProfile before
                    // the screen returns RESULT_OK.
                    new AuthManager().updateUserProfile(newProfileData);
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        } else {
            // Reached both for a failed response and for a null appData.
            handleCommonErrors(appData);
        }
    }

    @Override
    public void onInternalServerError(String errorMsg, String tag) {
        hideProgressDialog();
        showLongToast(errorMsg);
    }

    @Override
    public void onAPIParsingException(JSONException pe, String tag) {
        hideProgressDialog();
        showLongToast(pe.getMessage());
    }

    /**
     * Only updates the two labels. Callers assign selectedCountry themselves.
     */
    private void fillCountry(CountryDetails selectedCountry) {
        tvIsd.setText( selectedCountry.getCountryDialCode() );
        tvCountry.setText( selectedCountry.getCountryName() );
    }

    private void initCountry() {
        // Uses its own listener, so this lookup's result does not go through the activity's
        // onAPIResponse. Its error callbacks are empty, so on failure the default country stays.
        new UserManager(new UserParser(), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String tag) {
                if(appData != null && appData.isSucceeded()) {
                    String countryCode = ((CountryData) appData).getCountryCode();
                    // Only a two-letter country code is looked up in the local country list. The
                    // first entry with a matching ISO code becomes selectedCountry; otherwise the
                    // previous selection is shown.
                    if(!TextUtils.isEmpty(countryCode) && countryCode.length() == 2) {
                        List<CountryDetails> countryDetails = AppUtils.getCountryDetails( EditMobileNumber.this );
                        for( int i = 0; i < countryDetails.size(); i++ ) {
                            CountryDetails field_cd = countryDetails.get( i );
                            if(countryCode.equalsIgnoreCase(field_cd.getCountryCode())) {
                                selectedCountry = field_cd;
                                break;
                            }
                        }
                    }
                    fillCountry(selectedCountry);
                }
            }
            @Override
            public void onInternalServerError(String errorMsg, String tag) {
            }
            @Override
            public void onAPIParsingException(JSONException pe, String tag) {
            }
        }).getCurrentCountryDetail("current_country_detail");

    }

}
