/*
 * Shows a test question whose answer is a one- or two-digit number, picked from horizontal 0–9
 * digit lists for the units place and, for one question type, the tens place. onViewCreated binds
 * the views, builds the two digit adapters seeded from any saved answer, then renders the question
 * HTML and the review controls. Digit taps come back through onClickDigitPlace, which merges them
 * into digitMap, works out an attempt status, stores the answer as a "units,tens" string on the
 * question data and saves it. clearResponse wipes digitMap, the stored answer and both adapters
 * together.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.modules.test.main_test.controller.adapters.Question0To9TypeAdapter;
import com.quavodor.modules.test.main_test.model.data.DigitTypeData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.utils.TestConstants;

import java.util.HashMap;

import org.json.JSONException;

public class Question_0_To_9_TypeFragment extends TestBaseFragment implements
        View.OnClickListener, View.OnTouchListener, OnAPIResponseListener, Question0To9TypeAdapter.CallBackListener {

    private ProgressBar progressBar;
    private RelativeLayout llMarkQuestionForReview;
    private TextView btnMarkQuestionForReview;
    private TextView btnClearResponse;
    private TextView tvQuestionNumber;
    private WebView wvQuestion;
    private RelativeLayout rlOptionA, rlOptionB, rlOptionC, rlOptionD;
    private WebView wvOption1, wvOption2, wvOption3, wvOption4;
    private RadioButton rbtnOptionA, rbtnOptionB, rbtnOptionC, rbtnOptionD;
    private TextView tvDigitText;
    private TextView tv1stPlace, tv10Place;
    private RecyclerView rv1stPlace, rv10Place;
    private WebView wvSolution;
    private String mathJx;
    /**
     * Holds the current digit for each place, keyed by DigitPlace value (1 or 10). It is filled
     * both by saved-answer restoration and by live taps, so the shown text always combines both
     * places.
     */
    HashMap<Integer, String> digitMap = new HashMap<>();

    /**
     * The values serve three roles: keys into digitMap, the place argument given to each
     * Question0To9TypeAdapter, and the place reported back through onClickDigitPlace.
     */
    public interface DigitPlace {
        int ONCE_PLACE = 1;
        int TENS_PLACE = 10;
    }

    public interface OptionNo {
        int Option1 = 1;
        int Option2 = 2;
        int Option3 = 3;
        int Option4 = 4;
    }

    /**
     * The arguments Bundle is handed to both adapters. The review, digit and clear handlers read
     * "questionData" from it and return early when it is absent.
     */
    public static Question_0_To_9_TypeFragment newInstance(Bundle args) {
        Question_0_To_9_TypeFragment fragment = new Question_0_To_9_TypeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The MathJax page prefix is read once per view creation and reused by every
        // loadHtmlInWebView call that meets MathML.
        mathJx = FileUtils.getMathJaxFile(getActivity());
        View view = inflater.inflate(R.layout.fragment_test_0_to_9_type_question,
                container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUi(view);
        setClickListener();
        setQuestionData();
    }

    private void initUi(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        llMarkQuestionForReview = (RelativeLayout) view.findViewById(R.id.llMarkQuestionForReview);
        btnMarkQuestionForReview = (TextView) view.findViewById(R.id.btnMarkQuestionForReview);
        btnClearResponse = (TextView) view.findViewById(R.id.btnClearResponse);
        // The spinner shows while the view is set up and is hidden again in setQuestionData once
        // content is queued.
        showProgressBar(progressBar);
        tv10Place = (TextView) view.findViewById(R.id.tv10Place);
        // tvDigitText must be bound before the adapters are built, because
        // getPreSelectedIndexValue writes restored digits into it through setPreSelectedText.
        tvDigitText = (TextView) view.findViewById(R.id.tvDigitText);
        tv1stPlace = (TextView) view.findViewById(R.id.tv1stPlace);
        tvQuestionNumber = (TextView) view.findViewById(R.id.tvQuestionNumber);
        wvQuestion = (WebView) view.findViewById(R.id.wvQuestion);
        initWebView(wvQuestion);
        rv10Place = (RecyclerView) view.findViewById(R.id.rv10Place);
        rv10Place.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rv10Place.setLayoutManager(linearLayoutManager);
        // The place value 10 matches DigitPlace.TENS_PLACE, and the preselected index is the saved
        // tens digit, or -1 when none was saved.
        Question0To9TypeAdapter adapter = new Question0To9TypeAdapter(getActivity(), getArguments(), this, 10, getPreSelectedIndexValue(DigitPlace.TENS_PLACE));
        rv10Place.setAdapter(adapter);
        rv1stPlace = (RecyclerView) view.findViewById(R.id.rv1stPlace);
        rv1stPlace.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rv1stPlace.setLayoutManager(linearLayoutManager1);
        // The units list gets place value 1, matching DigitPlace.ONCE_PLACE.
        Question0To9TypeAdapter adapter1 = new Question0To9TypeAdapter(getActivity(), getArguments(), this, 1, getPreSelectedIndexValue(DigitPlace.ONCE_PLACE));
        rv1stPlace.setAdapter(adapter1);
    }

    /**
     * Only the review and clear buttons are wired here; the option A–D cases in onClick react only
     * to views that have this fragment set as their listener.
     */
    private void setClickListener() {
        btnMarkQuestionForReview.setOnClickListener(this);
        btnClearResponse.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlOptionA:
            case R.id.btnOptionA:
            case R.id.wvOption1:
                // The options behave as a single-choice group. The other three are cleared first,
                // then the tapped one is toggled, so tapping an already chosen option leaves none
                // selected.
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
            case R.id.btnMarkQuestionForReview: {
                // A missing question shows a toast instead of failing, and the button UI is
                // refreshed only after the review flag has been changed.
                TestQuestionData questionData = (TestQuestionData) getArguments().get("questionData");
                if (questionData == null) {
                    showShortToast("Sorry! Something went wrong. Please try again later.");
                    return;
                }
                markQuestionForReview(questionData);
                setQuestionForReviewBtnUi(btnMarkQuestionForReview, questionData);
                break;
            }
            case R.id.btnClearResponse:
                clearResponse();
                break;
        }
    }

    private void onOptionViewClicked(View rlOption, RadioButton rbtnOption,
                                     int OptionNo) {
        // The selection state lives in the view tag, and a null tag counts as unselected, so the
        // first tap on a fresh option selects it.
        Object tag = rlOption.getTag();
        if (tag == null || tag.equals("UnSelected"))
            selectOptionView(rlOption, rbtnOption);
        else
            unSelectOptionView(rlOption, rbtnOption);
    }

    private void selectOptionView(View rlOption, RadioButton rbtnOption) {
        rlOption.setTag("Selected");
        rbtnOption.setChecked(true);
    }

    private void unSelectOptionView(View rlOption, RadioButton rbtnOption) {
        rlOption.setTag("UnSelected");
        rbtnOption.setChecked(false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the finger-up action is forwarded, so one touch acts as one click. Returning false
        // leaves the event unconsumed for the view's own handling.
        if (event.getAction() == MotionEvent.ACTION_UP)
            onClick(v);
        return false;
    }

    private void setQuestionData() {
        TestQuestionData questionData = getQuestionData();
        if (questionData == null) {
            showShortToast("Sorry! Something went wrong. Please try again later.");
            return;
        }
        markQuestionAttemptStatus(questionData);
        // The stored index is zero-based, so index 0 is shown as question "1".
        int questionNumber = (questionData.getQuestionIndex()) + 1;
        tvQuestionNumber.setText("" + questionNumber);
        String question = questionData.getQuestion();
        loadHtmlInWebView(wvQuestion, question, null);
        // The units-only type hides the tens label and list, while the tens type shows them,
        // letting a two-digit answer be built.
        if (questionData.getType() == TestConstants.QUESTION_TYPE.Q_TYPE_0_9_CHOICE_1ST_PLACE) {
            tv1stPlace.setVisibility(View.VISIBLE);
            tv1stPlace.setVisibility(View.VISIBLE);
            tv10Place.setVisibility(View.GONE);
            rv10Place.setVisibility(View.GONE);
        } else if (questionData.getType() == TestConstants.QUESTION_TYPE.Q_TYPE_0_9_CHOICE_10TH_PLACE) {
            tv1stPlace.setVisibility(View.VISIBLE);
            tv1stPlace.setVisibility(View.VISIBLE);
            tv10Place.setVisibility(View.VISIBLE);
            rv10Place.setVisibility(View.VISIBLE);
        }
        hideProgressBar(progressBar);
        llMarkQuestionForReview.setVisibility(View.VISIBLE);
        setQuestionForReviewBtnUi(btnMarkQuestionForReview, questionData);
        hideProgressBar(progressBar);
        resetObjectState(questionData);
    }


    @Override
    public void loadHtmlInWebView(WebView wv, String data, RelativeLayout relativeLayout) {
        // When a container is given, empty data hides it and nothing is loaded. With no container,
        // empty data simply leaves the WebView's current content in place.
        if (relativeLayout != null) {
            if (TextUtils.isEmpty(data)) {
                relativeLayout.setVisibility(View.GONE);
                return;
            }
            relativeLayout.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(data)) {
            // Only content with a MathML tag is wrapped in the MathJax prefix, and closing tags
            // are appended after it. Other HTML is loaded as it is.
            if (data.contains("<math")) {
                String mathJax = mathJx;
                wv.loadDataWithBaseURL(null, (mathJax + data + "</div></body></html>"), "text/html", "UTF-8", null);
            } else
                wv.loadDataWithBaseURL(null, "" + data, "text/html",
                        "UTF-8", null);
        }
    }

    @Override
    public void onClickDigitPlace(DigitTypeData digitData, String data, int digitPlace, boolean isSave) {
        TestQuestionData questionData = (TestQuestionData) getArguments().get("questionData");
        if (questionData == null) return;
        // The tapped place's value is stored before the two display strings are derived. An unset
        // units place reads as "" and an unset tens place as a single space.
        digitMap.put(digitPlace, data);
        String digitOnce = TextUtils.isEmpty(digitMap.get(DigitPlace.ONCE_PLACE)) ? "" : digitMap.get(DigitPlace.ONCE_PLACE);
        String digitTens = TextUtils.isEmpty(digitMap.get(DigitPlace.TENS_PLACE)) ? " " : digitMap.get(DigitPlace.TENS_PLACE);
        // When isSave is false, only the label is updated and nothing is stored or saved.
        if (isSave) {
            if (digitData.isSlected()) {
                // For a selection, calculateAttemptStatus returns 1, or 3 when the question is
                // marked for review.
                questionData.setAttemptStatus(calculateAttemptStatus(questionData, digitOnce, digitData));

            } else {
                // On a deselect, the tapped place is blanked. If nothing is left after trimming,
                // the status becomes 2 or 4; otherwise the other digit still counts as an answer
                // and gives 1 or 3. Example: units "3" is kept while tens is deselected, so "3" is
                // not empty and the status is 1.
                if (digitPlace == DigitPlace.ONCE_PLACE)
                    digitOnce = "";
                else if (digitPlace == DigitPlace.TENS_PLACE)
                    digitTens = "";
                questionData.setAttemptStatus(TextUtils.isEmpty((digitOnce + digitTens).trim())
                        ? calculateAttemptStatus(questionData, digitOnce, digitData)
                        : (questionData.isMarkQuestionStatus() ? 3 : 1));
            }
            // The string is stored with units first and tens second. Example: tapping 7 in the
            // tens list and 3 in the units list stores "3,7" and the label reads "Selected Digit:
            // 73".
            questionData.setUserSelectedOptions(digitOnce+","+digitTens);
            if (!TextUtils.isEmpty(questionData.getUserSelectedOptions()))
                new TestManager().addUserEvent(TestConstants.UserEvents.OPTION_CHOOSEN, questionData.getUserSelectedOptions());
            saveTestQuestion(questionData);
        }
        tvDigitText.setText("Selected Digit: " + digitTens + digitOnce);
    }

    /**
     * Reads the saved answer back for one place and returns the digit to preselect, or -1 when
     * there is none. It also updates digitMap and the label as a side effect.
     */
    private int getPreSelectedIndexValue(int digitPlace) {
        int preSelectedIndex=-1;
        TestQuestionData questionData = getQuestionData();
        if (questionData == null) return preSelectedIndex;
        String userSelectedOptions = questionData.getUserSelectedOptions();
        if (!TextUtils.isEmpty(userSelectedOptions)) {
            // Java's split drops trailing empty strings, so "3," gives a single element. That is
            // why the tens branch checks for a second element before reading it.
            String[] userSelectedOptionsStrArr = userSelectedOptions.split(",");
            if (userSelectedOptionsStrArr != null && userSelectedOptionsStrArr.length > 0) {
                if (digitPlace == DigitPlace.ONCE_PLACE) {
                    String onceDigits = userSelectedOptionsStrArr[0];
                    if (TextUtils.isEmpty(onceDigits)) onceDigits = "";
                    preSelectedIndex = AppUtils.parseInt(onceDigits, -1);
                    // Only a non-negative parsed digit counts as a restored choice. Anything else
                    // leaves the -1 result and the label unchanged.
                    if (preSelectedIndex >= 0)
                        setPreSelectedText(preSelectedIndex + "", digitPlace);
                } else if (digitPlace == DigitPlace.TENS_PLACE && userSelectedOptionsStrArr.length > 1) {
                    String tensDigits = userSelectedOptionsStrArr[1];
                    if (TextUtils.isEmpty(tensDigits)) tensDigits = "";
                    preSelectedIndex = AppUtils.parseInt(tensDigits, -1);
                    if (preSelectedIndex >= 0)
                        setPreSelectedText(preSelectedIndex + "", digitPlace);
                }
            }
        }
        return preSelectedIndex;
    }

    /**
     * Mirrors the label logic of onClickDigitPlace without saving, so a restored answer shows as
     * "Selected Digit: 73" before any tap.
     */
    private void setPreSelectedText(String data, int digitPlace) {
        TestQuestionData questionData = (TestQuestionData) getArguments().get("questionData");
        if (questionData == null) return;
        String digitOnce;
        String digitTens;
        digitMap.put(digitPlace, data);
        digitOnce = TextUtils.isEmpty(digitMap.get(DigitPlace.ONCE_PLACE)) ? "" : digitMap.get(DigitPlace.ONCE_PLACE);
        digitTens = TextUtils.isEmpty(digitMap.get(DigitPlace.TENS_PLACE)) ? " " : digitMap.get(DigitPlace.TENS_PLACE);
        tvDigitText.setText("Selected Digit: " + digitTens + digitOnce);
    }

    /**
     * The status comes from two flags. Marked plus selected gives 3, marked plus unselected 4,
     * unmarked plus selected 1, and unmarked plus unselected 2. The onceDigits argument does not
     * affect the result.
     */
    private int calculateAttemptStatus(TestQuestionData questionData, String onceDigits, DigitTypeData digitData) {
        if (questionData.isMarkQuestionStatus()) {
            if (digitData.isSlected())
                return 3;
            else
                return 4;
        }
        else {
            if (digitData.isSlected())
                return 1;
            else
                return 2;
        }
    }

    @Override
    public void onAPIResponse(AppData data, String RequestName) {

    }

    @Override
    public void onAPIParsingException(JSONException ex, String message) {

    }

    @Override
    public void onInternalServerError(String message, String RequestName) {

    }

    public void clearResponse() {
        TestQuestionData questionData = (TestQuestionData) getArguments().get("questionData");
        if (questionData == null) return;
        // digitMap is cleared first, so a later tap does not recombine with a digit from before
        // the clear.
        digitMap.clear();
        questionData.setUserSelectedOptions(null);
        // The unanswered codes match calculateAttemptStatus: 4 when marked for review and 2
        // otherwise.
        questionData.setAttemptStatus(questionData.isMarkQuestionStatus() ? 4 : 2);
        saveTestQuestion(questionData);
        tvDigitText.setText("Selected Digit: ");
        // Each adapter is cleared only if one is attached, so the digit lists drop their
        // highlighted digit to match the cleared data.
        if (rv1stPlace.getAdapter() != null)
            ((Question0To9TypeAdapter) rv1stPlace.getAdapter()).clearResponse();
        if (rv10Place.getAdapter() != null)
            ((Question0To9TypeAdapter) rv10Place.getAdapter()).clearResponse();
        new TestManager().addUserEvent(TestConstants.UserEvents.CLEAR_ALL_OPTION, "");
    }
}
