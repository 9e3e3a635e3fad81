/*
 * Builds and drives a dashboard navigation drawer: it ties a drawer toggle to the toolbar, fills a
 * submenu with the supported courses, and reacts when items are tapped. setUpNavigationView must
 * run before setCoursesInNavigationViewMenu, because the latter uses the drawer and navigationView
 * fields it sets. Each course id doubles as its menu item id, so a tapped item maps straight back
 * to a course. That id is stored as the application's current course before the dashboard activity
 * reloads. onResume fills the header with the user's name, board and grade, app version and photo.
 */
package com.quavodor.modules.dashboard.controller.fragments;

import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.toolbox.ImageLoader;
import com.google.android.material.navigation.NavigationView;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.BaseFragment;
import com.quavodor.application.controller.WebViewActivityNew;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.widgets.CircleImageView;
import com.quavodor.modules.app_init_auth.ProfileUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.content.model.data.CourseData;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.user_profile.profile.controller.activities.NavigationProfileActivity;
import com.quavodor.modules.user_profile.user.controller.activities.ProfileActivity;

import java.util.List;

public class DashboardNavigationDrawerFragment extends BaseFragment implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Label showing the selected course name; tapping it opens the drawer. A subclass must assign
     * it before courses are set.
     */
    protected TextView mSpinnerTv;
    private NavigationView navigationView;
    private DrawerLayout drawer;
    /**
     * Loaded by setCoursesInNavigationViewMenu and searched by handleCourseClicks, so course taps
     * rely on that load having happened.
     */
    private List<CourseData> courseList;

    /**
     * The given view must contain both drawer_layout and nav_view.
     */
    protected void setUpNavigationView(View view, Toolbar toolbar) {
        drawer = view.findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                getActivity(), drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Makes the toolbar's drawer icon match whether the drawer is currently open or closed.
        toggle.syncState();
        navigationView = (NavigationView) view.findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setNavigationItemSelectedListener(this);
    }

    protected void setCoursesInNavigationViewMenu() {
        courseList = new ContentManager().getSupportedCourses();
        // With a null or empty list nothing changes: the label keeps its visibility and the header
        // click is not wired.
        if (courseList != null && !courseList.isEmpty()) {
            int selectedCourse = QuavodorApplication.getInstance().getCourseId();
            CourseData selectedCourseData = findSelectedCourseData(courseList, selectedCourse);
            if(selectedCourseData != null){
                mSpinnerTv.setText(selectedCourseData.getName());
                mSpinnerTv.setVisibility(View.VISIBLE);
                mSpinnerTv.setOnClickListener(view -> {
                    drawer.openDrawer(GravityCompat.START);
                });

                // The courses go into the submenu of the menu's first top-level item, so that item
                // must have one.
                SubMenu subMenu = navigationView.getMenu().getItem(0).getSubMenu();
                for(int i = 0; i < courseList.size(); i++){
                    CourseData course = courseList.get(i);
                    // The item id is the course id and the order is i + 1, so three courses get
                    // orders 1, 2 and 3.
                    subMenu.add(R.id.courseGroup, course.getCourseId(), i + 1, course.getName());
                }
                // Exclusive checking means only one course shows as checked at a time.
                subMenu.setGroupCheckable(R.id.courseGroup, true, true);
                // This loops over the whole submenu, so any items already in it also get the
                // folder icon.
                for (int i = 0; i < subMenu.size(); i++) {
                    subMenu.getItem(i).setIcon(R.drawable.ic_folder_black_24dp);
                }
                // Checking by course id works only because the item ids are course ids.
                navigationView.setCheckedItem(selectedCourse);
            } else {
                mSpinnerTv.setVisibility(View.GONE);
            }
            navigationView.getHeaderView(0).setOnClickListener(view -> {
                openActivity(NavigationProfileActivity.class, null);
                // On 10-inch tablets the drawer stays open after a tap.
                if(!(((BaseActivity) getActivity()).checkIsTablet10Inch())){
                    drawer.closeDrawer(GravityCompat.START);
                }

            });
        }
    }

    /**
     * Linear search that skips null entries and returns the first course whose id matches, or null
     * if none does.
     */
    private CourseData findSelectedCourseData(List<CourseData> courseList, int selectedCourseId){
        for(int i = 0; i < courseList.size(); i++){
            CourseData courseData = courseList.get(i);
            if(courseData != null && courseData.getCourseId() == selectedCourseId)
                return courseData;
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPhoto();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // If the host is not a BaseActivity, the tap is consumed but nothing happens and the
        // drawer stays open.
        if(!(getActivity() instanceof BaseActivity)) return true;
        switch (item.getItemId()){
            // The about item only carries the version title, so tapping it just closes the drawer.
            case R.id.nav_about:
                break;
            case R.id.nav_faq:
                if(getActivity() != null){
                    Intent faqWebViewIntent = new Intent(getActivity(),WebViewActivityNew.class);
                    faqWebViewIntent.putExtra("webUrl", "https://learning-portal.example/faq?appView=1");
                    openActivity(faqWebViewIntent);
                }
                break;
            // Any id not handled above is treated as a course id.
            default:
                handleCourseClicks(item);
                break;
        }

        if(!(((BaseActivity) getActivity()).checkIsTablet10Inch())){
            drawer.closeDrawer(GravityCompat.START);
        }

        return true;
    }

    private void handleCourseClicks(MenuItem item) {
        int itemId = item.getItemId();
        item.setChecked(true);
        CourseData selectedCourse = findSelectedCourseData(courseList, itemId);
        mSpinnerTv.setText(selectedCourse.getName());
        // The course id is stored only when it differs, but the activity reloads in either case.
        if(itemId != QuavodorApplication.getInstance().getCourseId()){
            QuavodorApplication.getInstance().setCourseId(itemId);
        }
        ((DashboardActivity) getActivity()).reloadActivity();
    }

    /**
     * Any exception in these lookups ends the refresh early and leaves the later header parts
     * unset.
     */
    private void refreshPhoto() {
        try {
            NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
            if (profileData != null) {
                TextView edit = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tvName);
                edit.setText((ProfileUtils.getNameString()).trim());
                // A board "A" with grade "B" shows "A - B"; an empty board shows the grade alone.
                if (!TextUtils.isEmpty(profileData.getBoardName())) {
                    ((TextView) navigationView.getHeaderView(0).findViewById(R.id.tvClass)).setText(profileData.getBoardName()
                            + " - " + profileData.getGradeName());
                } else {
                    ((TextView) navigationView.getHeaderView(0).findViewById(R.id.tvClass)).setText(profileData.getGradeName());
                }
            }
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.tvEditProfile)).setOnClickListener(v -> {
                openActivity(ProfileActivity.class, null);
            });
            // The about item's title is replaced with the app version name.
            navigationView.getMenu().findItem(R.id.nav_about)
                    .setTitle("Version " + AppUtils.getAppVersionName(getActivity()));

            // The photo URL is read from the profile again here, outside the null check above.
            ImageLoader imageLoader = QuavodorApplication.getInstance().getImageLoader();
            ((CircleImageView) navigationView.getHeaderView(0).findViewById(R.id.ivUserProfileImage)).setImageUrl(
                    QuavodorApplication.getInstance().getNewProfileData().getUserImageUrlOriginal(),
                    imageLoader);
        } catch (Exception e) {
        }
    }

}
