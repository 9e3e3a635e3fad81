/*
 * Loads a test's questions and pages through their solutions. onCreate reads the subject colour
 * and the subject, chapter and textbook ids from the extras, then getQuestions picks one of three
 * TestManager requests. The result returns through the listener callbacks. On success
 * setAttemptHistory attaches the user's answers to the question objects, and only then is the
 * pager built, so each page receives its question with the history already set. The three ids are
 * read once in onCreate and passed unchanged to every page.
 */
package com.quavodor.modules.test.main_test.controller.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.test.main_test.controller.fragments.ViewSolutionsReportFragmentNew;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.QuestionHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Pages through a test's questions with their answers and solutions, one
 * ViewSolutionsReportFragmentNew per question. The questions are fetched the way the test screen
 * fetches them: by test user id for generated tests (category 5), from the board-paper list for
 * feature "4", otherwise by test id. When an attempt is passed in "AttemptHistoryData", each
 * question carries the user's answer from it.
 */
public class ViewSolutionsReportActivityNew extends BaseActivity implements OnAPIResponseListener {

    /**
     * Used by the test-id and generated-test requests; the board-paper request has its own tag,
     * but onAPIResponse handles both tags the same way.
     */
    private static final String REQUEST_TAG_GET_QUESTIONS = "request_tag_get_questions";
    private static final String REQUEST_TAG_BOARD_PAPER_DATA = "board_paper_data";

    private ViewPager viewPager;
    private ProgressBar progressBar;
    private TextView tvNodata;
    private int subjectColorId;
    private int subjectId, chapterId, textbookId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class's onCreate already sees the value.
        isThisActivity10InchCompatible = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_solutions_report);
        Bundle bundle = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras; the screen then closes without
        // sending a request.
        if (bundle == null) {
            showLongToast("Sorry! Something went wrong. Please try again later.");
            finish();
            return;
        }
        subjectColorId = bundle.getInt("subjectColorId", R.color.color_primary);
        subjectId = bundle.getInt("subjectId", 0);
        // The key is read exactly as spelled here, so a caller using any other spelling gets 0.
        chapterId = bundle.getInt("chapter1d", 0);
        // Read as a long and narrowed to int; if the caller stored the value as an int,
        // Bundle.getLong returns the default 0 instead.
        textbookId = (int) bundle.getLong("textbookID", 0);

        setupToolbar();
        viewPager = findViewById(R.id.viewPagerSolutions);
        progressBar = findViewById(R.id.progressBar);
        tvNodata = findViewById(R.id.tvNodata);
        // Called last because the request shows progressBar and the response handlers need
        // tvNodata and viewPager already found.
        getQuestions(bundle);
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(subjectColorId));
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.view_solutions_title);
            ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void getQuestions(Bundle bundle) {
        String testId = bundle.getString("testId", "");
        // Compared as text, so feature "4" matches only when the caller put it in as a String.
        String testFeature = bundle.getString("testFeature", "");
        showProgressBar(progressBar);
        TestManager testManager = new TestManager(new TestParser(), this);
        // The default -1 keeps an absent category from ever taking the generated-test branch.
        if (bundle.getInt("testCategory", -1) == 5) {
            // For generated tests the callers pass the test user id as the test id.
            testManager.getTGTestQuestions(REQUEST_TAG_GET_QUESTIONS, AppUtils.parseInt(testId, 0));
        } else if ("4".equals(testFeature)) {
            testManager.getBoardPaperTestQuestions(REQUEST_TAG_BOARD_PAPER_DATA, testId);
        } else {
            testManager.getTestQuestions(REQUEST_TAG_GET_QUESTIONS, testId);
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        // Hidden first so the bar is gone whichever way the response ends.
        hideProgressBar(progressBar);
        if (appData == null) {
            return;
        }
        if (!appData.isSucceeded()) {
            handleCommonErrors(appData);
            return;
        }
        // Any other tag falls through with no action.
        switch (requestTag) {
            case REQUEST_TAG_GET_QUESTIONS:
            case REQUEST_TAG_BOARD_PAPER_DATA:
                ArrayList<TestQuestionData> questions = (ArrayList<TestQuestionData>) appData.getData();
                // An empty list shows the no-data message and leaves the pager without an adapter.
                if (questions == null || questions.isEmpty()) {
                    tvNodata.setVisibility(View.VISIBLE);
                    return;
                }
                // The extra may be absent; setAttemptHistory then returns at once and the
                // questions carry no history.
                setAttemptHistory(questions, (AttemptHistoryData) getIntent().getSerializableExtra("AttemptHistoryData"));
                viewPager.setAdapter(new SolutionsPagerAdapter(getSupportFragmentManager(), questions));
                break;
        }
    }

    /**
     * Gives each question the attempt's history entry with the same question id, which the page
     * uses to outline the options the user chose.
     */
    private void setAttemptHistory(List<TestQuestionData> questions, AttemptHistoryData attemptHistoryData) {
        if (attemptHistoryData == null || attemptHistoryData.getQuestionHistory() == null) {
            return;
        }
        // Keyed by question id; if two questions share an id, the later one wins and the earlier
        // gets no history.
        HashMap<Integer, TestQuestionData> questionMap = new HashMap<>();
        for (TestQuestionData question : questions) {
            questionMap.put(question.getQuestionId(), question);
        }
        // Example: questions with ids 11 and 12 and history entries for 12 and 99 give question 12
        // its entry; 99 matches nothing and is skipped, and 11 keeps whatever history it already
        // had.
        for (QuestionHistoryData history : attemptHistoryData.getQuestionHistory()) {
            TestQuestionData question = questionMap.get(history.getTestQuestionId());
            if (question != null) {
                question.setLastresumedQuestionHistory(history);
            }
        }
    }

    @Override
    public void onInternalServerError(String errorDescription, String requestTag) {
        hideProgressBar(progressBar);
        showLongToast(errorDescription);
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String requestTag) {
        hideProgressBar(progressBar);
        // The parser's exception message is shown as it is.
        showLongToast(jsonException.getMessage());
    }

    private class SolutionsPagerAdapter extends FragmentStatePagerAdapter {
        private List<TestQuestionData> questions;

        SolutionsPagerAdapter(FragmentManager fm, List<TestQuestionData> questions) {
            super(fm);
            this.questions = questions;
        }

        @Override
        public Fragment getItem(int position) {
            // The position is passed as well, giving each page its index in the list.
            return ViewSolutionsReportFragmentNew.create(questions.get(position), position, subjectId, chapterId, textbookId);
        }

        @Override
        public int getCount() {
            return questions.size();
        }
    }
}
