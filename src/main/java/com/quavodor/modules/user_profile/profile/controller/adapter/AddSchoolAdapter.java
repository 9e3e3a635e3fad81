/*
 * Lists the schools held in a Schools object and, when one is tapped, assigns it to the logged-in
 * user. getView binds each row's picture, name, address and student count, and attaches a click
 * handler. That handler first copies the school into the app-wide NewProfileData, then, when
 * online, sends the school id to the server through an AuthManager built with the activity. The
 * isSchoolSelected flag is shared by all rows, so after one request is sent, taps on any row do
 * nothing.
 */
package com.quavodor.modules.user_profile.profile.controller.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.utilities.NetworkUtils;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.user_profile.user.controller.activities.AddSchoolActivity;
import com.quavodor.modules.user_profile.user.model.data.Schools;
import com.quavodor.modules.user_profile.user.model.data.UserSchool;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AddSchoolAdapter extends BaseAdapter {

    /**
     * Supplies the inflater, the Glide context, the progress dialog and the toasts, and is handed
     * to AuthManager for the update request.
     */
    private AddSchoolActivity addSchoolActivity;
    private Schools school;
    Button button;
    /**
     * Only ever set to true here, so once a request is sent the whole list stays locked until a
     * new adapter is built.
     */
    private boolean isSchoolSelected = false;
    /**
     * These three fields hold the views of whichever row getView bound last; each call overwrites
     * them.
     */
    private TextView tv_user_name_tv;
    private TextView tv_user_name_tv2;
    private TextView tv_user_name_tv3;
    private Dialog loginLoaderWaitDialog;

    public AddSchoolAdapter(AddSchoolActivity addSchool, Schools schools) {
        super();
        this.addSchoolActivity = addSchool;
        this.school = schools;
    }

    @Override
    public int getCount() {
        // A null Schools or a null list gives an empty list rather than an exception.
        if (school != null && school.getSchoolList() != null) {
            return school.getSchoolList().size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, not the UserSchool; callers that need the school read it from
        // the list by position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View myView = convertView;
        LayoutInflater inflater = (LayoutInflater) addSchoolActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as it is; only a null convertView is inflated, with no parent,
        // so the root view's layout parameters are not applied.
        if (myView == null) {
            myView = inflater.inflate(R.layout.add_school_profile, null);
        }
        ImageView profileImage = (ImageView) myView.findViewById(R.id.school_profile_pic);
        tv_user_name_tv = (TextView) myView.findViewById(R.id.user_name_tv);
        tv_user_name_tv2 = (TextView) myView.findViewById(R.id.user_name_tv2);
        tv_user_name_tv3 = (TextView) myView.findViewById(R.id.user_name_tv3);
        UserSchool userSchool = school.getSchoolList().get(position);
        // The current time in milliseconds is appended as a query string, e.g. "pic.png?12345", so
        // each bind produces a different URL and Glide fetches the image again instead of serving
        // its cache.
        String timeStamp = String.valueOf(new Date().getTime());
        String imageUrl = userSchool.getImage() + "?" + timeStamp;
        // The fallback is set before the asynchronous load so that a recycled row does not briefly
        // show the previous school's picture.
        profileImage.setImageResource(R.drawable.schoolfallback);
        if (imageUrl != null) {
            try {
                Glide.with(addSchoolActivity)
                        .applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.schoolfallback)
                                .error(R.drawable.schoolfallback))
                        .load(imageUrl)
                        .into(profileImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        tv_user_name_tv.setText(userSchool.getName());
        tv_user_name_tv2.setText(userSchool.getAddress());
        // The count is concatenated as text, e.g. 12 gives "12 Students".
        tv_user_name_tv3.setText(userSchool.getUsersCount() + " Students");

        ((LinearLayout) myView.findViewById(R.id.school_list_linear_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSchoolSelected) return;
                // Prefixing "" turns a null value into the text "null" instead of throwing.
                String schoolid = "" + school.getSchoolList().get(position).getId();
                String school_name = "" + school.getSchoolList().get(position).getName();
                String address = "" + school.getSchoolList().get(position).getAddress();

                // The local profile is updated before the connectivity check, so name, city, state
                // and address change locally even when the network request below is skipped.
                NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
                if (newProfileData != null) {
                    try {
                        newProfileData.setSchoolName(school_name);
                        // 0 is passed to Utils.parseInt as the fallback value for the city and
                        // state ids.
                        newProfileData.setSchoolCityId(Utils.parseInt(school.getSchoolList().get(position).getCityId(), 0));
                        newProfileData.setSchoolStateId(Utils.parseInt(school.getSchoolList().get(position).getStateId(), 0));
                        newProfileData.setAddress(address);
                        new AuthManager().updateUserProfile(newProfileData);
                    } catch (Exception e) {
                        // A failure while updating the local profile is only logged, so the server
                        // request still runs.
                        e.printStackTrace();
                    }
                }

                if (NetworkUtils.isConnected(addSchoolActivity)) {
                    addSchoolActivity.showProgressDialog();
                    Map<String, String> header = new HashMap<>();
                    // The school id travels in the map named header, under the key "school_id";
                    // the tag identifies this request when the response arrives.
                    header.put("school_id", schoolid);
                    new AuthManager(new AuthParser(), addSchoolActivity).updateProfile("UPDATE_USER_PROFILE_TAG",
                            header,
                            QuavodorApplication.getInstance().getLoggedInUserId());
                    // Set only once the school is sent, so an offline tap can be repeated.
                    isSchoolSelected = true;
                } else {
                    addSchoolActivity.showLongToast("No Internet Access! Please check your network settings and try again.");
                }
            }
        });
        return myView;
    }
}
