/*
 * Feeds a RecyclerView with three kinds of rows drawn from one list of TestListingData: a
 * practice-question summary card, a test card and a caption row, chosen by each item's card type.
 * Test cards are bound by first resetting the recycled views, then setting title, duration and the
 * MCQ or written buttons from the attempt history. Click handlers route every button tap through
 * handleTestBtnClick to the TestBtnActionCallbackListener. The practice card reads its counts and
 * question lists from the NeetDataCallbackListener, which must be set before that card binds.
 * Access comes from the "hasAccess" int in the constructor Bundle, and only the value 1 lets a
 * test start.
 */
package com.quavodor.modules.test.main_test.controller.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.utils.TestConstants;
import com.quavodor.modules.test.main_test.utils.TestConstants.ChapterTestListingCardsType;
import com.quavodor.modules.test.main_test.utils.TestUtils;

import java.util.ArrayList;
import java.util.List;

public class ChapterTestListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<TestListingData> testList;
    private Bundle bundle;
    private TestConstants.TestBtnActionCallbackListener testBtnActionCallbackListener;
    private TestConstants.NeetDataCallbackListener neetDataCallbackListener;
    private int mCurrentSubjectId;
    private int mTextbookId;
    private int chapterId;
    /**
     * Compared against 1 by hasChapterLevelAccess; it stays 0 when no Bundle is given or the key
     * is absent, which locks tests and report buttons.
     */
    private int hasAccess;

    public ChapterTestListAdapter(Context context, List<TestListingData> testList,
                                  int mCurrentSubjectId, int mTextbookId, Bundle bundle) {
        this.context = context;
        this.testList = testList;
        this.mCurrentSubjectId = mCurrentSubjectId;
        this.mTextbookId = mTextbookId;
        this.bundle = bundle;
        // Without a Bundle, chapterId and hasAccess keep their default of 0.
        if(bundle != null){
            chapterId = bundle.getInt("chapter1d",   0);
            hasAccess = bundle.getInt("hasAccess");
        }

    }

    /**
     * May stay unset: every use of this listener is null-checked, so taps then only reach the paid
     * alert when access is missing.
     */
    public void setCallbackListener(TestConstants.TestBtnActionCallbackListener testBtnActionCallbackListener) {
        this.testBtnActionCallbackListener = testBtnActionCallbackListener;
    }


    /**
     * Must be set before a practice card is bound, because setNeetPracticeTestCardData and its
     * click handler call this listener without a null check.
     */
    public void setDataCallbackListener(TestConstants.NeetDataCallbackListener neetDataCallbackListener) {
        this.neetDataCallbackListener = neetDataCallbackListener;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // viewType is the item's card type from getItemViewType; a value other than these three
        // cases yields no holder.
        switch (viewType) {
            case ChapterTestListingCardsType.NEET_PRACTICE_QUESTION_CARD:
                view = LayoutInflater.from(context).inflate(R.layout.view_practice_question_card, parent, false);
                return new NeetPracticeTestCardViewHolder(view);

            case ChapterTestListingCardsType.TEST_CARD:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_test_list_item, parent, false);
                return new TestCardViewHolder(view);
            case ChapterTestListingCardsType.TEST_LEVEL_CAPTION:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_test_level_list_item, parent, false);
                return new TestLevelViewHolder(view);

        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)) {
            case ChapterTestListingCardsType.NEET_PRACTICE_QUESTION_CARD:
                setNeetPracticeTestCardData((NeetPracticeTestCardViewHolder) holder, position);
                break;
            case ChapterTestListingCardsType.TEST_CARD:
                TestCardViewHolder testCardViewHolder = (TestCardViewHolder) holder;
                // Recycled holders keep the previous row's duration, progress and lock visibility,
                // and the setters below mostly only turn views on, so these views are hidden
                // first.
                hideAllViews(testCardViewHolder);
                setChapterTestData(testCardViewHolder, position);
                break;
            case ChapterTestListingCardsType.TEST_LEVEL_CAPTION:
                TestLevelViewHolder holder1 = (TestLevelViewHolder) holder;
                setTestLevelData(holder1, position);
                break;
        }

    }

    private void setNeetPracticeTestCardData(NeetPracticeTestCardViewHolder testLevelViewHolder, int position) {
        testLevelViewHolder.tvBtnTestStatus.setText("Start Test");
        testLevelViewHolder.itemView.findViewById(R.id.llTopHeaderCard).setVisibility(View.VISIBLE);
        testLevelViewHolder.itemView.findViewById(R.id.rlBrowse).setVisibility(View.GONE);
        // This list is only checked for being non-empty; the counts themselves come from the NEET
        // callback lists.
        ArrayList attemptsData = (ArrayList) getDataItem(position).getData();
        int neetAttemptedQueSize = neetDataCallbackListener.getNeetAllAttemptedQuestionsList().size();
        int neetCorrectQuestionsListSize = neetDataCallbackListener.getNeetCorrectQuestionsList().size();
        int neetAllQueSize = neetDataCallbackListener.getNeetAllQuestionDataArrayList().size();
        // Accuracy needs at least one attempt row and one attempted question; otherwise the label
        // shows 0% and the progress bar is left as it was.
        if (attemptsData.size() > 0 && neetAttemptedQueSize > 0) {
            // Both operands are ints, so the division truncates before the float conversion: 7
            // correct of 9 attempted gives 700 / 9 = 77, shown as 77%.
            float accuracy = (neetCorrectQuestionsListSize * 100) / neetAttemptedQueSize;
            testLevelViewHolder.tvAttemptedHeader.setText("Attempted - " + neetAttemptedQueSize + "/" + neetAllQueSize);
            testLevelViewHolder.progressMeter.setProgress((int) accuracy);
            testLevelViewHolder.tvAccuracyHeader.setText("Accuracy - " + ((int) accuracy) + "%");
        } else {
            testLevelViewHolder.tvAttemptedHeader.setText("Attempted - " + neetAttemptedQueSize + "/" + neetAllQueSize);
            testLevelViewHolder.tvAccuracyHeader.setText("Accuracy - " + 0 + "%");

        }

        //Action for PNeet Practise Card
        testLevelViewHolder.tvBtnTestStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefers the questions not yet attempted and falls back to the full list once
                // none remain, so a finished set starts over from the beginning.
                ArrayList<TestQuestionData> arrayList = neetDataCallbackListener.getNeetAllUnAttemptedQuestionsList();
                List<TestQuestionData> testQuestionData = (arrayList == null || arrayList.isEmpty()) ? neetDataCallbackListener.getNeetAllQuestionDataArrayList() : arrayList;
                ArrayList<String> list = new ArrayList<>();
                for (TestQuestionData data : testQuestionData) {
                    int questionId = data.getQuestionId();
                    // skip cards without a question id and cards of type 1
                    if ((questionId == 0) | (data.getMnCardType() == 1)) {
                        continue;
                    }
                    list.add(data.getQuestionId()+"");
                }



                // The ids go out as one comma-separated string, so questions 12, 15 and 20 become
                // "12,15,20".
                String practiseIds = TextUtils.join(",", list);
                neetDataCallbackListener.openNeetTestPracticeActivity(practiseIds);
            }
        });

        // An empty unattempted list marks the set as finished: first gradient, RE-ATTEMPT and the
        // completion label; otherwise the second gradient with RESUME when some questions were
        // attempted and START when none were.
        ArrayList<TestQuestionData> arrayList = neetDataCallbackListener.getNeetAllUnAttemptedQuestionsList();
        if (arrayList == null || arrayList.isEmpty()) {
            setGradient(testLevelViewHolder.itemView.findViewById(R.id.llTopHeaderCardbg), Color.parseColor("#FF008F63"), Color.parseColor("#00AE78"));
            testLevelViewHolder.tvBtnTestStatus.setText("RE-ATTEMPT");
            testLevelViewHolder.itemView.findViewById(R.id.tvPqCompletionLabel).setVisibility(View.VISIBLE);
        } else {
            setGradient(testLevelViewHolder.itemView.findViewById(R.id.llTopHeaderCardbg), Color.parseColor("#1590CB"), Color.parseColor("#1BB7FF"));
            String text = neetAttemptedQueSize > 0 ? "RESUME" : "START";
            testLevelViewHolder.tvBtnTestStatus.setText(text);
            testLevelViewHolder.itemView.findViewById(R.id.tvPqCompletionLabel).setVisibility(View.GONE);
        }

    }

    /**
     * Caption rows only show the item's name and copy it into the display name.
     */
    private void setTestLevelData(TestLevelViewHolder holder1, int position) {
        TestListingData dataItem = getDataItem(position);
        String testName = dataItem.getTestName();
        holder1.mTvTestTitle.setText(testName);
        // Writes back into the item held in testList, so the shared list sees the display name.
        dataItem.setTestDisplayName(testName);

    }

    /**
     * Fills the card from the item in a fixed order; setClickListeners runs last because its
     * report-button checks follow the button views just set.
     */
    private void setChapterTestData(final TestCardViewHolder testCardViewHolder, final int position) {
        final TestListingData testListingData = getDataItem(position);

        setTestName(testCardViewHolder, position, testListingData);

        setTestDuration(testCardViewHolder, testListingData);

        setButtonViews(testCardViewHolder, testListingData);

        setClickListeners(testCardViewHolder, position);
    }


    /**
     * GradientDrawable spaces its colours evenly, so repeating the first colour keeps it solid
     * over the first half before blending into the second, running bottom-left to top-right.
     */
    private void setGradient(View view, int color2, int color3) {

        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.BL_TR,
                new int[]{color2, color2, color3}); //here add all the colors you want in the gradient
        view.setBackgroundDrawable(gradient);

    }

    private void setClickListeners(final TestCardViewHolder testCardViewHolder, final int position) {
        // Re-enabled first because a recycled holder may carry a report button disabled for an
        // earlier row.
        setViewDisabled(testCardViewHolder.mTvViewReport, false);
        final TestListingData testListingData = getDataItem(position);
        final List<AttemptHistoryData> attemptsList = testListingData.getAttemptsList();
        String testType = testListingData.getTestType().trim();
        testCardViewHolder.tvTakeTest.setTag(position);
        // Only MCQ rows ("1") can get a disabled report button; written rows keep it enabled.
        if (testType.equals("1")) {
            testCardViewHolder.mTvViewReport.setText("View Report");

            // The report is disabled without access, with no attempts, or with exactly one attempt
            // whose status is 1; two or more attempts always leave it enabled.
            if (!hasChapterLevelAccess()) {
                setViewDisabled(testCardViewHolder.mTvViewReport, true);
            } else if (attemptsList == null || attemptsList.size() == 0) {
                setViewDisabled(testCardViewHolder.mTvViewReport, true);
            } else if (attemptsList.size() > 0 && attemptsList.size() == 1) {
                // a single, still incomplete attempt has no report yet
                if (attemptsList.get(0).getStatus() == 1) {
                    setViewDisabled(testCardViewHolder.mTvViewReport, true);
                }
            }

        }


        // The take button always goes down the "Take Test" path, whatever caption (Resume,
        // Re-take) it currently shows.
        testCardViewHolder.tvTakeTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleTestBtnClick("Take Test", position, attemptsList);
            }
        });

        testCardViewHolder.mTvViewReport.setTag(position);
        testCardViewHolder.mTvViewReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caption is read at tap time: written rows show "View Solution" and MCQ rows
                // "View Report", which handleTestBtnClick maps to different screens.
                handleTestBtnClick(testCardViewHolder.mTvViewReport.getText().toString(), position, attemptsList);
            }
        });
    }


    /**
     * Chooses the action by button caption, ignoring case; any other caption does nothing.
     */
    private void handleTestBtnClick(String btnText, int position, List<AttemptHistoryData> attemptsList) {
        TestListingData dataItem = getDataItem(position);
        if (btnText.equalsIgnoreCase("Take Test")) {
            startTest(dataItem, position);

        } else if (btnText.equalsIgnoreCase("View Report")) {
            onClickViewReport(dataItem, attemptsList);


        } else if (btnText.equalsIgnoreCase("View Solution")) {
            onClickViewSolution(dataItem);
        }

    }


    /**
     * Set by startTest just before the start callback fires; nothing in this class reads or clears
     * them.
     */
    public int positionToRefresh;
    public int testIdToRefresh;
    public boolean refresh = false;

    private void startTest(TestListingData testListingData, int position) {
        if (hasChapterLevelAccess()) {

            positionToRefresh = position;
            // Integer.valueOf throws NumberFormatException if the test id text is not a whole
            // number.
            testIdToRefresh = Integer.valueOf(testListingData.getTestId());
            refresh = true;
            if (testBtnActionCallbackListener != null) {
                testBtnActionCallbackListener.startTest(testListingData, "");
            }
        } else {
            // Requires the adapter's context to be a BaseActivity, or the cast throws
            // ClassCastException.
            CommonUtils.paidAlert(((BaseActivity) context).getSupportFragmentManager());
        }
    }

    private void onClickViewSolution(TestListingData testListingData) {
        if (testBtnActionCallbackListener != null) {
            testBtnActionCallbackListener.openViewSolutionsScreen(testListingData, "");
        }
    }

    private void onClickViewReport(TestListingData testListingData, List<AttemptHistoryData> attemptsList) {

        if (testBtnActionCallbackListener != null) {
            testBtnActionCallbackListener.openTestReportScreen(testListingData, attemptsList, "");
        }
    }

    /**
     * Type "1" is MCQ and "2" written; any other value leaves the buttons as the recycled holder
     * last had them.
     */
    private void setButtonViews(TestCardViewHolder testCardViewHolder, TestListingData testListingData) {
        String testType = testListingData.getTestType().trim();
        switch (testType) {
            case "1":
                setMcqTestTypeViews(testCardViewHolder, testListingData);
                break;
            case "2":
                setWrittenTestTypeViews(testCardViewHolder, testListingData);
                break;
        }
    }

    private void setMcqTestTypeViews(TestCardViewHolder testCardViewHolder, TestListingData testListingData) {
        List<AttemptHistoryData> attemptsList = testListingData.getAttemptsList();
      boolean hasAccess = hasChapterLevelAccess();

        setViewDisabled(testCardViewHolder.tvTakeTest, false);
        setViewVisibility(testCardViewHolder.mTvTestType, true);
        testCardViewHolder.mTvTestType.setText("MCQ");
        setTestProgress(testCardViewHolder, testListingData);

        // With no attempts the button reads Take Test, and the lock overlay shows when access is
        // missing.
        if (attemptsList == null || attemptsList.isEmpty()) {
            testCardViewHolder.tvTakeTest.setVisibility(View.VISIBLE);
            testCardViewHolder.tvTakeTest.setVisibility(View.VISIBLE);
            testCardViewHolder.tvTakeTest.setText("Take Test");
            if (!hasAccess) {
                setViewVisibility(testCardViewHolder.rlLockReport, true);
            }

        } else {

            String taStatus = String.valueOf(attemptsList.get(0).getStatus());

            // Only the first attempt's status picks the state: status 1 shows Resume, adding View
            // Report when older attempts exist, and status 2 shows View Report, plus Re-take while
            // attempts remain below the maximum.
            if (taStatus.equals("1")
                    && attemptsList.size() > 1) {
                // show resume test button
                setResumeAndReportData(testCardViewHolder, testListingData);

            } else if (taStatus.equals("1")
                    && attemptsList.size() == 1) {

                setResumeData(testCardViewHolder);

            } else if (taStatus.equals("2")
                    && attemptsList.size() < Integer.parseInt(testListingData.getTestmaxAttempts())) {
                //test is complete
                setReportAndRetakeData(testCardViewHolder);


            } else if (taStatus.equals("2")) {
                // check how many times test can attempt and how many times it has attempted.

                if (attemptsList.size() == Integer.parseInt(testListingData.getTestmaxAttempts())) {
                    // if no more attempt is allowed disable take test button and only show view report button
                    setViewDisabled(testCardViewHolder.tvTakeTest, true);
                    // Example with max attempts "3": two completed attempts give View Report plus
                    // Re-take, while three disable and remove the take button so only View Report
                    // stays.
                    testCardViewHolder.tvTakeTest.setVisibility(View.GONE);
                }

                // Reached for status 2 once attempts are not below the maximum; parseInt above
                // throws if testmaxAttempts is not numeric.
                setReportData(testCardViewHolder);
            }
        }


    }

    private void setReportAndRetakeData(TestCardViewHolder testCardViewHolder) {
        setReportData(testCardViewHolder);
        setRetakeData(testCardViewHolder);
    }

    private void setResumeAndReportData(TestCardViewHolder testCardViewHolder, TestListingData testListingData) {
        setReportData(testCardViewHolder);
        setResumeData(testCardViewHolder);
    }

    private void setRetakeData(TestCardViewHolder testCardViewHolder) {
        setViewVisibility(testCardViewHolder.tvTakeTest, true);
        testCardViewHolder.tvTakeTest.setText("Re-take");
    }

    private void setReportData(TestCardViewHolder testCardViewHolder) {
        setViewVisibility(testCardViewHolder.mTvViewReport, true);
        testCardViewHolder.mTvViewReport.setText("View Report");
    }

    private void setResumeData(TestCardViewHolder testCardViewHolder) {
        setViewVisibility(testCardViewHolder.tvTakeTest, true);
        testCardViewHolder.tvTakeTest.setText("Resume");
    }


    /**
     * The bar and label reflect the latest completed attempt's share of the test's total marks.
     */
    private void setTestProgress(TestCardViewHolder testCardViewHolder, TestListingData testListingData) {
        List<AttemptHistoryData> attemptsList = testListingData.getAttemptsList();

        // if test has no attempt, hide progress bar
        if (attemptsList != null && attemptsList.size() != 0) {
                // if test is attempted atleast once show progress bar
                setViewVisibility(testCardViewHolder.rlProgress, true);
                float attemptMarks =0;
                // A completed first attempt is scored itself; if it is still in progress the next
                // entry is used, and a lone in-progress attempt hides the bar.
                if(attemptsList.get(0).getStatus() == 2) {
                    attemptMarks = testListingData.getAttemptsList().get(0).getMarksSecured();
                }else if(attemptsList.size() > 1) {
                    attemptMarks=attemptsList.get(1).getMarksSecured();
                }else {
                    setViewVisibility(testCardViewHolder.rlProgress, false);
                    return;
                }
                // Example: total marks "40" and 30 secured give 75.0, so the bar is set to 75.
                Float totalMarks = Float.valueOf(testListingData.getTestmarks().trim());
                float userPerformanceRating = getUserPreviousPerformanceRating(totalMarks.floatValue(), attemptMarks);

                // Negative ratings, for example from negative marks, are clamped to 0 before
                // display.
                if (userPerformanceRating < 0) {
                    userPerformanceRating = 0;
                }
                // The two-decimal text is turned into a percent label by
                // truncateZerosAndAppendWithPercent.
                testCardViewHolder.mTvPercent.setText(truncateZerosAndAppendWithPercent(TestUtils.formatUpToTwoDecimalPlaces(userPerformanceRating)));
                testCardViewHolder.pbTest.setProgress((int) userPerformanceRating);
        } else {
            setViewVisibility(testCardViewHolder.rlProgress, false);
        }
    }

    /**
     * Written tests ignore attempt history: both buttons always show, the report button reads View
     * Solution, and the lock overlay shows without access.
     */
    private void setWrittenTestTypeViews(TestCardViewHolder testCardViewHolder, TestListingData testListingData) {
        setViewDisabled(testCardViewHolder.tvTakeTest, false);
        setViewVisibility(testCardViewHolder.tvTakeTest, true);
        setViewVisibility(testCardViewHolder.mTvViewReport, true);
        setViewVisibility(testCardViewHolder.mTvViewReport, true);
        setViewVisibility(testCardViewHolder.mTvTestType, true);
        testCardViewHolder.mTvTestType.setText("Written");
        testCardViewHolder.mTvViewReport.setText("View Solution");


        if (!hasChapterLevelAccess()) {
            setViewVisibility(testCardViewHolder.rlLockReport, true);
            setViewVisibility(testCardViewHolder.rlLockReport, true);
        }
    }


    private void setTestName(TestCardViewHolder subListItem, int position, TestListingData testListingData) {
        String testName = testListingData.getTestName();

        subListItem.mTvTestTitle.setText(testName);

        testListingData.setTestDisplayName(testName);
    }

    private void setTestDuration(TestCardViewHolder testCardViewHolder, TestListingData testListingData) {
        String duration = testListingData.getDuration();
        // A duration of "0" leaves the row hidden, since hideAllViews made it invisible earlier in
        // the bind.
        if (!duration.equals("0")) {
            testCardViewHolder.llDuration.setVisibility(View.VISIBLE);
            String durationText = testListingData.getDuration();
            // An empty duration or the literal text "null" is shown as "0 mins".
            if (TextUtils.isEmpty(testListingData.getDuration()) || testListingData.getDuration().equalsIgnoreCase("null")) {
                durationText = "0";
            }
            testCardViewHolder.mTvDurationValue.setText(durationText + " mins");
        }
    }

    /**
     * No bounds check, so a position outside testList throws IndexOutOfBoundsException.
     */
    private TestListingData getDataItem(int position) {
        return testList.get(position);
    }

    private void hideAllViews(TestCardViewHolder testCardViewHolder) {

        setViewVisibility(testCardViewHolder.llDuration, false);
        setViewVisibility(testCardViewHolder.rlProgress, false);
        setViewVisibility(testCardViewHolder.rlLockReport, false);
        setViewVisibility(testCardViewHolder.rlLockReport, false);
        // Clears the duration text so a recycled card cannot show the previous row's value.
        testCardViewHolder.mTvDurationValue.setText("");
    }

    /**
     * Hiding uses INVISIBLE, so hidden views keep their space in the card; only the direct
     * View.GONE calls in this class collapse a view.
     */
    private void setViewVisibility(View view, boolean visibilityFlag) {
        if (visibilityFlag) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }


    private void setViewDisabled(TextView view, boolean isDisabled) {
        if (isDisabled) {
            view.setEnabled(false);
        } else {
            view.setEnabled(true);
        }
    }

    /**
     * ".00" becomes "0%", "75.00" becomes "75%", and text without a percent sign, such as "75.5",
     * gets one appended; empty text stays empty.
     */
    private String truncateZerosAndAppendWithPercent(String str) {
        if (str.equalsIgnoreCase(".00")) {
            str = str.replace(".00", "0%");
        } else {
            str = str.replace(".00", "%");
        }
        if (!TextUtils.isEmpty(str) && !str.endsWith("%")) {
            str += "%";
        }
        return str;
    }


    @Override
    public int getItemCount() {
        // A null or empty list reports zero rows, so no bind touches testList.
        if (testList != null && testList.size() != 0) {
            return testList.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's card type is used unchanged as the view type, so it has to equal one of the
        // ChapterTestListingCardsType values that onCreateViewHolder handles.
        return testList.get(position).getMnCardType();
    }

    /**
     * Holds the test card views looked up once per inflated layout; the adapter's binding methods
     * read and write them directly.
     */
    public class TestCardViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        private final TextView mTvTestTitle;
        private final TextView mTvTestType;
        private final TextView mTvPercent;
        private final ProgressBar pbTest;
        private final View rlProgress;
        private final TextView tvTakeTest;
        private final TextView mTvViewReport;
        private final TextView mTvDurationValue;
        private final RelativeLayout rlLockReport;
        private final View llDuration;

        public TestCardViewHolder(View view) {
            super(view);
            mView = view;
            mTvTestTitle = view.findViewById(R.id.tv_test_title);
            mTvTestType = view.findViewById(R.id.tv_test_type);
            mTvDurationValue = view.findViewById(R.id.tv_duration_value);
            tvTakeTest = view.findViewById(R.id.tvTakeTest);
            mTvViewReport = view.findViewById(R.id.btn_view_report);
            rlProgress = view.findViewById(R.id.rl_progress_bar);
            llDuration = view.findViewById(R.id.ll_duration);
            rlLockReport = view.findViewById(R.id.rl_lock_report);
            mTvPercent = view.findViewById(R.id.tv_percent);
            pbTest = view.findViewById(R.id.pb_test);
        }
    }

    /**
     * Caption rows only need the title view.
     */
    public class TestLevelViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        private final TextView mTvTestTitle;

        public TestLevelViewHolder(View view) {
            super(view);
            mView = view;
            mTvTestTitle = view.findViewById(R.id.tv_test_title);
        }
    }

    /**
     * Holds the practice summary card's status button, counters and accuracy bar.
     */
    class NeetPracticeTestCardViewHolder extends RecyclerView.ViewHolder {

        private TextView tvBtnTestStatus;
        private TextView tvAttemptedHeader;
        private ProgressBar progressMeter;
        private TextView tvAccuracyHeader;
        private Switch sw;

        public NeetPracticeTestCardViewHolder(View view) {
            super(view);
            tvBtnTestStatus = view.findViewById(R.id.tvBtnTestStatus);
            tvAttemptedHeader = view.findViewById(R.id.tvAttemptedHeader);
            progressMeter = view.findViewById(R.id.multiProgress);
            tvAccuracyHeader = view.findViewById(R.id.tvAccuracyHeader);
            sw = view.findViewById(R.id.switch1);
        }
    }

    private boolean hasChapterLevelAccess() {
        return hasAccess==1;
    }

    /**
     * Returns scoredMarks as a percentage of totalMarks, for example 30 of 40 gives 75.0.
     */
    private float getUserPreviousPerformanceRating(float totalMarks, float scoredMarks) {
        float perc = (scoredMarks / totalMarks) * 100;

        return perc;
    }


}
