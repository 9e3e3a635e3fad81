package com.quavodor.application.validator;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks form fields and shows the reason on the failing field. Each check trims the text, returns
 * false on the first problem and shows its message in the TextInputLayout (or a toast when no
 * layout is given), and clears an earlier error when the field passes.
 * <p>
 * The length limits are app-wide rules. They start with the built-in defaults below and are
 * replaced at app start by the remote config value "form_validator_rules", a JSON object such as
 * {"mobile_min_length":7,"mobile_max_length":15,"password_min_length":6}; keys it lacks keep their
 * default.
 */
public class FormValidatorBuilder {

    private static final String TAG = FormValidatorBuilder.class.getSimpleName();
    private static final String FORM_VALIDATOR_RULES_KEY = "form_validator_rules";

    private static final int DEFAULT_MOBILE_MIN_LENGTH = 7;
    /**
     * The longest number E.164 allows; the country code is not part of the field.
     */
    private static final int DEFAULT_MOBILE_MAX_LENGTH = 15;
    private static final int DEFAULT_PASSWORD_MIN_LENGTH = 6;

    private static volatile int mobileMinLength = DEFAULT_MOBILE_MIN_LENGTH;
    private static volatile int mobileMaxLength = DEFAULT_MOBILE_MAX_LENGTH;
    private static volatile int passwordMinLength = DEFAULT_PASSWORD_MIN_LENGTH;

    private final Context context;

    private FormValidatorBuilder(Context context) {
        this.context = context;
    }

    public static FormValidatorBuilder buildAppFormValidator(Context context) {
        return new FormValidatorBuilder(context);
    }

    /**
     * Reads the rules last fetched into remote config. With no value, or one that is not a JSON
     * object, the current rules stay.
     */
    public static void buildAppFormValidatorRulesFromNetwork(Context context) {
        String rulesJson;
        try {
            rulesJson = FirebaseRemoteConfig.getInstance().getString(FORM_VALIDATOR_RULES_KEY);
        } catch (Exception e) {
            Log.e(TAG, "Remote config unavailable, default form rules kept", e);
            return;
        }
        if (TextUtils.isEmpty(rulesJson)) {
            return;
        }
        try {
            JSONObject rules = new JSONObject(rulesJson);
            mobileMinLength = rules.optInt("mobile_min_length", mobileMinLength);
            mobileMaxLength = rules.optInt("mobile_max_length", mobileMaxLength);
            passwordMinLength = rules.optInt("password_min_length", passwordMinLength);
        } catch (JSONException e) {
            Log.e(TAG, "Unreadable form rules, current rules kept", e);
        }
    }

    public boolean isNotBlank(EditText editText, String errorMessage, TextInputLayout textInputLayout) {
        if (TextUtils.isEmpty(getText(editText))) {
            return showError(editText, textInputLayout, errorMessage);
        }
        return clearError(textInputLayout);
    }

    /**
     * For fields without a TextInputLayout: the message is shown as a toast.
     */
    public boolean isNotBlank(EditText editText, String errorMessage) {
        return isNotBlank(editText, errorMessage, null);
    }

    public boolean isEmailIdValid(EditText editText, TextInputLayout textInputLayout) {
        String email = getText(editText);
        if (TextUtils.isEmpty(email)) {
            return showError(editText, textInputLayout, "Please enter Email Id");
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return showError(editText, textInputLayout, "Please enter a valid Email Id");
        }
        return clearError(textInputLayout);
    }

    /**
     * Digits only, within the mobile length rules. The country code is chosen separately and is
     * not part of the field.
     */
    public boolean isMobileNumberValid(EditText editText, TextInputLayout textInputLayout) {
        String mobile = getText(editText);
        if (TextUtils.isEmpty(mobile)) {
            return showError(editText, textInputLayout, "Please enter Mobile Number");
        }
        if (!TextUtils.isDigitsOnly(mobile) || mobile.length() < mobileMinLength || mobile.length() > mobileMaxLength) {
            return showError(editText, textInputLayout, "Please enter a valid Mobile Number");
        }
        return clearError(textInputLayout);
    }

    public boolean isRegistrationPasswordValid(EditText editText, TextInputLayout textInputLayout) {
        String password = getText(editText);
        if (TextUtils.isEmpty(password)) {
            return showError(editText, textInputLayout, "Password can not be blank");
        }
        if (password.length() < passwordMinLength) {
            return showError(editText, textInputLayout, "Password must be at least " + passwordMinLength + " characters long");
        }
        return clearError(textInputLayout);
    }

    private static String getText(EditText editText) {
        return editText.getText() == null ? "" : editText.getText().toString().trim();
    }

    /**
     * Always returns false, so a check can end with it.
     */
    private boolean showError(EditText editText, TextInputLayout textInputLayout, String errorMessage) {
        if (textInputLayout != null) {
            textInputLayout.setErrorEnabled(true);
            textInputLayout.setError(errorMessage);
        } else {
            // A fragment's activity may already be gone; the field's own context still works.
            Context toastContext = context != null ? context : editText.getContext();
            Toast.makeText(toastContext, errorMessage, Toast.LENGTH_SHORT).show();
        }
        editText.requestFocus();
        return false;
    }

    /**
     * Always returns true.
     */
    private static boolean clearError(TextInputLayout textInputLayout) {
        if (textInputLayout != null) {
            textInputLayout.setError(null);
            textInputLayout.setErrorEnabled(false);
        }
        return true;
    }
}
