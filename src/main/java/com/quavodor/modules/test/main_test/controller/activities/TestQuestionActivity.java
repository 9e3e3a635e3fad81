package com.quavodor.modules.test.main_test.controller.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.content.model.data.CourseData;
import com.quavodor.modules.content.model.data.Subject;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.test.main_test.controller.fragments.BoardPaperSolutionsFragment;
import com.quavodor.modules.test.main_test.controller.fragments.InputTypeKeyboardTestQuestionFragment;
import com.quavodor.modules.test.main_test.controller.fragments.MCQMultipleSelectTestQuestionFragment;
import com.quavodor.modules.test.main_test.controller.fragments.MCQSingleSelectTestQuestionFragment;
import com.quavodor.modules.test.main_test.controller.fragments.MatrixMatchTypeQuestionFragment;
import com.quavodor.modules.test.main_test.controller.fragments.Question_0_To_9_TypeFragment;
import com.quavodor.modules.test.main_test.controller.fragments.TestBaseFragment;
import com.quavodor.modules.test.main_test.controller.fragments.TestMetaDataInfoBottomSheet;
import com.quavodor.modules.test.main_test.controller.fragments.TestMetaDataInfoFragment;
import com.quavodor.modules.test.main_test.controller.fragments.ViewSolutionBottomSheet;
import com.quavodor.modules.test.main_test.controller.fragments.WrittenTypeTestQuestionFragment;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.QuestionPartData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;
import com.quavodor.modules.test.main_test.utils.TestConstants;
import com.quavodor.modules.test.main_test.utils.TestUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;

public class TestQuestionActivity extends BaseActivity implements TestMetaDataInfoBottomSheet.MetaDataInfoBottomSheetCallbackListener, OnAPIResponseListener, TestBaseFragment.OnFragmentInteractionListener, BoardPaperSolutionsFragment.BoardPaperSolutionsFragmentCallbackListener {

    /**
     * Question list from the last questions response. questionIndex indexes into it, and
     * navigation, saving, counting and the summary lists all read it. It starts empty so size
     * checks work before any response arrives.
     */
    private ArrayList<TestQuestionData> testQuestionDataList = new ArrayList<>();
    /**
     * The next button's text also acts as state: when it reads END, a tap finishes the test
     * instead of advancing.
     */
    private TextView tvNodata, btnNextQuestion, btnPreviousQuestion, tvTimer;
    private TestMetaDataInfoBottomSheet bottomSheet;
    /**
     * Position of the shown question in testQuestionDataList, starting from the launch extra
     * "CurrentQuestion". Navigation can step it past either end; getQuestionData then returns null
     * instead of throwing, and callers treat that as nothing to show or save.
     */
    private int questionIndex = 0;
    private ProgressBar progressBar;
    /**
     * The leave dialog. Every API callback and navigateToTestLauncherActivity close it through
     * closePopUp().
     */
    private AlertDialog closePopUp;
    private CountDownTimer countDownTimer;
    /**
     * Set by setFilteredQuestionsParts. Its entries are returned by getFilteredQuestionIndex and
     * assigned straight to questionIndex, so they act as positions in testQuestionDataList. Once
     * it is cleared, navigation steps one question at a time again.
     */
    private ArrayList<Integer> filteredQuestionsIdsList;
    private BoardPaperSolutionsFragment boardPaperSolutionsFragment;
    private FloatingActionButton fab;
    private CardView cvBottom;
    /**
     * isTimerStarted becomes true in initTimer and is not reset in this class, so onResume
     * restarts the countdown only after the first start.
     */
    private boolean isTimerStarted, shouldLogEvents;
    private int testCategory;
    /**
     * Sync period in timer ticks, taken from remote config. A sync fires when timeTaken is a
     * multiple of it. Because timeTaken returns to 0 after every save, a period of 30 syncs at 30
     * s, 60 s and so on after the last save.
     */
    private long questionTimeTakenSyncTime;

    /**
     * END and NEXT are written to, and compared with, the next button's text. PAUSE_TEST and
     * STOP_TEST are the captions passed to showClosePopUp.
     */
    interface ActionBtnCaption {
        String END = "END";
        String NEXT = "NEXT";
        String PAUSE_TEST = "PAUSE_TEST";
        String STOP_TEST = "STOP_TEST";
    }

    /**
     * Tells getFilteredQuestionIndex which way to step the filter position. NUTRAL matches neither
     * test, so the position stays where it is.
     */
    interface Operator {
        String INCREMENT = "++";
        String DECREMENT = "--";
        String NUTRAL = "";
    }

    /**
     * Passed to the question-list sheet and to the tablet fragment under "receiver". A result
     * carrying "TestQuestionId" jumps to that question. The Handler is created while the activity
     * is built, so results are delivered on that thread's looper.
     */
    private ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            onReceiveResultData(resultData);
        }
    };
    /**
     * timeLeft is the number of seconds remaining and drops by one each tick. timeTaken is the
     * number of seconds spent since the last save of the current question. totalTime comes from
     * "testDuration" and seeds timeLeft.
     */
    private int filteredQuestionIndex = 0, totalTime = 0, timeTaken = 0, timeLeft = 0;
    /**
     * Compared each tick with the whole seconds remaining; when they are equal, the timer text
     * turns orange.
     */
    private int warningTime;
    private Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isThisActivity10InchCompatible = 1;
        super.onCreate(savedInstanceState);
        // Both remote config values are read once per creation. The threshold is used only as the
        // sync period in startTimer.
        questionTimeTakenSyncTime = FirebaseRemoteConfig.getInstance().getLong("test_timer_update_threshold");
        shouldLogEvents = FirebaseRemoteConfig.getInstance().getBoolean("test_event_logging");
        // Views must exist before setupToolbar, and before any API response touches them. initData
        // merges an extra into the launch intent before the extras are read.
        initViews();
        initData();
        Bundle bundle = getIntent().getExtras();


        if (bundle == null) {

            showLongToast("Sorry! Something went wrong. Please try again later.");

            finish();
        }


        // Category 5 selects the questions request by user id and the leave dialog that has no
        // Pause button.
        testCategory = bundle.getInt("testCategory", -1);

        totalTime = bundle.getInt("testDuration", 0 );


        String passedTestName = bundle.getString("passedTestName", "");
        // "CurrentQuestion" counts from 1, so 3 gives questionIndex 2. A value of 0, or no value,
        // leaves the index at 0.
        int currentQuestion = bundle.getInt("CurrentQuestion", 0);
        if (currentQuestion > 0) {
            questionIndex = currentQuestion - 1;
        }
        timeLeft = totalTime;


        setupToolbar(passedTestName);
        getQuestions();
    }

    private void getQuestions() {

        Bundle bundle = getIntent().getExtras();

        bundle.getInt("testCategory", -1);

        String testFeature = bundle.getString("testFeature", "");

        // A missing feature reads as "" and takes the default, regular path.
        switch (testFeature) {
            case "4":
                getBoardPaperTestQuestions();
                break;
            default:
                getTestQuestionsData();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The countdown is cancelled in onPause and rebuilt here from timeLeft, so time spent in
        // the background is neither counted nor displayed.
        if (isTimerStarted) {
            initTimer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
    }

    private void getTestQuestionsData() {
        // Category 5 fetches by user id but uses the same request tag, so onAPIResponse handles
        // both kinds of list through onTestQuestionApiResponse.
        if (getIntent().getExtras().getInt("testCategory", -1) == 5) {
            getTGTestQuestions();
        } else {
            showProgressBar(progressBar);
            String testId = getIntent().getStringExtra("testId");
            new TestManager(new TestParser(), this).getTestQuestions("request_tag_get_questions", testId);
        }
    }


    /**
     * The fragment receives all launch extras plus the question under "questionData". Types 3 and
     * 7 share the 0-to-9 fragment, and 5 and 8 share the written one. An unknown type renders
     * nothing but is still logged as DISP_QUE.
     */
    private void renderQuestion(TestQuestionData data) {

        Bundle bundle = getIntent().getExtras();
        bundle.putParcelable("questionData", data);

        switch (data.getType()) {
            case TestConstants.QUESTION_TYPE.MCQ_SINGLE_SELECT:
                Fragment mcqSingleSelectTestQuestionFragment = MCQSingleSelectTestQuestionFragment.newInstance(bundle);
                commitFragment(mcqSingleSelectTestQuestionFragment);
                ((MCQSingleSelectTestQuestionFragment) mcqSingleSelectTestQuestionFragment).setOnFragmentInteractionListener(this);
                break;
            case TestConstants.QUESTION_TYPE.MCQ_MULTIPLE_SELECT:
                Fragment mcqMultipleSelectTestQuestionFragment = MCQMultipleSelectTestQuestionFragment.newInstance(bundle);
                commitFragment(mcqMultipleSelectTestQuestionFragment);
                ((MCQMultipleSelectTestQuestionFragment) mcqMultipleSelectTestQuestionFragment).setOnFragmentInteractionListener(this);
                break;
            case TestConstants.QUESTION_TYPE.Q_TYPE_0_9_CHOICE_1ST_PLACE:
                Fragment question0To9FirstPlaceFragment = Question_0_To_9_TypeFragment.newInstance(bundle);
                commitFragment(question0To9FirstPlaceFragment);
                ((Question_0_To_9_TypeFragment) question0To9FirstPlaceFragment).setOnFragmentInteractionListener(this);
                break;
            case TestConstants.QUESTION_TYPE.MATRIX_MATCH:
                Fragment matrixMatchTypeQuestionFragment = MatrixMatchTypeQuestionFragment.newInstance(bundle);
                commitFragment(matrixMatchTypeQuestionFragment);
                ((MatrixMatchTypeQuestionFragment) matrixMatchTypeQuestionFragment).setOnFragmentInteractionListener(this);
                break;
            case TestConstants.QUESTION_TYPE.Q_TYPE_INPUT_TYPE_KEYBOARD:
                Fragment inputTypeKeyboardTestQuestionFragment = InputTypeKeyboardTestQuestionFragment.newInstance(bundle);
                commitFragment(inputTypeKeyboardTestQuestionFragment);
                ((InputTypeKeyboardTestQuestionFragment) inputTypeKeyboardTestQuestionFragment).setOnFragmentInteractionListener(this);
                break;
            case TestConstants.QUESTION_TYPE.Q_TYPE_DESCRIPTIVE:
            case TestConstants.QUESTION_TYPE.WRITTEN_TYPE:
                Fragment writtenTypeTestQuestionFragment = WrittenTypeTestQuestionFragment.newInstance(bundle);
                commitFragment(writtenTypeTestQuestionFragment);
                ((WrittenTypeTestQuestionFragment) writtenTypeTestQuestionFragment).setOnFragmentInteractionListener(this);
                break;
            case TestConstants.QUESTION_TYPE.Q_TYPE_0_9_CHOICE_10TH_PLACE:
                Fragment question0To9TypeFragment = Question_0_To_9_TypeFragment.newInstance(bundle);
                commitFragment(question0To9TypeFragment);
                ((Question_0_To_9_TypeFragment) question0To9TypeFragment).setOnFragmentInteractionListener(this);
                break;
            default:
                break;
        }
        // Logged for every call, with the question's flow number as the value.
        new TestManager().addUserEvent(TestConstants.UserEvents.DISP_QUE, data.getQuestionFlow() + "");
    }


    /**
     * Replaces whatever is in rlQuestionContainer; the board-paper fragment uses the same
     * container. commitAllowingStateLoss lets a response that arrives after onSaveInstanceState
     * still swap the fragment without throwing IllegalStateException.
     */
    private void commitFragment(final Fragment fragment) {

        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.rlQuestionContainer, fragment);
            try {
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Merges a fixed "chapterName" extra into the launch intent, so later reads of the extras
     * include it.
     */
    private void initData() {
        Bundle bundle = new Bundle();
        bundle.putString("chapterName", "Cell Structure and Foundation");
        getIntent().putExtras(bundle);
    }


    /**
     * The floating button stays hidden until a non-empty question list arrives in
     * onTestQuestionApiResponse. It opens the same question list as onClickMore.
     */
    private void initViews() {
        setContentView(R.layout.activity_test_question);

        tvNodata = (TextView) findViewById(R.id.tvNodata);
        toolbar = (Toolbar) findViewById(R.id.toolBar);

        btnNextQuestion = (TextView) findViewById(R.id.btnNextQuestion);
        btnPreviousQuestion = (TextView) findViewById(R.id.btnPreviousQuestion);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tvTimer = (TextView) findViewById(R.id.tvTimer);

        cvBottom = (CardView) findViewById(R.id.cvBottom);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMetaDataQuestionBottomSheet();
            }
        });

    }

    public void onClickMore(View v) {
        openDetailQuestionInBottomSheet();
    }

    /**
     * Only the next and previous buttons are handled; other ids do nothing.
     */
    public void onClickView(View v) {

        int id = v.getId();

        switch (id) {

            case R.id.btnNextQuestion:
                // The END caption is set when the index reaches the last question, so the tap
                // after that ends the test instead of stepping past the list.
                if (btnNextQuestion.getText().toString().equalsIgnoreCase(ActionBtnCaption.END)) {
                    new TestManager().addUserEvent(TestConstants.UserEvents.FINISH, "");
                    finishTest();
                } else {
                    onclickNextBtn();
                    if (isLastQuestionReached()) {
                        btnNextQuestion.setText(ActionBtnCaption.END);
                    } else {
                        btnNextQuestion.setText(ActionBtnCaption.NEXT);
                    }

                }
                // Also resets the next button's caption, so both buttons match the new index.
                setPreviousBtnVisibility();
                break;
            case R.id.btnPreviousQuestion:
                onclickPreviousBtn();
                break;
        }

    }

    /**
     * Clearing the filter first means opening the list always returns navigation to one question
     * at a time. One summary is built per question, in list order.
     */
    private void openDetailQuestionInBottomSheet() {
        resetAppliedFilter();
        ArrayList<QuestionPartData> questionPartDataList = new ArrayList<>();

        for (int i = 0; i < testQuestionDataList.size(); i++) {
            TestQuestionData questionData = testQuestionDataList.get(i);
            QuestionPartData dataPart = new QuestionPartData();
            dataPart.setQuestionId(questionData.getQuestionId());
            dataPart.setQuestionFlow(questionData.getQuestionFlow());
            dataPart.setSectionId(questionData.getTestSectionId());
            dataPart.setPartId(questionData.getTestPartId());
            dataPart.setPartName(questionData.getTestPartName());
            dataPart.setAttemptStatus(questionData.getAttemptStatus());
            dataPart.setMarkQuestionStatus(questionData.isMarkQuestionStatus());
            questionPartDataList.add(dataPart);
        }

        Bundle bundle = getIntent().getExtras();
        // "questionPart" and "currentQuestionIndex" are added only when questionIndex points at a
        // real question. With an empty list the sheet gets only the empty summary list and the
        // receiver.
        if (!questionPartDataList.isEmpty()) {
            TestQuestionData currentQuestionData = getQuestionData();
            if (currentQuestionData != null) {
                bundle.putInt("questionPart", currentQuestionData.getTestPartId());
                bundle.putInt("currentQuestionIndex", questionIndex);
            }
        }

        bundle.putSerializable("QuestionPartDataList", questionPartDataList);
        bundle.putParcelable("receiver", resultReceiver);

        bottomSheet = TestMetaDataInfoBottomSheet.newInstance(bundle);
        bottomSheet.setCallBackListener(this);
        bottomSheet.show(getSupportFragmentManager(), "bottomSheetDialog");

    }


    /**
     * Routes the jump result the same way getQuestions routes loading: "4" goes to board paper,
     * anything else to a regular test.
     */
    private void onReceiveResultData(Bundle resultData) {
        Bundle bundle = getIntent().getExtras();

        if (bundle == null) {
            showLongToast("Sorry! Something went wrong. Please try again later.");
            finish();
        }

        bundle.getInt("testCategory", -1);
        String testFeature = bundle.getString("testFeature", "");

        switch (testFeature) {
            case "4":
                onReceiveResultBoardPaperSolution(resultData);
                break;
            default:
                onReceiveResultTestQuestion(resultData);
                break;
        }
    }

    /**
     * Board-paper jumps save nothing. They go through setQuestionIndex with the neutral operator,
     * which keeps any active filter at its current entry.
     */
    private void onReceiveResultBoardPaperSolution(Bundle resultData) {
        if(bottomSheet != null){
            bottomSheet.dismiss();
        }
        if (testQuestionDataList == null || testQuestionDataList.isEmpty()) {
            showLongToast("Sorry! Something went wrong. Please try again later.");
            return;
        }


        for (int i = 0; i < testQuestionDataList.size(); i++) {
            TestQuestionData data = testQuestionDataList.get(i);
            if (data.getQuestionId() == resultData.getInt("TestQuestionId")) {
                setQuestionIndex(i, "");
                setBoardPaperQuestionData();
                break;
            }
        }
    }

    /**
     * Unlike the board-paper path, this sets questionIndex directly and skips the filter.
     */
    private void onReceiveResultTestQuestion(Bundle resultData) {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }

        if (testQuestionDataList == null || testQuestionDataList.isEmpty()) {
            showLongToast("Sorry! Something went wrong. Please try again later.");
            return;
        }


        for (int i = 0; i < testQuestionDataList.size(); i++) {
            TestQuestionData data = testQuestionDataList.get(i);
            if (data.getQuestionId() == resultData.getInt("TestQuestionId")) {
                // Runs before questionIndex changes, because saveCurrentQuestion posts the
                // question at the current index. Reversing the two would save the target question
                // and lose the current one's answer and time.
                saveCurrentQuestion("request_tag_post_test_questions_status_to_server");
                new TestManager().addUserEvent(TestConstants.UserEvents.JUMP_QUE, "" + testQuestionDataList.get(i).getQuestionFlow());
                questionIndex = i;
                setQuestionData();
                // Updates the tablet side list with the new current question; on phones it does
                // nothing.
                onRefresh10InchTabData();
                break;
            }
        }
    }


    /**
     * Pause and Stop both dismiss the sheet and open the same leave dialog; the choice to pause or
     * end is made in the dialog.
     */
    @Override
    public void onclickPauseBtn() {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }

        showClosePopUp(ActionBtnCaption.PAUSE_TEST);
    }

    @Override
    public void onclickStopBtn() {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }

        showClosePopUp(ActionBtnCaption.STOP_TEST);
    }

    /**
     * Restarts the filter at its first entry, with the positions computed by TestManager from the
     * current answers and marks.
     */
    @Override
    public void setFilteredQuestionsParts(int filterType) {
        filteredQuestionIndex = 0;
        filteredQuestionsIdsList = new TestManager().getFilteredQuestionsList(testQuestionDataList, filterType);
        MLog.d("filteredQuestionsIdsList", "" + filteredQuestionsIdsList);

    }


    /**
     * Steps through the filter and returns the position to show. With [4,7,9] and the filter index
     * at 0, INCREMENT moves it to 1 and returns 7, so the first entry is passed over on the first
     * step. Stepping below 0 or past the last entry clears the list and returns questionIndex,
     * which the caller has already moved by one.
     */
    private int getFilteredQuestionIndex(String operator) {
        if (filteredQuestionsIdsList == null || filteredQuestionsIdsList.isEmpty()) {
            return questionIndex;
        }

        if (operator.equalsIgnoreCase(Operator.INCREMENT) && filteredQuestionIndex < filteredQuestionsIdsList.size()) {
            filteredQuestionIndex++;
        }

        if (operator.equalsIgnoreCase(Operator.DECREMENT) && filteredQuestionIndex >= 0) {
            filteredQuestionIndex--;
        }

        if (filteredQuestionIndex < 0 || filteredQuestionIndex >= filteredQuestionsIdsList.size()) {
            filteredQuestionsIdsList.clear();
            return questionIndex;
        }

        return filteredQuestionsIdsList.get(filteredQuestionIndex);
    }

    /**
     * The start colour is listed twice, so the gradient stops fall at 0, 0.5 and 1. The
     * bottom-left half is solid start colour, and the blend to the end colour happens over the
     * upper-right half.
     */
    private void setGradient(View view, int startColour, int endColour) {
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{startColour, startColour, endColour});

        view.setBackgroundDrawable(gd);
    }


    /**
     * super is not called, so back never closes a timed test directly. Board paper leaves at once
     * with a NAVIGATION_BACK result; every other test asks through the leave dialog.
     */
    @Override
    public void onBackPressed() {
        Bundle bundle = getIntent().getExtras();
        String testFeature = bundle.getString("testFeature", "");
        if (testFeature.equalsIgnoreCase("4")) {
            navigateToTestLauncherActivity("NAVIGATION_BACK");
        } else {
            showClosePopUp(ActionBtnCaption.PAUSE_TEST);
        }
    }


    /**
     * Callers pass ++questionIndex or --questionIndex, so the field has already moved by one
     * before this runs. An active filter then replaces that value with the filter's next entry.
     */
    private void setQuestionIndex(int index, String operator) {
        questionIndex = index;
        if (filteredQuestionsIdsList != null && filteredQuestionsIdsList.size() > 0) {
            questionIndex = getFilteredQuestionIndex(operator);
        }
    }


    /**
     * The board-paper path only moves and redraws. The regular path logs the event, saves the
     * question being left, then moves, so the save uses the old index.
     */
    private void onclickNextBtn() {
        Bundle bundle = getIntent().getExtras();
        String testFeature = bundle.getString("testFeature", "");

        switch (testFeature) {
            case "4":
                setQuestionIndex(++questionIndex, Operator.INCREMENT);
                setBoardPaperQuestionData();
                break;
            default:
                new TestManager().addUserEvent(TestConstants.UserEvents.NEXT_QUE, "");
                TestQuestionData questionData = getQuestionData();
                if (questionData == null) {
                    return;
                }
                saveCurrentQuestion("request_tag_post_test_questions_status_to_server");
                setQuestionIndex(++questionIndex, Operator.INCREMENT);
                setQuestionData();
                break;
        }


    }

    /**
     * Mirrors onclickNextBtn. Here the previous-question event is logged before the null check, so
     * it is recorded even when nothing is shown.
     */
    private void onclickPreviousBtn() {
        Bundle bundle = getIntent().getExtras();
        String testFeature = bundle.getString("testFeature", "");

        switch (testFeature) {
            case "4":
                setQuestionIndex(--questionIndex, Operator.DECREMENT);
                setBoardPaperQuestionData();
                break;
            default:
                TestQuestionData questionData = getQuestionData();
                new TestManager().addUserEvent(TestConstants.UserEvents.PREV_QUE, "");
                if (questionData == null) {
                    return;
                }
                saveCurrentQuestion("request_tag_post_test_questions_status_to_server");
                setQuestionIndex(--questionIndex, Operator.DECREMENT);
                setQuestionData();
                break;
        }

    }

    /**
     * The previous button hides at index 0 or below. The next button's caption becomes END on the
     * last question and NEXT before it.
     */
    private void setPreviousBtnVisibility() {
        if (questionIndex <= 0) {
            btnPreviousQuestion.setVisibility(View.GONE);
        } else {
            btnPreviousQuestion.setVisibility(View.VISIBLE);
        }

        if (isLastQuestionReached()) {
            btnNextQuestion.setText(ActionBtnCaption.END);
        } else {
            btnNextQuestion.setText(ActionBtnCaption.NEXT);
        }
    }

    /**
     * The next button hides only for a negative index, which happens after moving back from a
     * cleared filter or from position 0.
     */
    private void setNextBtnVisibility() {
        if (questionIndex >= 0) {
            btnNextQuestion.setVisibility(View.VISIBLE);
        } else {
            btnNextQuestion.setVisibility(View.GONE);
        }
    }


    /**
     * The position is stored on the question before renderQuestion puts the question into the
     * fragment's arguments.
     */
    private void setQuestionData() {

        TestQuestionData data = getQuestionData();
        if (data == null) {
            return;
        }
        data.setQuestionIndex(questionIndex);
        renderQuestion(data);
        setNextBtnVisibility();
        setPreviousBtnVisibility();
    }

    /**
     * Returns null for a missing or empty list, or for an index outside 0 to size-1. For a
     * 10-question list, index 10 gives null.
     */
    private TestQuestionData getQuestionData() {
        TestQuestionData data = null;
        if (testQuestionDataList == null || testQuestionDataList.isEmpty() || questionIndex < 0 || questionIndex >= testQuestionDataList.size()) {
            return data;

        }

        data = testQuestionDataList.get(questionIndex);


        return data;
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // Every callback first clears the dialog and progress indicators, whatever the tag.
        closePopUp();
        hideProgressBar(progressBar);
        hideProgressDialog();
        if (appData != null) {
            // Any failed response, including a background save or sync, goes to handleCommonErrors
            // and then closes the activity. A null appData is ignored.
            if (appData.isSucceeded()) {
                switch (tag) {
                    case "request_tag_get_questions":
                        onTestQuestionApiResponse(appData);
                        break;
                    case "board_paper_data":
                        onBoardPaperTestQuestionApiResponse(appData);
                        break;
                    case "request_tag_post_test_questions_status_to_server":
                        new TestManager().clearUserLogEvent();
                        break;
                    case "SYNC_QUESTION_TIME_TAKEN":
                        new TestManager().clearUserLogEvent();
                        break;
                    case "request_tag_pause_test":
                        new TestManager().clearUserLogEvent();
                        navigateToTestLauncherActivity("NAVIGATION_BACK");
                        break;
                    // Second step of ending a regular test: the current question was just saved,
                    // and now the whole list is posted through finishMcqTest.
                    case "request_tag_end_test":
                        showProgressDialog();
                        String testId = getIntent().getStringExtra("testId");
                        int testUserId = getIntent().getExtras().getInt("testUserId", 0);
                        int expirationId = getIntent().getIntExtra("TestExpirationId", 0);
                        Bundle bundle = getIntent().getExtras();
                        final String testFeature = bundle.getString("testFeature", "");
                        final int testCategory = bundle.getInt("testCategory", -1);
                        new TestManager(new TestParser(), this).finishMcqTest("request_tag_finish_mcq_test", testQuestionDataList, testUserId, testId, expirationId, testCategory, testFeature);
                        break;
                    case "request_tag_finish_descriptive_test":
                        new TestManager().clearUserLogEvent();
                        navigateToTestLauncherActivity("NAVIGATION_BACK");
                        break;
                    case "request_tag_finish_mcq_test":
                        new TestManager().clearUserLogEvent();
                        Bundle bundle2 = getIntent().getExtras();
                        String testFeature2 = bundle2.getString("testFeature", "");
                        String testEndDate = bundle2.getString("TEST_END_DATE", "");

                        // TestUtils decides from the test end date and feature whether the caller
                        // is told to open the report or just go back.
                        if (TestUtils.canNavigateToReportScreen(testEndDate, testFeature2)) {
                            navigateToTestLauncherActivity("View Report");
                        } else {
                            navigateToTestLauncherActivity("NAVIGATION_BACK");
                        }
                        break;
                    case "get_test_stats_tag":
                        onTestStatsApiResponse(appData);
                }
            } else {
                handleCommonErrors(appData);
                finish();
            }
        }
    }

    @Override
    public void onInternalServerError(String error, String tag) {
        closePopUp();
        hideProgressBar(progressBar);
        hideProgressDialog();
        // If the stats request fails, the countdown still starts from the launch duration, so the
        // test can go on. Other server errors only show a toast.
        if(tag.equalsIgnoreCase("get_test_stats_tag")){
            initTimer();
        } else {
            showShortToast(error);
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String type) {
        closePopUp();
        hideProgressBar(progressBar);
        hideProgressDialog();
        // A parsing error on the stats request shows no message; other parsing errors show the
        // exception text.
        if(!type.equalsIgnoreCase("get_test_stats_tag")){
            showShortToast(e.getMessage());
        }
    }

    /**
     * The response maps a test id to a list of attempts, and only the first attempt for this test
     * is looked at. The countdown starts at the end whether or not a history was applied.
     */
    public void onTestStatsApiResponse(AppData appData) {
        HashMap<String, List<AttemptHistoryData>> tmp = (HashMap<String, List<AttemptHistoryData>>) appData.getData();
        String testId = getIntent().getStringExtra("testId");

        if (tmp != null && !tmp.isEmpty() && tmp.containsKey(testId)) {
            List<AttemptHistoryData> list = tmp.get(testId);
            // a status of 2 means the attempt has already been completed
            if (list != null && list.size() > 0 && !String.valueOf(list.get(0).getStatus()).equals("2")) {
                AttemptHistoryData data = list.get(0);
                if (data != null) {
                    // Must run before reInitialiseTimerParams, which adds to the time that this
                    // call restores. With 40 s from history and 15 s of current-question time, the
                    // question ends up at 55 s; reversing the calls would overwrite the 15 s.
                    setAttemptHistoryData(data);
                    reInitialiseTimerParams(data);
                }
            }
        }
        initTimer();
    }

    /**
     * Stopping first means only one CountDownTimer ever runs, even when onResume and the stats
     * callbacks both start it.
     */
    private void initTimer() {
        isTimerStarted = true;
        stopTimer();
        startTimer();
    }

    /**
     * Sends back all launch extras plus "testScreenNavigation" ("NAVIGATION_BACK" or "View
     * Report") with RESULT_OK. Stopping the timer first keeps a late onFinish from starting
     * another finish.
     */
    private void navigateToTestLauncherActivity(String navigteTo) {
        closePopUp();
        hideProgressBar(progressBar);
        hideProgressDialog();
        Bundle bundle = getIntent().getExtras();
        bundle.putString("testScreenNavigation", navigteTo);
        Intent returnIntent = new Intent();
        returnIntent.putExtras(bundle);
        setResult(RESULT_OK, returnIntent);

        stopTimer();
        finish();
    }


    private void onTestQuestionApiResponse(AppData appData) {
        testQuestionDataList = (ArrayList<TestQuestionData>) appData.getData();
        // An empty or missing list shows the no-data text and hides the navigation buttons and the
        // timer, so nothing else can be triggered.
        if (testQuestionDataList == null || testQuestionDataList.isEmpty()) {
            tvNodata.setVisibility(View.VISIBLE);
            btnNextQuestion.setVisibility(View.GONE);
            btnPreviousQuestion.setVisibility(View.GONE);
            stopTimer();
            tvTimer.setVisibility(View.GONE);
            return;
        }
        // The stats request is sent before the first question is drawn. Its response changes the
        // same question objects and then starts the countdown.
        getTestStats();

        if (checkIsTablet10Inch()) {
            setDataFor10InchTab();
        } else {
            setDataForMobile();
        }
        fab.setVisibility(View.VISIBLE);
    }

    /**
     * Questions are indexed by id so each history entry finds its question directly; history
     * entries for unknown ids are skipped.
     */
    private void setAttemptHistoryData(AttemptHistoryData data) {

        HashMap<Integer, TestQuestionData> hashMap = new HashMap<>();

        for (int i = 0; i < testQuestionDataList.size(); i++) {
            hashMap.put(testQuestionDataList.get(i).getQuestionId(), testQuestionDataList.get(i));
        }

        if (data == null || data.getQuestionHistory() == null || data.getQuestionHistory().size() <= 0) {
            return;
        }
        for (int i = 0; i < data.getQuestionHistory().size(); i++) {
            TestQuestionData questionData = hashMap.get(data.getQuestionHistory().get(i).getTestQuestionId());
            if (questionData == null) {
                continue;
            }
            questionData.setLastresumedQuestionHistory(data.getQuestionHistory().get(i));
            if (questionData.getLastresumedQuestionHistory() == null) {
                continue;
            }
            questionData.setMarkQuestionStatus(questionData.getLastresumedQuestionHistory().getIsReview());
            questionData.setUserSelectedOptions(questionData.getLastresumedQuestionHistory().getChoosenOption());
            questionData.setTimeTaken(questionData.getLastresumedQuestionHistory().getTimeTaken());
            String userSelectedOptions = questionData.getUserSelectedOptions();

            // A marked question becomes attempted-and-marked or not-attempted-and-marked,
            // depending on whether a saved answer exists. An unmarked question with an answer
            // becomes attempted. An unmarked question without one keeps the status it came with
            // from the server.
            if (questionData.isMarkQuestionStatus()) {
                if (TextUtils.isEmpty(userSelectedOptions)) {
                    questionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.NOT_ATTEMPTED_AND_MARKED);
                } else {
                    questionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.ATTEMPTED_AND_MARKED);
                }
            } else {
                if (!TextUtils.isEmpty(userSelectedOptions)) {
                    questionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.ATTEMPTED);
                }
            }

        }
    }

    /**
     * Board-paper loading sends no stats request, so no countdown is ever started for it.
     */
    private void onBoardPaperTestQuestionApiResponse(AppData appData) {
        testQuestionDataList = (ArrayList<TestQuestionData>) appData.getData();
        if (testQuestionDataList == null || testQuestionDataList.isEmpty()) {
            tvNodata.setVisibility(View.VISIBLE);
            return;
        }

        setBoardPaperQuestionData();
    }

    /**
     * Relies on boardPaperSolutionsFragment, which is created in getBoardPaperTestQuestions before
     * the request is sent. An out-of-range index shows the no-data text and leaves the fragment on
     * its previous question.
     */
    private void setBoardPaperQuestionData() {
        TestQuestionData data = getQuestionData();
        if (data == null) {
            tvNodata.setVisibility(View.VISIBLE);
            return;
        }

        data.setQuestionIndex(questionIndex);
        setNextBtnVisibility();
        setPreviousBtnVisibility();
        boardPaperSolutionsFragment.setData(data);
        TextView tvViewSolution = (TextView) findViewById(R.id.btnViewSolution);
        tvViewSolution.setVisibility(View.VISIBLE);
        tvTimer.setVisibility(View.GONE);

        final TestQuestionData finalData = data;
        // The listener is replaced on every call and captures this question, so View Solution
        // always opens the question currently shown.
        tvViewSolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("TestQuestionData", finalData);
                ViewSolutionBottomSheet bottomSheet = null;
                bottomSheet = ViewSolutionBottomSheet.newInstance(bundle);
                bottomSheet.show(getSupportFragmentManager(), "bottomSheetDialog");
            }
        });

    }


    /**
     * Looks the tablet fragment up by the tag given in setDataFor10InchTab. If it is missing,
     * setDataFor10InchTab builds it, which also redraws the current question. Otherwise a fresh
     * summary bundle is pushed into the existing fragment.
     */
    private void refreshMetaDataFragData() {
        TestMetaDataInfoFragment fragmentByTag = (TestMetaDataInfoFragment) getSupportFragmentManager().findFragmentByTag("TestMetaDataInfoFragmentTag");
        if (fragmentByTag == null) {
            setDataFor10InchTab();
            return;
        }
        ArrayList<QuestionPartData> questionPartDataList = new ArrayList<>();
        for (int i = 0; i < testQuestionDataList.size(); i++) {
            TestQuestionData questionData = testQuestionDataList.get(i);
            QuestionPartData dataPart = new QuestionPartData();
            dataPart.setQuestionId(questionData.getQuestionId());
            dataPart.setQuestionFlow(questionData.getQuestionFlow());
            dataPart.setSectionId(questionData.getTestSectionId());
            dataPart.setPartId(questionData.getTestPartId());
            dataPart.setPartName(questionData.getTestPartName());
            dataPart.setAttemptStatus(questionData.getAttemptStatus());
            dataPart.setMarkQuestionStatus(questionData.isMarkQuestionStatus());
            questionPartDataList.add(dataPart);
        }

        Bundle bundle = getIntent().getExtras();
        if (!questionPartDataList.isEmpty()) {
            TestQuestionData currentQuestionData = getQuestionData();
            if (currentQuestionData != null) {
                bundle.putInt("questionPart", currentQuestionData.getTestPartId());
                bundle.putInt("currentQuestionIndex", questionIndex);
            }
        }

        bundle.putSerializable("QuestionPartDataList", questionPartDataList);
        bundle.putParcelable("receiver", resultReceiver);
        fragmentByTag.setBundleData(bundle);
    }

    /**
     * The phone layout has no side list; the question list opens only as a bottom sheet.
     */
    private void setDataForMobile() {
        setQuestionData();
        tvTimer.setVisibility(View.VISIBLE);
        cvBottom.setVisibility(View.VISIBLE);
    }

    /**
     * Draws the current question, then puts the question list into fragmentContainerLayout under
     * the tag that refreshMetaDataFragData searches for.
     */
    private void setDataFor10InchTab() {
        setQuestionData();
        tvTimer.setVisibility(View.VISIBLE);
        cvBottom.setVisibility(View.VISIBLE);

        ArrayList<QuestionPartData> questionPartDataList = new ArrayList<>();
        for (int i = 0; i < testQuestionDataList.size(); i++) {
            TestQuestionData questionData = testQuestionDataList.get(i);
            QuestionPartData dataPart = new QuestionPartData();
            dataPart.setQuestionId(questionData.getQuestionId());
            dataPart.setQuestionFlow(questionData.getQuestionFlow());
            dataPart.setSectionId(questionData.getTestSectionId());
            dataPart.setPartId(questionData.getTestPartId());
            dataPart.setPartName(questionData.getTestPartName());
            dataPart.setAttemptStatus(questionData.getAttemptStatus());
            dataPart.setMarkQuestionStatus(questionData.isMarkQuestionStatus());
            questionPartDataList.add(dataPart);
        }

        Bundle bundle = getIntent().getExtras();
        if (!questionPartDataList.isEmpty()) {
            TestQuestionData currentQuestionData = getQuestionData();
            if (currentQuestionData != null) {
                bundle.putInt("questionPart", currentQuestionData.getTestPartId());
                bundle.putInt("currentQuestionIndex", questionIndex);
            }
        }

        bundle.putSerializable("QuestionPartDataList", questionPartDataList);
        bundle.putParcelable("receiver", resultReceiver);
        Fragment testMetaDataInfoFragment = TestMetaDataInfoFragment.newInstance(bundle);
        if (testMetaDataInfoFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragmentContainerLayout, testMetaDataInfoFragment, "TestMetaDataInfoFragmentTag");
            try {
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((TestMetaDataInfoFragment) testMetaDataInfoFragment).setCallBackListener(this);
        }
    }


    /**
     * True at the last index or beyond it. With 10 questions, index 9 is the last. With an empty
     * list, size-1 is -1, so any index of -1 or more counts as last.
     */
    private boolean isLastQuestionReached() {
        MLog.d("questionCounter", " " + questionIndex + "\t" + testQuestionDataList.size());
        return (questionIndex >= testQuestionDataList.size() - 1);
    }

    /**
     * Counts down from timeLeft seconds in one-second ticks. timeTaken and timeLeft change once
     * per tick, while the displayed time comes from millisUntilFinished. For example, 3725000 ms
     * left gives 1 h, 2 min and 5 s, shown as "01:02:05".
     */
    public void startTimer() {
        countDownTimer = new CountDownTimer(timeLeft * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                timeTaken++;
                timeLeft--;

                int seconds = (int) (millisUntilFinished / 1000) % 60;
                int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)));

                int tempTime = (int) (millisUntilFinished / 1000);

                if (tempTime == warningTime) {
                    tvTimer.setTextColor(Color.parseColor("#ff6c00"));
                }

                tvTimer.setText(getPaddedString(hours) + ":" + getPaddedString(minutes) + ":" + getPaddedString(seconds));
                // A multiple of the period since the last save triggers a sync of the seconds
                // counted so far; timeTaken is not reset here.
                if (timeTaken % questionTimeTakenSyncTime == 0) {
                    syncQuestionTimeTaken();
                }
            }


            // Running out of time ends the test the same way as the END button.
            public void onFinish() {
                new TestManager().addUserEvent(TestConstants.UserEvents.FINISH_TIMER, "");
                finishTest();
            }
        };
        countDownTimer.start();
    }

    /**
     * Clearing the reference makes repeated calls harmless and lets startTimer build a new timer.
     */
    private void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Pads to two digits: 5 gives "05", 12 gives "12", and 100 stays "100".
     */
    private synchronized String getPaddedString(int value) {
        return ((value < 10) ? "0" + value : "" + value);
    }


    /**
     * Category 5 gets the dialog without Pause; all other categories get showTestClosePopUp.
     */
    private void showClosePopUp(String caption) {
        final Bundle bundle = getIntent().getExtras();

        int testCategory = bundle.getInt("testCategory", -1);
        switch (testCategory) {
            case 5:
                showTgClosePopUp(caption);
                break;
            default:
                showTestClosePopUp(caption);
                break;
        }
    }

    private void showTestClosePopUp(String caption) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        TestManager manager = new TestManager();
        // The unattempted count adds TestManager's counts for filter types 2, 4 and 0 over the
        // current list.
        String question = "You have " + (manager.getFilteredQuestionsCount(testQuestionDataList, 2) + manager.getFilteredQuestionsCount(testQuestionDataList, 4) + manager.getFilteredQuestionsCount(testQuestionDataList, 0)) + " Unattempted questions!";
        String pauseTestLine = "\n\nPausing the test will allow you to resume the test at later time.";
        String endTestLine = "\n\nEnding the test will mark this attempt as done and you will be able to view the report.";

        String message = question + pauseTestLine + endTestLine;
        alertDialogBuilder.setTitle("Leave this test ?");
        alertDialogBuilder.setMessage(message);


        alertDialogBuilder.setPositiveButton("End",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        new TestManager().addUserEvent(TestConstants.UserEvents.FINISH_YES, "");
                        finishTest();
                    }
                });
        Bundle bundle = getIntent().getExtras();
        // Pause is offered only when the launch extra "IS_PAUSE" is above 0; without it the dialog
        // has only End and Cancel.
        if (bundle != null && bundle.getInt("IS_PAUSE") > 0) {
            alertDialogBuilder.setNegativeButton("Pause",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            new TestManager().addUserEvent(TestConstants.UserEvents.PAUSE_TEST, "");
                            pauseTest();
                        }
                    });
        }


        alertDialogBuilder.setNeutralButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        new TestManager().addUserEvent(TestConstants.UserEvents.FINISH_NO, "");
                        closePopUp();
                    }
                });

        closePopUp = alertDialogBuilder.create();
        // Not cancelable, so only a button closes it. The countdown keeps running while it is
        // open.
        closePopUp.setCancelable(false);
        closePopUp.show();
    }

    /**
     * Same dialog as showTestClosePopUp, without the pause sentence and without the Pause button.
     */
    private void showTgClosePopUp(String caption) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        TestManager manager = new TestManager();
        String question = "You have " + (manager.getFilteredQuestionsCount(testQuestionDataList, 2) + manager.getFilteredQuestionsCount(testQuestionDataList, 4) + manager.getFilteredQuestionsCount(testQuestionDataList, 0)) + " Unattempted questions!";
        String pauseTestLine = "";
        String endTestLine = "\n\nEnding the test will mark this attempt as done and you will be able to view the report.";
        String message = question + pauseTestLine + endTestLine;

        alertDialogBuilder.setTitle("Leave this test ?");
        alertDialogBuilder.setMessage(message);


        alertDialogBuilder.setPositiveButton("End",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        new TestManager().addUserEvent(TestConstants.UserEvents.FINISH_YES, "");
                        finishTest();
                    }
                });

        alertDialogBuilder.setNeutralButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        new TestManager().addUserEvent(TestConstants.UserEvents.FINISH_NO, "");
                        closePopUp();
                    }
                });

        closePopUp = alertDialogBuilder.create();
        closePopUp.setCancelable(false);
        closePopUp.show();
    }

    /**
     * Does nothing when no dialog has been built or the dialog is already closed.
     */
    private void closePopUp() {
        if (closePopUp != null && closePopUp.isShowing()) {
            closePopUp.cancel();
        }
    }


    /**
     * Saves the current question under the pause tag. That response clears the event log and
     * returns NAVIGATION_BACK, and the progress dialog is hidden by whichever callback arrives.
     */
    private void pauseTest() {
        showProgressDialog();
        saveCurrentQuestion("request_tag_pause_test");
    }

    /**
     * Needs a current question; with an empty list or an out-of-range index the request is
     * ignored. The tracking event is sent before any request.
     */
    private void finishTest() {
        TestQuestionData questionData = getQuestionData();
        if (questionData == null) {
            return;
        }
        showProgressDialog();

        String testType = getIntent().getStringExtra("testType");
        if (TextUtils.isEmpty(testType)) {
            testType = "";
        }

        trackWebEngageEvent();

        // Type "1" saves the current question first; the finish request goes out from that save's
        // response in onAPIResponse. Type "2" finishes without saving the current question. Any
        // other type just returns to the caller.
        if (testType.equalsIgnoreCase("1")) {
            saveCurrentQuestion("request_tag_end_test");
        } else if (testType.equalsIgnoreCase("2")) {
            String testId = getIntent().getStringExtra("testId");
            new TestManager(new TestParser(), this).finishDescriptiveTest("request_tag_finish_descriptive_test", testId);
        } else {
            navigateToTestLauncherActivity("NAVIGATION_BACK");
        }
    }


    /**
     * Normalises the answer, adds the time spent, stores the question through TestManager and
     * posts it. The tag passed in decides what onAPIResponse does next.
     */
    private void saveCurrentQuestion(String type) {

        TestQuestionData questionData = getQuestionData();

        if (questionData == null) {
            return;
        }
        int questionType = questionData.getType();
        switch (questionType) {
            case TestConstants.QUESTION_TYPE.MCQ_SINGLE_SELECT:
            case TestConstants.QUESTION_TYPE.MCQ_MULTIPLE_SELECT:
                if (!TextUtils.isEmpty(questionData.getUserSelectedOptions())) {
                    // Comma-separated choices are split, blank entries are dropped, and the rest
                    // are sorted as strings and rejoined. "3,,1" becomes "1,3". String sorting
                    // puts "10" before "2", and entries keep any spaces they had.
                    String[] chosenOptions = questionData.getUserSelectedOptions().split("\\,");
                    if (chosenOptions != null && chosenOptions.length > 0) {
                        ArrayList<String> choosenOptionsList = new ArrayList<>();
                        for (int i = 0; i < chosenOptions.length; i++) {
                            if (TextUtils.isEmpty(chosenOptions[i]) || TextUtils.isEmpty(chosenOptions[i].trim())) {
                                continue;
                            }
                            choosenOptionsList.add(chosenOptions[i]);
                        }
                        if (!choosenOptionsList.isEmpty()) {
                            Collections.sort(choosenOptionsList);
                            String arrangedOptions = "";
                            for (int i = 0; i < choosenOptionsList.size(); i++) {
                                arrangedOptions += choosenOptionsList.get(i) + ",";
                            }
                            questionData.setUserSelectedOptions(arrangedOptions.substring(0, arrangedOptions.length() - 1));
                        }
                    }
                }
                break;
            case TestConstants.QUESTION_TYPE.MATRIX_MATCH:
                saveMatrixMatchTypeQuestion(questionData);
                break;
            case TestConstants.QUESTION_TYPE.Q_TYPE_0_9_CHOICE_1ST_PLACE:
            case TestConstants.QUESTION_TYPE.Q_TYPE_0_9_CHOICE_10TH_PLACE:
            case TestConstants.QUESTION_TYPE.Q_TYPE_DESCRIPTIVE:
                break;
            case TestConstants.QUESTION_TYPE.Q_TYPE_INPUT_TYPE_KEYBOARD:
                break;
            case TestConstants.QUESTION_TYPE.WRITTEN_TYPE:
                break;
        }

        // Adds the seconds counted since the last save to the question's stored total and records
        // the time remaining on the test.
        int totalTimeTaken = timeTaken + questionData.getTimeTaken();
        questionData.setTimeTaken(totalTimeTaken);
        questionData.setTimeLeft(timeLeft);
        MLog.d("timeTaken", "sending to  server question response total time taken" + totalTimeTaken);

        new TestManager().saveTestQuestion(questionData);
        String testId = getIntent().getStringExtra("testId");
        int userId = getIntent().getIntExtra("testUserId", 0);
        int expirationId = getIntent().getIntExtra("TestExpirationId", 0);
        new TestManager(new TestParser(), this).postSaveQuestionResponse(type, testCategory, questionData, userId, testId, expirationId);
        // Resetting here makes the next question, and the next periodic sync, count from zero.
        timeTaken = 0;
    }

    /**
     * Turns "row#col" pairs separated by "|" into rows sorted by the TreeMap, each with its
     * columns sorted. "2#3|1#4|2#1" becomes "1#4|2#1,3". The result goes into the matrix-match
     * field, and the raw selection is left unchanged.
     */
    private void saveMatrixMatchTypeQuestion(TestQuestionData questionData) {
        if (!TextUtils.isEmpty(questionData.getUserSelectedOptions())) {

            Map<Integer, List<Integer>> matrixRowWiseResponse = new HashMap<Integer, List<Integer>>();

            String[] userSelectedOptions = questionData.getUserSelectedOptions().split("\\|");
            for (int index = 0; index < userSelectedOptions.length; index++) {
                // The -1 limit keeps a trailing empty part, so "1#" splits into "1" and "" and the
                // pair is skipped. Non-numeric parts throw NumberFormatException when parsed.
                String[] split = userSelectedOptions[index].split("#", -1);
                if (split.length < 2 || TextUtils.isEmpty(split[0]) || TextUtils.isEmpty(split[1])) {
                    continue;
                }
                Integer rowId = Integer.parseInt(split[0]);
                Integer colId = Integer.parseInt(split[1]);
                if (matrixRowWiseResponse.containsKey(rowId)) {
                    ArrayList<Integer> cols = (ArrayList<Integer>) matrixRowWiseResponse.get(rowId);
                    cols.add(colId);
                    matrixRowWiseResponse.put(rowId, cols);
                } else {
                    ArrayList<Integer> cols = new ArrayList<>();
                    cols.add(colId);
                    matrixRowWiseResponse.put(rowId, cols);
                }
            }

            Map response = new TreeMap(matrixRowWiseResponse);


            String postData = "";
            for (Object key : response.keySet()) {
                ArrayList<Integer> cols = (ArrayList<Integer>) response.get(key);
                Collections.sort(cols);
                String colStr = "";
                for (int index = 0; index < cols.size(); index++) {
                    colStr += cols.get(index) + ",";
                }
                postData += key + "#" + colStr.substring(0, colStr.length() - 1) + "|";
            }

            questionData.setMatrixMatchChoosenOption(postData.substring(0, postData.length() - 1));


        }
    }


    /**
     * Called by fragments after the answer state changes. Phones skip it because they have no side
     * list.
     */
    @Override
    public void onRefresh10InchTabData() {
        if (checkIsTablet10Inch()) {
            refreshMetaDataFragData();
        }
    }

    @Override
    public void openMetaDataQuestionBottomSheet() {
        openDetailQuestionInBottomSheet();
    }

    private void resetAppliedFilter() {
        if (filteredQuestionsIdsList != null) {
            filteredQuestionsIdsList.clear();
        }
    }

    /**
     * The fragment is committed before the request so setBoardPaperQuestionData has a target when
     * the "board_paper_data" response arrives.
     */
    public void getBoardPaperTestQuestions() {
        boardPaperSolutionsFragment = BoardPaperSolutionsFragment.newInstance(getIntent().getExtras());
        boardPaperSolutionsFragment.setCallBackListener(this);
        commitFragment(boardPaperSolutionsFragment);

        String testId = getIntent().getStringExtra("testId");
        new TestManager(new TestParser(), this).getBoardPaperTestQuestions("board_paper_data", testId);
    }

    /**
     * Sends the user id and uses the regular questions tag, so the response follows the regular
     * path.
     */
    public void getTGTestQuestions() {
        showProgressBar(progressBar);
        int userId = getIntent().getExtras().getInt("testUserId", 0);
        new TestManager(new TestParser(), this).getTGTestQuestions("request_tag_get_questions", userId);
    }


    protected void setupToolbar(String testName) {
        if (!TextUtils.isEmpty(testName)) {
            toolbar.setTitle(testName);
        }

        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // The toolbar's back arrow follows the same exit rules as the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setGradient(toolbar, Color.parseColor("#26A9E1"), Color.parseColor("#12C0BE"));

    }

    /**
     * Sent only when testId is set. The current user's id comes from the application's profile
     * data.
     */
    private void getTestStats() {
        String testId = getIntent().getStringExtra("testId");
        if (!TextUtils.isEmpty(testId)) {
            showProgressBar(progressBar);
            String userId = "" + QuavodorApplication.getInstance().getNewProfileData().getUserId();
            new TestManager(new TestParser(), this).getTestUserStats(userId, testId, "get_test_stats_tag", "");
        }
    }

    /**
     * Adds the server's time for the current question to that question's stored time and takes the
     * remaining test time from the server. timeTaken restarts at 0 because the server figure
     * already covers the time before the resume.
     */
    private void reInitialiseTimerParams(AttemptHistoryData data) {
        int currentQuestionTimeTaken = data.getCurrentQuestionTimeTaken();
        if (currentQuestionTimeTaken > 0) {
            TestQuestionData currentQuestionData = getQuestionData();
            if (currentQuestionData != null) {
                currentQuestionData.setTimeTaken(currentQuestionData.getTimeTaken() + currentQuestionTimeTaken);
            }

        }
        timeLeft = data.getTime_left();
        timeTaken = 0;
        MLog.d("timeTaken", "reInitialiseTimerParams  from server currentQuestionTimeTaken " + currentQuestionTimeTaken + " " + getQuestionData().getTimeTaken());
    }


    /**
     * Sends the current timeTaken and timeLeft without resetting timeTaken, so each sync reports
     * the total since the last save, not since the last sync.
     */
    private void syncQuestionTimeTaken() {
        String testId = getIntent().getStringExtra("testId");
        int userId = getIntent().getIntExtra("testUserId", 0);
        int expirationId = getIntent().getIntExtra("TestExpirationId", 0);
        TestQuestionData questionData = getQuestionData();
        if (questionData == null) {
            return;
        }
        MLog.d("timeTaken", "sending to  server time " + timeTaken + "  ");
        new TestManager(new TestParser(), this).syncQuestionTimeTaken("SYNC_QUESTION_TIME_TAKEN", questionData, userId, testId, expirationId, timeTaken, timeLeft);
    }

    /**
     * Only non-empty names and positive counts are sent. Statuses 0, 2 and 4 count as unattempted,
     * as in the leave dialog.
     */
    private void trackWebEngageEvent() {
        // Sends nothing when there is no profile. Each other field is added only when it has a
        // value.
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if (newProfileData == null) {
            return;
        }

        Map<String, Object> dataParams = new HashMap<>();

        if (!TextUtils.isEmpty(newProfileData.getGradeName())) {
            dataParams.put("class_name", newProfileData.getGradeName());
        }

        CourseData currentCourse = new ContentManager().getCurrentCourseData();
        if (currentCourse != null && !TextUtils.isEmpty(currentCourse.getName())) {
            dataParams.put("course", currentCourse.getName());
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String chapterName = bundle.getString("CHAPTER_NAME", "");
            if (!TextUtils.isEmpty(chapterName)) {
                dataParams.put("chapter_name", chapterName);
            }

            // The subject name is looked up from the current course id and the "subjectId" extra;
            // an unknown subject adds nothing.
            int subjectId = bundle.getInt("subjectId", 0);
            Subject subjectByCourseAndSubjectId = new ContentManager().getSubjectByCourseAndSubjectId(QuavodorApplication.getInstance().getCourseId() + "", subjectId + "");
            String subjectName = subjectByCourseAndSubjectId == null ? "" : subjectByCourseAndSubjectId.getSubjectName();
            if (!TextUtils.isEmpty(subjectName)) {
                dataParams.put("subject", subjectName);
            }


            String testFeature = bundle.getString("testFeature", "");
            if (!TextUtils.isEmpty(testFeature) && !TextUtils.isEmpty(TestConstants.getTestFeatureName(testFeature))) {
                dataParams.put("test type", TestConstants.getTestFeatureName(testFeature));
            }

            String totalMarks = bundle.getString("TEST_MARKS", "");
            // Marks and question counts arrive as strings; a value that is unparseable or 0 or
            // less is left out.
            if (!TextUtils.isEmpty(totalMarks) && Utils.parseInt(totalMarks, 0) > 0) {
                dataParams.put("test max marks", Utils.parseInt(totalMarks, 0));
            }

            String totalQuestions = bundle.getString("TOTAL_QUESTIONS", "");
            if (!TextUtils.isEmpty(totalQuestions) && Utils.parseInt(totalQuestions, 0) > 0) {
                dataParams.put("test questions", Utils.parseInt(totalQuestions, 0));
            }

            String testName = bundle.getString("passedTestName", "");
            if (!TextUtils.isEmpty(testName)) {
                dataParams.put(" test name", testName);
            }
        }

        int attemptedQuestions = 0;
        if (testQuestionDataList != null) {
            for (TestQuestionData data : testQuestionDataList) {
                // Counts every question whose status is not one of the three unseen or unattempted
                // states; attempted-and-marked questions count.
                if (data.getAttemptStatus() != TestConstants.QUESTION_ATTEMPT_STATUS.NOT_SEEN && data.getAttemptStatus() != TestConstants.QUESTION_ATTEMPT_STATUS.NOT_ATTEMPTED && data.getAttemptStatus() != TestConstants.QUESTION_ATTEMPT_STATUS.NOT_ATTEMPTED_AND_MARKED) {
                    attemptedQuestions++;
                }
            }

            if (attemptedQuestions > 0) {
                dataParams.put("test attempted questions", attemptedQuestions);
            }
        }

        // Sent under a fixed event name with whatever keys were filled in above.
        AppUtils.trackWebEngageEvent("pg_plus_test_attempted", dataParams);
    }
}
