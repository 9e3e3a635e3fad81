/*
 * Shows a free live-class enrolment screen that greets the user by first name and lists upcoming
 * free live classes after signup. onCreate builds the views, then getFreemiumLiveClasses fetches
 * the classes asynchronously. Its callback runs setData, which calls setUpDataList to keep one
 * class per batch and show either the ongoing classes or all of them. When nothing comes back, the
 * screen calls proceed at once. Proceed, reached by that path or by the proceed and skip views,
 * saves the profile and hands navigation to AppNavigationManager.
 */
package com.quavodor.modules.live_classes_free.controller;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.modules.app_init_auth.ProfileUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.live_classes_free.controller.adapters.CourseEnrolmentAdapter;
import com.quavodor.modules.live_classes_free.model.data.FreemiumFreeLiveClassData;
import com.quavodor.modules.live_classes_free.model.manager.FreeLiveClassManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FreemiumLiveClassCourseEnrolmentActivity extends BaseActivity implements CourseEnrolmentAdapter.CallbackListener {

    private RecyclerView rcvFreemiumLiveClass;
    private CourseEnrolmentAdapter courseEnrolmentAdapter;
    private TextView tvName;
    private ProgressBar progressBar;
    /**
     * Starts as an empty list, so a failed or empty fetch leaves it empty and setUpDataList goes
     * straight to proceed. Only a non-empty result replaces it, and setUpDataList then swaps in
     * the deduplicated copy.
     */
    private List<FreemiumFreeLiveClassData> upcomingSessionDataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        initViews();
        getFreemiumLiveClasses();
    }

    private void initViews() {
        setContentView(R.layout.activity_freemium_live_class_course_selection);
        tvName = findViewById(R.id.tvName);
        rcvFreemiumLiveClass = findViewById(R.id.rcvFreemiumLiveClass);
        progressBar = findViewById(R.id.progressBar);
        CommonUtils.setProgressBarColor(FreemiumLiveClassCourseEnrolmentActivity.this,progressBar);
        LinearLayout linearLayout = findViewById(R.id.gllGradeintView);
        setGradient(linearLayout, Color.parseColor("#01579B"), Color.parseColor("#1BB7FF"));
        // Capitalises only the first letter after trimming and lowercasing, so " jOHN " becomes
        // "John". A blank name skips the substring calls and the greeting reads "Dear ,".
        String name = ProfileUtils.getNameStringInit().trim().toLowerCase();
        if (!TextUtils.isEmpty(name))
            name = name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
        tvName.setText("Dear " + name + ",");
        tvName.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new adapter on every call over the list it is given, not over the field, so the
     * ongoing-only subset can be shown. Items scroll horizontally, with no item animation and no
     * nested scrolling.
     */
    private void setAdapter(List<FreemiumFreeLiveClassData> upcomingSessionDataList) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        rcvFreemiumLiveClass.setLayoutManager(linearLayoutManager);
        rcvFreemiumLiveClass.setHasFixedSize(true);
        rcvFreemiumLiveClass.setItemAnimator(null);
        rcvFreemiumLiveClass.setNestedScrollingEnabled(false);
        courseEnrolmentAdapter = new CourseEnrolmentAdapter(this, upcomingSessionDataList);
        rcvFreemiumLiveClass.setAdapter(courseEnrolmentAdapter);
    }

    private void setGradient(View view, int color1, int color3) {
        // The first colour is listed twice, so it fills the first half of the bottom-left to
        // top-right path solid and only then blends into the last colour.
        Drawable drawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{color1, color1, color3});
        view.setBackgroundDrawable(drawable);
    }

    /**
     * Runs on the fetch callback. When the list is empty, setUpDataList has already called
     * proceed, and the early return keeps the class card, free label and skip view hidden.
     */
    private void setData() {
        hideProgressBar(progressBar);
        setUpDataList();
        if (upcomingSessionDataList == null || upcomingSessionDataList.isEmpty()) {
            return;
        }
        findViewById(R.id.cvLiveClassFreemium).setVisibility(View.VISIBLE);
        findViewById(R.id.tvFree).setVisibility(View.VISIBLE);
        findViewById(R.id.tvSkip).setVisibility(View.VISIBLE);
    }

    private void getFreemiumLiveClasses() {
        showProgressBar(progressBar);
        FreeLiveClassManager freeLiveClassManager = new FreeLiveClassManager();
        // The list is only stored when it holds at least one class. The callback then hides the
        // progress bar and calls setData, which hides it again before building the list.
        freeLiveClassManager.getUpComingFreemiumClasses(list -> {
            if (list != null && !list.isEmpty()) {
                upcomingSessionDataList = list;
            }
            hideProgressBar(progressBar);
            setData();
        });
    }

    /**
     * Deduplicates first, so the ongoing check only sees one class per batch. If any class is
     * ongoing, the top layout is hidden and only those classes are shown. Otherwise the top layout
     * is shown with every remaining class.
     */
    private void setUpDataList() {
        if (upcomingSessionDataList != null && !upcomingSessionDataList.isEmpty()) {
            upcomingSessionDataList = getUniqueClassPerBatch(upcomingSessionDataList);
            List<FreemiumFreeLiveClassData> onGoingClasses = checkForOngoingLiveClasses(upcomingSessionDataList);
            if (!onGoingClasses.isEmpty()) {
                findViewById(R.id.feed_topLayoutID).setVisibility(View.GONE);
                setAdapter(onGoingClasses);
            } else {
                findViewById(R.id.feed_topLayoutID).setVisibility(View.VISIBLE);
                setAdapter(upcomingSessionDataList);
            }
        } else {
            proceed();
        }
    }

    /**
     * Delegates the per-class ongoing test to FreeLiveClassManager.isOnGoingClass and keeps input
     * order. Returns an empty list rather than null when none match.
     */
    private List<FreemiumFreeLiveClassData> checkForOngoingLiveClasses(List<FreemiumFreeLiveClassData> freeLiveClassDataList) {
        FreeLiveClassManager freeLiveClassManager = new FreeLiveClassManager();
        List<FreemiumFreeLiveClassData> ongoingClasses = new ArrayList<>();
        for (int i = 0; i < freeLiveClassDataList.size(); i++) {
            FreemiumFreeLiveClassData freemiumFreeLiveClassData = freeLiveClassDataList.get(i);
            if (freeLiveClassManager.isOnGoingClass(freemiumFreeLiveClassData)) {
                ongoingClasses.add(freemiumFreeLiveClassData);
            }
        }
        return ongoingClasses;
    }

    /**
     * Keeps the first class seen for each batch id and drops later ones. The LinkedHashMap keeps
     * first-seen order, so batches [7, 3, 7, 5] give the classes for 7, 3 and 5 in that order. A
     * null input returns an empty list.
     */
    private List<FreemiumFreeLiveClassData> getUniqueClassPerBatch(List<FreemiumFreeLiveClassData> freeLiveClassDataList) {
        Map<Integer, FreemiumFreeLiveClassData> productMap = new LinkedHashMap<>();
        if (freeLiveClassDataList != null) {
            for (int i = 0; i < freeLiveClassDataList.size(); i++) {
                FreemiumFreeLiveClassData data = freeLiveClassDataList.get(i);
                FreemiumFreeLiveClassData liveClassData = productMap.get(data.getBatchId());
                if (liveClassData == null) {
                    productMap.put(data.getBatchId(), data);
                }
            }
        }
        List<FreemiumFreeLiveClassData> classList = new ArrayList<>();
        for (Map.Entry<Integer, FreemiumFreeLiveClassData> productEntry : productMap.entrySet()) {
            classList.add(productEntry.getValue());
        }
        return classList;
    }

    /**
     * The proceed and skip views both lead to the same proceed call. Any other view id is ignored.
     */
    public void onClickView(View view) {
        if (view.getId() == R.id.tvProceed) {
            proceed();
        } else if (view.getId() == R.id.tvSkip) {
            proceed();
        }
    }

    /**
     * Hides the list behind the progress bar, pushes the application's current NewProfileData
     * through AuthManager, then lets AppNavigationManager choose the next screen from that same
     * profile object.
     */
    private void proceed() {
        showProgressBar(progressBar);
        rcvFreemiumLiveClass.setVisibility(View.INVISIBLE);
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        AuthManager authManager = new AuthManager();
        authManager.updateUserProfile(newProfileData);
        AppNavigationManager appNavigationManager = new AppNavigationManager();
        appNavigationManager.navigate(FreemiumLiveClassCourseEnrolmentActivity.this, newProfileData);
    }

    /**
     * Called back by CourseEnrolmentAdapter. Hidden uses GONE, so the proceed view takes no layout
     * space.
     */
    @Override
    public void showProceedBtn(boolean isVisible) {
        if(isVisible)
            findViewById(R.id.tvProceed).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.tvProceed).setVisibility(View.GONE);
    }
}
