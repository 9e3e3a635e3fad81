/*
 * Edits one field of the logged-in user's profile, chosen by the addressField string given to
 * newInstance. onCreateView reads the app-wide NewProfileData and fills the text fields, and
 * setFocus shows and focuses only the layout for the chosen field. Save runs
 * validateAndSaveUserProfileData, which checks that the value changed and is valid, sets the
 * matching c_ flag, and posts a one-entry map to the server with this fragment as the listener.
 * onAPIResponse and the two error callbacks hide the progress dialog and finish the host. Every
 * callback casts the host to BaseActivity, so it must be one.
 */
package com.quavodor.modules.user_profile.profile.controller.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.validator.FormValidatorBuilder;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.user_profile.user.model.manager.UserManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class AccountDetailsFragment extends Fragment implements OnAPIResponseListener {

    /**
     * Static, so it is shared by every instance: a later newInstance call overwrites it for any
     * instance still on screen, which is why onCreateView reloads it from the arguments.
     */
    private static String addressField;
    private EditText etUserName,
            etFirstName,
            etLastName,
            etEmailName,
            etAlternateId;
    private Button saveButton;
    /**
     * A reference to the application profile taken in onCreateView and refreshed on a successful
     * update; validateAndSaveUserProfileData compares the edited text against it.
     */
    private NewProfileData userProfile;
    private UserManager userManager;
    private LinearLayout llViewContainer;
    private TextInputLayout tiUserName,
            tiEmail,
            tiFirstName,
            tiLastName,
            tiAltEmail;

    /**
     * The argument is kept in the static field and in the arguments Bundle, so it is restored with
     * the fragment's saved state.
     */
    public static Fragment newInstance(String stringExtra) {
        addressField = stringExtra;
        Fragment fragment = new AccountDetailsFragment();
        Bundle args = new Bundle();
        args.putString("addressField", stringExtra);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_profile_settings_item_account, container, false);
        if (getArguments() != null) {
            // After recreation the value comes back from the arguments; the static value is used
            // only when the key is absent.
            addressField = getArguments().getString("addressField", addressField);
        }
        userProfile = QuavodorApplication.getInstance().getNewProfileData();
        userManager = new UserManager();
        getInitValues(view);
        setUserData();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSaveUserProfileData();
            }
        });

        return view;
    }

    private void getInitValues(View view) {

        etUserName = view.findViewById(R.id.tvUserName);
        etUserName.setAllCaps(false);
        etFirstName = view.findViewById(R.id.tvFirstName);
        etLastName = view.findViewById(R.id.tvLastName);
        etEmailName = view.findViewById(R.id.tvEmailName);
        etAlternateId = view.findViewById(R.id.tvAlternateId);
        saveButton = view.findViewById(R.id.btn_save);

        tiUserName = view.findViewById(R.id.tiName);
        tiEmail = view.findViewById(R.id.tiEmail);
        tiFirstName = view.findViewById(R.id.tiFirstName);
        tiLastName = view.findViewById(R.id.tiLastName);
        tiAltEmail = view.findViewById(R.id.tiAlternateEmail);
    }

    private void setUserData() {
        // With no profile loaded the fields stay empty, and setFocus is never reached, so no input
        // layout is made visible.
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if (newProfileData == null) {
            return;
        }
        // The literal text "null", in any letter case, is treated as no value, the same as a real
        // null.
        if (newProfileData.getUsername() != null && !newProfileData.getUsername().equalsIgnoreCase("null")) {
            etUserName.setText(newProfileData.getUsername().toString());
        }

        // An existing username makes the field read-only, so a username can only be entered while
        // none is stored.
        if (newProfileData.getUsername() != null && !newProfileData.getUsername().equalsIgnoreCase("null")) {
            etUserName.setEnabled(false);
            etUserName.setClickable(false);
        }

        if (newProfileData.getFirstName() != null && !newProfileData.getFirstName().equalsIgnoreCase("null")) {
            etFirstName.setText(newProfileData.getFirstName().toString());
        }

        etFirstName.setFocusable(true);


        // Puts the cursor after the prefilled first name, e.g. after "Sam" it sits at position 3.
        if (!TextUtils.isEmpty(newProfileData.getFirstName()) && !newProfileData.getFirstName().equalsIgnoreCase("null"))
            etFirstName.setSelection(newProfileData.getFirstName().toString().length());

        if (newProfileData.getLastName() != null && !newProfileData.getLastName().equalsIgnoreCase("null")) {
            etLastName.setText(newProfileData.getLastName().toString());
        }

        if (newProfileData.getEmail() != null && !newProfileData.getEmail().equalsIgnoreCase("null")) {
            etEmailName.setText(newProfileData.getEmail().toString());
        }

        if (newProfileData.getAlternateEmail() != null && !newProfileData.getAlternateEmail().equalsIgnoreCase("null")) {
            etAlternateId.setText(newProfileData.getAlternateEmail().toString());
        }


        setFocus();
    }

    public void setFocus() {

        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        // A switch on a null String throws NullPointerException, so addressField must be set
        // before this runs; a value matching no case shows no layout and focuses nothing.
        switch (addressField) {

            case "UserName":
                tiUserName.setVisibility(View.VISIBLE);
                etUserName.requestFocus();
                break;
            case "FirstName":
                tiFirstName.setVisibility(View.VISIBLE);
                etFirstName.requestFocus();
                break;
            case "LastName":
                tiLastName.setVisibility(View.VISIBLE);
                etLastName.requestFocus();
                break;
            case "EmailName":
                tiEmail.setVisibility(View.VISIBLE);
                etEmailName.requestFocus();
                break;

            case "AlternateId":
                tiAltEmail.setVisibility(View.VISIBLE);
                etAlternateId.requestFocus();
                break;


        }
    }

    /**
     * Each flag marks a field that a save in this fragment has posted; they are only ever set to
     * true, so onAPIResponse may find more than one set.
     */
    private boolean c_uName, c_fName, c_lName, c_email, c_altEmail, c_mobile;

    @Override
    public void onAPIResponse(AppData data, String tag) {
        // The progress dialog is hidden first, whatever the outcome.
        if (getActivity() != null)
            ((BaseActivity) getActivity()).hideProgressDialog();

        if (data != null && data.isSucceeded()) {
            switch (tag) {
                case "UPDATE_USER_PROFILE_TAG":
                    // Re-reads the application profile so the updates below act on the current
                    // shared object.
                    userProfile = QuavodorApplication.getInstance().getNewProfileData();
                    Toast.makeText(getContext(), "Profile updated successfully", Toast.LENGTH_LONG).show();
                    if (c_uName) {
                        if (userProfile.getUsername() != null && !userProfile.getUsername().equalsIgnoreCase("null")) {
                            userProfile.setUsername(userProfile.getUsername().toString());
                        }
                    }

                    if (c_fName) {
                        if (userProfile.getFirstName() != null && !userProfile.getFirstName().equalsIgnoreCase("null")) {
                            userProfile.setFirstName(userProfile.getFirstName().toString());
                            // The full name joins first and last with a space, e.g. "Sam" and
                            // "Lee" give "Sam Lee"; with no last name it is just "Sam".
                            userProfile.setFullName(userProfile.getFirstName() + (userProfile.getLastName() != null ? " " + userProfile.getLastName() : ""));
                        }
                    }

                    if (c_lName) {
                        if (userProfile.getLastName() != null && !userProfile.getLastName().equalsIgnoreCase("null")) {
                            userProfile.setLastName(userProfile.getLastName().toString());
                            // In this branch the first name is joined without a null check.
                            userProfile.setFullName(userProfile.getFirstName() + " " + userProfile.getLastName());
                        }
                    }

                    if (c_email) {
                        if (userProfile.getEmail() != null && !userProfile.getEmail().equalsIgnoreCase("null")) {
                            userProfile.setEmail(userProfile.getEmail().toString());
                        }
                    }


                    if (c_altEmail) {
                        if (userProfile.getAlternateEmail() != null && !userProfile.getAlternateEmail().equalsIgnoreCase("null")) {
                            userProfile.setAlternateEmail(userProfile.getAlternateEmail().toString());
                        }
                    }

                    // A successful update ends the host activity, closing the editing screen.
                    if (getActivity() != null)
                        getActivity().finish();

                    break;
            }
        } else {
            // A null response or one that did not succeed goes to the host's common error
            // handling, which may receive null. A successful response with any other tag does
            // nothing.
            if (getActivity() != null)
                ((BaseActivity) getActivity()).handleCommonErrors(data);
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        // On a server error the message is shown and the host finished, so the edit is abandoned
        // rather than retried.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).hideProgressDialog();
            ((BaseActivity) getActivity()).showLongToast(message);
            getActivity().finish();
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        // A parsing failure is handled the same way, showing the exception's text.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).hideProgressDialog();
            ((BaseActivity) getActivity()).showLongToast(e.toString());
            getActivity().finish();
        }
    }

    /**
     * Set in the name and email cases to the trimmed value being saved.
     */
    String dataFieldToSave;

    private void validateAndSaveUserProfileData() {
        switch (addressField) {
            case "UserName":
                // The trimmed text is compared with the stored value using equals; an identical
                // value only shows "No changes to save", and a null stored value always counts as
                // a change.
                if (!etUserName.getText().toString().trim().equals(userProfile.getUsername())) {
                    // Only a non-blank name is posted; a blank one shows the toast in the else
                    // branch instead.
                    if (FormValidatorBuilder.buildAppFormValidator(getActivity()).isNotBlank(etUserName, "Please enter Name", tiUserName)) {
                        // The message from validateUserName is shown as a toast, but the post
                        // below goes ahead whatever it says.
                        c_uName = true;
                        ((BaseActivity) getActivity()).showShortToast(userManager.validateUserName(etUserName.getText().toString().trim()).getAsString("message"));

                        postUserProfileTOServer("username", etUserName.getText().toString().trim());
                    } else {
                        ((BaseActivity) getActivity()).showShortToast("User can  edit user name first time only");
                        return;
                    }
                } else {
                    ((BaseActivity) getActivity()).showShortToast("No changes to save");
                }
                break;

            case "FirstName":
                if (!etFirstName.getText().toString().trim().equals(userProfile.getFirstName())) {
                    dataFieldToSave = etFirstName.getText().toString().trim();
                    // A blank first name returns without posting, so nothing is sent and no flag
                    // is set.
                    if (FormValidatorBuilder.buildAppFormValidator(getActivity()).isNotBlank(etFirstName, "Please enter First Name", tiFirstName)) {
                        c_fName = true;
                        postUserProfileTOServer("first_name", etFirstName.getText().toString().trim());
                    } else {
                        return;
                    }
                } else {
                    ((BaseActivity) getActivity()).showShortToast("No changes to save");
                }
                break;


            case "LastName":
                if (!etLastName.getText().toString().trim().equals(userProfile.getLastName())) {
                    dataFieldToSave = etLastName.getText().toString().trim();
                    if (FormValidatorBuilder.buildAppFormValidator(getActivity()).isNotBlank(etLastName, "Please enter Last Name", tiLastName)) {
                        c_lName = true;
                        postUserProfileTOServer("last_name", etLastName.getText().toString().trim());
                    } else {
                        return;
                    }
                } else {
                    ((BaseActivity) getActivity()).showShortToast("No changes to save");
                }
                break;
            case "EmailName":
                if (!etEmailName.getText().toString().trim().equals(userProfile.getEmail())) {
                    dataFieldToSave = etEmailName.getText().toString().trim();

                    // Email fields use isEmailIdValid instead of a blank check; an address that
                    // fails it returns without posting.
                    if (FormValidatorBuilder.buildAppFormValidator(getActivity()).isEmailIdValid(etEmailName, tiEmail)) {
                        c_email = true;
                        postUserProfileTOServer("email", etEmailName.getText().toString().trim());
                    } else {
                        return;
                    }

                } else {
                    ((BaseActivity) getActivity()).showShortToast("No changes to save");
                }
                break;


            case "AlternateId":
                if (!etAlternateId.getText().toString().trim().equals(userProfile.getAlternateEmail())) {
                    dataFieldToSave = etAlternateId.getText().toString().trim();

                    // The alternate email is checked with the same email validator before it is
                    // posted.
                    if (FormValidatorBuilder.buildAppFormValidator(getActivity()).isEmailIdValid(etAlternateId, tiAltEmail)) {
                        c_altEmail = true;

                        postUserProfileTOServer("alternate_email", etAlternateId.getText().toString().trim());
                    } else {
                        return;
                    }

                } else {
                    ((BaseActivity) getActivity()).showShortToast("No changes to save");
                }
                break;


        }
    }

    /**
     * Each save sends a map with one key, e.g. {"first_name": "Sam"}, together with the logged-in
     * user id.
     */
    private void postUserProfileTOServer(String field, String data) {

        // When offline, the c_ flag set by the caller stays true even though nothing was sent.
        if (AppUtils.isNetworkConnected(getContext())) {
            Map<String, String> fieldData = new HashMap<>();
            fieldData.put(field, data);
            new AuthManager(new AuthParser(), this).updateProfile("UPDATE_USER_PROFILE_TAG"
                    , fieldData
                    , QuavodorApplication.getInstance().getLoggedInUserId());
        } else {
            ((BaseActivity) getActivity()).showLongToast("No Internet Access! Please check your network settings and try again.");
        }
    }
}
