/*
 * Binds a list of tests to RecyclerView cards and turns taps on a card's buttons into calls on the
 * listener set through setCallbackListener. For the test card type, onBindViewHolder first resets
 * the recycled card. Then setSamplePaperData reads the row's type, access flag and attempt history
 * to fill the title, score bar, duration, type label and the two action buttons. Each action needs
 * the access flag to be "1" before it reaches the listener; otherwise a paid alert opens. Starting
 * a test also records the row in the public refresh fields.
 */
package com.quavodor.modules.test.main_test.controller.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.utils.TestConstants;
import com.quavodor.modules.test.main_test.utils.TestConstants.ChapterTestListingCardsType;
import com.quavodor.modules.test.main_test.utils.TestUtils;

import java.util.List;

/**
 * Only card view type 2 gets a card holder and is bound; other types get an empty view. The public refresh fields are set when a test
 * is started and hold that row's position and test id.
 */
public class PastYearPapersTestListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public int positionToRefresh;
    public int testIdToRefresh;
    /**
     * Only ever set to true, in startTest; resetting it is left to whoever reads these fields.
     */
    public boolean refresh;
    private Context context;
    private List<TestListingData> testList;
    /**
     * Stays null until setCallbackListener is called; each action skips the listener call while it
     * is null.
     */
    private TestConstants.TestBtnActionCallbackListener testBtnActionCallbackListener;

    public PastYearPapersTestListAdapter(Context context, List<TestListingData> testList) {
        this.context = context;
        this.testList = testList;
    }

    public void setCallbackListener(TestConstants.TestBtnActionCallbackListener testBtnActionCallbackListener) {
        this.testBtnActionCallbackListener = testBtnActionCallbackListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only TEST_CARD inflates the card layout; every other type, including
        // NEET_PRACTICE_QUESTION_CARD, falls through to a bare empty View holder, which
        // onBindViewHolder leaves untouched.
        switch (viewType) {
            case ChapterTestListingCardsType.NEET_PRACTICE_QUESTION_CARD:
                break;
            case ChapterTestListingCardsType.TEST_CARD:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_test_list_item, parent, false);
                return new TestCardViewHolder(view);
            default:
                break;
        }
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type comes from the row's own data, so the holder here is the one onCreateViewHolder
        // built for that type, which lets the cast below succeed for TEST_CARD rows.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case ChapterTestListingCardsType.NEET_PRACTICE_QUESTION_CARD:
                break;
            case ChapterTestListingCardsType.TEST_CARD:
                TestListingData dataItem = getDataItem(position);
                TestCardViewHolder cardViewHolder = ((TestCardViewHolder) holder);
                // Holders are recycled, so visibility and enabled state are reset before this
                // row's data is applied; without this a card could keep the progress bar or
                // duration of an earlier row.
                hideAllViews(cardViewHolder);
                setAllViewsEnableStatus(cardViewHolder);
                String hasAccess = dataItem.getHasAccess();
                // setSamplePaperData calls setLockView again with the trimmed flag, and that later
                // call decides the lock overlay.
                setLockView(hasAccess, cardViewHolder);
                setSamplePaperData(cardViewHolder, position);
                break;
            default:
                break;
        }
    }

    private TestListingData getDataItem(int position) {
        return testList.get(position);
    }

    private void hideAllViews(TestCardViewHolder holder) {
        setViewVisibility(holder.llDuration, false);
        setViewVisibility(holder.rlProgress, false);
        setViewVisibility(holder.rlLockReport, false);
        setViewVisibility(holder.rlLockReport, false);
        holder.mTvDurationValue.setText("");
    }

    private void setAllViewsEnableStatus(TestCardViewHolder holder) {
        setViewEnableStatus(holder.tvTakeTest, false);
        setViewEnableStatus(holder.mTvViewReport, false);
    }

    private void setSamplePaperData(TestCardViewHolder holder, int position) {
        TestListingData testDetails;
        testDetails = getDataItem(position);
        // Both strings are trimmed once here and passed down, so the checks below can compare
        // exact values such as "1" or "2".
        String testFeature = testDetails.getTestType().trim();
        String hasAccess = testDetails.getHasAccess().trim();
        List<AttemptHistoryData> attemptsList = testDetails.getAttemptsList();
        setLockView(hasAccess, holder);
        setTestName(holder, position, testDetails);
        setTestProgress(holder, testDetails);
        setTestDuration(holder, testDetails);
        setTestType(holder, testDetails);
        setTakeTestView(testDetails, testFeature, attemptsList, holder);
        setReportOrSolutionView(testDetails, testFeature, attemptsList, hasAccess, holder);
        // Runs on every bind, so the listener always holds this row's data and position rather
        // than those of the row the holder showed before.
        setTakeTestClickListener(testDetails, attemptsList, holder, position);
    }

    private void setTakeTestClickListener(TestListingData testDetails, List<AttemptHistoryData> attemptsList, TestCardViewHolder holder, int position) {
        holder.tvTakeTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks a new attempt only when the attempt count equals the max attempts text,
                // and the first attempt's number equals that max and its status is 2. Example: max
                // "3", three attempts, first attempt number 3 with status 2 gives the toast; the
                // same list with status 1 starts the test instead.
                if (attemptsList != null && (testDetails.getTestmaxAttempts().trim().equals("" + attemptsList.size()))) {
                    if (attemptsList.get(0).getAttempt() == AppUtils.parseInt(testDetails.getTestmaxAttempts().trim(), 0) &&
                            testDetails.getAttemptsList().get(0).getStatus() == 2) {
                        CommonUtils.showToast(context, "All tests attempted");
                        return;
                    }
                }
                // All other cases, including a null attempts list, go through startTest, which
                // still applies the access check.
                startTest(testDetails, "TestInstruction", position);
            }
        });
    }

    private void setLockView(String hasAccess, TestCardViewHolder holder) {
        if (hasAccess.equals("0")) {
            setViewVisibility(holder.rlLockReport, true);
        } else {
            setViewVisibility(holder.rlLockReport, false);
        }
    }

    private void startTest(TestListingData testDetails, String testInstruction, int position) {
        String hasAccess = testDetails.getHasAccess();
        // Only access "1" starts the test. The refresh fields are written before the listener is
        // called, so they already hold this row when it runs; a non-numeric test id makes
        // Integer.valueOf throw before the listener is reached.
        if (hasAccess.trim().equals("1")) {
            positionToRefresh = position;
            testIdToRefresh = Integer.valueOf(testDetails.getTestId());
            refresh = true;
            if (null != testBtnActionCallbackListener) {
                testBtnActionCallbackListener.startTest(testDetails, testInstruction);
            }
        } else {
            showPaidAlert();
        }
    }

    private void onClickViewSolution(TestListingData testDetails) {
        if (testDetails.getHasAccess().trim().equals("1")) {
            if (null != testBtnActionCallbackListener) {
                testBtnActionCallbackListener.openViewSolutionsScreen(testDetails, "View Solution");
            }
        } else {
            showPaidAlert();
        }
    }

    private void showPaidAlert() {
        // Casts the adapter's context, so it only works when the adapter was created with a
        // BaseActivity; any other Context throws ClassCastException here.
        CommonUtils.paidAlert(((BaseActivity) context).getSupportFragmentManager());
    }

    /**
     * Has no access check of its own; its only caller, the report button listener, checks the flag
     * first.
     */
    private void onClickViewReport(TestListingData testDetails, List<AttemptHistoryData> attemptsList) {
        if (null != testBtnActionCallbackListener) {
            testBtnActionCallbackListener.openTestReportScreen(testDetails, attemptsList, "View Report");
        }
    }

    private void setTakeTestView(TestListingData testDetails, String testFeature, List<AttemptHistoryData> attemptsList, TestCardViewHolder holder) {
        setViewVisibility(holder.tvTakeTest, true);
        // Types "2" and "3" get a plain "Take Test" label. Type "1" picks its label from the first
        // attempt in the list. Any other type keeps the text the recycled view last had.
        if (testFeature.equals("2") || testFeature.equals("3")) {

            holder.tvTakeTest.setText("Take Test");
        }
        else if (testFeature.equals("1")) {
            if (attemptsList == null || attemptsList.size() == 0) {
                holder.tvTakeTest.setText("Take Test");
            } else {
                if (attemptsList.size() > 0) {
                    // Status 1 on the first attempt shows "Resume" and status 2 shows "Re-Take";
                    // any other status leaves the label as it was.
                    if (attemptsList.get(0).getStatus() == 1) {
                        holder.tvTakeTest.setText("Resume");
                    } else if (attemptsList.get(0).getStatus() == 2) {
                        // Once the attempt count reaches the parsed max, the button is disabled
                        // and removed from the layout with GONE; below the max it stays enabled.
                        // Example: max "2" with two attempts hides it, with one attempt shows
                        // "Re-Take". A non-numeric max makes Integer.parseInt throw.
                        if (Integer.parseInt(testDetails.getTestmaxAttempts()) == attemptsList.size()) {
                            setViewEnableStatus(holder.tvTakeTest, true);
                            holder.tvTakeTest.setVisibility(View.GONE);

                        } else {
                            setViewEnableStatus(holder.tvTakeTest, false);

                        }
                        holder.tvTakeTest.setText("Re-Take");
                    }
                }
            }
        }
    }

    private void setViewReportClickListener(TestListingData testDetails, List<AttemptHistoryData> attemptsList, TextView mTvViewReport, boolean validate) {
        mTvViewReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (testDetails.getHasAccess().trim().equals("1")) {
                    // A report needs at least one attempt that is not a lone status-1 attempt: an
                    // empty or null list, or a single attempt with status 1, shows a toast
                    // instead.
                    if (attemptsList == null || attemptsList.size() == 0) {
                        CommonUtils.showToast(context, "None of the tests attempted yet");
                        return;
                    }

                    if (attemptsList.size() == 1 && attemptsList.get(0).getStatus() == 1) {
                        CommonUtils.showToast(context, "None of the tests attempted yet");
                        return;
                    }
                    onClickViewReport(testDetails, attemptsList);
                } else {
                    showPaidAlert();
                }
            }
        });
    }

    private void setReportOrSolutionView(TestListingData testDetails, String testFeature, List<AttemptHistoryData> attemptsList, String hasAccess, TestCardViewHolder holder) {
        // Resets the button to enabled and visible for the recycled card; passing false to
        // setViewEnableStatus enables the view.
        setViewEnableStatus(holder.mTvViewReport, false);
        setViewVisibility(holder.mTvViewReport, true);

        // Types "2" and "3" offer solutions and type "1" offers the attempt report; other types
        // keep the label and listener of the recycled view.
        if (testFeature.equals("2") || testFeature.equals("3")) {
            holder.mTvViewReport.setText("View Solutions");
            setSamplePaperSolutionClick(testDetails, holder);

        } else if (testFeature.equals("1")) {
            holder.mTvViewReport.setText("View Report");
            setViewReportClickListener(testDetails, attemptsList, holder.mTvViewReport, false);

            // For type "1" the button is disabled when there is no access, no attempt, or a single
            // attempt with status 1, mirroring the checks in the report listener. In every other
            // case it stays enabled from the reset above.
            if (hasAccess.equals("0")) {
                setViewEnableStatus(holder.mTvViewReport, true);
            } else if (attemptsList == null || attemptsList.size() == 0) {
                setViewEnableStatus(holder.mTvViewReport, true);
            } else if (attemptsList.size() > 0) {
                if (attemptsList.size() == 1) {
                    if (attemptsList.get(0).getStatus() == 1) {
                        setViewEnableStatus(holder.mTvViewReport, true);
                    }
                }
            }

        }
    }

    private void setSamplePaperSolutionClick(TestListingData testListingData, TestCardViewHolder holder) {
        holder.mTvViewReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickViewSolution(testListingData);
            }
        });
    }

    private void setTestProgress(TestCardViewHolder holder, TestListingData testDetails) {
        List<AttemptHistoryData> attemptsList = testDetails.getAttemptsList();
        // The bar is shown as soon as attempts exist, and the branch below can still hide it when
        // no usable score is found.
        if (attemptsList != null && attemptsList.size() != 0) {
            setViewVisibility(holder.rlProgress, true);
        } else {
            setViewVisibility(holder.rlProgress, false);
            return;
        }

        float percentage;
        float mrksScored;
        // A first attempt with status 2 supplies the score. Otherwise the second attempt's score
        // is used, and a single attempt whose status is not 2 hides the bar.
        if (attemptsList.get(0).getStatus() == 2) {
            mrksScored = testDetails.getAttemptsList().get(0).getMarksSecured();

        } else {
            if (attemptsList.size() > 1) {
                mrksScored = attemptsList.get(1).getMarksSecured();
            } else {
                setViewVisibility(holder.rlProgress, false);
                return;
            }
        }

        // Worked example: 45 secured out of "60" gives 75.0, and a score of 62.5 would show on the
        // bar as 62 because the cast truncates. A negative result is clamped to 0 for both the
        // label and the bar.
        float totalMarks = Float.valueOf(testDetails.getTestmarks().trim());
        percentage = getUserPreviousPerformanceRating(totalMarks, mrksScored);
        if (percentage < 0) {
            percentage = 0;
        }
        holder.mTvPercent.setText(truncateZerosAndAppendWithPercent(TestUtils.formatUpToTwoDecimalPlaces(percentage)));
        holder.pbTest.setProgress((int) percentage);
        return;
    }

    private void setTestName(TestCardViewHolder holder, int position, TestListingData testDetails) {
        String testName = testDetails.getTestName();
        holder.mTvTestTitle.setText(testName);
        // Also writes the name back into the row's data as its display name, so binding changes
        // the model object.
        testDetails.setTestDisplayName(testName);
    }

    private void setTestDuration(TestCardViewHolder holder, TestListingData testDetails) {
        String duration = testDetails.getDuration();
        // A duration of exactly "0" leaves the duration row invisible and empty from hideAllViews.
        // Any other text shows it: "45" shows "45 mins", and an empty string or the text "null"
        // shows "0 mins".
        if (!duration.equals("0")) {
            holder.llDuration.setVisibility(View.VISIBLE);
        } else {
            return;
        }
        if (TextUtils.isEmpty(testDetails.getDuration()) || testDetails.getDuration().equalsIgnoreCase("null")) {
            duration = "0";
        } else {
            duration = testDetails.getDuration();
        }
        holder.mTvDurationValue.setText(duration + " mins");
    }

    private void setTestType(TestCardViewHolder holder, TestListingData testDetails) {
        setViewVisibility(holder.mTvTestType, true);
        String testType = testDetails.getTestFeature();

        // Reads getTestFeature, not the getTestType value that drives the buttons. Values other
        // than "1", "2" and "3" leave the label text from the row this holder showed before.
        if (testType.equals("2")) {
            holder.mTvTestType.setText("Written");
        } else if (testType.equals("1")) {
            holder.mTvTestType.setText("MCQ");
        } else if (testType.equals("3")) {
            holder.mTvTestType.setText("");
        }
    }

    @Override
    public int getItemCount() {
        if (testList != null && testList.size() != 0) {
            return testList.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each row's data decides its card type, which routes it through the switches in
        // onCreateViewHolder and onBindViewHolder.
        return testList.get(position).getMnCardType();
    }

    private float getUserPreviousPerformanceRating(float mxMarks, float mrksScored) {
        // Score as a percent of the maximum; for example, 30 of 40 gives 75. A maximum of 0 yields
        // an infinite or NaN value rather than an exception, because this is float division.
        mrksScored = (mrksScored / mxMarks) * 100f;
        return mrksScored;
    }

    private void setViewVisibility(View view, boolean status) {
        // Hidden views use INVISIBLE, so they keep their space in the card layout.
        if (status) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    private void setViewEnableStatus(TextView view, boolean status) {
        // The flag is inverted: true disables the view and false enables it, so callers pass true
        // in the cases where the button must not be tapped.
        if (status) {
            view.setEnabled(false);
        } else {
            view.setEnabled(true);
        }
    }

    private String truncateZerosAndAppendWithPercent(String accuracy) {
        String accuracyValue = null;
        // Only an input of exactly ".00" becomes "0%"; otherwise every ".00" becomes "%". A "%" is
        // then added if the result does not already end with one. Examples: "75.00" gives "75%"
        // and "62.50" gives "62.50%".
        if (accuracy.equalsIgnoreCase(".00")) {
            accuracyValue = accuracy.replace(".00", "0%");
        } else {
            accuracyValue = accuracy.replace(".00", "%");
        }

        if (!TextUtils.isEmpty(accuracyValue) && !accuracyValue.endsWith("%")) {
            accuracyValue = accuracyValue + "%";
        }

        return accuracyValue;
    }

    /**
     * Looks up each child view once when the holder is created, so binding reuses these references
     * instead of searching the layout again.
     */
    public class TestCardViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        private final TextView mTvTestTitle;
        private final TextView mTvTestType;
        private final TextView mTvDurationValue;
        private final TextView tvTakeTest;
        private final TextView mTvViewReport;
        private final View rlProgress;
        private final View llDuration;
        private final RelativeLayout rlLockReport;
        private final TextView mTvPercent;
        private final ProgressBar pbTest;

        public TestCardViewHolder(View view) {
            super(view);
            mView = view;
            mTvTestTitle = (TextView) view.findViewById(R.id.tv_test_title);
            mTvTestType = (TextView) view.findViewById(R.id.tv_test_type);
            mTvDurationValue = (TextView) view.findViewById(R.id.tv_duration_value);
            tvTakeTest = (TextView) view.findViewById(R.id.tvTakeTest);
            mTvViewReport = (TextView) view.findViewById(R.id.btn_view_report);
            rlProgress = view.findViewById(R.id.rl_progress_bar);
            llDuration = view.findViewById(R.id.ll_duration);
            rlLockReport = (RelativeLayout) view.findViewById(R.id.rl_lock_report);
            mTvPercent = (TextView) view.findViewById(R.id.tv_percent);
            pbTest = (ProgressBar) view.findViewById(R.id.pb_test);
        }
    }

    class NeetPracticeTestCardViewHolder extends RecyclerView.ViewHolder {
        private TextView tvAttemptedHeader;
        private TextView tvAccuracyHeader;
        private TextView tvBtnTestStatus;
        private ProgressBar progressMeter;
        private Switch sw;

        public NeetPracticeTestCardViewHolder(View view) {
            super(view);
            tvBtnTestStatus = (TextView) view.findViewById(R.id.tvBtnTestStatus);
            tvAttemptedHeader = (TextView) view.findViewById(R.id.tvAttemptedHeader);
            progressMeter = (ProgressBar) view.findViewById(R.id.multiProgress);
            tvAccuracyHeader = (TextView) view.findViewById(R.id.tvAccuracyHeader);
            sw = (Switch) view.findViewById(R.id.switch1);
        }
    }
}
