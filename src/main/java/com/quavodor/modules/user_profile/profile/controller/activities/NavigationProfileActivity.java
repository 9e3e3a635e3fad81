/*
 * Hosts the profile screen: onCreate inflates the layout and shows a ProfileFragment in
 * R.id.container. A fragment already found under the class's simple-name tag is reused, so one
 * restored by the fragment manager after recreation is put back instead of a second copy being
 * created.
 */
package com.quavodor.modules.user_profile.profile.controller.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.modules.dashboard.controller.fragments.ProfileFragment;

public class NavigationProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUi();
    }

    public void initUi() {
        setContentView(R.layout.activity_navigation_profile);
        setProfileFragment();
    }

    public void setProfileFragment() {
        setStatusBarColor();
        ProfileFragment fragment = getProfileFragment() == null ? new ProfileFragment() : getProfileFragment();
        setFragment(fragment, ProfileFragment.class.getSimpleName());
    }

    private void setFragment(Fragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, tag);
        // Allows the commit even after state has been saved; in that case the replace is not kept
        // if the activity is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }


    public ProfileFragment getProfileFragment() {
        return (ProfileFragment) getSupportFragmentManager().findFragmentByTag(ProfileFragment.class.getSimpleName());
    }
}
