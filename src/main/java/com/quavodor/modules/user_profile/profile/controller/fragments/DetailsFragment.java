/*
 * Shows a gender choice as two tappable layouts and saves the pick. Each tap shows the host
 * activity's progress dialog and sets the gender code on the profile data from the application
 * object. It then hands that object to a default-constructed AuthManager and sends a one-field
 * update request whose reply comes back to this fragment. The three callbacks hide the dialog; a
 * successful reply toasts and finishes the activity, and failures go to the activity's error
 * handling or to a toast.
 */
package com.quavodor.modules.user_profile.profile.controller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class DetailsFragment extends Fragment implements OnAPIResponseListener {

    private LinearLayout llboy, llgirl;

    public static Fragment newInstance() {
        Fragment fragment = new DetailsFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.select_gender, container, false);

        InitializeUI(rootView);
        // Must follow InitializeUI, since the listeners are set on the two layouts it looks up.
        getActivityOnClickListeners();

        return rootView;

    }



    private void getActivityOnClickListeners() {

        // The boy layout sends code "M" and the girl layout "F"; otherwise the two handlers are
        // the same, so an edit to one likely applies to both.
        llboy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity)getActivity()).showProgressDialog();
                // The gender is set on the application's profile data before any server reply
                // arrives, so it changes even if the request later fails.
                NewProfileData newUserDetails = QuavodorApplication.getInstance().getNewProfileData();
                newUserDetails.setGender("M");
                // This manager gets no listener; only the second manager below is given this
                // fragment, so only that request reports back here.
                AuthManager authManager = new AuthManager();
                authManager.updateUserProfile(newUserDetails);

                // Only the gender key goes to the server, with the same code set above, under the
                // logged-in user's id.
                Map<String,String> user_details = new HashMap<>();
                user_details.put("gender", "M");

                AuthManager authManager1 = new AuthManager(new AuthParser(),DetailsFragment.this);
                authManager1.updateProfile("UPDATE_USER_PROFILE_TAG", user_details, QuavodorApplication.getInstance().getLoggedInUserId());

            }
        });


        llgirl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity)getActivity()).showProgressDialog();
                NewProfileData newUserDetails = QuavodorApplication.getInstance().getNewProfileData();
                newUserDetails.setGender("F");
                AuthManager authManager = new AuthManager();
                authManager.updateUserProfile(newUserDetails);

                Map<String,String> user_details = new HashMap<>();
                user_details.put("gender", "F");


                AuthManager authManager1 = new AuthManager(new AuthParser(),DetailsFragment.this);
                authManager1.updateProfile("UPDATE_USER_PROFILE_TAG", user_details, QuavodorApplication.getInstance().getLoggedInUserId());
            }
        });
    }

    private void InitializeUI(View view) {

        llboy = view.findViewById(R.id.boy_ll);
        llgirl = view.findViewById(R.id.girl_ll);

    }


    /**
     * The tag is never checked, so any reply to this listener is treated as the profile update. A
     * detached fragment returns before touching the dialog. A null appData only hides the dialog,
     * with no message shown.
     */
    @Override
    public void onAPIResponse(AppData appData, String tag) {
        if (getActivity() == null) {
            return;
        }
        ((BaseActivity)getActivity()).hideProgressDialog();
        if(appData != null){

            if(appData.isSucceeded()) {
                QuavodorApplication.getInstance().getNewProfileData();
                Toast.makeText(getContext(),"Profile updated successfully",Toast.LENGTH_LONG).show();
                ((BaseActivity)getActivity()).finish();
            }else{
                ((BaseActivity)getActivity()).handleCommonErrors(appData);
            }
        }
    }

    /**
     * The first parameter is the error message, shown as is; the second is the request tag, which
     * is ignored here.
     */
    @Override
    public void onInternalServerError(String s, String s1) {
        if (getActivity() == null) {
            return;
        }
        ((BaseActivity)getActivity()).hideProgressDialog();
        ((BaseActivity)getActivity()).showShortToast(s);
        
    }

    /**
     * The toast text is the exception's toString, so it includes the exception class name.
     */
    @Override
    public void onAPIParsingException(JSONException e, String s) {
        if (getActivity() == null) {
            return;
        }
        ((BaseActivity)getActivity()).hideProgressDialog();
        ((BaseActivity)getActivity()).showShortToast(e.toString());
    }
}
