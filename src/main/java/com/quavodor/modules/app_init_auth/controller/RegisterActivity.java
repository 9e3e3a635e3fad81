/*
 * Runs the sign-up form: it collects name, email, mobile number with dial code, password and an
 * optional cropped profile picture, checks them and posts a registration request. Google Play
 * services hint pickers can fill the email and phone fields, and a background lookup or the
 * country picker sets selectedCountry and isCurrentCountryIndia, which feed the request and the
 * saved profile. Every network reply comes back through onAPIResponse, onInternalServerError or
 * onAPIParsingException, keyed by the request tag. A successful REGISTER either navigates on at
 * once or first chains UPLOAD_FILE and UPLOAD_USER_PROFILE_PIC; any outcome of those two upload
 * steps ends in redirectToPostAuth.
 */
package com.quavodor.modules.app_init_auth.controller;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.UserPermission;
import com.quavodor.application.controller.WebViewActivityNew;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.application.validator.FormValidatorBuilder;
import com.quavodor.application.widgets.CircleImageView;
import com.quavodor.leonidas.Quavodor;
import com.quavodor.modules.app_init_auth.model.data.CountryData;
import com.quavodor.modules.app_init_auth.model.data.CountryDetails;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.user_profile.user.model.manager.UserManager;
import com.quavodor.modules.user_profile.user.model.parser.UserParser;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;
import com.webengage.sdk.android.WebEngage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The interfaces cover network replies, runtime permission results, crop results, the
 * already-registered dialog and the Google API client's connection callbacks.
 */
public class RegisterActivity extends BaseActivity implements OnAPIResponseListener, BaseActivity.PermissionListener, ImageCropHelper.CropHelperCallback,
        OptionsOnFailedRegistrationFragment.CallBack, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private EditText etName;
    private EditText etEmail;
    private EditText etMobileNo;
    private EditText etPassword;
    private TextView tv_country_code;
    private TextInputLayout tiName;
    private TextInputLayout tiEmail;
    private TextInputLayout tiMobile;
    private TextInputLayout tilPassword;
    /**
     * Sent as curriculumId and gradeId; onRegister refuses to send the request when either of
     * these is zero.
     */
    int selectedBoardId = 45;
    int selectedGradeId = 10;
    /**
     * Until the lookup in initCountry, a phone hint or a pick replaces it, registration sends this
     * default dial code.
     */
    private CountryDetails selectedCountry = new CountryDetails("India", "+91", "IN");
    /**
     * Request code for the country picker; RESOLVE_HINT_EMAIL and RESOLVE_HINT_PHONE below must
     * stay distinct from it, since onActivityResult switches on all three.
     */
    private final int PICK_COUNTRY = 2585;
    private TextView tvSubText;
    /**
     * Starts false while the default country is India; only the country lookup, a phone hint or a
     * pick sets it, and onAPIResponse stores its inverse as the international flag.
     */
    private boolean isCurrentCountryIndia = false;
    private String className = "";
    /**
     * Holds the last list read from the device accounts so the edit icon's touch handler can offer
     * it.
     */
    private ArrayList<String> emailIds = new ArrayList<>();
    private CircleImageView ivProfilePic;
    private TextView tvAddProfile;
    private TextView tvTermsAndCondition;
    private Bitmap userSelectedBitmap;
    private ImageCropHelper imageCropHelper;
    /**
     * Set by setProfilePic; when it is empty after registration the picture upload is skipped.
     */
    String imagePath;
    private GoogleApiClient mGoogleApiClient;

    final int RESOLVE_HINT_EMAIL = 2225;
    final int RESOLVE_HINT_PHONE = 2226;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so it is already in place when the base activity starts.
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        // The crop helper must exist before initViews, which passes it the picture width.
        imageCropHelper = new ImageCropHelper(this).setCropHelperCallback(this);
        initGoogleApiClient();
        setContentView(R.layout.activity_new_register);
        // Runs before initViews because initViews builds the subtitle from className.
        initBoardGrade();
        initViews();
        AppUtils.hideKeyboardOnLoadingScreen(this);
        initToolbar();
        makeStatusBarDim();
        // Comes after initViews because the lookup result is written into tv_country_code.
        initCountry();
        sendScreenView("Registration Screen");
    }

    /**
     * The client only carries the Credentials API; onStart connects it and onStop disconnects it,
     * and the hint pickers use it.
     */
    private void initGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.CREDENTIALS_API)
                .build();
    }


    /**
     * Opens the system picker restricted to Google accounts and asking for an email identifier;
     * the choice returns to onActivityResult under RESOLVE_HINT_EMAIL.
     */
    private void hintEmailAddress() {
        HintRequest hintRequest = new HintRequest.Builder()
                .setAccountTypes("https://accounts.google.com")
                .setEmailAddressIdentifierSupported(true)
                .build();

        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(mGoogleApiClient, hintRequest);
        // If the picker cannot be started the error is only printed and the field stays empty for
        // typing.
        try {
            startIntentSenderForResult(intent.getIntentSender(), RESOLVE_HINT_EMAIL, null, 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the email hint but asks for a phone number; the result is parsed in onActivityResult
     * under RESOLVE_HINT_PHONE.
     */
    private void hintPhoneNumber() {
        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();

        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(mGoogleApiClient, hintRequest);
        try {
            startIntentSenderForResult(intent.getIntentSender(), RESOLVE_HINT_PHONE, null, 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        WebEngage.get().analytics().screenNavigated("Signup_Details");
        // Paired with the disconnect in onStop so the client is connected only while the activity
        // is visible.
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
    }

    private void initBoardGrade() {
        // The returned extras are not used.
        getIntent().getExtras();
        // The grade name is fixed rather than read from the extras
        String selectedBoardGrade = "XII";
        className = selectedBoardGrade;
    }

    private void initViews() {
        etName = (EditText) findViewById(R.id.etName);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The picker opens only when the field gains focus while blank, so returning to a
                // filled field does not reopen it.
                if(b && TextUtils.isEmpty(etEmail.getText().toString().trim())) {
                    hintEmailAddress();
                }
            }
        });
        etMobileNo = (EditText) findViewById(R.id.etMobileNo);
        // Autofill hints exist only from API 26, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            etMobileNo.setAutofillHints("phoneNational");
        }
        etMobileNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b && TextUtils.isEmpty(etMobileNo.getText().toString().trim())) {
                    hintPhoneNumber();
                }
            }
        });
        etPassword = (EditText) findViewById(R.id.etPassword);
        tv_country_code = (TextView) findViewById(R.id.tv_country_code);
        tvTermsAndCondition = (TextView) findViewById(R.id.tvTermsAndCondition);
        tvSubText = (TextView) findViewById(R.id.tvSubText);
        tvSubText.setText("Breeze through class " + className + " with Quavodor");
        tiName = (TextInputLayout) findViewById(R.id.tiName);
        tiEmail = (TextInputLayout) findViewById(R.id.tiEmail);
        tiMobile = (TextInputLayout) findViewById(R.id.tiMobile);
        tilPassword = (TextInputLayout) findViewById(R.id.tilPassword);

        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The keyboard's Done on the password field submits the form; returning false
                // leaves the action unconsumed so the default handling still runs.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    onRegister(null);
                }
                return false;
            }
        });

        ivProfilePic = (CircleImageView) findViewById(R.id.ivProfilePic);
        imageCropHelper.setProfilePicWidth(ivProfilePic.getWidth());
        tvAddProfile = (TextView) findViewById(R.id.tvAddProfile);

        String tcText = "By signing up, you agree to the T&C and authorise Quavodor and its partners to call or sms you with reference to Quavodor courses";
        Spannable spannable = new SpannableString(tcText);
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
        // Highlight "T&C"
        spannable.setSpan(blueSpan, 32, 35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new UnderlineSpan(), 32, 35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTermsAndCondition.setText(spannable);
        // The listener is on the whole text view, so a tap anywhere in the sentence opens the
        // terms page.
        tvTermsAndCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterActivity.this, WebViewActivityNew.class);
                intent.putExtra("webUrl", "https://portal.example/terms-conditions");
                openActivity(intent);
                sendGAEvents("Sign Up", "Click", "Term and Condition Button");
            }
        });
    }

    /**
     * Reads the accounts straight away when GET_ACCOUNTS is granted; otherwise shows a reason
     * screen whose request tag 3 is the one the permission callbacks below switch on.
     */
    private void readAllEmailAddressFromPhone() {
        if (checkPermission(Manifest.permission.GET_ACCOUNTS)) {
            readUsersEmailAddress();
        } else {
            UserPermission permission = new UserPermission();
            permission.setIcon(new IconicsDrawable(this)
                    .icon(MaterialDesignIconic.Icon.gmi_email)
                    .color(Color.WHITE));
            permission.setRequestMessage("No need to type. To Auto fill your email id, allow " +
                    "Quavodor access to your contacts");
            permission.setTitle("Do it swiftly!");
            permission.setPermissionGrantListener(this)
                    .setManifestPermission(Manifest.permission.GET_ACCOUNTS)
                    .setPermissionRequestTag(3);
            showPermissionReason(permission);
        }
    }

    /**
     * Also called with a null view from the password field's Done action.
     */
    public void onRegister(View view) {
        AppUtils.hideKeyboardOnLeavingScreen(this, etPassword);
        // Leading zeros are stripped and the cleaned number is written back into the field before
        // validation, so the validator and the request both see the same text.
        String mobileNumber = trimZeroFromPrefix(etMobileNo.getText().toString().trim());
        etMobileNo.getText().clear();
        etMobileNo.setText(mobileNumber);
        etMobileNo.setSelection(mobileNumber.length());

        // The checks short-circuit in order name, email, mobile, password, so only the first
        // failing field shows its error.
        if (FormValidatorBuilder.buildAppFormValidator(this).isNotBlank(etName, "Please enter Name", tiName) && FormValidatorBuilder
                .buildAppFormValidator(this).isEmailIdValid(etEmail, tiEmail) &&
                FormValidatorBuilder.buildAppFormValidator(this).isMobileNumberValid(etMobileNo, tiMobile) &&
                FormValidatorBuilder.buildAppFormValidator(this)
                .isRegistrationPasswordValid(etPassword, tilPassword)) {
            if (selectedBoardId == 0) {
                showLongToast("Please select valid board");
                return;
            }
            if (selectedGradeId == 0) {
                showLongToast("Please select valid grade");
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("fullname", etName.getText().toString().trim());
            params.put("email", etEmail.getText().toString().trim());
            params.put("isd", selectedCountry.getCountryDialCode());
            params.put("mobile", etMobileNo.getText().toString().trim());
            params.put("password", etPassword.getText().toString().trim());
            // The same password is sent as both password and confirmation; the form has a single
            // field.
            params.put("confirmpassword", etPassword.getText().toString().trim());
            params.put("curriculumId", "" + selectedBoardId);
            params.put("gradeId", "" + selectedGradeId);
            params.put("login", "1");

            showProgressDialog();
            // The reply arrives in onAPIResponse with the tag "REGISTER".
            new AuthManager(new AuthParser(), this).doRegister("REGISTER", params, this);
        }
    }

    /**
     * Drops leading zeros but always keeps at least one character: "0098" becomes "98" and "000"
     * becomes "0". Empty input returns an empty string, which also keeps charAt(0) from failing.
     */
    private String trimZeroFromPrefix(String text) {
        if (TextUtils.isEmpty(text)) return "";
        while (text.charAt(0) == '0' && text.length() > 1) {
            text = text.substring(1);
        }
        return text;
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        hideProgressDialog();
        // The first block only does work for a successful REGISTER; error handling here runs for
        // whatever tag failed.
        if (appData != null && appData.isSucceeded()) {
            switch (requestTag) {
                case "REGISTER" : {
                    NewProfileData newProfileData = QuavodorApplication.getInstance()
                            .getNewProfileData();
                    newProfileData.setPassword(etPassword.getText().toString().trim());
                    newProfileData.setFirstName(etName.getText().toString().trim());
                    newProfileData.setEmail(etEmail.getText().toString().trim());
                    // The international flag is the inverse of the India check made from the
                    // detected country, the phone hint or the picked country.
                    newProfileData.setInternationalUser(!isCurrentCountryIndia);
                    // The profile is saved and device details are sent before navigation or the
                    // picture upload start.
                    new AuthManager().updateUserProfile(newProfileData);
                    new AuthManager(new AuthParser(), this).sendDeviceDetails(this);
                    // Without a picked picture the user moves on at once; otherwise navigation
                    // waits for the upload chain to finish.
                    if (TextUtils.isEmpty(imagePath)) {
                        redirectToPostAuth();
                    } else {
                        uploadUserImage(newProfileData.getUserId());
                    }

                    Map<String, Object> params = new HashMap<>();
                    params.put("UserId", newProfileData.getUserId());
                    String referralation = SharedPrefUtils.getReferrerString(this);
                    if (!TextUtils.isEmpty(referralation)) {
                        params.put("Install Referrer", referralation);
                    }
                    AppUtils.trackWebEngageEvent("pg_plus_Sign-up", params);
                    logCompleteRegistrationEvent("Email");
                    logSignUpInFirebase();
                    break;
                }
            }
        } else if (appData != null && appData.getErrorCode() == 12005) {
            showOptionsOnAlreadyRegistered();
        } else {
            handleCommonErrors(appData);
        }
        // Runs for every tag after the block above, so upload replies are handled here whether
        // they succeeded or not.
        switch (requestTag) {
            case "UPLOAD_FILE" : {
                // A failed reply or one with no files leaves files null, which falls through to
                // the redirect below.
                JSONArray files = appData != null && appData.isSucceeded() ? (JSONArray) appData.getData() : null;
                if (files != null && files.length() > 0) {
                    showProgressDialog();
                    new AuthManager(new AuthParser(), this).updateProfilePicture("UPLOAD_USER_PROFILE_PIC",
                            QuavodorApplication.getInstance().getNewProfileData().getUserId(),
                            files.optJSONObject(0).optString("domain") + files.optJSONObject(0).optString("path"));
                    break;
                }
                // A failed file upload goes on like a failed picture update.
            }
            // Reached after a picture update, whatever its result, or by fall-through from a
            // failed upload; both end in navigation.
            case "UPLOAD_USER_PROFILE_PIC" : {
                redirectToPostAuth();
            }
        }
    }

    /**
     * Logs the Facebook standard completed-registration event with the given method; onAPIResponse
     * passes "Email".
     */
    public void logCompleteRegistrationEvent(String registrationMethod) {
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registrationMethod);
        AppEventsLogger.newLogger(this).logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameters);
    }

    /**
     * Sends a Firebase sign-up event and a separate Facebook app event named "sign_up".
     */
    private void logSignUpInFirebase() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "User sign_up");
        sendFireBaseAnalyticsEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
        AppEventsLogger.newLogger(this).logEvent("sign_up");
    }

    /**
     * The dialog reports the user's choice back through onLoginOptionSelection or
     * onRecoverPasswordOptionSelection.
     */
    private void showOptionsOnAlreadyRegistered() {
        OptionsOnFailedRegistrationFragment optionsOnFailedRegistrationFragment =
                OptionsOnFailedRegistrationFragment.newInstance();
        optionsOnFailedRegistrationFragment.setCallBack(this);
        optionsOnFailedRegistrationFragment.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Opens login with the email already typed on this form.
     */
    @Override
    public void onLoginOptionSelection() {
        Bundle bundle = new Bundle();
        bundle.putString("email", etEmail.getText().toString().trim());
        bundle.putInt("flow_type", 0);
        openActivity(AuthenticationActivity.class, bundle);
    }

    /**
     * Opens password recovery with the email already typed on this form.
     */
    @Override
    public void onRecoverPasswordOptionSelection() {
        Bundle bundle = new Bundle();
        bundle.putString("email", etEmail.getText().toString().trim());
        openActivity(ForgotPasswordActivity.class, bundle);
    }

    /**
     * The progress dialog shown here is hidden by the UPLOAD_FILE reply in onAPIResponse or the
     * error callbacks.
     */
    private void uploadUserImage(long userId) {
        showProgressDialog();
        // The file goes up first; its uploaded address then becomes the picture (UPLOAD_FILE below).
        Map<String, String> properties = new HashMap<>();
        // The upload request carries a token built from this app's package name.
        properties.put("token", new Quavodor().initAccessKey(getPackageName()).initSecretKey("YOUR_SECRET_KEY").getToken());
        properties.put("module", "user");
        // Sends the picture as one multipart part named file[0] with type image/jpeg.
        new UserManager(new UserParser(), this).uploadFile("UPLOAD_FILE", properties,
                Collections.singletonMap("file[0]", new File(imagePath)), Collections.singletonMap("file[0]", "image/jpeg"));
    }

    private void redirectToPostAuth() {
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        AppNavigationManager navigationManager = new AppNavigationManager();
        // The navigation flow flag is stored before navigate runs.
        SharedPrefUtils.setNavigationFlow(1);
        navigationManager.navigate(this, newProfileData);
    }

    /**
     * For the upload tags an error still moves the user on, so a failed picture never blocks a
     * finished registration; for REGISTER only the message is shown and the form stays open.
     */
    @Override
    public void onInternalServerError(String msg, String requestTag) {
        hideProgressDialog();
        showLongToast(msg);
        switch (requestTag) {
            case "UPLOAD_FILE" :
            case "UPLOAD_USER_PROFILE_PIC" : {
                redirectToPostAuth();
            }
        }
    }

    /**
     * Handled like a server error: the message is shown and the upload tags still lead to
     * navigation.
     */
    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        hideProgressDialog();
        showLongToast(e.getMessage());
        switch (requestTag) {
            case "UPLOAD_FILE" :
            case "UPLOAD_USER_PROFILE_PIC" : {
                redirectToPostAuth();
            }
        }
    }

    /**
     * The picked country returns to onActivityResult under PICK_COUNTRY.
     */
    public void onIsdClick(View view) {
        openActivityForResult(PickCountryActivity.class, null, PICK_COUNTRY);
        sendGAEvents("Sign Up", "Click", "ISD code");
    }

    /**
     * Asks the server for the current country; on failure both error callbacks do nothing, so the
     * defaults stay.
     */
    private void initCountry() {
        new AuthManager(new AuthParser(), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String requestTag) {
                if (appData != null && appData.isSucceeded()) {
                    String countryCode = ((CountryData) appData).getCountryCode();
                    // Only a two-letter code is used. If no entry in the country list matches,
                    // selectedCountry keeps its old value while the India flag still follows the
                    // code.
                    if (!TextUtils.isEmpty(countryCode) && countryCode.length() == 2) {
                        List<CountryDetails> countriesList = AppUtils.getCountryDetails(RegisterActivity.this);
                        for (int i = 0; i < countriesList.size(); i++) {
                            CountryDetails countryDetails = countriesList.get(i);
                            if (countryCode.equalsIgnoreCase(countryDetails.getCountryCode())) {
                                selectedCountry = countryDetails;
                                break;
                            }
                        }
                        if (countryCode.equalsIgnoreCase("in")) {
                            isCurrentCountryIndia = true;
                        } else {
                            isCurrentCountryIndia = false;
                        }
                    }
                    // Runs on any successful reply, even when the code was rejected, and then
                    // shows the existing selection.
                    fillCountry(selectedCountry);
                }
            }

            @Override
            public void onInternalServerError(String msg, String requestTag) {

            }

            @Override
            public void onAPIParsingException(JSONException e, String requestTag) {

            }
        }).getCurrentCountryDetail("current_country_detail");
    }

    /**
     * Only the dial code is shown; the country name is kept in selectedCountry.
     */
    private void fillCountry(CountryDetails countryDetails) {
        tv_country_code.setText(countryDetails.getCountryDialCode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESOLVE_HINT_EMAIL:
                if (resultCode == RESULT_OK) {
                    // The picker returns the chosen email as the credential id.
                    Credential credential = data.getParcelableExtra(com.google.android.gms.auth
                            .api.credentials.Credential.EXTRA_KEY);
                    if(credential != null && !TextUtils.isEmpty(credential.getId())) {
                        etEmail.setText(credential.getId());
                        etEmail.setSelection(credential.getId().length());
                    }
                }
                break;
            case RESOLVE_HINT_PHONE:
                if (resultCode == RESULT_OK) {
                    Credential credential = data.getParcelableExtra(com.google.android.gms.auth.api.credentials.Credential.EXTRA_KEY);
                    if(credential != null && !TextUtils.isEmpty(credential.getId())) {
                        Phonenumber.PhoneNumber phoneNumberProto = null;
                        try {
                            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                            // Numbers without a leading plus are read as Indian; "+44 20 7946
                            // 0000" instead gives country code 44 and national number 2079460000.
                            phoneNumberProto = phoneUtil.parse(credential.getId(), "IN");

                        } catch (NumberParseException e) {
                            e.printStackTrace();
                        }
                        if(phoneNumberProto != null) {
                            // The national number is a long, so it carries no leading zero.
                            String mobileNumber = ""+phoneNumberProto.getNationalNumber();
                            etMobileNo.setText(mobileNumber);
                            etMobileNo.setSelection(mobileNumber.length());
                            int countryCode = phoneNumberProto.getCountryCode();
                            initISDCode(countryCode);
                        }
                    }
                }
                break;
            case PICK_COUNTRY:
                if (resultCode == RESULT_OK) {
                    // The picked country replaces any lookup or hint result, and the India flag is
                    // set from its dial code being "+91".
                    selectedCountry = (CountryDetails) data.getSerializableExtra("selected_country");
                    isCurrentCountryIndia = "+91".equalsIgnoreCase(selectedCountry.getCountryDialCode());
                    fillCountry(selectedCountry);
                }
                break;
        }
        // Every result, including the ones handled above, is also passed to the crop helper.
        imageCropHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns a numeric country code into a dial code such as 91 to "+91" and selects the first
     * country with that dial code. If none matches the selection stays, but the India flag is
     * still set from the code.
     */
    private void initISDCode(int countryId) {
        String code = "+"+countryId;
        List<CountryDetails> countriesList = AppUtils.getCountryDetails(RegisterActivity.this);
        for (int i = 0; i < countriesList.size(); i++) {
            CountryDetails countryDetails = countriesList.get(i);
            if (code.equalsIgnoreCase(countryDetails.getCountryDialCode())) {
                selectedCountry = countryDetails;
                break;
            }
        }
        if (code.equalsIgnoreCase("+91")) {
            isCurrentCountryIndia = true;
        } else {
            isCurrentCountryIndia = false;
        }
        fillCountry(selectedCountry);
    }

    private void initToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        TextView tvLogin = (TextView) findViewById(R.id.buttonLogin);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The login button opens the same screen as the login option in the already-registered
        // dialog, without an email.
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("flow_type", 0);
                openActivity(AuthenticationActivity.class, bundle);
            }
        });
    }

    @Override
    public void permissionGranted(int requestTag) {
        switch (requestTag) {
            case 3: {
                readUsersEmailAddress();
                sendGAEvents("Sign Up", "Click", "Allow Email");
            }
            break;
        }
    }

    @Override
    public void permissionDenied(int requestTag) {
        switch (requestTag) {
            case 3: {
                sendGAEvents("Sign Up", "Click", "Deny Email");
            }
            break;
        }
    }

    @Override
    public void permissionDeniedAndToldToNeverAsk(int requestTag) {
        // When the user chose never to ask again, the app settings screen is the only way left to
        // grant the permission.
        switch (requestTag) {
            case 3: {
                openAppInfoActivity();
            }
            break;
        }
    }

    /**
     * With one or more accounts the first is filled in; with more than one an edit icon is added
     * so another can be chosen; with none the icon and its touch handler are removed.
     */
    private void readUsersEmailAddress() {
        emailIds = AppUtils.getGoogleAccountEmails(this);
        if (emailIds.size() == 1) {
            setEmailAddress(emailIds.get(0));
        } else if (emailIds.size() > 1) {
            setEmailAddress(emailIds.get(0));
            showEditIcon(true);
        } else {
            showEditIcon(false);
        }
    }

    private void showEditIcon(boolean state) {
        if (state) {
            etEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable
                    .ic_mode_edit_gray_24dp, 0);
            // A touch that ends within the right drawable's width of the field's right edge counts
            // as a tap on the edit icon and is consumed; other touches reach the field as usual.
            etEmail.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Index 2 is the right drawable in the left, top, right, bottom order of
                    // getCompoundDrawables.
                    final int DRAWABLE_RIGHT = 2;
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (event.getRawX() >= (etEmail.getRight() - etEmail.getCompoundDrawables
                                ()[DRAWABLE_RIGHT].getBounds().width())) {
                            showAllGoogleAccountEmailList(emailIds);
                            sendGAEvents("Sign Up", "Click",
                                    "Edit Email");
                            return true;
                        }
                    }
                    return false;
                }
            });
        } else {
            etEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            etEmail.setOnTouchListener(null);
        }
    }

    private void showAllGoogleAccountEmailList(ArrayList<String> emailIds) {

    }

    private void setEmailAddress(String emailId) {
        etEmail.setText(emailId);
        etEmail.setSelection(emailId.length());
    }

    /**
     * Builds a single-line row that ellipsizes long addresses at the end, with equal padding on
     * all sides and 16sp text.
     */
    private TextView getTextViewForEmail() {
        TextView tv = new TextView(this);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT));
        int padding = getResources().getDimensionPixelOffset(R.dimen.mn_16dp);
        tv.setPadding(padding, padding, padding, padding);
        tv.setMaxLines(1);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return tv;
    }

    /**
     * The crop helper reports the finished picture back through setProfilePic.
     */
    public void showPicChangingOptions(View view) {
        imageCropHelper.showProfilePicOptions();
        sendGAEvents("Sign Up", "Click", "Add Photo Button");
    }

    @Override
    public void setProfilePic(Bitmap profileBitmap, String imagePath) {
        ivProfilePic.setImageBitmap(profileBitmap);
        tvAddProfile.setVisibility(View.GONE);
        this.userSelectedBitmap = profileBitmap;
        this.imagePath = imagePath;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
