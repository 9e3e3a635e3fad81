/*
 * Collects both parents' contact details and sends them to the server as one profile update for
 * the logged-in user. onCreate binds the six fields, their input layouts and the save button, and
 * reads the launch flag. A save click runs isValid, which checks each parent through
 * isParentValid, then builds the request and calls AuthManager.updateProfile. The answer comes
 * back through the three OnAPIResponseListener callbacks, each of which hides the progress dialog.
 * onAPIResponse, on success, logs an analytics event and closes the screen in one of two ways set
 * by the flag.
 */
package com.quavodor.modules.user_profile.user.controller.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.analytics.WEB_ENGAGE;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.validator.FormValidatorBuilder;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Asks for the father's and mother's name, mobile number and email and saves them on the profile
 * (the "parent" part of the profile). At least one parent is needed; a parent with a name needs a
 * valid mobile number, and an email, when given, must be valid. Opened from the profile with
 * "isUserCameFromEditProfile", it simply closes after saving; otherwise it closes with RESULT_OK so
 * the screen that asked for the details can go on.
 */
public class AskForParentDetailActivity extends BaseActivity implements OnAPIResponseListener {

    /**
     * Sent with the update request and compared in onAPIResponse; if the two differ, a successful
     * answer only hides the progress dialog and the screen stays open.
     */
    private static final String UPDATE_USER_PROFILE_TAG = "UPDATE_USER_PROFILE_TAG";

    private EditText etFatherName, etFatherMobile, etFatherEmail;
    private EditText etMotherName, etMotherMobile, etMotherEmail;
    private TextInputLayout tilFatherName, tilFatherMobile, tilFatherEmail;
    private TextInputLayout tilMotherName, tilMotherMobile, tilMotherEmail;
    private boolean isUserCameFromEditProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as false, so a plain launch takes the RESULT_OK path after saving.
        isUserCameFromEditProfile = getIntent().getBooleanExtra("isUserCameFromEditProfile", false);
        setContentView(R.layout.activity_ask_parent_detail);
        etFatherName = findViewById(R.id.etFatherName);
        etFatherMobile = findViewById(R.id.etFatherMobile);
        etFatherEmail = findViewById(R.id.etFatherEmail);
        etMotherName = findViewById(R.id.etMotherName);
        etMotherMobile = findViewById(R.id.etMotherMobile);
        etMotherEmail = findViewById(R.id.etMotherEmail);
        tilFatherName = findViewById(R.id.tilFatherName);
        tilFatherMobile = findViewById(R.id.tilFatherMobile);
        tilFatherEmail = findViewById(R.id.tilFatherEmail);
        tilMotherName = findViewById(R.id.tilMotherName);
        tilMotherMobile = findViewById(R.id.tilMotherMobile);
        tilMotherEmail = findViewById(R.id.tilMotherEmail);
        initToolbar();
        findViewById(R.id.btnSaveParentDetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveParentDetails();
            }
        });
        sendScreenView("Ask Parent Details Screen");
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Parent details");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void saveParentDetails() {
        // The keyboard is hidden before validation, so it closes even when the input is rejected.
        AppUtils.hideKeyboardOnLeavingScreen(this, etFatherName);
        if (!isValid()) {
            return;
        }
        // All six keys are sent every time, blank fields as empty strings; with only the father
        // filled in, mother_name, mother_mobile and mother_email all go as "".
        Map<String, String> params = new HashMap<>();
        params.put("father_name", getText(etFatherName));
        params.put("father_mobile", getText(etFatherMobile));
        params.put("father_email", getText(etFatherEmail));
        params.put("mother_name", getText(etMotherName));
        params.put("mother_mobile", getText(etMotherMobile));
        params.put("mother_email", getText(etMotherEmail));
        // Dismissed in whichever of the three listener callbacks answers the request.
        showProgressDialog();
        new AuthManager(new AuthParser(), this).updateProfile(UPDATE_USER_PROFILE_TAG, params,
                QuavodorApplication.getInstance().getLoggedInUserId());
    }

    private boolean isValid() {
        // Names are trimmed first, so a name made only of spaces counts as not given.
        if (TextUtils.isEmpty(getText(etFatherName)) && TextUtils.isEmpty(getText(etMotherName))) {
            showShortToast("Please enter the details of at least one parent");
            return false;
        }
        // The && stops at the first failure, so the mother's fields are not checked, and her old
        // email error is not cleared, until the father's fields pass.
        return isParentValid(etFatherName, etFatherMobile, etFatherEmail, tilFatherMobile, tilFatherEmail)
                && isParentValid(etMotherName, etMotherMobile, etMotherEmail, tilMotherMobile, tilMotherEmail);
    }

    /**
     * A parent left without a name is skipped; otherwise the mobile number is required and the
     * email is checked only when given.
     */
    private boolean isParentValid(EditText etName, EditText etMobile, EditText etEmail,
                                  TextInputLayout tilMobile, TextInputLayout tilEmail) {
        // The email error is reset on every check, even for a parent that is skipped, so an email
        // that was fixed or removed loses its old message.
        tilEmail.setError(null);
        tilEmail.setErrorEnabled(false);
        if (TextUtils.isEmpty(getText(etName))) {
            return true;
        }
        if (!FormValidatorBuilder.buildAppFormValidator(this).isMobileNumberValid(etMobile, tilMobile)) {
            return false;
        }
        String email = getText(etEmail);
        if (!TextUtils.isEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            tilEmail.setErrorEnabled(true);
            tilEmail.setError("Please enter a valid Email Id");
            // Focus moves to the rejected email so it can be corrected at once.
            etEmail.requestFocus();
            return false;
        }
        return true;
    }

    private String getText(EditText editText) {
        // Trimming means surrounding spaces neither count as input nor reach the server.
        return editText.getText().toString().trim();
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        hideProgressDialog();
        // A null answer or a failed one goes to handleCommonErrors whatever its tag.
        if (appData != null && appData.isSucceeded()) {
            if (UPDATE_USER_PROFILE_TAG.equals(tag)) {
                // The parser has already stored the returned profile with its parent details.
                Map<String, Object> attributes = new HashMap<>();
                // The event values are read again from the fields rather than taken from the
                // request map.
                attributes.put(WEB_ENGAGE.FATHER_NAME, getText(etFatherName));
                attributes.put(WEB_ENGAGE.FATHER_PHONE, getText(etFatherMobile));
                attributes.put(WEB_ENGAGE.FATHER_EMAIL, getText(etFatherEmail));
                attributes.put(WEB_ENGAGE.MOTHER_NAME, getText(etMotherName));
                attributes.put(WEB_ENGAGE.MOTHER_PHONE, getText(etMotherMobile));
                attributes.put(WEB_ENGAGE.MOTHER_EMAIL, getText(etMotherEmail));
                AppUtils.trackWebEngageEvent(WEB_ENGAGE.ADD_PARENT_DETAILS, attributes);
                // When opened from the profile editor, a toast confirms the save. Otherwise
                // RESULT_OK tells the calling screen it can go on. The screen finishes in both
                // cases.
                if (isUserCameFromEditProfile) {
                    showShortToast("Parent details updated");
                } else {
                    setResult(RESULT_OK);
                }
                finish();
            }
        } else {
            handleCommonErrors(appData);
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        hideProgressDialog();
        // The server's message is shown as is and the screen stays open, so the user can save
        // again.
        showLongToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        hideProgressDialog();
        // The parser's exception message is shown and the form stays filled in.
        showLongToast(e.getMessage());
    }
}
