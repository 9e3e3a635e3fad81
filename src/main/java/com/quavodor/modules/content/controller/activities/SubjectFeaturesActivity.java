/*
 * Shows one test or live class listing for a subject, chosen by the testCategory extra. onCreate
 * sets the layout, looks up the subject from the subjectId and courseId extras to title the
 * toolbar, and then places the chosen listing fragment in the container. Without extras, the user
 * is sent to the dashboard with the task cleared.
 */
package com.quavodor.modules.content.controller.activities;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.modules.content.model.data.Subject;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.live_classes.controller.fragments.UpcomingPastLiveClassFragment;
import com.quavodor.modules.test.main_test.controller.fragments.BoardPapersSolutionTestListingFragment;
import com.quavodor.modules.test.main_test.controller.fragments.LtsTestListingFragment;
import com.quavodor.modules.test.main_test.controller.fragments.SamplePaperTestListingFragment;

public class SubjectFeaturesActivity extends BaseActivity {
    private Subject subject;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        if (initSubjectData()) {
            setupToolbar();
            setFeatureScreen();
        } else {
            openActivityClearTask(DashboardActivity.class, null);
        }
    }

    /**
     * Returns true whenever extras exist, even if the lookup finds no subject; setupToolbar checks
     * for null before using it. The ids are read as ints, with 0 as the default, and passed on as
     * strings.
     */
    private boolean initSubjectData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int subjectId = bundle.getInt("subjectId", 0);
            int courseId = bundle.getInt("courseId", 0);
            subject = new ContentManager().getSubjectByCourseAndSubjectId("" + courseId, "" + subjectId);
            return true;
        }
        return false;
    }

    private void initViews() {
        setContentView(R.layout.activity_subject_feature);
    }

    @Override
    protected void setupToolbar() {
        toolbar = findViewById(R.id.tlbSearch);
        // Zero content insets let the toolbar contents start at its left edge.
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }
        if (subject != null) {
            toolbar.setTitle(subject.getSubjectName());
        }
    }

    private void setFeatureScreen() {
        Bundle bundle = getIntent().getExtras();
        if (null == bundle) {
            showLongToast("Sorry! Something went wrong. Please try again later.");
            finish();
        }
        // testCategory defaults to -1; that and any value other than 2, 6, 0 or 30 match no case,
        // so no fragment is added and the container stays empty.
        int testCategory = bundle.getInt("testCategory", -1);

        bundle.getInt("subjectId", 0);
        switch (testCategory) {
            case 2:
                commitFragment(LtsTestListingFragment.newInstance(getIntent().getExtras()));
                break;
            case 6:
                commitFragment(SamplePaperTestListingFragment.newInstance(getIntent().getExtras()));
                break;
            case 0:
                commitFragment(BoardPapersSolutionTestListingFragment.newInstance(getIntent().getExtras()));
                break;
            case 30:
                // The live class listing receives the extras along with a second argument of 0.
                commitFragment(UpcomingPastLiveClassFragment.newInstance(getIntent().getExtras(), 0));
                break;
        }
    }

    private void commitFragment(Fragment fragment) {
        if (null != fragment) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // replace removes any fragment already in rlContainer before adding the new one.
            fragmentTransaction.replace(R.id.rlContainer, fragment);
            try {
                // Commits even after the activity's state has been saved, and any exception is
                // only logged.
                fragmentTransaction.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
