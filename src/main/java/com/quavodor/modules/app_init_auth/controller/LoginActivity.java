/*
 * Signs a user in with a login id and password, then decides where to go based on the stored
 * profile. login validates the fields and sends a LOGIN request, and onAPIResponse stores the
 * password and a country flag in the profile, records analytics events, and calls
 * handleLoginResponse. That method signs the user out again when the profile grade is below 8.
 * Otherwise it either returns RESULT_OK to the caller or starts in-app navigation, depending on
 * the flow_type extra. A country lookup started in onCreate sets the flag that onAPIResponse later
 * writes into the profile.
 */
package com.quavodor.modules.app_init_auth.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.application.validator.FormValidatorBuilder;
import com.quavodor.modules.app_init_auth.model.data.CountryData;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.webengage.sdk.android.WebEngage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LoginActivity extends BaseActivity implements OnAPIResponseListener
{
    /**
     * Shown when handleLoginResponse rejects a profile whose grade id is below 8.
     */
    public static final String GRADE_MESSAGE = "App supports only grade VIII to XII";

    private TextView tvForgotPassword;
    private EditText etLoginId;
    private EditText etPassword;
    private TextInputLayout tiLayoutLoginId;
    private TextInputLayout tiLayoutPassword;

    /**
     * To differentiate from where navigation flow for this activity.
     * 0 for starting new activity
     * 1 for option including finish activity.
     */
    private int navigationFlow = 1;
    private boolean showBackNavigation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectedTheme = 1;
        super.onCreate(savedInstanceState);

        // Starts the country lookup before the layout is set, so isCurrentCountryIndia can be
        // updated before a login response needs it.
        initCountry();
        initNavigationFlow();

        setContentView(R.layout.activity_new_login);
        AppUtils.hideKeyboardOnLoadingScreen(this);
        initUi();
        initToolbar();
        makeStatusBarDim();

        // email id passed in the launching intent
        if(getIntent().getExtras()!=null)
        passedEmail = getIntent().getExtras().getString("email");
        // getString returns null when the extras lack "email", so both null and empty are checked
        // before pre-filling the login field.
        if(passedEmail != null && !passedEmail.equals(""))
            etLoginId.setText(passedEmail);
    }
    /**
     * Initialised at construction, before onCreate runs, so it holds an empty string when the
     * intent has no extras.
     */
    private String passedEmail = "";

    private void initNavigationFlow() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.navigationFlow = bundle.getInt("flow_type");
            // The back arrow is wired only when the caller asks for it; the default is false.
            this.showBackNavigation = bundle.getBoolean("showBackNavigation", false);
        }
    }

    public void forgotPassword(View view) {
        Bundle bundle = new Bundle();
        // Passes whatever is in the login field, even an email or a mobile number, as the "email"
        // extra for the reset screen.
        bundle.putString("email", etLoginId.getText().toString().trim());
        openActivity(ForgotPasswordActivity.class, bundle);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Without this flag the toolbar navigation has no click handler, so tapping it does
        // nothing.
        if (showBackNavigation) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        TextView buttonSignUp = findViewById(R.id.buttonSignUp);
        buttonSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Initialize all UI components
     */
    public void initUi() {
        etLoginId = findViewById(R.id.etLoginId);
        etPassword = findViewById(R.id.etPassword);
        tiLayoutLoginId = findViewById(R.id.tiLayoutLoginId);
        tiLayoutPassword = findViewById(R.id.tiLayoutPassword);
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The Done key submits as the login button does; returning false leaves the
                    // action unconsumed, so default handling still runs.
                    login(null);
                    return false;
                }
                return false;
            }
        });
        tvForgotPassword = findViewById(R.id.tvForgotPassword);
        SpannableString content = new SpannableString("Forgot password?");
        // The end offset 16 is the full length of "Forgot password?", so the whole text is
        // underlined.
        content.setSpan(new UnderlineSpan(), 0, 16, 0);
        tvForgotPassword.setText(content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * it checks email and password fields
     */
    public void login(View view) {
        AppUtils.hideKeyboardOnLeavingScreen(this, etPassword);

        // Both fields must be non-blank; && stops at the first blank one, so only that field shows
        // an error.
        if (FormValidatorBuilder.buildAppFormValidator(this).isNotBlank(etLoginId, "Email Id / Mobile can not be blank", tiLayoutLoginId)
                && FormValidatorBuilder
                                .buildAppFormValidator(this)
                                .isNotBlank(etPassword, "Password can not be blank", tiLayoutPassword)) {

            String email = etLoginId.getText().toString().trim();
            String password = etPassword.getText().toString().trim();

            showProgressDialog();
            // The LOGIN tag routes the reply to the matching case in onAPIResponse.
            new AuthManager(new AuthParser(), this).doLogin("LOGIN", email, password);
        }
    }


    @Override
    public void onAPIResponse(AppData appData, String mTag) {
        hideProgressDialog();

        if (appData != null && appData.isSucceeded()) {
            switch (mTag) {
                case "LOGIN":
                    NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
                    // The password and the country flag are written into the shared profile before
                    // it is persisted with updateUserProfile. International means the lookup did
                    // not confirm the country as India, including when it has not answered yet.
                    newProfileData.setPassword(etPassword.getText().toString().trim());
                    newProfileData.setInternationalUser(!isCurrentCountryIndia);
                    new AuthManager().updateUserProfile(newProfileData);
                    // Device details are reported with this activity as listener, but the switch
                    // has no case for their tag, so a successful reply only hides the dialog.
                    new AuthManager(new AuthParser(), this).sendDeviceDetails(this);
                    Bundle bundle = new Bundle();
                    bundle.putString("method", "Normal Login");
                    sendFireBaseAnalyticsEvent("login",bundle);

                    AppEventsLogger logger = AppEventsLogger.newLogger(this);
                    logger.logEvent("login");

                    // Runs after the analytics events, so they are recorded even when the grade
                    // check then signs the user out.
                    handleLoginResponse();
                    break;
            }
        } else {
            // Any failed reply, including one for LOGOUT, is passed to the shared error handler.
            handleCommonErrors(appData);
        }
    }

    /**
     * Marks every stored profile as logged out locally, then asks the server to log out; a
     * successful LOGOUT reply matches no case in onAPIResponse.
     */
    private void clearSession() {
        new AuthManager().updateAllProfileLoggedOut();
        new AuthManager(new AuthParser(),this).logout("LOGOUT");
    }

    /**
     * encapsulates actions to be taken
     * in case of successful login
     */
    private void handleLoginResponse() {
        NewProfileData myProfile = QuavodorApplication.getInstance().getNewProfileData();
        // Grade ids 8 and above are accepted, matching GRADE_MESSAGE; lower ids, such as 7, end
        // the session and show the message.
        if (myProfile.getGradeId() >= 8) {
            // Flow 1 returns RESULT_OK to the launching screen, flow 0 starts navigation from
            // here, and any other value leaves the screen as it is.
            if (navigationFlow == 1) {
                setResult(RESULT_OK);
                finish();
            } else if (navigationFlow == 0) {
                navigateForLoggedInUser();
            }
        } else {

            clearSession();
            showLongToast(GRADE_MESSAGE);
            return;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        WebEngage.get().analytics().screenNavigated("Login");
    }


    /**
     * encapsulates actions to be taken
     * in case of successful login
     * when activity is replaced
     */
    private void navigateForLoggedInUser() {
        NewProfileData myProfile = QuavodorApplication.getInstance().getNewProfileData();
        AppNavigationManager navigationHandler = new AppNavigationManager();
        // Stores navigation flow 2 before handing the profile to AppNavigationManager.
        SharedPrefUtils.setNavigationFlow(2);
        navigationHandler.navigate(this, myProfile);

        Map<String, Object> trackEventMap = new HashMap<>();
        trackEventMap.put("UserId", QuavodorApplication.getInstance().getLoggedInUserId());

        String inheriterString = SharedPrefUtils.getReferrerString(this);
        // The referrer is added to the tracked event only when one was saved.
        if (!TextUtils.isEmpty(inheriterString))
            trackEventMap.put("Install Referrer", inheriterString);

        AppUtils.trackWebEngageEvent("pg_plus_Login", trackEventMap);
    }



    @Override
    public void onInternalServerError(String mTag, String error) {
        hideProgressDialog();
        // The toast shows the request tag, not the error text.
        showLongToast(mTag);
    }


    @Override
    public void onAPIParsingException(JSONException jsonException, String mTag) {
        hideProgressDialog();
        showLongToast(jsonException.getMessage());
    }

    private boolean isCurrentCountryIndia = false;

    private void initCountry() {
        new AuthManager(new AuthParser(), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData response, String mTag) {
                // Only a successful reply with a two-letter code changes the flag: "IN" or "in"
                // sets it true, and any other two-letter code sets it false. Failures and other
                // lengths keep the previous value, which starts false.
                if (response != null && response.isSucceeded()) {
                    String currentCountry = ((CountryData)response).getCountryCode();
                    if(!TextUtils.isEmpty(currentCountry) && currentCountry.length()==2){
                        if(currentCountry.equalsIgnoreCase("in")){
                            isCurrentCountryIndia = true;
                        }else {
                            isCurrentCountryIndia = false;
                        }
                    }
                }
            }

            // Parsing and server errors from the country lookup are ignored, so the flag keeps its
            // current value.
            @Override
            public void onAPIParsingException(JSONException jsonException, String mTag) {

            }

            @Override
            public void onInternalServerError(String tag, String errorMsg) {

            }
        }).getCurrentCountryDetail("current_country_detail");
    }
}
