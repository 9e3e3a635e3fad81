/*
 * Binds a mixed list of test cards for a chapter into a RecyclerView, choosing between a
 * scheduled-test card and a practice-question card by each item's card type. Scheduled-test cards
 * show their duration, schedule, score and lock state, and their buttons hand off to a
 * TestBtnActionCallbackListener to start a test or open its report. The practice card takes its
 * counts and question lists from a NeetDataCallbackListener. The Syllabus button fetches data
 * through TestManager with this adapter as the response listener, and the response is turned into
 * a bottom sheet for the card that asked. Starting a test records which card and test id to
 * refresh in public fields that outside code reads.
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
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.ServerTimerHelper;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.utilities.DateTimeUtils;
import com.quavodor.modules.content.model.data.Subject;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.test.main_test.controller.fragments.SyllabusPopUpBottomSheet;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.data.TestSyllabusData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;
import com.quavodor.modules.test.main_test.utils.TestConstants;
import com.quavodor.modules.test.main_test.utils.TestConstants.ChapterTestListingCardsType;
import com.quavodor.modules.test.main_test.utils.TestUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class LtsTestListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnAPIResponseListener {
    private Context context;
    private List<TestListingData> testList;
    /**
     * Optional: every use checks it for null, so a missing listener makes Take Test, Resume and
     * View Report do nothing.
     */
    private TestConstants.TestBtnActionCallbackListener testBtnActionCallbackListener;
    /**
     * Supplies subjectId and courseId, each defaulting to 0, which are used to look up the subject
     * name for the syllabus sheet.
     */
    private Bundle bundle;
    /**
     * Must be set before any practice card is bound, because setNeetPracticeTestCardData and its
     * click handler call it without a null check.
     */
    private TestConstants.NeetDataCallbackListener neetDataCallbackListener;
    /**
     * Set by startTest together with positionToRefresh and refresh so that outside code knows
     * which test and card to reload after the test screen returns.
     */
    public int testIdToRefresh;
    public boolean refresh;
    public int positionToRefresh;
    public LtsTestListAdapter(Context context, List<TestListingData> testList, Bundle bundle) {
        this.context = context;
        this.testList = testList;
        this.bundle = bundle;
    }

    public void setCallbackListener(TestConstants.TestBtnActionCallbackListener callbackListener) {
        this.testBtnActionCallbackListener = callbackListener;
    }
    public void setDataCallbackListener(TestConstants.NeetDataCallbackListener callbackListener) {
        this.neetDataCallbackListener = callbackListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The card type comes from getItemViewType, which reads it from the data item; only these
        // two types get a holder, and any other value returns null.
        switch (viewType) {
            case ChapterTestListingCardsType.TEST_CARD:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_lts_test_list_item, parent, false);
                TestCardViewHolder lastViewHolder = new TestCardViewHolder(view);
                return lastViewHolder;

            case ChapterTestListingCardsType.NEET_PRACTICE_QUESTION_CARD:
                View neetPPView = LayoutInflater.from(context).inflate(R.layout.view_practice_question_card, parent, false);
                NeetPracticeTestCardViewHolder neetTestCardViewHolder = new NeetPracticeTestCardViewHolder(neetPPView);
                return neetTestCardViewHolder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The type is recomputed from the position, so the cast below matches the holder that
        // onCreateViewHolder built for the same type.
        int viewtype = getItemViewType(position);
        switch (viewtype) {

            case ChapterTestListingCardsType.TEST_CARD:
                TestCardViewHolder testCardViewHolder = (TestCardViewHolder) holder;
                // Recycled holders keep the visibility and text of an earlier card, so the
                // duration, progress and lock views are reset before the new card's data is
                // applied.
                hideAllViews(testCardViewHolder);
                setLtsTestData(testCardViewHolder, position);
                break;

            case ChapterTestListingCardsType.NEET_PRACTICE_QUESTION_CARD:
                setNeetPracticeTestCardData((NeetPracticeTestCardViewHolder) holder, position);
                break;
        }
    }

    private void setNeetPracticeTestCardData(NeetPracticeTestCardViewHolder holder, int position) {
        // This text is always overwritten further down by START, RESUME or RE-ATTEMPT.
        holder.tvBtnTestStatus.setText("Start Test");
        holder.itemView.findViewById(R.id.llTopHeaderCard).setVisibility(View.VISIBLE);
        holder.itemView.findViewById(R.id.rlBrowse).setVisibility(View.GONE);
        TestListingData testListingData = getDataItem(position);
        // The item's own list only decides whether accuracy is shown; the counts on the card all
        // come from the listener.
        ArrayList<TestQuestionData> attemptedQuestionsList = (ArrayList<TestQuestionData>) testListingData.getData();
        int totalAttempted = neetDataCallbackListener.getNeetAllAttemptedQuestionsList().size();
        int totalCorrect = neetDataCallbackListener.getNeetCorrectQuestionsList().size();
        int allQuestionList = neetDataCallbackListener.getNeetAllQuestionDataArrayList().size();

        if (attemptedQuestionsList.size() > 0 && totalAttempted > 0) {
            // Integer arithmetic runs before the float conversion, so 7 correct out of 9 attempted
            // gives 700 / 9 = 77 and shows "Accuracy - 77%"; the totalAttempted > 0 guard keeps
            // the division from reaching zero.
            float accuracy = totalCorrect * 100 / totalAttempted;
            holder.tvAttemptedHeader.setText("Attempted - " + totalAttempted + "/" + allQuestionList);
            holder.progressMeter.setProgress((int) accuracy);
            holder.tvAccuracyHeader.setText("Accuracy - " + (int) accuracy + "%");
        } else {
            holder.tvAttemptedHeader.setText("Attempted - " + totalAttempted + "/" + allQuestionList);
            holder.tvAccuracyHeader.setText("Accuracy - " + 0 + "%");
        }
        holder.tvBtnTestStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unattempted questions are read again at click time rather than at bind time,
                // so the list passed on reflects any change since the card was drawn.
                ArrayList<TestQuestionData> unattemptedQuestionList = neetDataCallbackListener.getNeetAllUnAttemptedQuestionsList();
                if (unattemptedQuestionList == null || unattemptedQuestionList.isEmpty()) {
                    // When nothing is left unattempted, the whole question set is offered again,
                    // which matches the RE-ATTEMPT label chosen below.
                    unattemptedQuestionList = neetDataCallbackListener.getNeetAllQuestionDataArrayList();
                }

                List<String> mTaggedQuestionList = new ArrayList<>();
                for (TestQuestionData mTestQuestionDataTemp : unattemptedQuestionList) {
                    // Entries with question id 0 or card type 1 are left out, so for ids 12, 0 and
                    // 15 where none has card type 1 the joined string is "12,15".
                    boolean dontShowThisQuestion = mTestQuestionDataTemp.getQuestionId() == 0;
                    dontShowThisQuestion |=
                            (mTestQuestionDataTemp.getMnCardType() == 1);
                    if (dontShowThisQuestion) continue;
                    mTaggedQuestionList.add(mTestQuestionDataTemp.getQuestionId() + "");
                }
                String addedListString = TextUtils.join(",", mTaggedQuestionList);
                neetDataCallbackListener.openNeetTestPracticeActivity(addedListString);
            }
        });

        // Despite the name, this is the unattempted list; when it is non-empty the practice is
        // still in progress, and when it is null or empty it is treated as complete.
        ArrayList<TestQuestionData> neetAttemptedQueList = neetDataCallbackListener.getNeetAllUnAttemptedQuestionsList();
        if (neetAttemptedQueList != null && !neetAttemptedQueList.isEmpty()) {

            setGradient(holder.itemView.findViewById(R.id.llTopHeaderCardbg), Color.parseColor("#1590CB"), Color.parseColor("#1BB7FF"));
            String buttonText = "START";
            // Any earlier attempt turns START into RESUME, for example 3 attempted with 20 still
            // unattempted.
            if (totalAttempted > 0) {
                buttonText = "RESUME";
            }
            holder.tvBtnTestStatus.setText(buttonText);
            holder.itemView.findViewById(R.id.tvPqCompletionLabel).setVisibility(View.GONE);

        } else {
            setGradient(holder.itemView.findViewById(R.id.llTopHeaderCardbg), Color.parseColor("#FF008F63"), Color.parseColor("#00AE78"));
            holder.tvBtnTestStatus.setText("RE-ATTEMPT");
            holder.itemView.findViewById(R.id.tvPqCompletionLabel).setVisibility(View.VISIBLE);
        }
    }



    private void setLtsTestData(TestCardViewHolder testCardViewHolder, int position) {
        // With false, setViewEnableStatus enables the view, so both buttons start each bind
        // enabled.
        setViewEnableStatus(testCardViewHolder.tvTakeTest, false);
        setViewEnableStatus(testCardViewHolder.mTvViewReport, false);
        TestListingData testListingData = getDataItem(position);
        // Detail data is applied first so that the View Report branch below can hide the schedule
        // labels and live icon it has set.
        setLtsTestDetailData(testCardViewHolder, position, testListingData);
        setProgressView(testListingData, testCardViewHolder);

        // An access flag of "0" shows the lock overlay; any other value hides it.
        if (testListingData.getHasAccess().trim().equals("0")) {
            setViewVisibility(testCardViewHolder.rlLockReport, true);
        } else {
            setViewVisibility(testCardViewHolder.rlLockReport, false);
        }
        String testName = testListingData.getTestName();
        testCardViewHolder.mTvTestTitle.setText(testName);
        testListingData.setTestDisplayName(testName);

        // The position tag is read by the Take Test click listener when it runs, so one listener
        // type serves every card without capturing the item.
        testCardViewHolder.tvTakeTest.setTag(position);
        // When the flag is "1", the button and its listener follow the test state; tests in any
        // other state have the button hidden.
        if (testListingData.getTestCanStart().equals("1")) {
            setViewVisibility(testCardViewHolder.tvTakeTest, true);
            if (testListingData.getTestStateStatus() == TestConstants.TEST_STATE_STATUS.TAKE_TEST) {
                testCardViewHolder.tvTakeTest.setText("Take Test");
                testCardViewHolder.tvTakeTest.setTag(position);
                setTakeTestClickListener(testCardViewHolder.tvTakeTest);
            } else if (testListingData.getTestStateStatus() == TestConstants.TEST_STATE_STATUS.RESUME) {
                testCardViewHolder.tvTakeTest.setText("Resume");
                setTakeTestClickListener(testCardViewHolder.tvTakeTest);
            } else if (testListingData.getTestStateStatus() == TestConstants.TEST_STATE_STATUS.VIEW_REPORT) {
                testCardViewHolder.tvTakeTest.setText("View Report");
                // This listener captures the item bound now, unlike the Take Test listener, which
                // looks its item up through the tag when clicked.
                setViewReportClickListener(testListingData, testCardViewHolder.tvTakeTest, true);
                setViewVisibility(testCardViewHolder.tvStartTimeLabelInfo1, false);
                setViewVisibility(testCardViewHolder.tvStartTimeLabelInfo2, false);
                setViewVisibility(testCardViewHolder.tvEndTimeLabelInfo1, false);
                setViewVisibility(testCardViewHolder.tvEndTimeLabelInfo2, false);
                setViewVisibility(testCardViewHolder.rlTestLiveIcon, false);
            } else {
                setViewVisibility(testCardViewHolder.tvTakeTest, false);
            }
        } else {
            // A test that cannot start still shows Take Test, but with status true
            // setViewEnableStatus disables it, and no click listener is set in this branch.
            setViewVisibility(testCardViewHolder.tvTakeTest, true);
            testCardViewHolder.tvTakeTest.setText("Take Test");
            setViewEnableStatus(testCardViewHolder.tvTakeTest, true);
            setViewVisibility(testCardViewHolder.rlTestLiveIcon, false);
        }

        setViewVisibility(testCardViewHolder.mTvViewReport, true);
        testCardViewHolder.mTvViewReport.setText("Syllabus");
        testCardViewHolder.mTvViewReport.setTag(position);
        // The lambda captures the bind-time position, and the card's syllabus request is only sent
        // when a connection is present.
        testCardViewHolder.mTvViewReport.setOnClickListener(view -> {
            if (AppUtils.isInternetConnected(context)) {
                getTestSyllabus(position);
            } else {
                ((BaseActivity) context).showLongToast("No Internet Access! Please check your network settings and try again.");
            }
        });

        // The root view carries the same position tag as the buttons.
        testCardViewHolder.mView.setTag(position);
    }

    /**
     * Compares the end date against the server-side clock from ServerTimerHelper rather than the
     * device clock; an empty end date or the literal text "null" counts as not past.
     */
    private boolean isPastDateTest(TestListingData testListingData) {
        String testEndDate = testListingData.getTestEndDate();
        if (!TextUtils.isEmpty(testEndDate) && !testEndDate.equalsIgnoreCase("null")) {
            long endDateInMiliis = AppUtils.convert_yyyyMMdd_HHMMSS_IntoMillis(testEndDate);
            long currentTimeInMilis = ServerTimerHelper.getInstance().getCurrentTimeInMillis();

            if (currentTimeInMilis > endDateInMiliis) {
                return true;
            }
        }
        return false;
    }


    /**
     * The boolean parameter is not read; the access flag is checked again at click time, so a card
     * without access shows the paid alert instead of the report.
     */
    private void setViewReportClickListener(TestListingData testListingData, TextView tvTakeTest, boolean b) {
        tvTakeTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (testListingData.getHasAccess().trim().equals("1")) {
                    if (testListingData.getTestStateStatus() != TestConstants.TEST_STATE_STATUS.VIEW_REPORT) {
                        CommonUtils.showToast(context, "None of the tests attempted yet");
                    } else {
                        onClickViewReport(testListingData);
                    }
                } else {
                    showPaidAlert();
                }
            }
        });
    }

    private void showPaidAlert() {
        CommonUtils.paidAlert(((BaseActivity) context).getSupportFragmentManager());
    }

    private void setTakeTestClickListener(View tvTakeTest) {
        tvTakeTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag was set to the adapter position in setLtsTestData, so this reads back
                // the position of the card as it was last bound.
                int position = (int) tvTakeTest.getTag();
                TestListingData testListingData = getDataItem(position);
                startTest(testListingData, "TestInstruction", position);
            }
        });
    }

    /**
     * The score bar and percentage show only for tests whose state is VIEW_REPORT; the bar takes
     * the whole-number part, so 72.6 fills it to 72.
     */
    private void setProgressView(TestListingData testListingData, TestCardViewHolder testCardViewHolder) {
        if (testListingData.getTestStateStatus() != TestConstants.TEST_STATE_STATUS.VIEW_REPORT) {
            setViewVisibility(testCardViewHolder.rlProgress, false);
        } else {
            setViewVisibility(testCardViewHolder.rlProgress, true);
            float percentage = testListingData.getPercentage();
            testCardViewHolder.mTvPercent.setText(truncateZerosAndAppendWithPercent(TestUtils.formatUpToTwoDecimalPlaces(percentage)));
            testCardViewHolder.pbTest.setProgress((int) percentage);
        }
    }

    private void setLtsTestDetailData(TestCardViewHolder testCardViewHolder, int position, TestListingData testListingData) {
        // The "0" test runs before the empty and "null" check, so an empty or "null" duration
        // still shows the duration block, reading "0 mins".
        if (!testListingData.getDuration().equals("0")) {
            setViewVisibility(testCardViewHolder.llDuration, true);
            String duration = !TextUtils.isEmpty(testListingData.getDuration()) && !testListingData.getDuration().equalsIgnoreCase("null") ? testListingData.getDuration() : "0";
            testCardViewHolder.mTvDurationValue.setText(duration + " mins");

            setTimeLabelBelowDuration(testCardViewHolder, testListingData);
        } else {
            setViewVisibility(testCardViewHolder.tvStartTimeLabelInfo1, false);
            setViewVisibility(testCardViewHolder.tvStartTimeLabelInfo2, false);
            setViewVisibility(testCardViewHolder.tvEndTimeLabelInfo1, false);
            setViewVisibility(testCardViewHolder.tvEndTimeLabelInfo2, false);
            setViewVisibility(testCardViewHolder.rlTestLiveIcon, false);
        }

        // The live icon follows TestUtils.getTestValidityStatus regardless of what
        // setTimeLabelBelowDuration decided, so an icon hidden there for a past test can be shown
        // again here.
        if (TestUtils.getTestValidityStatus(testListingData.getTestStartDate(), testListingData.getTestEndDate())) {
            setViewVisibility(testCardViewHolder.rlTestLiveIcon, true);
        } else {
            setViewVisibility(testCardViewHolder.rlTestLiveIcon, false);
        }
    }

    /**
     * Only the start date is checked for empty or "null"; once it passes, the end date is
     * formatted as well and the four labels are shown.
     */
    private void setTimeLabelBelowDuration(TestCardViewHolder testCardViewHolder, TestListingData testListingData) {
        String testStartDate = testListingData.getTestStartDate();
        String testEndDate = testListingData.getTestEndDate();

        if (!TextUtils.isEmpty(testStartDate) && !testStartDate.equalsIgnoreCase("null")) {
            testStartDate = DateTimeUtils.getLtsFormattedDate(testStartDate);
            testEndDate = DateTimeUtils.getLtsFormattedDate(testEndDate);
            testCardViewHolder.tvStartTimeLabelInfo1.setText("Start Time:");
            testCardViewHolder.tvStartTimeLabelInfo2.setText(testStartDate);
            setViewVisibility(testCardViewHolder.tvStartTimeLabelInfo1, true);
            setViewVisibility(testCardViewHolder.tvStartTimeLabelInfo2, true);

            testCardViewHolder.tvEndTimeLabelInfo1.setText("End Time: ");
            testCardViewHolder.tvEndTimeLabelInfo2.setText(" " + testEndDate);
            setViewVisibility(testCardViewHolder.tvEndTimeLabelInfo1, true);
            setViewVisibility(testCardViewHolder.tvEndTimeLabelInfo2, true);

            // When server time has passed the end date, the labels just shown are hidden again
            // along with the live icon.
            if (isPastDateTest(testListingData)) {
                setViewVisibility(testCardViewHolder.tvStartTimeLabelInfo1, false);
                setViewVisibility(testCardViewHolder.tvStartTimeLabelInfo2, false);
                setViewVisibility(testCardViewHolder.tvEndTimeLabelInfo1, false);
                setViewVisibility(testCardViewHolder.tvEndTimeLabelInfo2, false);
                setViewVisibility(testCardViewHolder.rlTestLiveIcon, false);
            }
        } else {
            setViewVisibility(testCardViewHolder.tvStartTimeLabelInfo1, false);
            setViewVisibility(testCardViewHolder.tvStartTimeLabelInfo2, false);
            setViewVisibility(testCardViewHolder.tvEndTimeLabelInfo1, false);
            setViewVisibility(testCardViewHolder.tvEndTimeLabelInfo2, false);
            setViewVisibility(testCardViewHolder.rlTestLiveIcon, false);
        }
    }

    /**
     * The start colour is listed twice, so the gradient holds it solid from the bottom-left corner
     * to the midpoint and then blends to the end colour at the top-right.
     */
    private void setGradient(View views, int fromColor, int toColor) {
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BL_TR,
                new int[]{
                        fromColor,
                        fromColor,
                        toColor
                });
        views.setBackgroundDrawable(gd);
    }

    private void getTestSyllabus(int position) {
        TestListingData test = getDataItem(position);
        // The card's position goes to the parser so the response can be tied back to this card in
        // SyllabusdataSuccessfull.
        TestParser parser = new TestParser(position);
        TestManager testManager = new TestManager(parser, this);
        testManager.getTestSyllabus(test.getTestId(), "get_test_syllabus_tag");
    }

    /**
     * The item's access flag is checked here as well, so an item without access shows the paid
     * alert and leaves the refresh fields unchanged.
     */
    private void startTest(TestListingData testListingData, String tag, int positionToRefresh) {
        if (testListingData.getHasAccess().trim().equals("1")) {
            this.positionToRefresh = positionToRefresh;
            // Throws NumberFormatException if the test id is not numeric, before refresh is set or
            // the listener is called.
            testIdToRefresh = Integer.valueOf(testListingData.getTestId());
            refresh = true;
            if (testBtnActionCallbackListener != null) {
                testBtnActionCallbackListener.startTest(testListingData, tag);
            }
        } else {
            CommonUtils.paidAlert(((BaseActivity) context).getSupportFragmentManager());
        }
    }

    private void onClickViewReport(TestListingData testListingData) {
        if (testBtnActionCallbackListener != null) {
            testBtnActionCallbackListener.openTestReportScreen(testListingData, null, "View Report");
        }
    }

    private TestListingData getDataItem(int position) {
        return testList.get(position);
    }

    /**
     * Only these three blocks and the duration text are reset; every other view is set explicitly
     * during the bind.
     */
    private void hideAllViews(TestCardViewHolder testCardViewHolder) {
        setViewVisibility(testCardViewHolder.llDuration, false);
        setViewVisibility(testCardViewHolder.rlProgress, false);
        setViewVisibility(testCardViewHolder.rlLockReport, false);
        testCardViewHolder.mTvDurationValue.setText("");
    }

    /**
     * INVISIBLE keeps the hidden view's space in the layout, so cards keep the same height
     * whatever is shown.
     */
    private void setViewVisibility(View view, boolean status) {
        if (status) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The flag works in reverse: true disables the view and false enables it.
     */
    private void setViewEnableStatus(TextView view, boolean status) {
        if (status) {
            view.setEnabled(false);
        } else {
            view.setEnabled(true);
        }
    }

    /**
     * Removes ".00" and adds "%" where needed: "45.00" becomes "45%", ".00" alone becomes "0%",
     * and "45.5" becomes "45.5%".
     */
    private String truncateZerosAndAppendWithPercent(String finalPercentage) {
        if (finalPercentage.equalsIgnoreCase(".00")) {
            finalPercentage = finalPercentage.replace(".00", "0%");
        } else {
            finalPercentage = finalPercentage.replace(".00", "%");
        }

        // An empty string is returned unchanged rather than as a bare "%".
        if (!TextUtils.isEmpty(finalPercentage) && !finalPercentage.endsWith("%")) {
            finalPercentage += "%";
        }
        return finalPercentage;
    }

    @Override
    public int getItemCount() {
        // A null or empty list both report zero items, so the adapter can be built before any data
        // arrives.
        if (testList != null && testList.size() != 0) {
            return testList.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The card type stored on each data item doubles as the RecyclerView view type.
        return testList.get(position).getMnCardType();
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        // A null or failed response shows the same "All subjects covered" popup as an empty
        // syllabus; successful responses with other tags are ignored.
        if (data == null || !data.isSucceeded()) {
            handleErrorResponse();
        } else if (tag.equals("get_test_syllabus_tag")) {
            handleTestSyllabusResponse(data);
        }
    }

    @Override
    public void onInternalServerError(String msg, String networkTag) {
        ((BaseActivity) context).showLongToast(msg);
    }

    @Override
    public void onAPIParsingException(JSONException ex, String apiTag) {
        ((BaseActivity) context).showLongToast(ex.getMessage());
    }

    private void handleTestSyllabusResponse(AppData data) {

        ArrayList<TestSyllabusData> dataList = (ArrayList<TestSyllabusData>) data.getData();
        // The first entry carries both the error flag and, on success, the textbook name and card
        // position used later.
        TestSyllabusData testSyllabusData = dataList.get(0);
        // A null error message counts as success; otherwise the SessionOut branch raises error
        // code 10002 and then also passes the response itself to handleCommonErrors.
        if (testSyllabusData.getErrorMessage() == null) {
            SyllabusdataSuccessfull(dataList);
        } else {
            TestSyllabusData testSyllabusdata = dataList.get(0);
            String errorMessage = testSyllabusdata.getErrorMessage();
            boolean hasArrayWithNoData = dataList == null || dataList.isEmpty();
            if (hasArrayWithNoData) {
                SyllabusdataFailed(errorMessage);
            } else {
                SessionOut(errorMessage);
                ((BaseActivity) context).handleCommonErrors(data);
            }
        }
    }


    private void SessionOut(String errorMessage) {
        // Builds a response holding only error code 10002 so that the activity's shared error
        // handling runs, and then toasts the server's message.
        AppData appData = new AppData().setErrorCode(10002);
        ((BaseActivity) context).handleCommonErrors(appData);
        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
    }

    public void SyllabusdataSuccessfull(List<TestSyllabusData> testSyllabusDataList) {
        // Chapter names are joined with ", " and no trailing separator, so chapters A, B and C
        // give "A, B, C".
        String Chapernames = "";
        for (int i = 0; i < testSyllabusDataList.size(); i++) {
            if (i == testSyllabusDataList.size() - 1) {
                Chapernames = Chapernames + testSyllabusDataList.get(i).getChapterName();
            } else {
                Chapernames = Chapernames + testSyllabusDataList.get(i).getChapterName() + ", ";
            }
        }

        String textbook = testSyllabusDataList.get(0).getTextbookname();
        String boardname = QuavodorApplication.getInstance().getNewProfileData().getBoardName();
        // The bundle ids default to 0 when missing, and a subject that cannot be found leaves the
        // subject name empty.
        int subjId = bundle.getInt("subjectId", 0);
        int courseid = bundle.getInt("courseId", 0);
        ContentManager cm = new ContentManager();
        Subject subject = cm.getSubjectByCourseAndSubjectId("" + courseid, "" + subjId);
        String subjectname = "";
        if (subject != null) {
            subjectname = subject.getSubjectName();
        }

        // This is the position that getTestSyllabus gave the parser, which is used to index
        // testList when the sheet is built.
        int position = testSyllabusDataList.get(0).getPosition();
        showSyllabusPopUp(Chapernames, boardname, subjectname, textbook, position);
    }

    private void showSyllabusPopUp(String chapernames, String boardname, String subjectname, String textbook, int position) {
        TestListingData test = getDataItem(position);
        Bundle args = new Bundle();
        // The title is built from the list position rather than the test name, so the card at
        // position 2 is titled "Test-3".
        args.putString("testname", "Test-" + (position + 1));
        args.putString("text_duration", test.getDuration() + "min");
        args.putString("text_chaptername", chapernames);
        args.putString("text_curriculumnae", boardname);
        args.putString("text_textbookname", textbook);
        args.putString("text_subjectname", subjectname);
        SyllabusPopUpBottomSheet.newInstance(args)
                .show(((BaseActivity) context).getSupportFragmentManager(), "SyllabusPopUpBottomSheet");
    }

    private void handleErrorResponse() {
        // No message is available on this path, and SyllabusdataFailed does not read the one it is
        // given.
        String errorMessage = "";
        SyllabusdataFailed(errorMessage);
    }

    /**
     * Always shows the same fixed popup whatever message is passed.
     */
    private void SyllabusdataFailed(String errorMessage) {
        ((BaseActivity) context).showPopupMessage("All subjects covered", "Syllabus", "OK");
    }

    public List<TestListingData> getTestList() {
        return testList;
    }

    public class TestCardViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTvPercent;
        /**
         * Public so that code outside the adapter can reach the card root; it carries the position
         * tag set during binding.
         */
        public final View mView;
        private final TextView mTvTestTitle;
        private final TextView mTvTestType;
        private final TextView mTvDurationValue;
        private final TextView tvTakeTest;
        private final TextView mTvViewReport;
        private final View rlProgress;
        private final View llDuration;
        private final RelativeLayout rlLockReport;
        private final ProgressBar pbTest;
        private final TextView tvStartTimeLabelInfo1;
        private final TextView tvStartTimeLabelInfo2;
        private final TextView tvEndTimeLabelInfo1;
        private final TextView tvEndTimeLabelInfo2;
        private final RelativeLayout rlTestLiveIcon;

        public TestCardViewHolder(View view) {
            super(view);
            this.mView = view;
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
            tvStartTimeLabelInfo1 = view.findViewById(R.id.tvStartTimeLabelInfo1);
            tvStartTimeLabelInfo2 = view.findViewById(R.id.tvStartTimeLabelInfo2);
            tvEndTimeLabelInfo1 = view.findViewById(R.id.tvEndTimeLabelInfo1);
            tvEndTimeLabelInfo2 = view.findViewById(R.id.tvEndTimeLabelInfo2);
            rlTestLiveIcon = view.findViewById(R.id.rlTestLiveIcon);
        }
    }

    /**
     * Returns the percentage of correct answers as a float, for example 7 correct of 8 attempted
     * gives 87.5.
     */
    private float getUserPreviousPerformanceRating(float attempted, float correct) {
        return (correct / attempted) * 100;
    }

    /**
     * Holds the single practice card; its header, background and completion label views are found
     * through itemView each time the card is bound.
     */
    class NeetPracticeTestCardViewHolder extends RecyclerView.ViewHolder {

        private TextView tvBtnTestStatus;
        private TextView tvAttemptedHeader;
        private ProgressBar progressMeter;
        private TextView tvAccuracyHeader;
        private Switch sw;

        public NeetPracticeTestCardViewHolder(View itemView) {
            super(itemView);
            tvBtnTestStatus = (TextView) itemView.findViewById(R.id.tvBtnTestStatus);
            tvAttemptedHeader = (TextView) itemView.findViewById(R.id.tvAttemptedHeader);
            progressMeter = (ProgressBar) itemView.findViewById(R.id.multiProgress);
            tvAccuracyHeader = (TextView) itemView.findViewById(R.id.tvAccuracyHeader);
            sw = (Switch) itemView.findViewById(R.id.switch1);
        }
    }
}
