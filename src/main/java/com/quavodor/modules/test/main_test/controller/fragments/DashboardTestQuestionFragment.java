/*
 * Shows one single-answer multiple-choice question, read from the arguments under "questionData",
 * with HTML web views for the question and four options. The first tap on an option grades it,
 * turning it green if correct, or red with the correct option green. It then stores the choice,
 * caches the question and opens a result bottom sheet. Setup runs in order in onViewCreated: views
 * are found, then listeners are attached, then any stored answer is replayed through the same
 * grading path without opening the sheet. Each option row's tag, "Selected" or "UnSelected",
 * records its state, and grading acts only on untagged or unselected rows. isShowBottomSheet
 * limits how often the sheet can open, and is reset after two seconds or when the sheet is
 * dismissed.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavodor.R;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.utils.TestConstants;

import org.json.JSONException;

public class DashboardTestQuestionFragment extends TestBaseFragment implements View.OnClickListener, View.OnTouchListener, OnAPIResponseListener, QuestionOfTheDayResultBottomSheetFragment.BottomSheetInteractionListener {

    /**
     * The file name under which TestManager serializes the updated question after each answer
     * change.
     */
    public static String DASHBOARD_TEST_QUESTION_CACHE_FILE = "cache_dashboard_test_question_cache_file";

    private TextView tvQuestionNumber;
    private RelativeLayout llMarkQuestionForReview;
    private TextView btnMarkQuestionForReview;
    private TextView btnClearResponse;
    private Button tvViewSolution;

    private WebView wvQuestion;
    private WebView wvOption1;
    private WebView wvOption2;
    private WebView wvOption3;
    private WebView wvOption4;
    private WebView wvSolution;
    private RadioButton rbtnOptionA;
    private RadioButton rbtnOptionB;
    private RadioButton rbtnOptionC;
    private RadioButton rbtnOptionD;

    private RelativeLayout rlOptionA;
    private RelativeLayout rlOptionB;
    private RelativeLayout rlOptionC;
    private RelativeLayout rlOptionD;

    private String mathJx;
    /**
     * Position of the last ACTION_DOWN on an option web view, compared in onTouch with the
     * ACTION_UP position to tell a tap from a scroll.
     */
    private float touchDownX;
    private float touchDownY;

    private QuestionOfTheDayResultBottomSheetFragment resultBottomSheetFragment;
    /**
     * Starts true; openResultBottomSheet sets it false when it shows a sheet. A delayed runnable
     * or onDismissBottomSheet sets it back to true.
     */
    private boolean isShowBottomSheet = true;

    public static DashboardTestQuestionFragment newInstance(Bundle args) {
        DashboardTestQuestionFragment testQuestionFragment = new DashboardTestQuestionFragment();
        testQuestionFragment.setArguments(args);
        return testQuestionFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mathJx = FileUtils.getMathJaxFile(getActivity());
        return inflater.inflate(R.layout.fragment_dashboard_test_question_mcq_single_select, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUi(view);
        setClickListener();
        setQuestionData();
    }

    private void initUi(View v) {
        tvQuestionNumber = v.findViewById(R.id.tvQuestionNumber);

        llMarkQuestionForReview = v.findViewById(R.id.llMarkQuestionForReview);
        // The review row is hidden on every creation, though its two buttons are still looked up
        // and wired in setClickListener.
        llMarkQuestionForReview.setVisibility(View.GONE);
        btnMarkQuestionForReview = v.findViewById(R.id.btnMarkQuestionForReview);
        btnClearResponse = v.findViewById(R.id.btnClearResponse);

        wvQuestion = v.findViewById(R.id.wvQuestion);
        tvViewSolution = v.findViewById(R.id.tvViewSolution);
        // initWebView runs on the question and on all four option views before setQuestionData
        // loads their HTML.
        initWebView(wvQuestion);

        rbtnOptionA = v.findViewById(R.id.btnOptionA);
        rbtnOptionB = v.findViewById(R.id.btnOptionB);
        rbtnOptionC = v.findViewById(R.id.btnOptionC);
        rbtnOptionD = v.findViewById(R.id.btnOptionD);

        rlOptionA = v.findViewById(R.id.rlOptionA);
        rlOptionB = v.findViewById(R.id.rlOptionB);
        rlOptionC = v.findViewById(R.id.rlOptionC);
        rlOptionD = v.findViewById(R.id.rlOptionD);

        wvOption1 = v.findViewById(R.id.wvOption1);
        wvOption2 = v.findViewById(R.id.wvOption2);
        wvOption3 = v.findViewById(R.id.wvOption3);
        wvOption4 = v.findViewById(R.id.wvOption4);

        initWebView(wvOption1);
        initWebView(wvOption2);
        initWebView(wvOption3);
        initWebView(wvOption4);

    }

    private void setClickListener() {

        // Each option is wired three ways: row click, radio click, and touch on its web view. A
        // web view handles touches itself, so onTouch turns a tap inside it into onClick.
        rlOptionA.setOnClickListener(this);
        rbtnOptionA.setOnClickListener(this);
        wvOption1.setOnTouchListener(this);

        rlOptionB.setOnClickListener(this);
        rbtnOptionB.setOnClickListener(this);
        wvOption2.setOnTouchListener(this);

        rlOptionC.setOnClickListener(this);
        rbtnOptionC.setOnClickListener(this);
        wvOption3.setOnTouchListener(this);

        rlOptionD.setOnClickListener(this);
        rbtnOptionD.setOnClickListener(this);
        wvOption4.setOnTouchListener(this);

        btnMarkQuestionForReview.setOnClickListener(this);
        btnClearResponse.setOnClickListener(this);

        tvViewSolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // View Solution opens the sheet with isShowOnlySolution true, and only after a
                // check that question data is available.
                TestQuestionData testQuestionData = getQuestionData();

                if (testQuestionData == null) {
                    showShortToast("Sorry! Something went wrong. Please try again later.");
                    return;
                }
                openResultBottomSheet(true);
            }
        });
    }

    @Override
    public void onClick(View v) {

        TestQuestionData testQuestionData = getQuestionData();
        if (testQuestionData == null) {
            showShortToast("Sorry! Something went wrong. Please try again later.");
            return;
        }

        // Once the question is attempted, every later tap, including Clear Response, only disables
        // the radios and returns, so the first graded answer is final.
        if (testQuestionData.getAttemptStatus() == TestConstants.QUESTION_ATTEMPT_STATUS.ATTEMPTED) {
            rbtnOptionA.setEnabled(false);
            rbtnOptionB.setEnabled(false);
            rbtnOptionC.setEnabled(false);
            rbtnOptionD.setEnabled(false);
            return;
        }

        // The row, web view and radio ids of one option share a branch. The other three rows are
        // unselected first, so at most one radio stays checked. For example, a tap on wvOption2
        // tags rows A, C and D "UnSelected", then grades option 2 with the sheet enabled.
        switch (v.getId()) {
            case R.id.rlOptionA:
            case R.id.wvOption1:
            case R.id.btnOptionA:
                unSelectOptionView(rlOptionB, rbtnOptionB);
                unSelectOptionView(rlOptionC, rbtnOptionC);
                unSelectOptionView(rlOptionD, rbtnOptionD);
                onOptionViewClicked(rlOptionA, rbtnOptionA, 1, true);
                break;

            case R.id.rlOptionB:
            case R.id.wvOption2:
            case R.id.btnOptionB:
                unSelectOptionView(rlOptionA, rbtnOptionA);
                unSelectOptionView(rlOptionC, rbtnOptionC);
                unSelectOptionView(rlOptionD, rbtnOptionD);
                onOptionViewClicked(rlOptionB, rbtnOptionB, 2, true);
                break;

            case R.id.rlOptionC:
            case R.id.wvOption3:
            case R.id.btnOptionC:
                unSelectOptionView(rlOptionA, rbtnOptionA);
                unSelectOptionView(rlOptionB, rbtnOptionB);
                unSelectOptionView(rlOptionD, rbtnOptionD);
                onOptionViewClicked(rlOptionC, rbtnOptionC, 3, true);
                break;

            case R.id.rlOptionD:
            case R.id.wvOption4:
            case R.id.btnOptionD:
                unSelectOptionView(rlOptionA, rbtnOptionA);
                unSelectOptionView(rlOptionB, rbtnOptionB);
                unSelectOptionView(rlOptionC, rbtnOptionC);
                onOptionViewClicked(rlOptionD, rbtnOptionD, 4, true);
                break;

            case R.id.btnClearResponse:
                clearResponse();
                break;

            case R.id.btnMarkQuestionForReview:
                if (testQuestionData == null) {
                    showShortToast("Sorry! Something went wrong. Please try again later.");
                    return;
                }
                // The review state is changed first, then the button is redrawn from the updated
                // question data.
                markQuestionForReview(testQuestionData);
                setQuestionForReviewBtnUi(btnMarkQuestionForReview, testQuestionData);
                break;
        }
    }

    /**
     * Grades an option only when its row is untagged or tagged "UnSelected"; a row already tagged
     * "Selected" is ignored. The answer is stored before any colouring. If the answer is wrong but
     * no correct row can be found, the choice is still stored and cached, but no row is coloured.
     */
    private void onOptionViewClicked(View rlOption, RadioButton rbtnOption, int option, boolean isOpenBottomSheet) {
        Object objTag = rlOption.getTag();

        if (objTag == null || objTag.equals("UnSelected")) {
            // checkUserAnswer is inherited and decides correctness for the one-based option number
            // passed in.
            boolean isCheckUserAnswer = checkUserAnswer(option);
            setUserAnswerSingleChoice(isCheckUserAnswer, option, rlOption.getTag());
            if (isCheckUserAnswer) {
                selectOptionViewAsCorrectAnswer(rlOption, rbtnOption);
            } else {
                View correctionAnswerOptionView = getCorrectionAnswerOptionView();
                if (correctionAnswerOptionView != null) {
                    selectOptionViewAsCorrectAnswer(correctionAnswerOptionView, rbtnOption);
                    // A wrong choice gets a red border, while the correct row gets the green
                    // border and a checked radio.
                    selectOptionViewAsWrongAnswer(rlOption);
                }
            }


            // False during the replay of a stored answer, so restoring the screen never pops the
            // result sheet.
            if (isOpenBottomSheet) {
                openResultBottomSheet(false);
            }
        }

    }

    /**
     * Builds a one-state colour list so an enabled radio's button is tinted with the primary
     * colour.
     */
    private void setRadioBtnTint(RadioButton button) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
        };

        int[] colors = new int[]{
                getResources().getColor(R.color.color_primary),
        };

        // create colorstatelist for RadioButton's buttonTint
        ColorStateList myList = new ColorStateList(states, colors);
        button.setButtonTintList(myList);
    }

    private void selectOptionView(View optionView, RadioButton rbtnOption) {
        // selectOptionView, unSelectOptionView and the two select...Answer methods set the tag
        // strings that onOptionViewClicked compares against.
        optionView.setTag("Selected");
        optionView.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_green_border);
        rbtnOption.setChecked(true);
    }

    private void unSelectOptionView(View optionView, RadioButton rbtnOption) {
        optionView.setTag("UnSelected");
        optionView.setBackgroundResource(R.drawable.shape_round_rect_hollow_with_gray_border_1);
        rbtnOption.setChecked(false);
    }

    private void selectOptionViewAsCorrectAnswer(View optionView, RadioButton rbtnOption) {
        optionView.setTag("Selected");
        optionView.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_green_border);
        rbtnOption.setChecked(true);
    }

    /**
     * Only the background changes here; the radio for a wrong choice is not checked.
     */
    private void selectOptionViewAsWrongAnswer(View optionView) {
        optionView.setTag("Selected");
        optionView.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_red_border);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the web view still handle the touch itself. onClick runs once per
        // gesture, on an ACTION_UP that has not moved past the touch slop.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            touchDownY = event.getY();
        }
        if ((event.getAction() == MotionEvent.ACTION_UP)) {
            // Touch slop is the platform's scaled distance below which movement still counts as a
            // tap. With a slop of 16 px, a finger that moves 10 px across and 5 px down triggers
            // onClick; moving 20 px across does not.
            int touchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - touchDownX) <= touchSlop
                    && Math.abs(event.getY() - touchDownY) <= touchSlop) {
                onClick(v);
            }
        }
        return false;
    }


    /* SET QUESTION DATA */
    private void setQuestionData() {
        // The arguments must carry a TestQuestionData under "questionData", as supplied through
        // newInstance(Bundle). If that entry is null, a toast is shown and nothing is loaded.
        TestQuestionData testQuestionData = (TestQuestionData) getArguments().get("questionData");

        if (testQuestionData == null) {
            showShortToast("Sorry! Something went wrong. Please try again later.");
            return;
        }

        setViewSolutionBtnVisibility(testQuestionData);

        // Button visibility and the inherited attempt status marking run before any content loads,
        // both driven by the stored attempt state.
        markQuestionAttemptStatus(testQuestionData);

        // The stored index is zero-based, so index 0 is shown as "1".
        int currentQuizIndex = testQuestionData.getQuestionIndex() + 1;
        tvQuestionNumber.setText("" + currentQuizIndex);

        String question = testQuestionData.getQuestion();
        loadHtmlInWebView(wvQuestion, question, null);

        String option1 = testQuestionData.getOption1();
        String option2 = testQuestionData.getOption2();
        String option3 = testQuestionData.getOption3();
        String option4 = testQuestionData.getOption4();

        // Each option web view is loaded together with its row view.
        loadHtmlInWebView(wvOption1, option1, rlOptionA);
        loadHtmlInWebView(wvOption2, option2, rlOptionB);
        loadHtmlInWebView(wvOption3, option3, rlOptionC);
        loadHtmlInWebView(wvOption4, option4, rlOptionD);

        // Runs after every option view is filled, so replaying a stored answer colours rows whose
        // content is already loaded.
        showLastCorrectOptionEnabled(testQuestionData);

        resetObjectState(testQuestionData);
    }

    private void showLastCorrectOptionEnabled(TestQuestionData testQuestionData) {
        // A stored answer is a comma-separated list of option numbers "1" to "4"; a null or empty
        // value leaves the rows untouched.
        String answer = testQuestionData.getUserSelectedOptions();
        if (TextUtils.isEmpty(answer)) {
            return;
        }

        // All rows are reset to "UnSelected" first so the replay below passes the tag check in
        // onOptionViewClicked.
        unSelectOptionView(rlOptionA, rbtnOptionA);
        unSelectOptionView(rlOptionB, rbtnOptionB);
        unSelectOptionView(rlOptionC, rbtnOptionC);
        unSelectOptionView(rlOptionD, rbtnOptionD);

        // Example: "2" maps to index 1, then to onOptionViewClicked on row B with option 2 and no
        // sheet. A token outside "1" to "4" leaves option at -1 and matches no case. The replay
        // goes through setUserAnswerSingleChoice, so the answer is stored and cached again.
        String answerArray[] = answer.split(",");
        if (answerArray != null && answerArray.length > 0) {
            for (String ans : answerArray) {
                int option = -1;

                switch (ans) {
                    case "1":
                        option = 0;
                        break;
                    case "2":
                        option = 1;
                        break;
                    case "3":
                        option = 2;
                        break;
                    case "4":
                        option = 3;
                        break;
                }

                switch (option) {
                    case 0:
                        onOptionViewClicked(rlOptionA, rbtnOptionA, 1, false);
                        break;

                    case 1:
                        onOptionViewClicked(rlOptionB, rbtnOptionB, 2, false);
                        break;

                    case 2:
                        onOptionViewClicked(rlOptionC, rbtnOptionC, 3, false);
                        break;

                    case 3:
                        onOptionViewClicked(rlOptionD, rbtnOptionD, 4, false);
                        break;
                }
            }
        }

        // After replay, an attempted question has all radios disabled, matching the early return
        // in onClick.
        if (testQuestionData.getAttemptStatus() == TestConstants.QUESTION_ATTEMPT_STATUS.ATTEMPTED) {
            rbtnOptionA.setEnabled(false);
            rbtnOptionB.setEnabled(false);
            rbtnOptionC.setEnabled(false);
            rbtnOptionD.setEnabled(false);
        }
    }

    /**
     * Replaces any stored choice with a single option number rather than appending to it.
     * optionNum 3 stores "3", marks the question ATTEMPTED and shows View Solution; optionNum 0
     * stores "" and marks it NOT_ATTEMPTED. The cache is written in both cases.
     */
    private void setUserAnswerSingleChoice(boolean isUserAnswerIsCorrect, int optionNum, Object tag) {
        TestQuestionData testQuestionData = getQuestionData();
        if (testQuestionData == null) {
            return;
        }
        testQuestionData.setUserAnswerStatus(isUserAnswerIsCorrect);

        String c = testQuestionData.getUserSelectedOptions();

        c = optionNum > 0 ? "" + optionNum : "";

        testQuestionData.setUserSelectedOptions(c);
        if (TextUtils.isEmpty(c)) {
            testQuestionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.NOT_ATTEMPTED);
        } else {
            testQuestionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.ATTEMPTED);
            setViewSolutionBtnVisibility(testQuestionData);
        }

        saveQuestionDataToCahe(testQuestionData);
    }

    /**
     * View Solution is visible only while the question is ATTEMPTED; null data hides it.
     */
    private void setViewSolutionBtnVisibility(TestQuestionData testQuestionData) {
        if (testQuestionData == null) {
            tvViewSolution.setVisibility(View.GONE);
            return;
        }

        if (testQuestionData.getAttemptStatus() == TestConstants.QUESTION_ATTEMPT_STATUS.ATTEMPTED) {
            tvViewSolution.setVisibility(View.VISIBLE);
        } else {
            tvViewSolution.setVisibility(View.GONE);
        }
    }

    /**
     * Any exception from serializing the question is printed and swallowed, so a failed cache
     * write does not interrupt the answer flow.
     */
    private void saveQuestionDataToCahe(TestQuestionData testQuestionData) {
        if (getBaseActivity() != null && testQuestionData != null) {
            try {
                new TestManager().saveSerializedBeanObject(getActivity(), DASHBOARD_TEST_QUESTION_CACHE_FILE, testQuestionData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /* SET QUESTION DATA ENDS */


    protected void clearResponse() {
        // Through onClick this runs only before the question is attempted. It unchecks all four
        // options, stores option 0 (which marks the question NOT_ATTEMPTED) and then records the
        // clear event.
        unSelectOptionView(rlOptionA, rbtnOptionA);
        unSelectOptionView(rlOptionB, rbtnOptionB);
        unSelectOptionView(rlOptionC, rbtnOptionC);
        unSelectOptionView(rlOptionD, rbtnOptionD);
        setUserAnswerSingleChoice(false, 0, "UnSelected");

        TestManager testManager = new TestManager();
        // Reports CLEAR_ALL_OPTION through TestManager after the response is cleared.
        testManager.addUserEvent(TestConstants.UserEvents.CLEAR_ALL_OPTION, "");
    }


    /**
     * Picks the first of "1" to "4" that occurs anywhere in the answer string, in that order. For
     * example, "2,4" returns row B, and a string with none of those digits returns null.
     */
    private View getCorrectionAnswerOptionView() {
        TestQuestionData testQuestionData = getQuestionData();
        if (testQuestionData == null) {
            return null;
        }

        String answer = testQuestionData.getAnswer();
        if (answer.contains("1")) {
            return rlOptionA;
        } else if (answer.contains("2")) {
            return rlOptionB;
        } else if (answer.contains("3")) {
            return rlOptionC;
        } else if (answer.contains("4")) {
            return rlOptionD;
        }

        return null;
    }

    /**
     * Question data and the flag are written into this fragment's own arguments bundle, and that
     * same bundle is handed to the sheet. The two-second reset is scheduled on every call, even
     * when no sheet is shown. For example, two taps 500 ms apart open only one sheet; a third tap
     * after the reset can open another.
     */
    private void openResultBottomSheet(boolean isShowOnlySolution) {
        if (getActivity() == null) {
            return;
        }

        Bundle bundle = getArguments();
        bundle.putSerializable("questionData", getQuestionData());

        bundle.putBoolean("isShowOnlySolution", isShowOnlySolution);
        // re-allow opening the sheet after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isShowBottomSheet = true;
            }
        }, 2000L);

        if (isShowBottomSheet) {
            isShowBottomSheet = false;

            resultBottomSheetFragment = QuestionOfTheDayResultBottomSheetFragment.newInstance(bundle);
            resultBottomSheetFragment.setCallBackListener(this);

            // The sheet is shown through the activity's fragment manager under a fixed tag; this
            // fragment keeps a reference so it can dismiss the sheet later.
            resultBottomSheetFragment.show(getActivity().getSupportFragmentManager(), "ResultBottomSheetFragment");
        }

    }

    /**
     * Called back by the result sheet. It allows a new sheet at once instead of waiting for the
     * timer, and dismisses and drops the held sheet.
     */
    @Override
    public void onDismissBottomSheet() {
        isShowBottomSheet = true;

        if (resultBottomSheetFragment != null) {
            resultBottomSheetFragment.dismiss();
            resultBottomSheetFragment = null;
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String responseID) {

    }

    @Override
    public void onAPIParsingException(JSONException exception, String responseID) {

    }

    @Override
    public void onInternalServerError(String responseID, String msg) {

    }
}
