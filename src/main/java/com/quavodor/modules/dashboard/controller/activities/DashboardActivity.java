/*
 * Hosts the main bottom-navigation screen. onCreate checks the user session, inflates a menu
 * chosen by remote config, opens the tab named in the intent's selected_tab extra, and starts a
 * Play in-app immediate update check. Each tab swaps a fragment into one container under its
 * class-name tag, except the store item, which opens another activity. Back on any other tab
 * returns to study, and on study two presses within 3 seconds exit. A remote-config sticky card
 * can slide in, and its height plus fixed paddings is reported through DashboardCardChange.
 */
package com.quavodor.modules.dashboard.controller.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.ServerTimerHelper;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.ana.controller.fragments.AnaDashboardFragment;
import com.quavodor.modules.ana.controller.fragments.QuestionStatusBottomSheetFragment;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.dashboard.controller.fragments.DashboardFragment;
import com.quavodor.modules.doc.controller.activities.RateExpertActivity;
import com.quavodor.modules.doc.controller.fragments.DocQuestionDashboardFragment;
import com.quavodor.modules.doc.model.data.RateExpertTableData;
import com.quavodor.modules.doc.model.manager.DocManager;
import com.quavodor.modules.medtalk.controller.fragments.MedTalkFragment;
import com.quavodor.modules.school_talk.controller.fragments.SchoolTalkFragment;
import com.quavodor.modules.store.controller.StoreActivity;
import com.quavodor.modules.test.main_test.controller.fragments.DashboardTestFragment;

import org.json.JSONException;

public class DashboardActivity extends BaseActivity {
    private BottomNavigationView bottomNavTabs;
    private LinearLayout cardContainer;

    private TextView tvSubTitle, tvTitle, tv_action_button;
    /**
     * Set by the first back press on the study tab and cleared 3 seconds later, so only a second
     * press inside that window exits.
     */
    private boolean mIsBackButtonClicked = false;
    public boolean subjectAnimation;

    /**
     * Created in checkAppImmediateUpdate and reused by checkAppUpdateResumeState for every later
     * update-info query.
     */
    private AppUpdateManager mAppUpdateManager;
    /**
     * Holds the latest update-info query; each check replaces it with a new task.
     */
    private Task<AppUpdateInfo> appUpdateInfoTask;
    private static final int REQUEST_APP_UPDATE = 201;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. initViews must set bottomNavTabs before the menu is inflated, and the
        // menu must exist before openBottomNavTab looks up items. checkAppImmediateUpdate creates
        // the update manager that onResume uses.
        super.onCreate(savedInstanceState);
        // The session result comes back through the listener; a failed or null response is passed
        // to handleCommonErrors.
        checkUserSession();
        initViews();
        setBottomNavItems();
        openBottomNavTab();
        checkAppImmediateUpdate();
        // Even with a stored rating row, the tab and update check are set up first; the activity
        // then opens the rating screen and finishes.
        RateExpertTableData rateExpertTableData = new DocManager().getRateExpertTableRow();
        if (rateExpertTableData != null) {
            openRateExpertActivity(rateExpertTableData);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses mAppUpdateManager, which is assigned in onCreate; onResume always runs after it.
        checkAppUpdateResumeState();
    }

    /**
     * A missing or unrecognised selected_tab opens the study tab.
     */
    private void openBottomNavTab() {
        String selectedTab = getIntent().getStringExtra(TABS.SELECTED_TAB);
        if (selectedTab == null) {
            selectFragment(bottomNavTabs.getMenu().findItem(R.id.menu_study));
        } else {
            switch (selectedTab) {
                // STORE first puts the study fragment in the container, so a fragment sits behind
                // the store screen. The store item is then used only if the inflated menu has it,
                // otherwise study alone is shown.
                case TABS.STORE:
                    selectFragment(bottomNavTabs.getMenu().findItem(R.id.menu_study));
                    MenuItem menuStore = bottomNavTabs.getMenu().findItem(R.id.menu_store);
                    if (menuStore != null) {
                        selectFragment(menuStore);
                    }
                    break;
                case TABS.ANA:
                    selectFragment(bottomNavTabs.getMenu().findItem(R.id.menu_ana));
                    break;
                case TABS.TEST:
                    selectFragment(bottomNavTabs.getMenu().findItem(R.id.menu_test));
                    break;
                case TABS.STUDY:
                    selectFragment(bottomNavTabs.getMenu().findItem(R.id.menu_study));
                    break;
                // These two tabs bypass selectFragment, so their fragment is swapped in directly
                // and no menu item is set checked by this path.
                case TABS.MED_TALK:
                    setupMedTalkFragment();
                    break;
                case TABS.SCHOOL_TALK:
                    setupSchoolTalkFragment();
                    break;
                default:
                    selectFragment(bottomNavTabs.getMenu().findItem(R.id.menu_study));
                    break;
            }
        }
    }

    private void checkUserSession() {
        AuthManager authManager = new AuthManager(new AuthParser(), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String requestTag) {
                // A null response counts as a failure and reaches handleCommonErrors as null.
                if (appData != null && appData.isSucceeded()) {
                    // Session is valid; nothing to do.
                } else {
                    handleCommonErrors(appData);
                }
            }

            @Override
            public void onAPIParsingException(JSONException ex, String requestTag) {

            }

            @Override
            public void onInternalServerError(String errorMessage, String requestTag) {
            }
        });
        authManager.checkUserSession("CHECK_USER_SESSION");
    }

    private void initViews() {
        setContentView(R.layout.activity_dashboard);
        // Keeps the paddings in pixels, so they can be summed with the card's measured height.
        // For example, 56dp at density 3 is 168px.
        staticPadding = (int) getResources().getDimension(R.dimen.mn_56dp);
        recyclerViewCommonPadding = (int) getResources().getDimension(R.dimen.mn_96dp);
        bottomNavTabs = findViewById(R.id.bottomNavTabs);
        cardContainer = findViewById(R.id.cardContainer);
        // A null tint list keeps each icon's own drawable colours instead of applying one tint to
        // all of them.
        bottomNavTabs.setItemIconTintList(null);

    }

    /**
     * Shows the card only when the show_in_app_sticky_notification flag is on, otherwise hides it
     * with GONE and never calls back. The value reported is staticPadding +
     * recyclerViewCommonPadding + card height; at density 3 with a 200 px card that is 168 + 288 +
     * 200 = 656 px.
     */
    public void showStickyInAppNotification(DashboardCardChange dashboardCardChange) {
        boolean show_in_app_sticky_notification = FirebaseRemoteConfig.getInstance().getBoolean("show_in_app_sticky_notification");

        if (show_in_app_sticky_notification) {
            final Animation cardInAnimation =
                    AnimationUtils.loadAnimation(getApplicationContext(), R.anim.card_up);
            cardInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The card was set INVISIBLE before the animation starts and becomes visible
                    // only now, as the slide-up begins.
                    cardContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Reporting waits for the animation end, so the height read includes the card
                    // just inflated and added.
                    if (dashboardCardChange != null) {
                        dashboardCardChange.onChange(staticPadding + recyclerViewCommonPadding + cardContainer.getMeasuredHeight());
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // A card that is already visible is not rebuilt or animated again; only its height is
            // reported again.
            if (cardContainer.getVisibility() != View.VISIBLE) {
                // Inflated with no parent, so the root's layout attributes are ignored and addView
                // applies default LinearLayout params.
                View stickyNotification = getLayoutInflater().inflate(R.layout.sticky_notification_layout, null);
                // Clears any earlier card so the container holds at most one.
                cardContainer.removeAllViews();
                cardContainer.addView(stickyNotification);
                // The activity-level lookup finds these views because the card is already attached
                // to the container in the window.
                tvTitle = findViewById(R.id.tvTitle);
                tvSubTitle = findViewById(R.id.tvSubTitle);
                tv_action_button = findViewById(R.id.tv_action_button);
                tvTitle.setText(FirebaseRemoteConfig.getInstance().getString("sticky_notification_title"));
                tvSubTitle.setText(FirebaseRemoteConfig.getInstance().getString("sticky_notification_sub_title"));
                tv_action_button.setText(FirebaseRemoteConfig.getInstance().getString("sticky_notification_action"));
                cardContainer.setOnClickListener((View v) -> {
                    // Any exception from tracking or from opening the URL is recorded to
                    // Crashlytics, and the click does nothing more.
                    try {
                        String notificationCampaignName = FirebaseRemoteConfig.getInstance().getString("sticky_notification_campaign_name");
                        if (!TextUtils.isEmpty(notificationCampaignName)) {
                            // Spaces become underscores, so " Exam Prep " becomes "Exam_Prep". A
                            // name of only spaces passes the first check but is empty after trim,
                            // and the second check catches it.
                            notificationCampaignName = notificationCampaignName.trim().replaceAll(" ", "_");
                            if (!TextUtils.isEmpty(notificationCampaignName)) {
                                AppUtils.trackWebEngageEvent("" + notificationCampaignName);
                                sendFireBaseAnalyticsEvent("" + notificationCampaignName);
                            }
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(FirebaseRemoteConfig.getInstance().getString("sticky_notification_action_url")));
                        openActivity(i);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                });
                // INVISIBLE, unlike GONE, keeps the card in layout, so it is measured and can
                // animate from its final position.
                cardContainer.setVisibility(View.INVISIBLE);
                cardContainer.startAnimation(cardInAnimation);
            } else {
                if (dashboardCardChange != null) {
                    dashboardCardChange.onChange(staticPadding + recyclerViewCommonPadding + cardContainer.getMeasuredHeight());
                }
            }
        } else {
            cardContainer.setVisibility(View.GONE);
        }

    }

    private void playSoundAndVibrate() {
        QuavodorApplication.getInstance().getSoundManager().playSound(R.raw.sticky);
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Both branches give a 20 ms buzz; API 26 and later use VibrationEffect, older versions
        // the plain duration overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(20);
        }
    }

    /**
     * Pixel sizes set in initViews and added to the card height whenever the sticky card reports
     * its size.
     */
    int staticPadding;
    int recyclerViewCommonPadding;

    private void setBottomNavItems() {
        int bottomMenu = R.menu.menu_bottom_navigation;
        // When show_store is false the other menu is inflated, so a findItem for the store id may
        // return null, which callers check.
        if (!FirebaseRemoteConfig.getInstance().getBoolean("show_store")) {
            bottomMenu = R.menu.menu_bottom_navigation_without_store;
        }
        bottomNavTabs.inflateMenu(bottomMenu);
        // Returning selectFragment's result decides whether the tapped item is shown selected;
        // store returns false, so the current tab stays highlighted.
        bottomNavTabs.setOnNavigationItemSelectedListener(item -> selectFragment(item));
        disableShiftMode(bottomNavTabs);
        enableDisableMenuItem();
    }

    @SuppressLint("RestrictedApi")
    public void disableShiftMode(BottomNavigationView bottomNavigationView) {
        // Labels are shown on every item no matter how many items the menu has.
        bottomNavigationView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    /**
     * Each known id swaps its fragment, checks the item and returns true. Store opens
     * StoreActivity and returns false without checking anything. An unknown id changes no fragment
     * but still reaches the check.
     */
    private boolean selectFragment(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_study:
                setDashboardFragment();
                break;
            case R.id.menu_test:
                setupTestFragment();
                break;
            case R.id.menu_ana:
                setupAnaFragment();
                break;
            case R.id.menu_doubts:
                setDoubtsFragment();
                break;
            case R.id.menu_store:
                openActivity(StoreActivity.class);
                return false;
        }
        // The id must exist in the current menu, because findItem returns null for a missing id
        // and setChecked would then be called on null.
        bottomNavTabs.getMenu().findItem(item.getItemId()).setChecked(true);
        return true;
    }

    /**
     * replace removes the fragment that was in the container, so the tag lookup finds an instance
     * only for the current tab; an earlier tab is created anew.
     */
    public void setDashboardFragment() {
        setFragment(getDashboardFragment() == null ? new DashboardFragment() : getDashboardFragment(),
                DashboardFragment.class.getSimpleName());
    }

    public DashboardFragment getDashboardFragment() {
        return (DashboardFragment) getSupportFragmentManager().findFragmentByTag(DashboardFragment.class.getSimpleName());
    }

    public void setDoubtsFragment() {
        setFragment(geDocDashboardFragment() == null ? new DocQuestionDashboardFragment() : geDocDashboardFragment(),
                DocQuestionDashboardFragment.class.getSimpleName());
    }

    public DocQuestionDashboardFragment geDocDashboardFragment() {
        return (DocQuestionDashboardFragment) getSupportFragmentManager().findFragmentByTag(DocQuestionDashboardFragment.class.getSimpleName());
    }

    public void setupAnaFragment() {
        Intent intent = getIntent();
        // Resets the activity intent to questionId "0" and filterid 0 before the fragment is
        // shown, so later reads of getIntent see these defaults; the empty Bundle adds no extras.
        intent.putExtra("questionId", "0");
        intent.putExtra("filterid", 0);
        intent.putExtras(new Bundle());
        setIntent(intent);
        setFragment(getAskAndAnswerFragment() == null ?
                        new AnaDashboardFragment() : getAskAndAnswerFragment(),
                AnaDashboardFragment.class.getSimpleName());
    }

    public AnaDashboardFragment getAskAndAnswerFragment() {
        return (AnaDashboardFragment) getSupportFragmentManager().findFragmentByTag(AnaDashboardFragment.class.getSimpleName());
    }

    public void setupMedTalkFragment() {
        setFragment(getMedTalkFragment() == null ?
                        new MedTalkFragment() : getMedTalkFragment(),
                MedTalkFragment.class.getSimpleName());
    }

    public void setupTestFragment() {
        setFragment(getDashboardTestFragmentFragment() == null ?
                        new DashboardTestFragment() : getDashboardTestFragmentFragment(),
                DashboardTestFragment.class.getSimpleName());
    }

    public DashboardTestFragment getDashboardTestFragmentFragment() {
        return (DashboardTestFragment) getSupportFragmentManager()
                .findFragmentByTag(DashboardTestFragment.class.getSimpleName());
    }


    public MedTalkFragment getMedTalkFragment() {
        return (MedTalkFragment) getSupportFragmentManager()
                .findFragmentByTag(MedTalkFragment.class.getSimpleName());
    }

    public void setupSchoolTalkFragment() {
        setFragment(getSchoolTalkFragment() == null ? new SchoolTalkFragment() : getSchoolTalkFragment(),
                SchoolTalkFragment.class.getSimpleName());
    }

    public SchoolTalkFragment getSchoolTalkFragment() {
        return (SchoolTalkFragment) getSupportFragmentManager()
                .findFragmentByTag(SchoolTalkFragment.class.getSimpleName());
    }

    private void setFragment(Fragment fragment, String tagName) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Nothing is added to the back stack, so the back button is handled only by onBackPressed
        // here.
        fragmentTransaction.replace(R.id.container, fragment, tagName);
        // Lets the swap run even after state has been saved, at the cost of the change being lost
        // if the activity is restored from that saved state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void openRateExpertActivity(RateExpertTableData rateExpertTableData) {
        Intent rateIntent = new Intent(this, RateExpertActivity.class);
        // The stored row's fields travel as extras, and finishing afterwards means the dashboard
        // is not left under the rating screen.
        rateIntent.putExtra("imageUrl", rateExpertTableData.getProfileImageUrl());
        rateIntent.putExtra("answerId", rateExpertTableData.getAnswerId());
        rateIntent.putExtra("questionId", rateExpertTableData.getQuestionId());
        rateIntent.putExtra("userId", rateExpertTableData.getUserId());
        rateIntent.putExtra("displayName", rateExpertTableData.getDisplayName());
        rateIntent.putExtra("isDeepLinkBundle", true);
        openActivity(rateIntent);
        finish();
    }

    public void reloadActivity() {
        // Restarts with the same extras, so the same selected_tab opens again, then ends this
        // instance.
        Bundle intentBundle = getIntent().getExtras();
        openActivity(DashboardActivity.class, intentBundle);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is reached through getInstance rather than owned by the activity, so it is
        // stopped explicitly when the activity is destroyed.
        ServerTimerHelper.getInstance().stopTimer();
    }

    public void moveToFragment(int itemId) {
        // An id not present in the current menu is ignored, for example the store id when the menu
        // without store is in use.
        MenuItem menuItem = bottomNavTabs.getMenu().findItem(itemId);
        if (menuItem != null) {
            selectFragment(menuItem);
        }
    }

    @Override
    public void onBackPressed() {
        if (isStudyMenuChecked()) {
            onClickBackPress();
        } else {
            MenuItem studyMenuItem = bottomNavTabs.getMenu().findItem(R.id.menu_study);
            if (studyMenuItem != null) {
                selectFragment(studyMenuItem);
            }
        }
    }

    private boolean isStudyMenuChecked() {
        // The study item must be in the menu, because its MenuItem is used without a null check.
        return bottomNavTabs.getMenu().findItem(R.id.menu_study).isChecked();
    }

    /**
     * The first press sets the flag and shows a toast; a second press within 3000 ms runs the
     * default back and stops the server timer.
     */
    private void onClickBackPress() {
        if (mIsBackButtonClicked) {
            super.onBackPressed();
            ServerTimerHelper.getInstance().stopTimer();
            return;
        }

        mIsBackButtonClicked = true;

        showShortToast(getResources().getString(R.string.press_back_to_exit_msg));

        // The no-argument Handler binds to the current thread's looper, here the main thread, so
        // the flag reset runs on the UI thread after 3000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // reset back button flag
                mIsBackButtonClicked = false;
            }
        }, 3000);
    }

    public void showQuestionStatusBottomSheet(String title) {
        QuestionStatusBottomSheetFragment fragment = QuestionStatusBottomSheetFragment.newInstance(title);
        // Each call creates and shows a new sheet under this tag.
        fragment.show(getSupportFragmentManager(), "QuestionStatusBottomSheetFragment");
    }

    private void checkAppImmediateUpdate() {
        mAppUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateInfoTask = mAppUpdateManager.getAppUpdateInfo();
        // Starts the blocking flow only when an update is available and the immediate type is
        // allowed; any other state leaves the app running without an update.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            // Checks that the platform will allow the specified type of update.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    // For a flexible update, use AppUpdateType.FLEXIBLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    mAppUpdateManager.startUpdateFlowForResult(
                            // Pass the info returned by 'getAppUpdateInfo()'.
                            appUpdateInfo,
                            // Or 'AppUpdateType.FLEXIBLE' for flexible updates.
                            AppUpdateType.IMMEDIATE,
                            // The current activity making the update request.
                            this,
                            // Include a request code to later monitor this update request.
                            REQUEST_APP_UPDATE);
                } catch (IntentSender.SendIntentException e) {
                    // A failed launch only prints the stack trace, and the activity carries on as
                    // if no update existed.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Re-enters the immediate flow when an update already started by the app is still in progress,
     * so leaving and returning cannot skip it. A fresh query is made on each call, so the
     * current update state is seen.
     */
    private void checkAppUpdateResumeState() {
        appUpdateInfoTask = mAppUpdateManager.getAppUpdateInfo();
        // Checks that the update is not stalled during 'onResume()'.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            // Only an update already in progress is resumed; an update that is merely available is
            // left to the check made in onCreate.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                try {
                    mAppUpdateManager.startUpdateFlowForResult(
                            // Pass the info returned by 'getAppUpdateInfo()'.
                            appUpdateInfo,
                            // Or 'AppUpdateType.FLEXIBLE' for flexible updates.
                            AppUpdateType.IMMEDIATE,
                            // The current activity making the update request.
                            this,
                            // Include a request code to later monitor this update request.
                            REQUEST_APP_UPDATE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * SELECTED_TAB is the extra's key and the other constants are its values, as read in
     * openBottomNavTab. There is no value for the doubts tab, so it cannot be opened through the
     * extra.
     */
    public interface TABS {
        String STUDY = "STUDY";
        String TEST = "TEST";
        String ANA = "ANA";
        String MED_TALK = "MED_TALK";
        String SCHOOL_TALK = "SCHOOL_TALK";
        String STORE = "STORE";
        String SELECTED_TAB = "selected_tab";
    }

    /**
     * Receives the pixel sum from showStickyInAppNotification, either when the slide-in ends or at
     * once if the card is already visible.
     */
    public interface DashboardCardChange {
        void onChange(int change);
    }

    private void enableDisableMenuItem() {
    }
}
