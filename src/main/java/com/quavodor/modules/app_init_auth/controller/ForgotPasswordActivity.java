/*
 * Collects an email address, validates it and asks the server to send a password-reset link, then
 * closes on success. The field is prefilled from an optional "email" intent extra, and the
 * keyboard Done action submits just as the button does. forgotPassword shows a progress dialog and
 * fires an AuthManager request. Its outcome comes back through one of the three
 * OnAPIResponseListener callbacks, and each of them hides that dialog. Permission callbacks for
 * request code 3 lead either to the email lookup or to the app info screen.
 */
package com.quavodor.modules.app_init_auth.controller;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.validator.FormValidatorBuilder;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;

import org.json.JSONException;

public class ForgotPasswordActivity extends BaseActivity implements OnAPIResponseListener, BaseActivity.PermissionListener{

    private TextInputLayout tilEmail;
    private EditText etEmail;

    /**
     * Starts empty. It becomes null when extras exist without an "email" key, which is why
     * onCreate checks for null as well as for empty.
     */
    private String passedEmail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set while the base class's
        // onCreate runs.
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_forgot_password);
        initViews();
        initToolbar();
        makeStatusBarDim();
        if(getIntent().getExtras()!=null) {
            passedEmail = getIntent().getExtras().getString("email");
        }
        if(passedEmail!=null && !passedEmail.equals("") ) {
            setEmailAddress(passedEmail);
        }
    }

    private void initViews() {
        etEmail= (EditText) findViewById(R.id.etEmail);
        tilEmail =(TextInputLayout)findViewById(R.id.tilEmail);
        etEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Done on the keyboard submits exactly as the button does. Returning false leaves
                // the event unconsumed, so the default editor handling still applies.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    forgotPassword(null);
                }
                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        WebEngage.get().analytics().screenNavigated("Forgot Password");
    }

    private void readUsersEmailAddress(boolean openListIfMoreThanOneAccountFound) {
        ArrayList<String> strings=null;
        if (strings != null && strings.size() == 1) {
            setEmailAddress(strings.get(0));
        }
    }

    private void setEmailAddress(String selectedEmailAddress) {
        etEmail.setText(selectedEmailAddress);
        // Moves the cursor to the end of the inserted address, so a prefilled email can be edited
        // from its tail.
        etEmail.setSelection(selectedEmailAddress.length());
    }


    /**
     * Builds a full-width, single-line row with 16dp padding on every side and 16sp text,
     * ellipsized at the end when it overflows.
     */
    private TextView getTextViewForEmail() {
        TextView text = new TextView(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        text.setLayoutParams(params);
        int padding_16dp=getResources().getDimensionPixelOffset(R.dimen.mn_16dp);
        text.setPadding(padding_16dp,padding_16dp,padding_16dp,padding_16dp);
        text.setMaxLines(1);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        return text;
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbar.setTitle("Forgot password");
        toolbar.setTitleTextColor(getResources().getColor(R.color.color_primary));
    }

    /**
     * The View parameter is ignored, so the keyboard listener can pass null. The keyboard is
     * hidden first, and nothing is sent unless the validator accepts the field. The progress
     * dialog shown here is dismissed by whichever response callback fires.
     */
    public void forgotPassword(View view) {
        AppUtils.hideKeyboardOnLeavingScreen(this, etEmail);
        if (FormValidatorBuilder.buildAppFormValidator(this).isEmailIdValid(etEmail, tilEmail)) {
            showProgressDialog();
            // The tag passed here must equal the case label in onAPIResponse. With any other tag,
            // a successful reply would only hide the dialog and show nothing.
            new AuthManager(new AuthParser(), this).sendResetPasswordLink("RESET_PASSWORRD_TAG", etEmail.getText().toString().trim());
        }
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        hideProgressDialog();
        if (data != null && data.isSucceeded()) {
            switch (tag) {
                case "RESET_PASSWORRD_TAG":
                    // On success the payload is expected to be a String message. It is shown
                    // before the screen closes.
                    showLongToast((String) data.getData());
                    finish();
                    break;
            }
        } else {
            // Null data and unsuccessful results both go to the base class's shared error
            // handling, and the screen stays open so the user can retry.
            handleCommonErrors(data);
        }
    }

    @Override
    public void onInternalServerError(String error, String tag) {
        hideProgressDialog();
        showLongToast(error);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        hideProgressDialog();
        showLongToast(e.getMessage());
    }

    @Override
    public void permissionGranted(int requestCode) {
        // Only request code 3 is acted on; other codes are ignored.
        switch (requestCode) {
            case 3:
                readUsersEmailAddress(true);
        }
    }

    @Override
    public void permissionDenied(int requestCode) {

    }

    @Override
    public void permissionDeniedAndToldToNeverAsk(int requestCode) {
        switch (requestCode) {
            case 3:
                openAppInfoActivity();
        }
    }

}
