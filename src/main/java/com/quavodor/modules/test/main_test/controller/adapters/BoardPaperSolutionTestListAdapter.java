/*
 * Binds a RecyclerView list of test cards of two kinds, a NEET practice summary card and a
 * board-paper test card, choosing the kind from each item's card type. onCreateViewHolder inflates
 * the layout for that type, and onBindViewHolder sends the holder to the matching setter. The
 * practice card takes its counts and question lists from the NeetDataCallbackListener, while
 * test-card clicks pass through startTest to the TestBtnActionCallbackListener. Both listeners are
 * supplied through setters after construction, and the NEET listener must be set before any
 * practice card is bound. Further helpers derive MCQ and written card states (labels, progress,
 * lock, report and solution clicks) from each item's attempt history.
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

public class BoardPaperSolutionTestListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   /**
    * Used for inflating the practice card, for Toasts and for the paid alert, which casts it to
    * BaseActivity.
    */
   private Context context;
   /**
    * Backing list shared with the caller; positions passed to the binders index straight into it.
    */
   private List<TestListingData> testList;
   private int mCurrentSubjectId;
   private int mTextbookId;
   private TestConstants.TestBtnActionCallbackListener testBtnActionCallbackListener;
   private TestConstants.NeetDataCallbackListener neetDataCallbackListener;
   /**
    * Optional extras; when present, the chapter id is read from it.
    */
   private Bundle bundle;
   private int chapterId;
   /**
    * Set by startTest together with testIdToRefresh and refresh; all three are public so the
    * hosting screen can read which row was opened.
    */
   public int positionToRefresh;
   public int testIdToRefresh;
   public boolean refresh;

   /**
    * Full constructor: keeps the subject and textbook ids and, when the bundle is non-null, reads
    * the chapter id from it under the key "chapter1d", defaulting to 0.
    */
   public BoardPaperSolutionTestListAdapter(Context context, List<TestListingData> testList, int subId, int tbid, Bundle topic) {
       this.context = context;
       this.testList = testList;
       this.mCurrentSubjectId = subId;
       this.mTextbookId = tbid;
       this.bundle = topic;
       if(bundle != null){
           this.chapterId = bundle.getInt("chapter1d",0);
       }
   }

    /**
     * Short constructor: the subject id, textbook id and chapter id stay 0 and the bundle stays
     * null.
     */
    public BoardPaperSolutionTestListAdapter( Context context,  List<TestListingData> testList) {
        this.context = context;
        this.testList = testList;
    }

    /**
     * Receives startTest, solution and report requests; every call site checks it for null, so
     * with no listener those clicks only update the refresh fields or do nothing.
     */
    public void setCallbackListener(TestConstants.TestBtnActionCallbackListener callbackListener) {
       this.testBtnActionCallbackListener = callbackListener;
   }


    /**
     * Must be set before a practice card is bound, because setNeetPracticeTestCardData calls it
     * without a null check.
     */
    public void setDataCallbackListener(TestConstants.NeetDataCallbackListener callbackListener){
        this.neetDataCallbackListener = callbackListener;
    }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       // Any view type other than the two handled constants leaves this null, so every item's card
       // type must be one of them.
       RecyclerView.ViewHolder vh = null;
       // 1: NEET practice card, 2: board paper solution card
       switch (viewType) {
           case ChapterTestListingCardsType.NEET_PRACTICE_QUESTION_CARD:
               View view = LayoutInflater.from(context).inflate(R.layout.view_practice_question_card, parent, false);
               vh = new NeetPracticeTestCardViewHolder(view);
               break;
           case ChapterTestListingCardsType.TEST_CARD:
             // The view variable declared in the first case is reused here because both cases
             // share one switch scope; this layout is inflated with the parent's context, not the
             // adapter's context field.
             view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_test_list_item, parent, false);
               vh = new TestCardViewHolder(view);
               break;
       }
       return vh;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       // Re-derives the type from the item so the cast below matches the holder that
       // onCreateViewHolder built for the same type.
       int viewType = getItemViewType(position);
       switch (viewType) {
           case ChapterTestListingCardsType.NEET_PRACTICE_QUESTION_CARD:
               setNeetPracticeTestCardData((NeetPracticeTestCardViewHolder)holder, position);
               break;

           case ChapterTestListingCardsType.TEST_CARD:
               setBoardPaperSolutionData((TestCardViewHolder)holder, position);


       }

   }

    /**
     * The header counts come from the NEET listener, not from the item; the item's own question
     * list is only checked for being non-empty before accuracy is computed.
     */
    private void setNeetPracticeTestCardData(NeetPracticeTestCardViewHolder holder, int position){
       holder.tvBtnTestStatus.setText("Start Test");
        holder.itemView.findViewById(R.id.llTopHeaderCard).setVisibility(View.VISIBLE);
       holder.itemView.findViewById(R.id.rlBrowse).setVisibility(View.GONE);
       TestListingData testListingData = getDataItem(position);
       ArrayList<TestQuestionData> mNeetAllQuestionsList = (ArrayList<TestQuestionData>) testListingData.getData();
       // Called on every bind, so the card shows whatever the listener holds at that moment.
       int mNeetAttemptedQuestionSize =  neetDataCallbackListener.getNeetAllAttemptedQuestionsList().size();
       int mNeetCorrectQuestionsSize = neetDataCallbackListener.getNeetCorrectQuestionsList().size();
        int mNeetAllQuestionsListSize = neetDataCallbackListener.getNeetAllQuestionDataArrayList().size();


       // Accuracy is computed only when at least one question was attempted, which also keeps the
       // division below from dividing by zero.
       if(mNeetAllQuestionsList.size() > 0 && mNeetAttemptedQuestionSize > 0) {

           // Integer division happens before the float conversion, so the fraction is dropped: 7
           // correct of 9 attempted gives 700 / 9 = 77, shown as "Accuracy - 77%".
           float multiprogess = (mNeetCorrectQuestionsSize * 100) / mNeetAttemptedQuestionSize;

           // Shows attempted over total, e.g. "Attempted - 9/20".
           holder.tvAttemptedHeader.setText("Attempted - " + mNeetAttemptedQuestionSize + "/" + mNeetAllQuestionsListSize );
           holder.progressMeter.setProgress((int)multiprogess);
           holder.tvAccuracyHeader.setText("Accuracy - " + (int)multiprogess + "%");
       }else {
           // The progress meter is not updated in this branch, so it keeps whatever value the
           // recycled view last had.
           holder.tvAttemptedHeader.setText("Attempted - " + mNeetAttemptedQuestionSize + "/" + mNeetAllQuestionsListSize );
           holder.tvAccuracyHeader.setText("Accuracy - 0%");

       }

       holder.tvBtnTestStatus.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {

               // Fetched at click time rather than at bind time, so the practice set reflects
               // answers made since the card was drawn.
               ArrayList<TestQuestionData> mNeetUnattmeptQuestionsList = neetDataCallbackListener.getNeetAllUnAttemptedQuestionsList();
               if(mNeetUnattmeptQuestionsList == null || mNeetUnattmeptQuestionsList.isEmpty()){
                   // When nothing is left unattempted, the whole question set is offered again,
                   // which is the re-attempt case.
                   mNeetUnattmeptQuestionsList = neetDataCallbackListener.getNeetAllQuestionDataArrayList();
               }

               ArrayList<String> mNeetPracticeTestQuesList = new ArrayList<>();

               for(TestQuestionData testQuestionData : mNeetUnattmeptQuestionsList){
                   // Skips entries with question id 0 and entries whose card type is 1; the
                   // non-short-circuit | evaluates both getters every time.
                   if(testQuestionData.getQuestionId() == 0 | testQuestionData.getMnCardType() == 1)
                       continue;
                   mNeetPracticeTestQuesList.add(testQuestionData.getQuestionId()+"");
               }

               // Ids are passed on as one comma-separated string, e.g. questions 101, 102 and 105
               // become "101,102,105".
               String mNeetPracticeTestQues = TextUtils.join(",",mNeetPracticeTestQuesList);


               neetDataCallbackListener.openNeetTestPracticeActivity(mNeetPracticeTestQues);

           }
       });


       // Fetched again here to choose the header style; a null list counts the same as an empty
       // one.
       ArrayList<TestQuestionData> mNeetUnattemptedQuestionsList = neetDataCallbackListener.getNeetAllUnAttemptedQuestionsList();


       // With attempts made and no unattempted questions left, the card gets the green header, the
       // RE-ATTEMPT label and the completion label. Otherwise it gets the blue header, START or
       // RESUME, and the completion label is hidden.
       if(mNeetAttemptedQuestionSize == 0 || (mNeetUnattemptedQuestionsList != null && !mNeetUnattemptedQuestionsList.isEmpty())){
          View view = holder.itemView.findViewById(R.id.llTopHeaderCardbg);

          setGradient(view,Color.parseColor("#1590CB"),Color.parseColor("#1BB7FF"));
          String btnLabel = "START";

           // START is kept only while nothing has been attempted; any progress turns the label
           // into RESUME.
           if(mNeetAttemptedQuestionSize > 0) {
               btnLabel = "RESUME";
           }
               holder.tvBtnTestStatus.setText(btnLabel);
           holder.itemView.findViewById(R.id.tvPqCompletionLabel).setVisibility(View.GONE);

       }else{
          View view = holder.itemView.findViewById(R.id.llTopHeaderCardbg);

          setGradient(view,Color.parseColor("#FF008F63"),Color.parseColor("#00AE78"));
           holder.tvBtnTestStatus.setText("RE-ATTEMPT");
           holder.itemView.findViewById(R.id.tvPqCompletionLabel).setVisibility(View.VISIBLE);



       }

    }


   /**
    * Always puts the test card in solution-only mode: lock, progress and report views are hidden
    * and the main button reads "VIEW SOLUTIONS", whatever the item's attempt history.
    */
   private void setBoardPaperSolutionData(TestCardViewHolder holder,  int position) {
       final TestListingData testListingData = getDataItem(position);

       setViewVisibility(holder.rlLockReport, false);
       setViewVisibility(holder.rlProgress, false);
       setViewVisibility(holder.tvTakeTest, true);
       setViewVisibility(holder.mTvViewReport, false);
       holder.tvTakeTest.setText("VIEW SOLUTIONS");
       setBoardPaperTestDetailData(holder, testListingData);


       String type = testListingData.getLocation();
       // A null, blank or literal "null" location is treated as absent and hides the type badge;
       // otherwise the location text becomes the badge.
       if (type == null || type.trim().equals("") || type.equalsIgnoreCase("null")) {
           holder.mTvTestTitle.setText(testListingData.getTestName());
           setViewVisibility(holder.mTvTestType, false);
       } else {
           holder.mTvTestType.setText(type);
           setViewVisibility(holder.mTvTestType, true);
           holder.mTvTestTitle.setText(testListingData.getTestName());
       }
       holder.mView.setTag(position);
       // The position is stored on the button and read back in onClick, so the index passed to
       // startTest is the one from the latest bind of this holder.
       holder.tvTakeTest.setTag(position);
       holder.tvTakeTest.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               final int index = (Integer) v.getTag();
               // The test is started only with a network connection; otherwise a long Toast is
               // shown and nothing else happens.
               if (AppUtils.isInternetConnected(context))
                   startTest(testListingData, "Test Instruction Board Paper Solutions", index);
               else
                   Toast.makeText(context, "No Internet Access! Please check your network settings and try again.", Toast.LENGTH_LONG).show();
           }
       });

   }


   private void setBoardPaperTestDetailData(TestCardViewHolder holder, TestListingData testListingData) {
       // A null or "0" duration hides the duration row; otherwise the value gets a " mins" suffix,
       // e.g. "180" shows "180 mins".
       if (testListingData.getDuration() != null && !testListingData.getDuration().equals("0")) {
           setViewVisibility(holder.llDuration, true);
           String durationVal = testListingData.getDuration() + " mins";
           holder.mTvDurationValue.setText(durationVal);
       } else {
           setViewVisibility(holder.llDuration, false);
       }
   }



    /**
     * Paints a bottom-left to top-right gradient; color1 is given twice, so the three stops are
     * spread evenly and the first half is solid color1 before it blends into color2.
     */
    private void setGradient(View view,int color1, int color2) {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR,
                new int[]{color1,color1,color2});

        view.setBackgroundDrawable(gradientDrawable);

    }




   /**
    * The take-test button always dispatches "Take Test", while the report button dispatches its
    * current label, so one listener serves both report and solution, depending on how the label
    * was set.
    */
   private void setClickListeners(final TestCardViewHolder holder, final int position) {
       holder.tvTakeTest.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               handleTestBtnClick("Take Test", position);
           }
       });
       holder.mTvViewReport.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               String reportText = holder.mTvViewReport.getText().toString();
               handleTestBtnClick(reportText, position);

           }
       });
   }


    /**
     * Labels are matched ignoring case; any label other than these three does nothing.
     */
    private void handleTestBtnClick(String text, int position) {
        TestListingData testListingData = getDataItem(position);
        if (text.equalsIgnoreCase("Take Test")) {
            startTest(testListingData, "TestInstruction", position);
        } else if (text.equalsIgnoreCase("View Report")) {
            onClickViewReport(testListingData);
        } else if (text.equalsIgnoreCase("View Solution")) {
            onClickViewSolution(testListingData);
        }
    }

    /**
     * The refresh fields are recorded before the listener is called, so they are set even when no
     * listener is attached.
     */
    private void startTest(TestListingData testDetails, String testInstructions, int position) {
        positionToRefresh =position;
        // The test id must be a numeric string, since Integer.valueOf throws NumberFormatException
        // otherwise.
        testIdToRefresh =  Integer.valueOf(testDetails.getTestId());
        refresh =true;
        if (testBtnActionCallbackListener != null) {
            testBtnActionCallbackListener.startTest(testDetails, testInstructions);
        }
    }

    private void onClickViewSolution(TestListingData testDetails) {
        // Only an access value of "1" after trimming opens the solutions; any other value,
        // including "0", shows the paid alert.
        if (testDetails.getHasAccess().trim().equals("1")) {
            if (testBtnActionCallbackListener != null)
                testBtnActionCallbackListener.openViewSolutionsScreen(testDetails, "View Solution");
        } else {
            showPaidAlert();
        }
    }

      private void showPaidAlert() {
          // Requires the adapter's context to be a BaseActivity, because the cast fails otherwise.
          CommonUtils.paidAlert(((BaseActivity)context).getSupportFragmentManager());
    }

    private void onClickViewReport(TestListingData testDetails) {
           if (testBtnActionCallbackListener != null)
               testBtnActionCallbackListener.openTestReportScreen(testDetails, null, "View Report");
    }


    /**
     * Test types "2" and "3" always read "Take Test". Type "1" reads "Take Test" with no attempts,
     * "Resume" when the first attempt has status 1, and "Re-Take" when it has status 2. Other
     * types keep the previous label.
     */
    private void setTakeTestView(TestListingData testDetails, String testType, List<AttemptHistoryData> attemptsList, TestCardViewHolder holder) {
       setViewVisibility(holder.tvTakeTest, true);
       if (testType.equals("3") || testType.equals("2")) {
           holder.tvTakeTest.setText("Take Test");

       } else if (testType.equals("1")) {
           if ((attemptsList == null) || attemptsList.size() == 0) {
               holder.tvTakeTest.setText("Take Test");
           } else {
               if (attemptsList.size() > 0) {
                   if (attemptsList.get(0).getStatus() == 1) {
                       holder.tvTakeTest.setText("Resume");

                   } else if (attemptsList.get(0).getStatus() == 2) {
                       // The button is disabled once the attempt count equals the test's maximum
                       // (setViewEnableStatus takes true to disable), e.g. 3 attempts with a
                       // maximum of "3", and enabled otherwise.
                       if (Integer.parseInt(testDetails.getTestmaxAttempts()) == attemptsList.size()) {
                           setViewEnableStatus(holder.tvTakeTest, true);
                       } else {
                           setViewEnableStatus(holder.tvTakeTest, false);
                       }

                       holder.tvTakeTest.setText("Re-Take");
                   }
               }
           }
       }
   }

    /**
     * Starts with the report button enabled and visible, then relabels it by test type and
     * disables it again in the no-report cases below.
     */
    private void setReportOrSolutionView(TestListingData testDetails, String testType, List<AttemptHistoryData> attemptsList,String hasAccess, TestCardViewHolder holder) {
       setViewEnableStatus(holder.mTvViewReport, false);
       setViewVisibility(holder.mTvViewReport, true);
       if (testType.equals("3") || testType.equals("2")) {
           holder.mTvViewReport.setText("View Solutions");
           setSamplePaperSolutionClick(testDetails, holder);
       } else if (testType.equals("1")) {
           holder.mTvViewReport.setText("View Report");
           setViewReportClickListener(testDetails, attemptsList, holder.mTvViewReport,false);
           // Type "1" reports are disabled with no access ("0"), with no attempts, or with only
           // one attempt that still has status 1.
           if (hasAccess.equals("0") || (attemptsList == null) || attemptsList.size() == 0) {
               setViewEnableStatus(holder.mTvViewReport, true);
           } else {
               if (attemptsList.size() > 0 && attemptsList.size() == 1) {
                   if (attemptsList.get(0).getStatus() == 1) {
                       setViewEnableStatus(holder.mTvViewReport, true);
                   }
               }
           }
       }
   }

    /**
     * Written and sample-paper cards route the report button straight to the solution screen,
     * which still applies the access check.
     */
    private void setSamplePaperSolutionClick(final TestListingData testDetails, final TestCardViewHolder holder) {
       holder.mTvViewReport.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
                 onClickViewSolution(testDetails);
           }
       });
   }

    private void setTakeTestClickListener(final TestListingData testDetails, final List<AttemptHistoryData> attemptsList, TestCardViewHolder holder, final int position) {

       holder.tvTakeTest.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // The toast shows only when the attempt count equals the maximum, the first
               // attempt's number equals that maximum (parsed with a default of 0) and the item's
               // first attempt has status 2; any other state starts the test.
               if (attemptsList != null && testDetails.getTestmaxAttempts().trim().equals(attemptsList.size() + "") && attemptsList.get(0).getAttempt() == AppUtils.parseInt(testDetails.getTestmaxAttempts().trim(), 0) &&
                       testDetails.getAttemptsList().get(0).getStatus() == 2) {
                   CommonUtils.showToast(context,"All tests attempted");
               } else {
                   startTest(testDetails, "TestInstruction", position);
               }
           }
       });
   }



    private void setViewReportClickListener(final TestListingData testDetails, final List<AttemptHistoryData> attemptsList, TextView tvReport, boolean isforMnCheckin) {
       tvReport.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // No access shows the paid alert. With access, a report opens only if there is at
               // least one attempt, excluding the case of a single attempt still at status 1.
               if (testDetails.getHasAccess().trim().equals("1")) {
                   if ((attemptsList == null) || attemptsList.size() == 0) {
                     CommonUtils.showToast(context,"None of the tests attempted yet");
                   } else {
                       if (attemptsList.size() == 1 && attemptsList.get(0).getStatus() == 1) {
                           CommonUtils.showToast(context,"None of the tests attempted yet");
                       } else {
                           onClickViewReport(testDetails);
                       }
                   }
               } else {
                   showPaidAlert();
               }


           }
       });
   }


    private void setButtonViews(final TestCardViewHolder holder, TestListingData testDetails) {
       int viewCase;
       // The type is trimmed first, so padded values such as " 1" still match.
       String mTestType = testDetails.getTestType().trim();
       switch (mTestType) {
           case "1":
               viewCase = 2;
               break;
           case "2":
               viewCase = 0;
               break;
           case "3":
               viewCase = 1;
               break;
           default:
               // Unknown types map to -1, which matches no case below, so the card views are left
               // as they were.
               viewCase = -1;
               break;
       }

       // 2: MCQ, 0 and 1: written
       switch (viewCase) {
           case 2:
               setMcqTestTypeViews(holder, testDetails);
               break;
           case 0:
           case 1:
               setWrittenTestTypeViews(holder, testDetails);
               break;
       }
   }

    /**
     * Chooses labels from the first attempt's status and the attempt count: status 1 means an
     * attempt can be resumed, and status 2 means a report is available and a retake is offered
     * until the maximum is reached.
     */
    private void setMcqTestTypeViews(TestCardViewHolder holder, TestListingData testDetails) {
       final List<AttemptHistoryData> attemptsList = testDetails.getAttemptsList();
       boolean hasAccess = testDetails.getHasAccess().trim().equals("1");
       holder.tvTakeTest.setVisibility(View.VISIBLE);
       setViewVisibility(holder.mTvTestType, true);
       setTestProgress(holder, testDetails);
       if (attemptsList == null || attemptsList.size() == 0) {
           holder.tvTakeTest.setText("Take Test");
       } else {
           String status = String.valueOf(attemptsList.get(0).getStatus());
           // Status 1 with earlier attempts shows both Resume and View Report; status 1 as the
           // only attempt shows Resume alone.
           if (status.equals("1") && attemptsList.size() > 1) {
               setResumeAndReportData(holder, testDetails);
           } else if (status.equals("1") && attemptsList.size() == 1) {
               setResumeData(holder);
           } else if (status.equals("2") && attemptsList.size() < Integer.parseInt(testDetails.getTestmaxAttempts())) {
               setReportAndRetakeData(holder);
           } else if (status.equals("2")) {
               if (attemptsList.size() == Integer.parseInt(testDetails.getTestmaxAttempts())) {
                   holder.tvTakeTest.setVisibility(View.GONE);
               }
               setReportData(holder);

           }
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

    /**
     * The report label is set before the resume label, but the two touch different buttons, so the
     * order does not change the result.
     */
    private void setResumeAndReportData(TestCardViewHolder holder,TestListingData testDetails) {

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
    * Progress comes from the first attempt when it has status 2; otherwise from the second
    * attempt, if there is one; otherwise the bar is hidden and the method returns.
    */
   private void setTestProgress(TestCardViewHolder holder, TestListingData testDetails) {
       final List<AttemptHistoryData> attemptsList = testDetails.getAttemptsList();
       if (attemptsList == null || attemptsList.size() == 0) {
           setViewVisibility(holder.rlProgress, false);

       } else {
           setViewVisibility(holder.rlProgress, true);
           float marksSecured;
           if (attemptsList.get(0).getStatus() == 2) {
               marksSecured = testDetails.getAttemptsList().get(0).getMarksSecured();
           } else {
               if (attemptsList.size() > 1) {
                   marksSecured = attemptsList.get(1).getMarksSecured();
               } else {
                   setViewVisibility(holder.rlProgress, false);
                   return;
               }
           }
           // Test marks must parse as a float after trimming. For example, 30 marks out of "40"
           // gives 75, shown as "75%" with the bar at 75.
           float mUserPreviousRating = getUserPreviousPerformanceRating(Float.valueOf(testDetails.getTestmarks().trim()), marksSecured);
           // Negative scores are clamped to 0 so the bar and the text never go below zero.
           if (mUserPreviousRating < 0)
               mUserPreviousRating = 0;
           holder.mTvPercent.setText(truncateZerosAndAppendWithPercent(TestUtils.formatUpToTwoDecimalPlaces(mUserPreviousRating)));
           holder.pbTest.setProgress((int) mUserPreviousRating);
       }
   }




    /**
     * The report button is labelled "View Solution", which handleTestBtnClick maps to the solution
     * screen.
     */
    private void setWrittenTestTypeViews(TestCardViewHolder holder, TestListingData testDetails) {
       setViewVisibility(holder.tvTakeTest, true);
       setViewVisibility(holder.mTvViewReport, true);

       holder.mTvViewReport.setText("View Solution");

       setViewEnableStatus(holder.tvTakeTest,true);
       setViewEnableStatus(holder.mTvViewReport,true);



   }


    private void setTestName(TestCardViewHolder holder, int pos, TestListingData testDetails) {
       // If the first item is the NEET practice card, it occupies index 0, so positions are used
       // as-is; otherwise they are shifted by one. Either way the first test reads "Test-1".
       String testName = "Test-" + (getDataItem(0).getMnCardType() == ChapterTestListingCardsType.NEET_PRACTICE_QUESTION_CARD ? pos : pos + 1);
       holder.mTvTestTitle.setText(testName);
       // The generated name is also stored on the item as its display name.
       testDetails.setTestDisplayName(testName);
   }

    private void setTestDuration(TestCardViewHolder holder, TestListingData testDetails) {
       // There is no else branch and no null check: a "0" duration leaves the row's current
       // visibility unchanged, and a null duration throws.
       if (!testDetails.getDuration().equals("0")) {
           holder.llDuration.setVisibility(View.VISIBLE);
           String mTestDuration = testDetails.getDuration() + " mins";
           holder.mTvDurationValue.setText(mTestDuration);
       }
   }

    /**
     * Features "2" and "1" give "Written" and "MCQ", "3" gives an empty badge, and any other value
     * keeps the old text while the badge is still made visible.
     */
    private void setTestType(TestCardViewHolder holder, TestListingData testDetails) {
       setViewVisibility(holder.mTvTestType, true);
       String testFeature = testDetails.getTestFeature();
       if (testFeature.equals("2")) {
           holder.mTvTestType.setText("Written");
       } else if (testFeature.equals("1")) {
           holder.mTvTestType.setText("MCQ");
       } else if(testFeature.equals("3")){
           holder.mTvTestType.setText("");
       }



   }

    private TestListingData getDataItem(int position) {
       return testList.get(position);
   }

    /**
     * Uses INVISIBLE through setViewVisibility, so the hidden views keep their layout space; the
     * duration text is also cleared.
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
     * Only an access value of exactly "0" shows the lock overlay; every other value hides it.
     */
    private void setLockView(String hasAccess, TestCardViewHolder holder) {
       if (hasAccess.equals("0")) {
           setViewVisibility(holder.rlLockReport, true);
       } else {
           setViewVisibility(holder.rlLockReport, false);
       }
   }

    /**
     * Hidden views become INVISIBLE, not GONE, so they still take up layout space, unlike the GONE
     * calls used for the take button and the practice card's labels.
     */
    private void setViewVisibility(View view, boolean isVisible) {
       if (isVisible) {
           view.setVisibility(View.VISIBLE);
       } else {
           view.setVisibility(View.INVISIBLE);
       }
   }

    // Passing true disables the view, false enables it.
    private void setViewEnableStatus(TextView view, boolean isEnable) {
       if (isEnable) {
           view.setEnabled(false);
       } else {
           view.setEnabled(true);
       }
   }

    /**
     * Strips a ".00" ending and adds a percent sign: "75.00" becomes "75%", ".00" alone becomes
     * "0%", and "66.67" has no ".00", so "%" is appended to give "66.67%". An empty string is
     * returned unchanged.
     */
    private String truncateZerosAndAppendWithPercent(String result) {
       if (result.equalsIgnoreCase(".00")) {
           result = result.replace(".00", "0%");
       } else {
           result = result.replace(".00", "%");
       }
       if (!TextUtils.isEmpty(result))
           if (!(result.endsWith("%"))) {
               result += "%";
           }
       return result;
   }


    @Override
   public int getItemCount() {
       // A null or empty list gives 0, so the binders are never called without data.
       return (testList == null || testList.size() == 0) ? 0 : testList.size();
   }


    @Override
   public int getItemViewType(int position) {
       // The item's card type doubles as the view type, tying onCreateViewHolder and
       // onBindViewHolder to the same constants.
       return testList.get(position).getMnCardType();
   }

    /**
     * Caches the views of the test-card layout once per holder so binding does not repeat
     * findViewById.
     */
    public class TestCardViewHolder extends RecyclerView.ViewHolder {
       public final View mView;
       private final TextView mTvDurationValue;
       private final TextView mTvTestTitle;
       private final TextView mTvTestType;
       private final TextView mTvViewReport;
       private final TextView mTvPercent;
       private final TextView tvTakeTest;
       private final View rlProgress;
       private final View llDuration;
       private final RelativeLayout rlLockReport;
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

    /**
     * Caches the practice card's button, headers and progress meter; the header background, top
     * header, browse row and completion label are instead looked up from itemView on each bind.
     */
    class NeetPracticeTestCardViewHolder extends RecyclerView.ViewHolder {
       private TextView tvBtnTestStatus;
       private TextView tvAttemptedHeader;
       private ProgressBar progressMeter;
       private TextView tvAccuracyHeader;
       private Switch sw;


       public NeetPracticeTestCardViewHolder(View itemView) {
           super(itemView);

           tvBtnTestStatus = itemView.findViewById(R.id.tvBtnTestStatus);
           tvAttemptedHeader = itemView.findViewById(R.id.tvAttemptedHeader);
           progressMeter = itemView.findViewById(R.id.multiProgress);
           tvAccuracyHeader = itemView.findViewById(R.id.tvAccuracyHeader);
           sw = itemView.findViewById(R.id.switch1);



       }
   }


    /**
     * Returns the score as a percentage of the maximum using float division, e.g. 30 of 40 gives
     * 75.0.
     */
    private float getUserPreviousPerformanceRating(float maxMarks, float marksSecured) {
       return (marksSecured / maxMarks) * 100;
   }
}
