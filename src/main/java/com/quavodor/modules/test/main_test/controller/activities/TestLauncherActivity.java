/*
 * Routes a test flow between child screens. onCreate maps the "testScreenNavigation" extra to a
 * screen and starts that screen for a result, passing on the incoming bundle. Each child's result
 * comes back to onActivityResult, whose extras name the next step under the same key. Instruction
 * and question results may start another child, and the other results close the launcher.
 * onBackPressed hands the last stored result Intent back to this launcher's caller.
 */
package com.quavodor.modules.test.main_test.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.modules.test.main_test.utils.TestConstants;
import com.quavodor.modules.test.neet.controller.TestPracticeActivity;

public class TestLauncherActivity extends BaseActivity {

    /**
     * Holds the last result Intent that arrived with non-null extras, and onBackPressed returns it
     * as this activity's result. It stays null until such a result arrives.
     */
    private Intent activityResultBundleData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isThisActivity10InchCompatible = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_launcher);
        manageTestScreenNavigation();
    }

    /**
     * Returns the launch extras. When the activity was started without any, it shows a toast,
     * calls finish and returns null; callers must still stop on null, because finish does not end
     * the current method.
     */
    private Bundle getBundle() {
        Bundle bundle = getIntent().getExtras();
        if (null == bundle) {
            showLongToast("Sorry! Something went wrong. Please try again later.");
            finish();
        }
        return bundle;
    }

    private void manageTestScreenNavigation() {
        Bundle mBundle = getBundle();
        if (null == mBundle) {
            return;
        }
        String screenCode = mBundle.getString("testScreenNavigation", "");
        int screenValue = -1;

        // Maps the exact, case-sensitive code to an index; for example "View Report" gives 2,
        // which opens AttemptHistoryActivity. A missing or unknown code leaves -1 and launches
        // nothing.
        switch (screenCode) {
            case "TestInstruction":
                screenValue = 0;
                break;
            case "Test Instruction Board Paper Solutions":
                screenValue = 1;
                break;
            case "View Report":
                screenValue = 2;
                break;
            case "View Solution":
                screenValue = 3;
                break;

            case "Neet Test Practice":
                screenValue = 4;
                break;
        }

        switch (screenValue) {
            case 0:
                launchTestInstructionActivity(mBundle);
                break;

            case 1:
                launchTestInstructionActivity(mBundle);
                break;

            case 2:
                launchTestReportScreen(mBundle);
                break;

            case 3:
                launchTestViewSolutionScreen(mBundle);
                break;

            case 4:
                openTestPracticeActivity(mBundle);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child that returns no data or no extras ends the launcher, and
        // activityResultBundleData keeps its earlier value, so the caller gets the previous result
        // or null.
        if (null == data || null == data.getExtras()) {
            onBackPressed();
            return;
        }

        activityResultBundleData = data;
        String previousScreen = activityResultBundleData.getExtras().getString("testScreenNavigation", "");
        if (TextUtils.isEmpty(previousScreen)) {
            onBackPressed();
            return;
        }

        // Only the instruction and question screens chain onwards. Results from the report,
        // practice and solution screens reach default and close the launcher.
        switch (requestCode) {
            // test instruction screen
            case TestConstants.REQUEST_CODE.TEST_INSTRUCTION_SCREEN_REQUEST_CODE:
                handleTestInstructionScreenResultCode(resultCode, data, previousScreen);
                break;
            // test question screen
            case TestConstants.REQUEST_CODE.TEST_QUESTION_SCREEN_REQUEST_CODE:
                handleTestQuestionScreenResultCode(resultCode, data, previousScreen);
                break;
            default:
                onBackPressed();
        }
    }

    /**
     * The value "Test Question Activity " (with its trailing space, compared ignoring case) starts
     * the test questions, and the board paper value opens TestQuestionActivity for solutions. Any
     * other value starts nothing and leaves the launcher open.
     */
    private void handleTestInstructionScreenResultCode(int resultCode, Intent data, String previousScreen) {
        if (previousScreen.equalsIgnoreCase("Test Question Activity ")) {
            launchTestQuestionActivity(resultCode, data, previousScreen);
        } else if (previousScreen.equalsIgnoreCase("Test Instruction Board Paper Solutions")) {
            openBoardPaperSolutionActivity(resultCode, data, previousScreen);
        }
    }

    private void handleTestQuestionScreenResultCode(int resultCode, Intent data, String previousScreen) {
        if (previousScreen.equalsIgnoreCase("View Report")) {
            launchTestReportScreen(data.getExtras());
        } else {
            onBackPressed();
        }
    }


    /**
     * previousScreen is already non-empty when this is reached from onActivityResult, so
     * resultCode decides: RESULT_OK starts the questions, and anything else closes the launcher.
     */
    private void launchTestQuestionActivity(int resultCode, Intent data, String previousScreen) {
        if (resultCode == RESULT_OK && !TextUtils.isEmpty(previousScreen)) {
            starTests(data);
        } else {
            setResult(RESULT_OK, new Intent());
            onBackPressed();
        }
    }

    /**
     * Tags the returned extras with "Test Question Activity " and uses the question request code,
     * so the screen's result goes to handleTestQuestionScreenResultCode.
     */
    private void starTests(Intent data) {
        Bundle extras = data.getExtras();
        extras.putString("testScreenNavigation", "Test Question Activity ");
        openActivityForResult(TestQuestionActivity.class, extras, TestConstants.REQUEST_CODE.TEST_QUESTION_SCREEN_REQUEST_CODE);
    }

    private void launchTestInstructionActivity(Bundle mBundle) {
        openActivityForResult(TestInstructionActivity.class, mBundle, TestConstants.REQUEST_CODE.TEST_INSTRUCTION_SCREEN_REQUEST_CODE);
    }

    public void launchTestReportScreen(Bundle bundle) {

        openActivityForResult(AttemptHistoryActivity.class, bundle, TestConstants.REQUEST_CODE.OPENT_REPORT_SCREEN_REQUEST_CODE);
    }

    public void launchTestViewSolutionScreen(Bundle bundle) {

        openActivityForResult(ViewSolutionsReportActivityNew.class, bundle, TestConstants.REQUEST_CODE.OPEN_VIEW_SOLUTION_SCREEN_REQUEST_CODE);
    }
    /**
     * Starts the practice screen directly rather than through openActivityForResult, adding a
     * slide-in-from-right transition. Its request code falls to the default branch of
     * onActivityResult, which closes the launcher.
     */
    public void openTestPracticeActivity(Bundle bundle) {
        Intent intent = new Intent(this, TestPracticeActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, TestConstants.REQUEST_CODE.TEST_NEET_QUESTION_PRACTICE_SCREEN_REQUEST_CODE);
        overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);
    }

    /**
     * Uses the view-solution request code, so when this screen returns, onActivityResult takes the
     * default branch and closes the launcher.
     */
    private void openBoardPaperSolutionActivity(int resultCode, Intent data, String previousScreen) {
        if (resultCode == RESULT_OK && !TextUtils.isEmpty(previousScreen)) {
            openActivityForResult(TestQuestionActivity.class, data.getExtras(), TestConstants.REQUEST_CODE.OPEN_VIEW_SOLUTION_SCREEN_REQUEST_CODE);
        } else {
            onBackPressed();
        }
    }

    /**
     * Back from the launcher itself also reports RESULT_OK, with the last stored result Intent,
     * which may be null.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, activityResultBundleData);
        finish();
    }
}
