/*
 * Runs the post-login loading screen. It plays a loader animation and drives a chain of API calls:
 * each successful response, identified by its request code, starts the next request. The order is
 * profile, paid access info, purchased product info, courses for the profile's board and grade,
 * then subjects and textbooks for the supported course ids. The chain ends with navigation onward.
 * Server or parsing failures replace the loader with a retry panel, and retry restarts the whole
 * chain from the profile fetch.
 */
package com.quavodor.modules.app_init_auth.controller;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;
import com.quavodor.modules.product.model.manager.ProductManager;
import com.quavodor.modules.product.model.parser.ProductPurchaseParser;

import org.json.JSONException;

/**
 * Passes itself as the listener for every request it starts, so every reply returns through the
 * three callbacks below.
 */
public class PostAuthActivity extends BaseActivity implements
        OnAPIResponseListener {

    private LottieAnimationView animationView;
    private TextView btnRetry;
    private RelativeLayout llNoResultFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, so that call already sees the value 1.
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post_auth);
        animationView = findViewById(R.id.animation_view);
        animationView.setAnimation("lottie/loader_anim.json");
        btnRetry = findViewById(R.id.btnRetry);
        llNoResultFound = findViewById(R.id.rlNoResultFound);
        makeStatusBarDim();
        getProfileData();
    }

    /**
     * Retry handler. It restores the loader, hides the retry panel and makes the button
     * unclickable, so a second tap cannot start a parallel chain. Any reply makes the button
     * clickable again.
     */
    public void onClickView(View v) {
        animationView.playAnimation();
        animationView.setVisibility(View.VISIBLE);
        btnRetry.setVisibility(View.GONE);
        llNoResultFound.setVisibility(View.GONE);
        btnRetry.setClickable(false);
        getProfileData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The animation stops while paused and restarts in onResume.
        animationView.cancelAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        animationView.playAnimation();
        btnRetry.setClickable(true);
    }

    /**
     * Starts the chain. The application must already hold the profile data, because its user id is
     * read without a null check.
     */
    private void getProfileData() {
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        new AuthManager(new AuthParser(), this).getUserProfileData(
                "USER_PROFILE_TAG", profileData.getUserId());
    }

    @Override
    public void onAPIResponse(AppData data, String requestCode) {
        hideProgressDialog();
        // Re-enabled on every successful or failed reply, undoing the disable done by a retry tap.
        btnRetry.setClickable(true);
        if (data != null && data.isSucceeded()) {
            // Maps the request code to a step number. For example, "ORDER_SEARCH_INFO" gives 2,
            // which fetches courses. An unknown code keeps -1, falls to default and ends the chain
            // with no further request.
            int requestCodeInt = -1;
            switch (requestCode) {
                case "USER_PROFILE_TAG":
                    requestCodeInt = 0;
                    break;
                case "ORDER_SEARCH_PAID_INFO":
                    requestCodeInt = 1;
                    break;
                case "ORDER_SEARCH_INFO":
                    requestCodeInt = 2;
                    break;
                case "GET_COURSES":
                    requestCodeInt = 3;
                    break;
                case "GET_SUBJECT_AND_TEXTBOOK_FROM_COURSE":
                    requestCodeInt = 4;
                    break;
            }

            switch (requestCodeInt) {
                // Unlike getProfileData, this step sends the logged-in user id from the
                // application, not the profile's user id.
                case 0: {
                    //Initialize/Update Web Engage User
                    QuavodorApplication.getInstance().initWebEngageUser();

                    //Get Paid Courses Info
                    new ProductManager(new ProductPurchaseParser(), this).
                            getUserAccessInfo("ORDER_SEARCH_PAID_INFO", QuavodorApplication.getInstance().getLoggedInUserId());
                }
                break;
                case 1: {
                    //Get Purchased Product Info
                    new ProductManager(new ProductPurchaseParser(), this).
                            getPurchasedProductInfo("ORDER_SEARCH_INFO", QuavodorApplication.getInstance().getLoggedInUserId());
                }
                break;
                case 2: {
                    //Get All Supported Courses
                    NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
                    // The board and grade come from the application's profile object, not from the
                    // response data.
                    new ContentManager(new ContentParser(), this).getCoursesForBoardGrade("GET_COURSES",
                            profileData.getBoardId(), profileData.getGradeId());
                }
                break;
                case 3: {
                    // When no supported course ids are returned, no request is sent and the chain
                    // goes straight to the dashboard.
                    String ids = new ContentManager().getSupportedCourseIdsCommaSeparated();
                    if(!TextUtils.isEmpty(ids)) {
                        new ContentManager(new ContentParser(), this).getSubjectsAndTextbooksFromCourse("GET_SUBJECT_AND_TEXTBOOK_FROM_COURSE", ids);
                    } else {
                        navigateToDashboard();
                    }
                }
                break;
                // Last step, after subjects and textbooks have loaded.
                case 4: navigateToDashboard();
                    break;
                default:
                    break;
            }
        } else {
            // A null or failed reply stops the chain, and the data passed on may be null.
            handleCommonErrors(data);
        }
    }

    /**
     * Marks the profile as fetched on the object and in shared preferences, and saves it through
     * AuthManager before navigating. Navigation then reads the profile again from the application.
     */
    private void navigateToDashboard() {
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        profileData.setProfileDetailFetched(true);
        SharedPrefUtils.setDataFetchStatus(true);

        AuthManager manager = new AuthManager();
        manager.updateUserProfile(profileData);

        new AppNavigationManager().navigate(this, QuavodorApplication.getInstance().getNewProfileData());
    }

    @Override
    public void onInternalServerError(String message, String requestCode) {
        hideProgressDialog();
        showLongToast(message);
        showInconvenienceScreen();
    }

    /**
     * Reverses the retry handler's view changes: it stops and hides the loader and shows the retry
     * panel with a clickable button.
     */
    private void showInconvenienceScreen() {
        animationView.cancelAnimation();
        animationView.setVisibility(View.GONE);
        btnRetry.setVisibility(View.VISIBLE);
        llNoResultFound.setVisibility(View.VISIBLE);
        btnRetry.setClickable(true);
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestCode) {
        hideProgressDialog();
        showLongToast(e.getMessage());
        showInconvenienceScreen();
    }

}
