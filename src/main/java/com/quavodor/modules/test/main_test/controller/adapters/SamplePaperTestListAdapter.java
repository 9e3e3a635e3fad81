/*
 * Binds a RecyclerView list that mixes two card kinds, chosen per item by its card type: one
 * practice-question summary card and ordinary test cards. The practice card reads its attempted,
 * correct, unattempted and total question lists from the data callback listener, so that listener
 * must be set before such a card is bound. Test cards are first reset, then filled by a chain of
 * setters that decide labels, visibility, enabled state and progress from the test type, access
 * flag and attempt history. Button clicks go to the action callback listener, or raise the paid
 * alert when access is not "1".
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

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.utils.TestConstants;
import com.quavodor.modules.test.main_test.utils.TestConstants.ChapterTestListingCardsType;
import com.quavodor.modules.test.main_test.utils.TestUtils;

import java.util.ArrayList;
import java.util.List;

public class SamplePaperTestListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private List<TestListingData> testList;
    private int mCurrentSubjectId;
    private int mTextbookId;
    private Bundle bundle;
    private int chapterId;
    /**
     * Public refresh state: set together by startTest just before it hands off to the action
     * listener, and not read within this adapter.
     */
    public boolean refresh;
    public int testIdToRefresh;
    public int positionToRefresh;
    private TestConstants.TestBtnActionCallbackListener testBtnActionCallbackListener;
    private TestConstants.NeetDataCallbackListener neetDataCallbackListener;


    /**
     * Keeps the subject, textbook and bundle; chapterId is read from the bundle only when one is
     * passed and stays 0 otherwise.
     */
    public SamplePaperTestListAdapter(Context context, List<TestListingData> testList, int mCurrentSubjectId, int mTextbookId, Bundle b) {
        this.context = context;
        this.testList = testList;
        this.mCurrentSubjectId = mCurrentSubjectId;
        this.mTextbookId = mTextbookId;
        this.bundle = b;
        if(b != null){
            chapterId = b.getInt("chapter1d", 0);
        }
    }

    /**
     * Shorter form that leaves the ids at 0 and the bundle null; only the context and list are
     * needed for binding.
     */
    public SamplePaperTestListAdapter(Context context, List<TestListingData> testList) {
        this.context = context;
        this.testList = testList;
    }

    public void setCallbackListener(TestConstants.TestBtnActionCallbackListener testBtnActionCallbackListener) {
        this.testBtnActionCallbackListener = testBtnActionCallbackListener;
    }
    public void setDataCallbackListener(TestConstants.NeetDataCallbackListener DataCallbackListener) {
        neetDataCallbackListener = DataCallbackListener;
    }

    /**
     * Inflates a layout per card type; only the two card constants in the switch produce a holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ChapterTestListingCardsType.NEET_PRACTICE_QUESTION_CARD:
                View item2View= LayoutInflater.from(context).inflate(R.layout.view_practice_question_card, parent, false);
                return new NeetPracticeTestCardViewHolder(item2View);
            case ChapterTestListingCardsType.TEST_CARD:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_test_list_item, parent, false);
                return new TestCardViewHolder(view);


        }
        return null;
    }

    /**
     * For test cards, visibility and enabled state are reset before any setter runs, because
     * holders are recycled and would otherwise keep the previous card's state.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case ChapterTestListingCardsType.NEET_PRACTICE_QUESTION_CARD:
                setTopicTestCardData((NeetPracticeTestCardViewHolder) holder, position);
                break;
            case ChapterTestListingCardsType.TEST_CARD:
                TestListingData testDetails = getDataItem(position);
                hideAllViews((TestCardViewHolder)holder);
                // Through the inverted flag, passing false here enables both buttons as the
                // starting state.
                setAllViewsEnableStatus((TestCardViewHolder)holder);
                setLockView(testDetails.getHasAccess(),((TestCardViewHolder)holder));
                setSamplePaperData((TestCardViewHolder) holder, position);
                break;
        }

    }

    /**
     * The card type stored on each data item drives both which holder is created and which bind
     * path runs.
     */
    @Override
    public int getItemViewType(int position) {
        return testList.get(position).getMnCardType();
    }
    /**
     * Fills the practice card from the listener's lists rather than from the item, and wires its
     * button to launch practice on a comma-separated id list.
     */
    private void setTopicTestCardData(NeetPracticeTestCardViewHolder holder, int position) {
        holder.tvBtnTestStatus.setText("Start Test");
        holder.itemView.findViewById(R.id.llTopHeaderCard).setVisibility(View.VISIBLE);
        holder.itemView.findViewById(R.id.rlBrowse).setVisibility(View.GONE);
        TestListingData p = getDataItem(position);
        ArrayList<TestQuestionData> attemptedData = (ArrayList<TestQuestionData>) p.getData();
        int count = neetDataCallbackListener.getNeetAllAttemptedQuestionsList().size();
        int correct = neetDataCallbackListener.getNeetCorrectQuestionsList().size();
        int totalCount = neetDataCallbackListener.getNeetAllQuestionDataArrayList().size();



        // Accuracy is correct over attempted: with 3 correct of 4 attempted the score is 300/4 =
        // 75, shown as "Accuracy - 75%" and as progress 75. The item's own list must also be
        // non-empty, and a zero count keeps the 0% branch so there is no division by zero.
        if(attemptedData.size() > 0 && count >0 ) {
            float scorePercent = ((float) (correct * 100) / count);
            holder.tvAttemptedHeader.setText("Attempted - " + count +"/"+totalCount);
            holder.progressMeter.setProgress((int) scorePercent);
            holder.tvAccuracyHeader.setText("Accuracy - " + (int) scorePercent+"%");
        }else {
            holder.tvAttemptedHeader.setText("Attempted - " + count +"/"+totalCount);
            holder.tvAccuracyHeader.setText("Accuracy - " + 0 +"%");
        }


        // The id list is built at click time, so it reflects the listener's lists at that moment,
        // not at bind time.
        holder.tvBtnTestStatus.setOnClickListener(v -> {
            String strQues;
            ArrayList<TestQuestionData> questionData = neetDataCallbackListener.getNeetAllUnAttemptedQuestionsList();
            ArrayList<TestQuestionData> questionsDataArrayList;

            // When nothing is left unattempted, the full question list is used, so practice starts
            // over on every question.
            if(questionData==null || questionData.isEmpty()){
                questionsDataArrayList=neetDataCallbackListener.getNeetAllQuestionDataArrayList();
            } else {
                questionsDataArrayList=questionData;
            }
            ArrayList<String> unAttemptedquestionIDs = new ArrayList<>();
            for (TestQuestionData i: questionsDataArrayList){
                // Entries with id 0 or card type 1 are skipped: for ids 12, 0 and 15 the joined
                // string is "12,15".
                if(i.getQuestionId() == 0 | i.getMnCardType() == 1){
                    continue;
                }
                unAttemptedquestionIDs.add(""+i.getQuestionId());
            }
            strQues=TextUtils.join(",", unAttemptedquestionIDs);
            neetDataCallbackListener.openNeetTestPracticeActivity(strQues);
        });

        ArrayList<TestQuestionData> neetAttemptedQuestionList;

        neetAttemptedQuestionList = neetDataCallbackListener.getNeetAllUnAttemptedQuestionsList();


        // A non-empty unattempted list gives the blue header and hides the completion label. An
        // empty one gives the green header, "RE-ATTEMPT" and the completion label.
        if (neetAttemptedQuestionList != null && !neetAttemptedQuestionList.isEmpty()) {
            String btnTxt;
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[] {
                    Color.parseColor("#1590CB") ,
                    Color.parseColor("#1590CB") ,
                    Color.parseColor("#1BB7FF")
            });
            // count is the attempted total from above: any attempt gives "RESUME", none gives
            // "START".
            if(count>0){
                btnTxt="RESUME";
            }else {
                btnTxt="START";
            }
            holder.itemView.findViewById(R.id.llTopHeaderCardbg).setBackgroundDrawable(gradient);
            holder.tvBtnTestStatus.setText(btnTxt);
            holder.itemView.findViewById(R.id.tvPqCompletionLabel).setVisibility(View.GONE);
        }else {
            GradientDrawable gradient2 = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[] {
                    Color.parseColor("#FF008F63") ,
                    Color.parseColor("#FF008F63") ,
                    Color.parseColor("#00AE78")
            });
            holder.itemView.findViewById(R.id.llTopHeaderCardbg).setBackgroundDrawable(gradient2);
            holder.tvBtnTestStatus.setText("RE-ATTEMPT");
            holder.itemView.findViewById(R.id.tvPqCompletionLabel).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The trimmed access string decides the lock overlay for this pass; the order keeps progress
     * and duration ahead of the button setters, which then attach the click listeners last.
     */
    private void setSamplePaperData(TestCardViewHolder holder, int position) {
        TestListingData testDetails = getDataItem(position);
        String testType = testDetails.getTestType().trim();
        String hasAccess = testDetails.getHasAccess().trim();
        List<AttemptHistoryData> attemptHistoryDetailsList = testDetails.getAttemptsList();
        setLockView(hasAccess, holder);
        setTestName(holder, position, testDetails);
        setTestProgress(holder, testDetails);
        setTestDuration(holder, testDetails);
        setTestType(holder, testDetails);
        setTakeTestView(testDetails, testType, attemptHistoryDetailsList, holder);
        setReportOrSolutionView(testDetails, testType, attemptHistoryDetailsList, hasAccess, holder);
        setTakeTestClickListener(testDetails, attemptHistoryDetailsList, holder, position);
    }

    /**
     * Only an access value of exactly "1" after trimming starts a test; the test id must parse as
     * an integer or Integer.valueOf throws before the listener is called.
     */
    private void startTest(TestListingData testDetails, String whichScreen, int positionToRefresh) {
        if (testDetails.getHasAccess().trim().equals("1")) {
            this.positionToRefresh = positionToRefresh;
            testIdToRefresh = Integer.valueOf(testDetails.getTestId());
            refresh = true;

            if(testBtnActionCallbackListener != null){
                testBtnActionCallbackListener.startTest(testDetails, whichScreen);
            }
        } else {
            showPaidAlert();
        }
    }

    private void onClickViewSolution(TestListingData testDetails) {
        if (testDetails.getHasAccess().trim().equals("1")) {
            if(testBtnActionCallbackListener != null){
                testBtnActionCallbackListener.openViewSolutionsScreen(testDetails, "View Solution");
            }
          } else { showPaidAlert(); }
    }

    /**
     * The context must be a BaseActivity, since the cast is needed to reach its fragment manager.
     */
    private void showPaidAlert() {
        CommonUtils.paidAlert(((BaseActivity) context).getSupportFragmentManager());
    }

    private void onClickViewReport(TestListingData testDetails, List<AttemptHistoryData> attemptHistoryDetailsList) {
        if(testBtnActionCallbackListener != null){
            testBtnActionCallbackListener.openTestReportScreen(testDetails, attemptHistoryDetailsList, "View Report");
        }
    }

    /**
     * Types "2" and "3" always read "Take Test". For type "1" the first history entry decides:
     * status 1 gives "Resume"; status 2 gives "Re-Take", and when history size equals the max
     * attempts (for example 3 of "3") the view is disabled and removed from layout.
     */
    private void setTakeTestView(TestListingData testDetails, String testType, List<AttemptHistoryData> attemptHistoryDetailsList, TestCardViewHolder holder) {
        setViewVisibility(holder.tvTakeTest, true);
        if (testType.equals("2") || testType.equals("3")) {
            holder.tvTakeTest.setText("Take Test");
        } else if (testType.equals("1")) {
            if (attemptHistoryDetailsList != null && attemptHistoryDetailsList.size() != 0) {
                if (attemptHistoryDetailsList.size() > 0) {
                    if (attemptHistoryDetailsList.get(0).getStatus() == 1) {
                        holder.tvTakeTest.setText("Resume");
                    } else if (attemptHistoryDetailsList.get(0).getStatus() == 2) {
                        // Integer.parseInt throws on a max-attempts string that is not a plain
                        // integer, including one with surrounding spaces.
                        if (Integer.parseInt(testDetails.getTestmaxAttempts()) == attemptHistoryDetailsList.size()) {
                            setViewEnableStatus(holder.tvTakeTest, true);
                            holder.tvTakeTest.setVisibility(View.GONE);
                        } else {
                            setViewEnableStatus(holder.tvTakeTest, false);
                        }
                        holder.tvTakeTest.setText("Re-Take");
                    }
                }
            } else {
                holder.tvTakeTest.setText("Take Test");
            }
        }
    }

    /**
     * The report view starts enabled and visible. For type "1" it is disabled when access is "0",
     * history is empty, or the only entry has status 1, the same cases in which its click would
     * show the "not attempted" toast.
     */
    private void setReportOrSolutionView(TestListingData testDetails, String testType, List<AttemptHistoryData> attemptHistoryDetailsList, String hasAccess, TestCardViewHolder holder) {
        setViewEnableStatus(holder.mTvViewReport, false);
        setViewVisibility(holder.mTvViewReport, true);
        if (testType.equals("2") || testType.equals("3")) {
            holder.mTvViewReport.setText("View Solutions");
            setSamplePaperSolutionClick(testDetails, holder);
        } else if (testType.equals("1")) {
            holder.mTvViewReport.setText("View Report");
            // The click listener is attached before the enabled state is decided, so a disabled
            // view keeps a listener it cannot fire.
            setViewReportClickListener(testDetails, attemptHistoryDetailsList, holder.mTvViewReport, false);
            if (hasAccess.equals("0") || attemptHistoryDetailsList == null || attemptHistoryDetailsList.size() == 0) {
                setViewEnableStatus(holder.mTvViewReport, true);
            } else if (attemptHistoryDetailsList.size() > 0) {
                if (attemptHistoryDetailsList.size() == 1) {
                    if (attemptHistoryDetailsList.get(0).getStatus() == 1) {
                        setViewEnableStatus(holder.mTvViewReport, true);
                    }
                }
            }
        }
    }

    private void setSamplePaperSolutionClick(final TestListingData testListingData, final TestCardViewHolder holder) {
        holder.mTvViewReport.setOnClickListener(v -> {
            onClickViewSolution(testListingData);
        });
    }

    /**
     * The toast path needs all four checks together: for max attempts "2", two history entries, a
     * first entry with attempt 2 and status 2, the tap shows "All tests attempted". Failing any
     * one starts the test at the instruction screen.
     */
    private void setTakeTestClickListener(TestListingData testDetails, List<AttemptHistoryData> attemptHistoryDetailsList, TestCardViewHolder holder, int position) {
        holder.tvTakeTest.setOnClickListener(v -> {
            // The size check runs before get(0), so a null list starts the test directly.
            if (!(attemptHistoryDetailsList != null
                    && testDetails.getTestmaxAttempts().trim().equals(attemptHistoryDetailsList.size() + "")
                    && attemptHistoryDetailsList.get(0).getAttempt() == AppUtils.parseInt(testDetails.getTestmaxAttempts().trim(), 0)
                    && testDetails.getAttemptsList().get(0).getStatus() == 2)) {
                startTest(testDetails, "TestInstruction", position);
            } else {
                CommonUtils.showToast(context, "All tests attempted");
            }
        });
    }

    /**
     * With access "1", an empty history or a single entry still in status 1 shows the
     * not-attempted toast; any other history opens the report with the full list. Without access
     * the paid alert is shown instead.
     */
    private void setViewReportClickListener(TestListingData testDetails, List<AttemptHistoryData> attemptHistoryDetailsList, TextView tvViewReport, boolean z) {
        tvViewReport.setOnClickListener(v -> {
            if (testDetails.getHasAccess().trim().equals("1")) {
                if (attemptHistoryDetailsList == null || attemptHistoryDetailsList.size() == 0) {
                    CommonUtils.showToast(context, "None of the tests attempted yet");
                } else {
                    if (attemptHistoryDetailsList.size() == 1 && attemptHistoryDetailsList.get(0).getStatus() == 1) {
                        CommonUtils.showToast(context, "None of the tests attempted yet");
                        return;
                    }
                   onClickViewReport(testDetails, attemptHistoryDetailsList);
                }
            } else {
                showPaidAlert();
            }
        });
    }

    /**
     * Maps the trimmed type string to a code (3 to 1, 2 to 0, 1 to 2, anything else to -1); codes
     * 0 and 1 share the written layout, 2 uses the MCQ layout, and -1 changes nothing.
     */
    private void setButtonViews(TestCardViewHolder holder, TestListingData testData) {
        String testType = testData.getTestType().trim();
        int testTypeCode;
        switch (testType) {
            case "3":
                testTypeCode = 1;
                break;
            case "2":
                testTypeCode = 0;
                break;
            case "1":
                testTypeCode = 2;
                break;
            default:
                testTypeCode = -1;
                break;
        }
        switch (testTypeCode) {
            case 0:
            case 1:
                setWrittenTestTypeViews(holder, testData);
                break;
            case 2:
                setMcqTestTypeViews(holder, testData);
                break;
        }
    }


    /**
     * When the first entry has status 2 its marks are used; otherwise, when there is more than one
     * entry, the second entry's marks are used; a lone entry that is not status 2 hides the
     * progress block.
     */
    private void setTestProgress(TestCardViewHolder holder, TestListingData testData) {
        List<AttemptHistoryData> attemptHistoryDetailsList = testData.getAttemptsList();
        if (attemptHistoryDetailsList != null && attemptHistoryDetailsList.size() != 0) {
            setViewVisibility(holder.rlProgress, true);
            float userPreviousResultsUratingPercentage;
            if (attemptHistoryDetailsList.get(0).getStatus() == 2) {
                float userMarks = testData.getAttemptsList().get(0).getMarksSecured();
                // For 45 marks out of a total of "60" the rating is 45 / 60 * 100 = 75, shown as
                // the text from the formatter and as progress 75.
                userPreviousResultsUratingPercentage = getUserPreviousPerformanceRating(Float.valueOf(testData.getTestmarks().trim()), userMarks);
            } else if (attemptHistoryDetailsList.size() > 1) {
                float userMarks = attemptHistoryDetailsList.get(1).getMarksSecured();
                userPreviousResultsUratingPercentage = getUserPreviousPerformanceRating(Float.valueOf(testData.getTestmarks().trim()), userMarks);
            } else {
                setViewVisibility(holder.rlProgress, false);
                return;
            }
            // Negative marks would give a negative rating, so it is clamped at zero before
            // display.
            if (userPreviousResultsUratingPercentage < 0) {
                userPreviousResultsUratingPercentage = 0;
            }

            holder.mTvPercent.setText(truncateZerosAndAppendWithPercent(TestUtils.formatUpToTwoDecimalPlaces(userPreviousResultsUratingPercentage)));
            holder.pbTest.setProgress((int) userPreviousResultsUratingPercentage);
        } else {
            setViewVisibility(holder.rlProgress, false);
        }
    }

    /**
     * A formatted ".00" becomes "0%", "75.00" becomes "75%", and "75.5" gains a trailing sign as
     * "75.5%"; an empty string is returned unchanged.
     */
    private String truncateZerosAndAppendWithPercent(String perc) {
        String percentage = perc;
        if (percentage.equalsIgnoreCase(".00")) {
            percentage = percentage.replace(".00", "0%");
        } else {
            percentage = percentage.replace(".00", "%");
        }
        if (!TextUtils.isEmpty(percentage) && !percentage.endsWith("%")) {
            percentage = percentage + "%";
        }
        return percentage;
    }

    /**
     * Float division, so a total of zero yields Infinity or NaN instead of throwing.
     */
    private float getUserPreviousPerformanceRating(float totalMarks, float userMarks) {
        return userMarks / totalMarks * 100;
    }

    /**
     * A feature value outside "1", "2" and "3" leaves the text from the last card bound to this
     * holder.
     */
    private void setTestType(TestCardViewHolder holder, TestListingData testData) {
        setViewVisibility(holder.mTvTestType, true);
        String testFeature = testData.getTestFeature();
        if (testFeature.equals("2")) {
            holder.mTvTestType.setText("Written");
        } else if (testFeature.equals("1")) {
            holder.mTvTestType.setText("MCQ");
        } else if (testFeature.equals("3")) {
            holder.mTvTestType.setText("");
        }
    }

    /**
     * Both views are shown with "View Solution", and the true flag disables both of them.
     */
    private void setWrittenTestTypeViews(TestCardViewHolder holder, TestListingData testDetails) {
        setViewVisibility(holder.tvTakeTest, true);
        setViewVisibility(holder.mTvViewReport, true);
        holder.mTvViewReport.setText("View Solution");
        setViewEnableStatus(holder.tvTakeTest, true);
        setViewEnableStatus(holder.mTvViewReport, true);
    }

    /**
     * Decides labels from the first entry's status against history size: status 1 with older
     * entries shows Resume and Report; a lone status 1 shows Resume; status 2 below the max shows
     * Report and Re-take; status 2 at the max hides Take Test and shows Report.
     */
    private void setMcqTestTypeViews(TestCardViewHolder holder, TestListingData testData) {
        List<AttemptHistoryData> attemptHistoryDetailsList = testData.getAttemptsList();
        boolean hasAccess = testData.getHasAccess().trim().equals("1");
        holder.tvTakeTest.setVisibility(View.VISIBLE);
        setViewVisibility(holder.mTvTestType, true);
        // Progress is computed here too, so this path fills the progress block without a separate
        // call.
        setTestProgress(holder, testData);
        if (attemptHistoryDetailsList != null && attemptHistoryDetailsList.size() != 0) {
            String status = String.valueOf(attemptHistoryDetailsList.get(0).getStatus());
            if (status.equals("1") && attemptHistoryDetailsList.size() > 1) {
                setResumeAndReportData(holder, testData);
            } else if (status.equals("1") && attemptHistoryDetailsList.size() == 1) {
                setResumeData(holder);
            } else if (status.equals("2") && attemptHistoryDetailsList.size() < Integer.parseInt(testData.getTestmaxAttempts())) {
                setReportAndRetakeData(holder);
            } else if (status.equals("2")) {
                if (attemptHistoryDetailsList.size() == Integer.parseInt(testData.getTestmaxAttempts())) {
                    holder.tvTakeTest.setVisibility(View.GONE);
                }
                setReportData(holder);
            }
        } else {
            holder.tvTakeTest.setText("Take Test");
        }
        if (!hasAccess) {
            setViewEnableStatus(holder.tvTakeTest, false);
        } else {
            setViewEnableStatus(holder.tvTakeTest, true);
        }
    }

    private void setReportAndRetakeData(TestCardViewHolder holder) {
        setReportData(holder);
        setRetakeData(holder);
    }

    private void setResumeAndReportData(TestCardViewHolder holder, TestListingData testData) {
        setReportData(holder);
        setResumeData(holder);
    }

    private void setRetakeData(TestCardViewHolder holder) {
        setViewVisibility(holder.tvTakeTest, true);
        holder.tvTakeTest.setText("Re-take");
    }

    private void setReportData(TestCardViewHolder holder) {
        setViewVisibility(holder.mTvViewReport, true);
        holder.mTvViewReport.setText("View Report");
    }

    private void setResumeData(TestCardViewHolder holder) {
        setViewVisibility(holder.tvTakeTest, true);
        holder.tvTakeTest.setText("Resume");
    }

    /**
     * A duration of exactly "0" leaves the block hidden from the earlier reset; empty or "null"
     * text is shown as "0 mins".
     */
    private void setTestDuration(TestCardViewHolder holder, TestListingData testList) {
        String duration = testList.getDuration();
        if (!duration.equals("0")) {
            holder.llDuration.setVisibility(View.VISIBLE);
            duration = (TextUtils.isEmpty(testList.getDuration()) || testList.getDuration().equalsIgnoreCase("null")) ? "0" : testList.getDuration();
            holder.mTvDurationValue.setText(duration + " mins");
        }
    }

    /**
     * Also stores the shown name back on the data item as its display name, so the model is
     * changed during binding.
     */
    private void setTestName(TestCardViewHolder holder, int position, TestListingData testList) {
        String testName = testList.getTestName();
        holder.mTvTestTitle.setText(testName);
        testList.setTestDisplayName(testName);
    }

    private TestListingData getDataItem(int position) {
        return testList.get(position);
    }

    /**
     * Clears the duration text so a recycled holder cannot show a stale value if this card leaves
     * the block hidden.
     */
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

    /**
     * Only "0" shows the lock overlay; every other value, including an empty one, hides it.
     */
    private void setLockView(String hasAccess, TestCardViewHolder holder) {
        if (hasAccess.equals("0")) {
            setViewVisibility(holder.rlLockReport, true);
        } else {
            setViewVisibility(holder.rlLockReport, false);
        }
    }

    /**
     * Hidden views become INVISIBLE rather than GONE, so they keep their layout space.
     */
    private void setViewVisibility(View v, boolean visible) {
        if (visible) {
            v.setVisibility(View.VISIBLE);
        } else
            v.setVisibility(View.INVISIBLE);
    }

    // Inverted flag: passing true disables the view, false enables it
    private void setViewEnableStatus(TextView button, boolean isEnabled) {
        if (isEnabled) {
            button.setEnabled(false);
        } else {
            button.setEnabled(true);
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list both give zero items.
        return (testList != null && testList.size() != 0) ? testList.size() : 0;
    }

    /**
     * Caches the practice card's views once per inflated layout, so binding does no repeated
     * lookups for them.
     */
    class NeetPracticeTestCardViewHolder extends RecyclerView.ViewHolder {
        private TextView tvBtnTestStatus;
        private TextView  tvAttemptedHeader , tvAccuracyHeader;
        private Switch sw;
        private ProgressBar progressMeter;

        public NeetPracticeTestCardViewHolder(View topView) {
            super(topView);
            tvBtnTestStatus = topView.findViewById(R.id.tvBtnTestStatus);
            tvAttemptedHeader = topView.findViewById(R.id.tvAttemptedHeader);
            progressMeter = topView.findViewById(R.id.multiProgress);
            tvAccuracyHeader = topView.findViewById(R.id.tvAccuracyHeader);
            sw = topView.findViewById(R.id.switch1);

        }
    }

    /**
     * Caches every test-card view once when the holder is created; the adapter's setters read
     * these fields directly.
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


}
