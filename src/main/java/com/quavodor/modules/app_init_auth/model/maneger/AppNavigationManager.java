/*
 * Picks the next screen from a user's profile, starts it and finishes the current activity. Nearly
 * all the logic is in navigate, which runs a fixed chain of checks. The chain looks at the board,
 * then the grade together with a remote-config flag, then email and first name, then the two
 * profile-fetched flags, then mobile verification, then the free-trial preferences. setClearTask
 * and setDashBoardBundle must be called before navigate. They only change how the dashboard is
 * launched at the end of the chain.
 */
package com.quavodor.modules.app_init_auth.model.maneger;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.j256.ormlite.dao.Dao;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.controller.BlockerScreenForNonMedical;
import com.quavodor.modules.app_init_auth.controller.FreeTrialActivationScreen;
import com.quavodor.modules.app_init_auth.controller.InitProfileActivity;
import com.quavodor.modules.app_init_auth.controller.PostAuthActivity;
import com.quavodor.modules.app_init_auth.controller.SelectGradeActivity;
import com.quavodor.modules.app_init_auth.controller.VerifyMobileActivity;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;

public class AppNavigationManager extends Manager {

    /**
     * When true, the dashboard is opened with openActivityClearTask even if no bundle was set.
     */
    private boolean clearTask = false;
    /**
     * A non-null bundle forces the clear-task launch and is handed to the dashboard. With the
     * plain launch no bundle is passed.
     */
    private Bundle dashBoardBundle;


    public AppNavigationManager(ApiParser parser, OnAPIResponseListener listener) {
        super(parser, listener);
    }

    public AppNavigationManager() {
        super();
    }

    public AppNavigationManager(Dao db) {
        super(db);
    }

    /**
     * Returns this so the call can be chained straight into navigate, e.g. new
     * AppNavigationManager().setClearTask(true).navigate(activity, profile).
     */
    public AppNavigationManager setClearTask(boolean clearTask) {
        this.clearTask = clearTask;
        return this;
    }

    public void setDashBoardBundle(Bundle dashBoardBundle) {
        this.dashBoardBundle = dashBoardBundle;
    }

    /**
     * Interface fields are implicitly public static final, so these act as plain constants.
     */
    public interface NAVIGATION_FLOW {
        public final int NORMAL = 0;
        public final int RETURN_RESULT = 1;
        public String TYPE = "flow_type";
    }

    public interface APP_NAVIGATION_FLOW {
        public final int SIGN_UP = 1;
        public final int LOGIN = 2;
        public final int NORMAL = 3;
    }

    /**
     * Does nothing if either argument is null. Otherwise exactly one branch runs, opening one
     * screen and then finishing activity.
     */
    public void navigate(BaseActivity activity, NewProfileData newProfileData) {
        if (activity != null && newProfileData != null) {
            // Any board id other than 45 sends the user to grade selection, and no other check is
            // made.
            if (newProfileData.getBoardId() == 45) {
                /* FOR NON MEDICAL STUDENTS == BLOCK USER FROM USING GRADE*/
                if (newProfileData.getGradeId() == 24 && FirebaseRemoteConfig.getInstance().getBoolean("block_extra_grade")) {
                    // Reached only for grade 24 with the remote flag on.
                    // FirebaseRemoteConfig.getBoolean returns false for a key with no value, so
                    // the block stays off until the flag is set.
                    activity.openActivity(BlockerScreenForNonMedical.class,null);
                    activity.finish();

                } else if (!TextUtils.isEmpty(newProfileData.getEmail()) && !TextUtils.isEmpty(newProfileData.getFirstName())) {
                    // Both the profile's own flag and the shared-preference flag must be true. If
                    // either is false the user goes through PostAuthActivity instead.
                    if (newProfileData.isProfileDetailFetched() && SharedPrefUtils.isDataFetched()) {
                        // International users skip the mobile check. Everyone else needs
                        // getIsMobileVerified() to be exactly 1.
                        if (newProfileData.isInternationalUser() || newProfileData.getIsMobileVerified() == 1) {


                            // The trial screen needs all three: the bypass flag off, the
                            // trial-screen preference on, and a sign-up flow.
                            if (!FirebaseRemoteConfig.getInstance().getBoolean("bypass_free_trial") && SharedPrefUtils.showTrialScreen() && SharedPrefUtils.isItSignUpFlow()) {
                                // The preference is cleared before the screen opens, so the trial
                                // screen appears once. The next navigate call falls through to the
                                // dashboard.
                                SharedPrefUtils.putTrialScreenStatus(false);
                                activity.openActivity(FreeTrialActivationScreen.class);
                                activity.finish();

                            } else {
                                // For example, setDashBoardBundle(extras) with clearTask false
                                // still clears the task and passes extras. With no bundle and
                                // clearTask false, the plain launch below is used.
                                if (dashBoardBundle != null || clearTask) {
                                    activity.openActivityClearTask(DashboardActivity.class, dashBoardBundle);
                                    activity.finish();
                                } else {
                                    activity.openActivity(DashboardActivity.class, null);
                                    activity.finish();
                                }
                            }

                        } else {
                            activity.openActivity(VerifyMobileActivity.class, null);
                            activity.finish();
                        }

                    } else {
                        // The onboarding status is written before PostAuthActivity opens, and that
                        // activity starts on a cleared task.
                        SharedPrefUtils.setOnBoardingStatus(true);
                        activity.openActivityClearTask(PostAuthActivity.class, null);
                        activity.finish();
                    }
                } else {
                    // An empty or null email or first name means the profile is incomplete.
                    activity.openActivity(InitProfileActivity.class);
                    activity.finish();
                }
            } else {
                activity.openActivity(SelectGradeActivity.class);
                activity.finish();
            }
        }
    }

}
