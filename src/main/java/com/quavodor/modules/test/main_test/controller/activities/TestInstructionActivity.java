/*
 * Loads a test's instructions, shows them in TestInstructionFragment, and when the user continues
 * it returns the intent extras to the caller through setResult and then finishes instead of
 * opening the next screen itself. testCategory selects one of two flows. A regular test fetches
 * its instructions by testId. A test-generator test first fetches SLO data for the chapters in the
 * "testId_key" map and then requests its instructions from onSloDataFetch. Both instruction
 * replies land in setTestInstructionData, which stores testInstructions for onClickNextBtn. That
 * method either calls the start-test API or returns immediately with instruction values. Back
 * always reports RESULT_OK with a null "passedBundle".
 */
package com.quavodor.modules.test.main_test.controller.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.content.model.data.SloData;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;
import com.quavodor.modules.test.main_test.controller.fragments.TestInstructionFragment;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestInstructionsData;
import com.quavodor.modules.test.main_test.model.data.TestStartInfoData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;
import com.quavodor.modules.test.main_test.utils.TestConstants;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class TestInstructionActivity extends BaseActivity implements TestInstructionFragment.FragmentInteractionListener, OnAPIResponseListener, ContentManager.ContentDataFetchListener {
    private ProgressBar progressBar;
    private TestInstructionsData testInstructions;
    /**
     * Set only in the regular flow, so in the test-generator flow it keeps 0, which is then put
     * into the fragment's bundle.
     */
    private int testId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set when the base class's
        // onCreate runs.
        isThisActivity10InchCompatible = 1;
        super.onCreate(savedInstanceState);
        // intiUi must run first because it inflates the layout and finds progressBar, which the
        // toolbar setup and the requests rely on.
        intiUi();
        setUpToolbar();
        getTestInstructions();
    }

    private void getTestInstructions() {
        Bundle passedBundle = getIntent().getExtras();
        // Without extras, neither flow can work, so the screen closes before any request is sent.
        if (passedBundle == null) {
            showLongToast("Sorry! Something went wrong. Please try again later.");
            finish();
            return;
        }
        int testCategory = passedBundle.getInt("testCategory",-1);
        if (testCategory == TestConstants.TEST_CATEGORY.TEST_GENERATOR) {
            startTgFlow();
        } else {
            getTestInstructionData(passedBundle);
        }
    }

    private void getTestInstructionData(Bundle passedBundle) {
        showProgressBar(progressBar);
        String testIdStr = passedBundle.getString("testId", "");
        // The string id is parsed with -1 as the second argument.
        testId = AppUtils.parseInt(testIdStr, -1);
        TestManager testManager = new TestManager(new TestParser(), this);
        testManager.getInstructions("request_tag_get_test_instructions", testId);
    }

    private void startTgFlow() {
        // The serializable "testId_key" extra is read as a String-to-Integer map, and
        // ContentManager turns it into the chapter id string for the SLO request.
        HashMap<String, Integer> map = (HashMap<String, Integer>) getIntent().getSerializableExtra("testId_key");
        showProgressBar(progressBar);
        String chapterIds = new ContentManager().getChapterIdsFromChapterMap(map);
        ContentManager contentManager = new ContentManager(new ContentParser(), this);
        // The reply arrives in onSloDataFetch, which chains the instruction request. The progress
        // bar stays up across both calls until onAPIResponse or an error callback hides it.
        contentManager.getSloData(this, "fetch_slos", chapterIds);
    }

    /**
     * chapterIds is the string passed back by the SLO callback; the SLO list itself is not used
     * here.
     */
    private void getTgInstructionData(String chapterIds) {
        Bundle passedBundle = getIntent().getExtras();
        showProgressBar(progressBar);
        HashMap<String, Integer> selectedChapterMap = (HashMap<String, Integer>) getIntent().getSerializableExtra("testId_key");
        int subjectId = passedBundle.getInt("subjectId",-1);
        // textbookID is stored as a long extra and narrowed to int.
        int textbookId = (int) passedBundle.getLong("textbookID",-1);
        TestManager testManager = new TestManager(new TestParser(), this);
        testManager.getTGInstructions(chapterIds, textbookId, subjectId, selectedChapterMap, "request_tag_get_tg_test_instructions");
    }

    private void intiUi() {
        setContentView(R.layout.activity_test_instruction);
        progressBar = findViewById(R.id.progressBar);
    }

    /**
     * A null fragment is ignored. commitAllowingStateLoss lets a reply that arrives after the
     * activity saved its state still replace the container instead of throwing.
     */
    private void commitFragment(Fragment fragment) {
        if (fragment == null)
            return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        try {
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("Test Instruction screen");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // The arrow goes through onBackPressed, so it returns the same empty result as the system
        // back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * The work depends on testScreenNavigation: "TestInstruction" starts the test on the server,
     * the board paper value returns at once, and any other value does nothing.
     */
    private void startTest() {
        Bundle passedBundle = getIntent().getExtras();
        if (testInstructions == null || passedBundle == null) {
            showShortToast("Sorry! Something went wrong. Please try again later.");
            onBackPressed();
        }
        String testScreenNavigation = passedBundle.getString("testScreenNavigation", "");
        if (testScreenNavigation.equalsIgnoreCase("TestInstruction")) {
            AttemptHistoryData attemptHistoryData = (AttemptHistoryData) passedBundle.getSerializable("attemptHistory");
            // Status 1 counts as a reattempt (RESUME_TEST). Anything else, including no history,
            // logs START_TEST.
            if (attemptHistoryData != null && attemptHistoryData.getStatus() == 1) {
                // reattempt
                TestManager testManager = new TestManager();
                testManager.addUserEvent(TestConstants.UserEvents.RESUME_TEST, "");
            } else {
                // attempt
                TestManager testManager = new TestManager();
                testManager.addUserEvent(TestConstants.UserEvents.START_TEST, "");
            }
            showProgressDialog();
            // TestExpirationId defaults to 0 and is sent as text along with the testId parsed
            // earlier.
            int expirationId = getIntent().getIntExtra("TestExpirationId", 0);
            TestManager testManager = new TestManager(new TestParser(), this);
            // The reply is routed by its tag to onStartTestApiResponse.
            testManager.startTest("request_tag_start_test", "" + testId, "" + expirationId);
        } else if (testScreenNavigation.equalsIgnoreCase("Test Instruction Board Paper Solutions")) {
            // The board paper path skips the start-test call and only adds the test name before
            // handing the bundle back.
            passedBundle.putString("passedTestName", "" + testInstructions.getTestName());
            passedBundle.putString("testScreenNavigation", "Test Instruction Board Paper Solutions");
            Intent intent = new Intent();
            intent.putExtras(passedBundle);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClickNextBtn() {
        Bundle passedBundle = getIntent().getExtras();
        int testCategory = passedBundle.getInt("testCategory",-1);
        if (testCategory == TestConstants.TEST_CATEGORY.TEST_GENERATOR)
            startTGTests();
        else
            startTest();
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // Both indicators are hidden because either the progress bar or the dialog may be showing,
        // depending on which request this is.
        hideProgressBar(progressBar);
        hideProgressDialog();
        if (appData != null) {
            if (appData.isSucceeded()) {
                // Tags outside these three are ignored after the indicators have been hidden.
                switch (tag) {
                    case "request_tag_get_tg_test_instructions":
                    case "request_tag_get_test_instructions":
                        setTestInstructionData(appData);
                        break;
                    case "request_tag_start_test":
                        onStartTestApiResponse(appData);
                }
            } else {
                handleCommonErrors(appData);
            }
        }
    }

    private void onStartTestApiResponse(AppData appData) {
        // Here the AppData object itself is cast to TestStartInfoData, unlike the attempt-history
        // reply that is read through getData().
        TestStartInfoData testStartInfoData = (TestStartInfoData) appData;
        // Without instructions, the screen shows a toast and stays open without returning a
        // result.
        if (testInstructions == null) {
            showShortToast("Sorry! Something went wrong. Please try again later.");
            return;
        }
        Bundle passedBundle = getIntent().getExtras();
        // The navigation value keeps its trailing space, and startTGTests writes the exact same
        // string.
        passedBundle.putString("testScreenNavigation", "Test Question Activity ");
        // The duration is the server's remaining time, and CurrentQuestion is where the attempt
        // stands, so a resumed attempt continues where it stopped.
        passedBundle.putInt("testDuration", testStartInfoData.getTimeLeft());
        passedBundle.putInt("CurrentQuestion", testStartInfoData.getCurrentQuestion());
        passedBundle.putInt("testUserId", testStartInfoData.getTestUserId());
        Intent intent = new Intent();
        intent.putExtras(passedBundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The test-generator path sends no start-test request. Duration, testUserId and feature come
     * from the instructions, the test starts at question 1, and chapterIds is rebuilt from the
     * same chapter map.
     */
    private void startTGTests() {
        HashMap<String, Integer> map = (HashMap<String, Integer>) getIntent().getSerializableExtra("testId_key");
        Bundle passedBundle = getIntent().getExtras();
        passedBundle.putString("testScreenNavigation", "Test Question Activity ");
        passedBundle.putInt("testDuration", testInstructions.getDuration());
        passedBundle.putInt("CurrentQuestion", 1);
        passedBundle.putString("chapterIds", new ContentManager().getChapterIdsFromChapterMap(map));
        passedBundle.putInt("testUserId", testInstructions.getTestUserId());
        passedBundle.putString("testFeature", testInstructions.getFeature());


        Intent intent = new Intent();
        intent.putExtras(passedBundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSloDataFetch(List<SloData> sloList, String chapterIds) {
        // Chains the second request of the test-generator flow.
        getTgInstructionData(chapterIds);
    }

    @Override
    public void onHandleCommonError(AppData appData) {
        handleCommonErrors(appData);
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        hideProgressBar(progressBar);
        hideProgressDialog();
        showShortToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException ex, String tag) {
        hideProgressBar(progressBar);
        hideProgressDialog();
        showShortToast(ex.getMessage());
    }

    private void setTestInstructionData(AppData appData) {
        // Stored before the fragment is committed so that startTest and startTGTests can read it
        // later.
        testInstructions = (TestInstructionsData) appData;
        Bundle bundle = new Bundle();
        bundle.putSerializable("passedInstructionData", testInstructions);
        bundle.putInt("testId", testId);
        commitFragment(TestInstructionFragment.newInstance(bundle));
    }

    @Override
    public void onBackPressed() {
        hideProgressBar(progressBar);
        hideProgressDialog();
        Intent intent = new Intent();
        // The Serializable cast picks that putExtra overload, so the caller receives RESULT_OK
        // with a "passedBundle" key holding null.
        intent.putExtra("passedBundle", (Serializable) null);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDataNotFound() {

    }
}
