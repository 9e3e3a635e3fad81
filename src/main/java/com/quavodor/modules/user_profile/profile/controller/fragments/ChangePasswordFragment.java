/*
 * Lets a logged-in user change their password: the three fields are checked locally, then an
 * update request goes out through AuthManager with this fragment as the response listener.
 * onCreateView must bind the views before the click listener is set, because the listener and the
 * callbacks all read the field references. Between the click and a callback, a progress dialog is
 * shown on the host activity, which is cast to BaseActivity; each callback hides it again when the
 * activity is attached. A successful reply copies the new password into the application's profile
 * data and closes the activity.
 */
package com.quavodor.modules.user_profile.profile.controller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;

import org.json.JSONException;

public class ChangePasswordFragment extends Fragment implements OnAPIResponseListener {

    private Button saveButton;
    private EditText edtvOldPassword, edtvNewPassword, edtvConfirmPassword;

    /**
     * Takes no arguments, so there is no bundle to restore; the only state the fragment keeps is
     * its view references.
     */
    public static Fragment newInstance() {
        Fragment fragment = new ChangePasswordFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_change_password, container, false);

        // Views must be looked up first: the listener set on the next line dereferences
        // saveButton, which stays null until InitializeUI runs.
        InitializeUI(rootView);
        intitializeClickListeners();

        return rootView;

    }


    private void intitializeClickListeners() {

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is sent when validation fails; the validation method has already shown
                // the reason as a toast.
                if(validateAndSaveUserProfileData()) {

                    if (ChangePasswordFragment.this.getActivity() != null) {
                        ((BaseActivity) ChangePasswordFragment.this.getActivity()).showProgressDialog();
                    }
                    // This fragment is the listener, so the reply comes back through onAPIResponse
                    // or one of the two error callbacks, carrying the tag passed below.
                    AuthManager authManager = new AuthManager(new AuthParser(), ChangePasswordFragment.this);
                    // Both passwords are trimmed before sending. The tag string must equal the
                    // case matched in onAPIResponse, or a successful reply is ignored.
                    authManager.updatePassword("UPDATE_PASSWORD_TAG",QuavodorApplication.getInstance().getLoggedInUserId(),edtvOldPassword.getText().toString().trim(), edtvNewPassword.getText().toString().trim());
                }
            }
        });

    }

    /**
     * Returns true only when all three fields hold non-blank text and the new and confirm entries
     * are equal. Blankness is judged after trimming, so a field of spaces counts as empty. The
     * equality check uses the raw text, so "abc" and "abc " are rejected as different.
     */
    private Boolean validateAndSaveUserProfileData() {

        Boolean validated = false;

        String oldPassword = edtvOldPassword.getText().toString();
        String newPassword = edtvNewPassword.getText().toString();
        String confirmPassword = edtvConfirmPassword.getText().toString();

        if(oldPassword.trim().isEmpty() || newPassword.trim().isEmpty() || confirmPassword.trim().isEmpty()) {

            // The toast needs the host activity; if the fragment is detached, the message is
            // dropped but the result is still false.
            if(getActivity() != null) {
                ((BaseActivity)getActivity()).showShortToast("Please fill all fields first before updating password... ");
            }
        }

        else if(!newPassword.isEmpty() && !confirmPassword.isEmpty() && !newPassword.equals(confirmPassword)) {
            if(getActivity() != null) {
                ((BaseActivity)getActivity()).showShortToast("New password and confirm password field should be same... ");
            }
        }
      
        else {

            validated = true;
        }

        return validated;
    }

    private void InitializeUI(View view) {

        edtvOldPassword = view.findViewById(R.id.edtvOldPassword);
        edtvNewPassword = view.findViewById(R.id.edtvNewPassword);
        edtvConfirmPassword = view.findViewById(R.id.edtvConfirmPassword);

        saveButton = view.findViewById(R.id.btn_save);
    }



    /**
     * On success, the new password is read again from the field rather than from the request, so
     * the field must still hold what was sent. Failures are passed to the activity's common error
     * handler, but only for the password tag.
     */
    @Override
    public void onAPIResponse(AppData appData, String tag) {
        if (this.getActivity() != null)
            ((BaseActivity) this.getActivity()).hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            switch (tag) {
                case "UPDATE_PASSWORD_TAG":
                    QuavodorApplication.getInstance().getNewProfileData().setPassword(edtvNewPassword.getText().toString().trim());
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).showShortToast("Password changed successfully");
                        getActivity().finish();
                    }
                    break;
            }
        } else {
            // This branch is also reached when appData is null, and that null is then handed to
            // handleCommonErrors.
            if (tag.equals("UPDATE_PASSWORD_TAG") && getActivity() != null)
                ((BaseActivity) getActivity()).handleCommonErrors(appData);
        }
    }

    /**
     * Server failures only dismiss the dialog and show the message. The form stays open with its
     * contents, so the user can tap save again.
     */
    @Override
    public void onInternalServerError(String errorMessage, String tag) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).hideProgressDialog();
            ((BaseActivity) getActivity()).showShortToast(errorMessage);
        }
    }

    /**
     * The toast text is the exception's toString, so it includes the exception class name.
     */
    @Override
    public void onAPIParsingException(JSONException jsonException, String tag) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).hideProgressDialog();
            ((BaseActivity) getActivity()).showShortToast(jsonException.toString());
        }
    }

}
