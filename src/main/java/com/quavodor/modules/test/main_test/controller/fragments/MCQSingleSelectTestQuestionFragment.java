/*
 * Shows one single-choice test question with four options, putting the question, each option and a
 * hidden solution into web views, and keeps the learner's choice in the question data passed in
 * the fragment arguments. Once the layout is inflated, views are found and listeners attached,
 * then the data is loaded, so that a saved answer can be drawn back onto the option rows. A tap on
 * an option row or its radio button goes straight to onClick, and a tap on its web view reaches
 * onClick through onTouch; onClick clears the other three rows and toggles the tapped one. Each
 * row's view tag holds its selection state, and every toggle is written back through
 * setUserAnswerSingleChoice, which sets the answer and attempt status, saves the question and logs
 * a user event.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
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

public class MCQSingleSelectTestQuestionFragment extends TestBaseFragment implements View.OnClickListener, View.OnTouchListener, OnAPIResponseListener {

    /**********************************
     Variable Declaration
     ***********************************/
    private TextView tvQuestionNumber;
    private WebView wvQuestion;
    private RelativeLayout llMarkQuestionForReview;
    private TextView btnMarkQuestionForReview;
    private TextView btnClearResponse;

    /**
     * Tappable option rows; each row's tag, "Selected" or "UnSelected", is the selection state
     * that onOptionViewClicked reads, and a row with no tag yet counts as unselected.
     */
    private RelativeLayout rlOptionA;
    private RelativeLayout rlOptionB;
    private RelativeLayout rlOptionC;
    private RelativeLayout rlOptionD;
    private RadioButton rbtnOptionA;
    private RadioButton rbtnOptionB;
    private RadioButton rbtnOptionC;
    private RadioButton rbtnOptionD;
    private ProgressBar progressBar;

    /**
     * Gets the solution HTML in setQuestionData but is hidden in initUi, and nothing in this class
     * makes it visible again.
     */
    private WebView wvSolution;
    private WebView wvOption1;
    private WebView wvOption2;
    private WebView wvOption3;
    private WebView wvOption4;

    /**
     * Option numbers 1 to 4 serve both as switch keys and as the saved answer text, so Option3 is
     * stored as "3" and read back as "3" in showLastCorrectOptionEnabled.
     */
    public interface OptionNo {
        int Option1 = 1;
        int Option2 = 2;
        int Option3 = 3;
        int Option4 = 4;
    }
    private String mathJx;
    /**
     * Finger-down position, shared by all four option web views and compared on finger-up in
     * onTouch to tell a tap from a scroll.
     */
    private float touchDownX;
    private float touchDownY;



    /**********************************
     Static factory
     ***********************************/

    public static MCQSingleSelectTestQuestionFragment newInstance(Bundle args) {
        // The arguments must carry a TestQuestionData under "questionData"; setQuestionData and
        // the mark-for-review button both read it from there, and without it they show a toast
        // instead.
        MCQSingleSelectTestQuestionFragment fragment = new MCQSingleSelectTestQuestionFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**********************************
     Life Cycle
     ***********************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mathJx = FileUtils.getMathJaxFile(getActivity());

        View mView = inflater.inflate(R.layout.fragment_test_question_mcq_single_select, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be found and listeners attached before the data is set, because setting the
        // data restores the saved answer onto these views.
        initUi(view);
        setClickListener();
        setQuestionData();
    }


    /**********************************
     User Defined Methods
     ***********************************/

    private void initUi(View v) {
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        // The spinner stays up until the end of setQuestionData; if the question data is missing,
        // that method returns before hiding it.
        showProgressBar(progressBar);
        tvQuestionNumber = (TextView) v.findViewById(R.id.tvQuestionNumber);
        llMarkQuestionForReview = (RelativeLayout) v.findViewById(R.id.llMarkQuestionForReview);
        btnMarkQuestionForReview = (TextView) v.findViewById(R.id.btnMarkQuestionForReview);
        btnClearResponse = (TextView) v.findViewById(R.id.btnClearResponse);
        wvQuestion = (WebView) v.findViewById(R.id.wvQuestion);
        initWebView(wvQuestion);

        wvSolution = (WebView) v.findViewById(R.id.wvSolution);
        // Hidden before any content is loaded, so the solution is never shown while the question
        // is being answered.
        wvSolution.setVisibility(View.GONE);


        rbtnOptionA = (RadioButton) v.findViewById(R.id.btnOptionA);
        rbtnOptionB = (RadioButton) v.findViewById(R.id.btnOptionB);
        rbtnOptionC = (RadioButton) v.findViewById(R.id.btnOptionC);
        rbtnOptionD = (RadioButton) v.findViewById(R.id.btnOptionD);

        rlOptionA = (RelativeLayout) v.findViewById(R.id.rlOptionA);
        rlOptionB = (RelativeLayout) v.findViewById(R.id.rlOptionB);
        rlOptionC = (RelativeLayout) v.findViewById(R.id.rlOptionC);
        rlOptionD = (RelativeLayout) v.findViewById(R.id.rlOptionD);

        wvOption1 = (WebView) v.findViewById(R.id.wvOption1);
        wvOption2 = (WebView) v.findViewById(R.id.wvOption2);
        wvOption3 = (WebView) v.findViewById(R.id.wvOption3);
        wvOption4 = (WebView) v.findViewById(R.id.wvOption4);
        initWebView(wvOption1);
        initWebView(wvOption2);
        initWebView(wvOption3);
        initWebView(wvOption4);



    }


    /**********************************
     Click Listener
     ***********************************/
    private void setClickListener() {
        // Each option is wired three ways, as row click, radio click and web-view touch, so every
        // part of the row changes the same selection.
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
    }

    @Override
    public void onClick(View view) {
        // The web-view ids only get here through onTouch, which passes the touched web view as the
        // clicked view.
        switch (view.getId()) {
            case R.id.rlOptionA:
            case R.id.btnOptionA:
            case R.id.wvOption1:
                // The other three rows are cleared first, so at most one option is selected once
                // the tapped row is toggled.
                unSelectOptionView(rlOptionB, rbtnOptionB);
                unSelectOptionView(rlOptionC, rbtnOptionC);
                unSelectOptionView(rlOptionD, rbtnOptionD);
                onOptionViewClicked(rlOptionA, rbtnOptionA, OptionNo.Option1);
                break;

            case R.id.rlOptionB:
            case R.id.btnOptionB:
            case R.id.wvOption2:
                unSelectOptionView(rlOptionA, rbtnOptionA);
                unSelectOptionView(rlOptionC, rbtnOptionC);
                unSelectOptionView(rlOptionD, rbtnOptionD);
                onOptionViewClicked(rlOptionB, rbtnOptionB, OptionNo.Option2);
                break;
            case R.id.rlOptionC:
            case R.id.btnOptionC:
            case R.id.wvOption3:
                unSelectOptionView(rlOptionA, rbtnOptionA);
                unSelectOptionView(rlOptionB, rbtnOptionB);
                unSelectOptionView(rlOptionD, rbtnOptionD);
                onOptionViewClicked(rlOptionC, rbtnOptionC, OptionNo.Option3);
                break;
            case R.id.rlOptionD:
            case R.id.btnOptionD:
            case R.id.wvOption4:
                unSelectOptionView(rlOptionA, rbtnOptionA);
                unSelectOptionView(rlOptionB, rbtnOptionB);
                unSelectOptionView(rlOptionC, rbtnOptionC);
                onOptionViewClicked(rlOptionD, rbtnOptionD, OptionNo.Option4);
                break;
            case R.id.btnMarkQuestionForReview:
                // The data is read from the arguments again rather than from a field, so this case
                // works only when the fragment was built through newInstance.
                TestQuestionData questionData = (TestQuestionData) getArguments().get("questionData");
                if (questionData == null) {
                    showShortToast("Sorry! Something went wrong. Please try again later.");
                    return;
                }

                markQuestionForReview(questionData);
                setQuestionForReviewBtnUi(btnMarkQuestionForReview, questionData);
                break;
            case R.id.btnClearResponse:
                // Clears all four rows and stores an empty answer.
                clearResponse();
                break;
            default:
                break;
        }

    }

    private void onOptionViewClicked(View mView, RadioButton radioButton, int optionNo) {

        // get view selection state and change it
        Object mTag = mView.getTag();
        // Toggle: an unselected row becomes selected, and tapping a row that is already selected
        // clears it, leaving no option chosen.
        if (mTag == null || mTag.equals("UnSelected")) {

            // update view state
            selectOptionView(mView, radioButton);

            // set user answer in data
            setUserAnswerSingleChoice(checkUserAnswer(optionNo), optionNo, mView.getTag());
        } else {

            // update view state
            unSelectOptionView(mView, radioButton);

            // clear user answer in data
            setUserAnswerSingleChoice(false, optionNo, mView.getTag());
        }
    }

    private void selectOptionView(View mView, RadioButton radioButton) {

        // update view state
        mView.setTag("Selected");
        // The tag is set before anything else, since onOptionViewClicked and
        // setUserAnswerSingleChoice take the selection state from it rather than from the radio
        // button.
        mView.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_blue_border);
        radioButton.setChecked(true);
    }

    private void unSelectOptionView(View mView, RadioButton radioButton) {

        // update view state
        mView.setTag("UnSelected");
        mView.setBackgroundResource(R.drawable.shape_round_rect_hollow_with_gray_border_1);
        radioButton.setChecked(false);
    }

    /**
     * Option web views take touches rather than clicks, so a finger lift that has not moved past
     * the touch slop is passed to onClick as if the option row were tapped. Returning false leaves
     * the event unconsumed, so the web view
     * still gets the whole gesture, including scrolling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With a typical slop of 16 px, a finger that moves 10 px between down and up still counts
        // as a tap, but one that moves 40 px is taken as a scroll and does not select the option.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            touchDownY = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int touchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - touchDownX) <= touchSlop
                    && Math.abs(event.getY() - touchDownY) <= touchSlop) {
                onClick(v);
            }
            return false;
        }
        return false;
    }


    /**********************************
     User Defined Methods
     ***********************************/

    private void setQuestionData() {
        // Same lookup as the mark-for-review case; a missing object ends setup early, leaving the
        // text views and web views empty.
        TestQuestionData questionData = (TestQuestionData) getArguments().get("questionData");
        if (questionData == null) {
            showShortToast("Sorry! Something went wrong. Please try again later.");
            return;
        }

        markQuestionAttemptStatus(questionData);

        // The stored index starts at zero, so index 0 is shown as question 1.
        int questionIndex = questionData.getQuestionIndex() + 1;
        tvQuestionNumber.setText(questionIndex + "");

        String questionString = questionData.getQuestion();
        loadHtmlInWebView(wvQuestion, questionString, null);

        String option1 = questionData.getOption1();
        String option2 = questionData.getOption2();
        String option3 = questionData.getOption3();
        String option4 = questionData.getOption4();

        // Unlike the question and solution, each option is loaded together with its row view.
        loadHtmlInWebView(wvOption1, option1, rlOptionA);
        loadHtmlInWebView(wvOption2, option2, rlOptionB);
        loadHtmlInWebView(wvOption3, option3, rlOptionC);
        loadHtmlInWebView(wvOption4, option4, rlOptionD);

        String solutionString = questionData.getSolution();
        loadHtmlInWebView(wvSolution, solutionString, null);



        llMarkQuestionForReview.setVisibility(View.VISIBLE);
        setQuestionForReviewBtnUi(btnMarkQuestionForReview, questionData);

        hideProgressBar(progressBar);

        // The saved answer is restored only after every view has its content, so the option rows
        // it redraws have already been set up.
        showLastCorrectOptionEnabled(questionData);
        resetObjectState(questionData);
    }

    private void showLastCorrectOptionEnabled(TestQuestionData questionData) {

        String userSelectedOptions = questionData.getUserSelectedOptions();
        // With no saved answer, the rows keep whatever state they already have and nothing is
        // redrawn.
        if(TextUtils.isEmpty(userSelectedOptions)) {
            return;
        }

        // clear all options
        unSelectOptionView(rlOptionA, rbtnOptionA);
        // Every row is reset to "UnSelected" first, so only the saved option is drawn selected.
        unSelectOptionView(rlOptionB, rbtnOptionB);
        unSelectOptionView(rlOptionC, rbtnOptionC);
        unSelectOptionView(rlOptionD, rbtnOptionD);

        // A saved value of "2" splits to the one token "2", which maps to Option2 and selects row
        // B.
        String[] optionNoArray = userSelectedOptions.split(",");
        if(optionNoArray != null && optionNoArray.length > 0) {

            for (String optionNo : optionNoArray) {
                // A token other than "1" to "4" leaves -1, which matches no case in the second
                // switch, so it is skipped.
                int option = -1;
                switch (optionNo) {
                    case "1":
                        option = OptionNo.Option1;
                        break;
                    case "2":
                        option = OptionNo.Option2;
                        break;
                    case "3":
                        option = OptionNo.Option3;
                        break;
                    case "4":
                        option = OptionNo.Option4;
                        break;
                }
                // Each saved option is only drawn selected; the question is not saved again and
                // no event is logged.
                switch (option) {
                    case OptionNo.Option1:
                        selectOptionView(rlOptionA, rbtnOptionA);
                        break;

                    case OptionNo.Option2:
                        selectOptionView(rlOptionB, rbtnOptionB);
                        break;
                    case OptionNo.Option3:
                        selectOptionView(rlOptionC, rbtnOptionC);
                        break;
                    case OptionNo.Option4:
                        selectOptionView(rlOptionD, rbtnOptionD);
                        break;
                }
            }
        }
    }

    /**
     * The caller passes the row's tag after the toggle, and that tag, not answerStatus, decides
     * whether an option number or an empty string is saved.
     */
    private void setUserAnswerSingleChoice(boolean answerStatus, int optionNo, Object selectedTag) {

        TestQuestionData questionData = getQuestionData();
        if (questionData == null) {
            return;
        }

        questionData.setUserAnswerStatus(answerStatus);

        // save user selected option
        questionData.getUserSelectedOptions();
        String optionNumber = "";
        // Both a null tag and "UnSelected" save an empty answer.
        if(selectedTag != null && !selectedTag.equals("UnSelected")) {
            optionNumber = optionNo + "";
        }
        questionData.setUserSelectedOptions(optionNumber);

        // set attempt status
        if(questionData.isMarkQuestionStatus()) {
            if(TextUtils.isEmpty(optionNumber)) {
                questionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.NOT_ATTEMPTED_AND_MARKED);
            } else {
                questionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.ATTEMPTED_AND_MARKED);
            }
        } else {
            if(TextUtils.isEmpty(optionNumber)) {
                questionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.NOT_ATTEMPTED);
            } else {
                questionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.ATTEMPTED);
            }
        }

        // The question is saved on every call, including calls that clear the answer.
        saveTestQuestion(questionData);
        // OPTION_CHOOSEN is logged only when an option is set, never when a selection is cleared.
        if(!TextUtils.isEmpty(optionNumber)) {
            TestManager testManager = new TestManager();
            testManager.addUserEvent(TestConstants.UserEvents.OPTION_CHOOSEN, optionNumber);
        }
    }

    /**
     * The rows are cleared before the data is updated, so the view and the stored answer agree
     * afterwards.
     */
    protected void clearResponse() {

        unSelectOptionView(rlOptionA, rbtnOptionA);
        unSelectOptionView(rlOptionB, rbtnOptionB);
        unSelectOptionView(rlOptionC, rbtnOptionC);
        unSelectOptionView(rlOptionD, rbtnOptionD);

        // Each call passes the "UnSelected" tag, so each one saves an empty answer and a
        // not-attempted status; because the answer is empty, none of them logs OPTION_CHOOSEN.
        setUserAnswerSingleChoice(false, OptionNo.Option1, "UnSelected");
        setUserAnswerSingleChoice(false, OptionNo.Option2, "UnSelected");
        setUserAnswerSingleChoice(false, OptionNo.Option3, "UnSelected");
        setUserAnswerSingleChoice(false, OptionNo.Option4, "UnSelected");

        TestManager testManager = new TestManager();
        // CLEAR_ALL_OPTION records the clear with an empty payload.
        testManager.addUserEvent(TestConstants.UserEvents.CLEAR_ALL_OPTION, "");
    }

    /**
     * These three listener callbacks have empty bodies, so any API result or error that reaches
     * this fragment has no effect.
     */
    @Override
    public void onAPIResponse(AppData data, String extraParams) {
    }

    @Override
    public void onAPIParsingException(JSONException e, String extraParams) {
    }

    @Override
    public void onInternalServerError(String extraParams, String apiTag) {
    }
}
