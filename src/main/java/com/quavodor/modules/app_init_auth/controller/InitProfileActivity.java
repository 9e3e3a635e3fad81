/*
 * Collects the user's name, email and a new password after an initial sign-in, then sends two
 * requests through AuthManager: a password change and a profile update. Both requests report back
 * to this activity's OnAPIResponseListener callbacks, which tell them apart by tag string. A
 * successful password change is remembered so a retry sends it as the old password, and a
 * successful profile update hands off to AppNavigationManager. The email field can be filled from
 * the Google Credentials hint picker, whose result comes back through onActivityResult.
 */
package com.quavodor.modules.app_init_auth.controller;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.WebViewActivityNew;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.validator.FormValidatorBuilder;
import com.quavodor.leonidas.Quavodor;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class InitProfileActivity extends BaseActivity implements OnAPIResponseListener {
    private EditText etName;
    private EditText etEmail;
    private EditText etPassword;
    private TextView tvTermsAndCondition;
    private TextInputLayout tiName;
    private TextInputLayout tiEmail;
    private TextInputLayout tilPassword;
    private String onceChanged_password;

    private CredentialsClient mCredentialsClient;
    /**
     * Request code that ties the hint picker launched in hintEmailAddress to its branch in
     * onActivityResult.
     */
    final int RESOLVE_HINT_EMAIL = 2225;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_profile);
        mCredentialsClient = Credentials.getClient(this);
        initViews();
        // The free-trial request is made only when the remote config flag bypass_free_trial is
        // false, including when the flag has no value, because getBoolean then returns false.
        if(!FirebaseRemoteConfig.getInstance().getBoolean("bypass_free_trial")){
            activateFreeTrial();
        }
    }

    private void activateFreeTrial() {
        // Only users whose login type is 1 get the free-trial call; any other type skips it.
        if(QuavodorApplication.getInstance().getNewProfileData().getLoginType() == 1){
            String token = new Quavodor().initAccessKey(getPackageName()).initSecretKey("YOUR_SECRET_KEY").getToken();
            new AuthManager(new AuthParser(),this).activateFreeTrial("ACTIVATE_FREE_TRIAL",token);
        }
    }

    private void hintEmailAddress() {
        // Restricts the hint picker to Google accounts and asks for email identifiers, so the
        // returned Credential id is an email address.
        HintRequest hintRequest = new HintRequest.Builder()
                .setAccountTypes("https://accounts.google.com")
                .setEmailAddressIdentifierSupported(true)
                .build();
        PendingIntent intent = mCredentialsClient.getHintPickerIntent(hintRequest);
        try {
            // Any failure to start the picker is only printed, and the user can still type the
            // email by hand.
            startIntentSenderForResult(intent.getIntentSender(),RESOLVE_HINT_EMAIL,null,0,0,0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the email hint request is handled here; other request codes go to the superclass
        // alone.
        switch (requestCode){
            case RESOLVE_HINT_EMAIL:
                if( resultCode == RESULT_OK){
                    Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                    if(credential!=null && !TextUtils.isEmpty(credential.getId())){
                        etEmail.setText(credential.getId());
                        // Moves the cursor to the end of the inserted address so further typing
                        // appends to it.
                        etEmail.setSelection(credential.getId().length());
                    }
                }
                break;
        }
    }

    private void initViews() {
        etName = (EditText) findViewById(R.id.etName);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The picker opens only when the email field gains focus while empty or
                // whitespace-only, so it does not cover an address the user has already typed.
                if (hasFocus)
                    if (TextUtils.isEmpty(etEmail.getText().toString().trim()))
                        hintEmailAddress();
            }
        });
        etPassword = (EditText) findViewById(R.id.etPassword);
        tvTermsAndCondition = (TextView) findViewById(R.id.tvTermsAndCondition);
        tiName = (TextInputLayout) findViewById(R.id.tiName);
        tiEmail = (TextInputLayout) findViewById(R.id.tiEmail);
        tilPassword = (TextInputLayout) findViewById(R.id.tilPassword);
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key submits the form as the button would; returning false leaves the
                // action unconsumed, so the keyboard's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onProceed(null);
                    return false;
                }
                return false;
            }
        });

        String termsAndConTxt = "By signing up, you agree to the T&C and authorise Acme and its partners to call or sms you with reference to Acme courses";
        // The span range 32 to 35 works because the sentence has exactly 32 characters before
        // "T&C"; editing the wording requires recomputing both offsets.
        Spannable wordtoSpan = new SpannableString(termsAndConTxt);
        // highlight the "T&C" part of the text
        wordtoSpan.setSpan(new ForegroundColorSpan(Color.BLUE), 32, 35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new UnderlineSpan(), 32, 35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvTermsAndCondition.setText(wordtoSpan);
        // Tapping anywhere on the terms text opens the in-app web view with the terms page passed
        // under the "webUrl" extra.
        tvTermsAndCondition.setOnClickListener(v -> {
            Intent intent = new Intent(this, WebViewActivityNew.class);
            intent.putExtra("webUrl", "https://digital.acme.example/terms-conditions");
            openActivity(intent);
        });
    }

    public void onProceed(View view) {
        AppUtils.hideKeyboardOnLeavingScreen(this, etPassword);

        // Each check builds its own validator, and && stops at the first failure, so only the
        // first invalid field in the order name, email, password shows an error.
        if (FormValidatorBuilder
                .buildAppFormValidator(this)
                .isNotBlank(etName, "Please enter Name", tiName)
                && FormValidatorBuilder
                        .buildAppFormValidator(this)
                        .isEmailIdValid(etEmail, tiEmail)
                && FormValidatorBuilder
                        .buildAppFormValidator(this)
                        .isRegistrationPasswordValid(etPassword, tilPassword)) {
            showProgressDialog();
            String pass = TextUtils.isEmpty(onceChanged_password) ? AppUtils.getAutoGenPassword() : onceChanged_password;
            // The password change and the profile update are sent one after the other without
            // waiting, and their responses can arrive in either order.
            new AuthManager(new AuthParser(),this)
                    .updatePassword("UPDATE_PASSWORD_TAG",
                            QuavodorApplication.getInstance().getLoggedInUserId(),
                            pass,
                            etPassword.getText().toString().trim());
            Map<String, String> keyVal = new HashMap<>();
            String name = etName.getText().toString().trim();
            // Splits on single spaces and keeps only the first and last pieces: "Ravi Kumar Shah"
            // gives first "Ravi", last "Shah", and the middle word is dropped. A single word such
            // as "Ravi" gives an empty last name.
            String[] array = name.split(" ");
            String firstName;
            String lastName;
            if(array.length == 1){
                firstName = array[0];
                lastName = "";
            }else {
                firstName = array[0];
                lastName = array[array.length-1];
            }

            keyVal.put("first_name", firstName + "");
            keyVal.put("last_name", lastName + "");
            keyVal.put("email", etEmail.getText().toString().trim());
            new AuthManager(new AuthParser(), this)
                    .updateProfile("UPDATE_USER_PROFILE_TAG",keyVal
                            ,QuavodorApplication.getInstance().getLoggedInUserId());
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String mTag) {
        // The dialog is hidden on every response, so it closes as soon as the first of the two
        // requests answers.
        hideProgressDialog();
        if(appData != null && appData.isSucceeded()){
            switch (mTag) {
                case "UPDATE_PASSWORD_TAG":
                    // Records the new password so a retry after a failed profile update sends it
                    // as the old password. For example, if the first try sends the generated
                    // password as old and "abc123" as new and succeeds, the next try sends
                    // "abc123" as old.
                    onceChanged_password = etPassword.getText().toString().trim();
                    break;
                case "UPDATE_USER_PROFILE_TAG":
                        // Navigation starts only after the profile update succeeds, using the
                        // profile data kept in the application instance.
                        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
                        new AppNavigationManager().navigate(this, newProfileData);
                    break;
            }
        } else {
            // A failed password change produces no error message; errors are shown only for the
            // other tags.
            if(!mTag.equals("UPDATE_PASSWORD_TAG"))
                handleCommonErrors(appData);
        }
    }

    @Override
    public void onInternalServerError(String mTag, String error) {
        hideProgressDialog();
        // The toast shows the request tag, not the server's error text.
        showLongToast(mTag);
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String mTag) {
        hideProgressDialog();
        // Shows the parser's exception message to the user.
        showLongToast(jsonException.getMessage());
    }
}
