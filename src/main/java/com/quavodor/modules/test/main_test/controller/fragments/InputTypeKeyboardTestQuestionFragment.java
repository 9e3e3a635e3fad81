/*
 * Shows one test question whose answer is typed as a number on an in-app keypad instead of being
 * chosen from options. The question record arrives in the fragment arguments under "questionData".
 * Its HTML goes to a WebView, wrapped in a MathJax header when it contains MathML, and any saved
 * answer is restored into the EditText. A three-column keypad adapter reports each key through
 * onClickKeyBoardItem, which allows one decimal point, two decimal places and a leading sign,
 * while the close icon deletes the last character. After each change the text is copied into the
 * question record, its attempt status is recomputed from the review mark and the answer, and the
 * record is saved.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.modules.test.main_test.controller.adapters.InputTypeKeyboardAdapter;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.utils.TestConstants;

public class InputTypeKeyboardTestQuestionFragment extends TestBaseFragment implements View.OnClickListener,
        InputTypeKeyboardAdapter.CallBackListener {
    private ProgressBar progressBar;
    private ImageView ivClose;
    private TextView tvQuestionNumber;
    private WebView wvQuestion;
    private RelativeLayout llMarkQuestionForReview;
    private TextView btnMarkQuestionForReview;
    private TextView btnClearResponse;
    private EditText etdKeyBoard;
    /**
     * MathJax page header read in onCreateView; loadHtmlInWebView puts it before MathML questions
     * and closes it with the trailing div, body and html tags.
     */
    private String mathJx;
    private RecyclerView rvQuestions;

    public static InputTypeKeyboardTestQuestionFragment newInstance(Bundle bundle) {
        InputTypeKeyboardTestQuestionFragment questionFragment = new InputTypeKeyboardTestQuestionFragment();
        questionFragment.setArguments(bundle);
        return questionFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before the view exists so it is ready when onViewCreated reaches setQuestionData
        // and loads the question HTML.
        mathJx = FileUtils.getMathJaxFile(getActivity());
        return inflater.inflate(R.layout.fragment_test_question_input_type_keybord, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUi must run first: it assigns the view fields the later calls use and registers the
        // text watcher, so the answer restored by setQuestionData already shows the close icon.
        initUi(view);
        setClickListener();
        setQuestionData();
    }

    private void setClickListener() {
        btnMarkQuestionForReview.setOnClickListener(this);
        btnClearResponse.setOnClickListener(this);
    }

    private void initUi(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        showProgressBar(progressBar);

        ivClose = (ImageView) view.findViewById(R.id.ivClose);
        tvQuestionNumber = (TextView) view.findViewById(R.id.tvQuestionNumber);

        wvQuestion = (WebView) view.findViewById(R.id.wvQuestion);
        initWebView(wvQuestion);

        llMarkQuestionForReview = (RelativeLayout) view.findViewById(R.id.llMarkQuestionForReview);
        btnMarkQuestionForReview = (TextView) view.findViewById(R.id.btnMarkQuestionForReview);
        btnClearResponse = (TextView) view.findViewById(R.id.btnClearResponse);

        etdKeyBoard = (EditText) view.findViewById(R.id.etdKeyBoard);
        // Uses ivClose and etdKeyBoard, so it must follow their lookups.
        setKeyboardFilter();

        rvQuestions = (RecyclerView) view.findViewById(R.id.rvQuestions);
        rvQuestions.setHasFixedSize(true);
        // Keypad keys are laid out three per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        rvQuestions.setLayoutManager(layoutManager);
        InputTypeKeyboardAdapter adapter = new InputTypeKeyboardAdapter(null, getActivity(), getArguments(), this);
        rvQuestions.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMarkQuestionForReview:
                // The review flag is toggled on the record taken from the arguments, then the
                // button is redrawn from its new state.
                TestQuestionData questionData = (TestQuestionData) getArguments().get("questionData");
                if (questionData == null) {
                    showShortToast("Sorry! Something went wrong. Please try again later.");
                    return;
                }
                markQuestionForReview(questionData);
                setQuestionForReviewBtnUi(btnMarkQuestionForReview, questionData);
                break;
            case R.id.btnClearResponse:
                clearResponse();
                break;
        }
    }

    private void setQuestionData() {
        TestQuestionData questionData = (TestQuestionData) getArguments().get("questionData");
        if (questionData == null) {
            showShortToast("Sorry! Something went wrong. Please try again later.");
            return;
        }
        markQuestionAttemptStatus(questionData);

        // The stored index is zero-based, so index 0 is shown as question 1.
        int i = questionData.getQuestionIndex() + 1;
        tvQuestionNumber.setText(i + "");

        String question = questionData.getQuestion();
        loadHtmlInWebView(wvQuestion, question, null);

        llMarkQuestionForReview.setVisibility(View.VISIBLE);
        setQuestionForReviewBtnUi(btnMarkQuestionForReview, questionData);

        hideProgressBar(progressBar);


        // A previous answer is restored with the cursor at its end; a null or empty answer leaves
        // the field blank.
        String userSelectedOptions = questionData.getUserSelectedOptions();
        if (!TextUtils.isEmpty(userSelectedOptions)) {
            etdKeyBoard.setText(userSelectedOptions);
            etdKeyBoard.setSelection(etdKeyBoard.getText().length());
        }
        resetObjectState(questionData);
    }


    @Override
    public void loadHtmlInWebView(WebView webView, String answerText, RelativeLayout relativeLayout) {
        // This fragment passes a null layout, so only the WebView part applies; with a layout,
        // empty text hides it and skips loading.
        if (relativeLayout != null) {
            if (TextUtils.isEmpty(answerText)) {
                relativeLayout.setVisibility(View.GONE);
                return;
            } else {
                relativeLayout.setVisibility(View.VISIBLE);
            }
        }


        if (!TextUtils.isEmpty(answerText)) {
            // MathML needs the MathJax header to render, while plain HTML is loaded as is. Empty
            // text loads nothing and leaves the WebView as it was.
            if (answerText.contains("<math")) {
                String header = mathJx;
                answerText = header + answerText + "</div></body></html>";
                webView.loadDataWithBaseURL(null, answerText, "text/html", "UTF-8", null);
            } else {
                String header = "";
                answerText = header + answerText;
                webView.loadDataWithBaseURL(null, answerText, "text/html", "UTF-8", null);
            }
        }
    }

    @Override
    public void onClickKeyBoardItem(String text) {
        // Builds the new answer from the current text and the pressed key. Example: "3.1" then "4"
        // gives "3.14"; a following "5" is refused because two digits already follow the point,
        // and "." is refused because a point already exists.
        String string = etdKeyBoard.getText().toString();

        if (text.equals(".")) {
            if (!string.contains(".")) {
                string += text;
                etdKeyBoard.setText(string);
                etdKeyBoard.setSelection(etdKeyBoard.getText().length());
                // Only a newly added point is saved; a second "." changes nothing and saves
                // nothing.
                persistQuestionInDb();
            }
        } else {
            if (string.contains(".")) {

                // Sign keys never append; they rewrite the leading sign and keep the point and
                // decimals.
                if (text.equals("+") || text.equals("-")) {
                    toggleNumberSign(string, text);
                    persistQuestionInDb();
                    return;
                }

                // Counts the characters after the point; for "7." this is 0, so digits may still
                // be added.
                String substring = string.substring(string.lastIndexOf('.') + 1);
                int length = TextUtils.isEmpty(substring) ? 0 : substring.length();

                // At most two digits after the decimal point
                if (length < 2) {
                    string += text;
                    etdKeyBoard.setText(string);
                    etdKeyBoard.setSelection(etdKeyBoard.getText().length());
                    persistQuestionInDb();
                    return;
                }
                // The key is ignored here, but the unchanged value is still recorded as

                // OPTION_CHOOSEN.
                if (!TextUtils.isEmpty(string)) {
                    new TestManager().addUserEvent(TestConstants.UserEvents.OPTION_CHOOSEN, string);
                }
            } else {

                // Without a point any digit is appended, with no limit on the whole-number part,
                // and this path also logs the new value as OPTION_CHOOSEN.
                if (text.equals("+") || text.equals("-")) {
                    toggleNumberSign(string, text);
                    persistQuestionInDb();
                    return;
                }

                string += text;
                etdKeyBoard.setText(string);
                etdKeyBoard.setSelection(etdKeyBoard.getText().length());
                persistQuestionInDb();
                if (!TextUtils.isEmpty(string)) {
                    new TestManager().addUserEvent(TestConstants.UserEvents.OPTION_CHOOSEN, string);
                }
            }
        }
    }

    /**
     * Copies the displayed text into the record so the saved answer matches the field at that
     * moment, and recomputes the status before saving so both are stored together.
     */
    private void persistQuestionInDb() {
        TestQuestionData questionData = getQuestionData();
        if (questionData != null) {
            String string = etdKeyBoard.getText().toString();
            questionData.setUserSelectedOptions(string);
            setAttemptStatus(questionData);
            saveTestQuestion(questionData);
        }
    }

    /**
     * Leaves empty input untouched. A leading minus is stripped first and re-added for "-", so "-"
     * on "5" gives "-5", "-" on "-5" stays "-5", and "+" on "-5" gives "5". The cursor then moves
     * to the start of the field.
     */
    private void toggleNumberSign(String currentString, String newText) {
        if (!TextUtils.isEmpty(currentString) && currentString.length() > 0) {
            if (currentString.charAt(0) == '-') {
                currentString = currentString.replace("-", "");
            }
            if (newText.equals("-")) {
                currentString = newText + currentString;
            }
            if (newText.equals("+") && !currentString.isEmpty() && currentString.charAt(0) == '-') {
                currentString = currentString.replace("-", "");
            }
            etdKeyBoard.setText(currentString);
            etdKeyBoard.setSelection(0);
        }
    }

    private void setKeyboardFilter() {
        // The close icon acts as backspace: it removes the last character and saves. Deleting the
        // point lets "." be typed again.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String string = etdKeyBoard.getText().toString();
                if (!TextUtils.isEmpty(string)) {
                    String newString = string.substring(0, string.length() - 1);
                    etdKeyBoard.setText(newString);
                    etdKeyBoard.setSelection(etdKeyBoard.getText().length());
                    persistQuestionInDb();
                }
            }
        });

        etdKeyBoard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // i2 is the number of characters inserted by this change. setText replaces the
                // whole text, so i2 equals the new length, and the icon hides once the field
                // becomes empty, as after clearResponse or deleting the last character.
                if (i2 <= 0) {
                    ivClose.setVisibility(View.GONE);
                } else {
                    ivClose.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Picks one of four states from two inputs: the review mark and whether an answer exists. A
     * null or empty answer counts as not attempted, so a marked question with "" gets
     * NOT_ATTEMPTED_AND_MARKED.
     */
    private void setAttemptStatus(TestQuestionData questionData) {
        if (questionData != null) {
            if (questionData.isMarkQuestionStatus()) {
                if (TextUtils.isEmpty(questionData.getUserSelectedOptions())) {
                    questionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.NOT_ATTEMPTED_AND_MARKED);
                } else {
                    questionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.ATTEMPTED_AND_MARKED);
                }
            } else {
                if (TextUtils.isEmpty(questionData.getUserSelectedOptions())) {
                    questionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.NOT_ATTEMPTED);
                } else {
                    questionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.ATTEMPTED);
                }
            }
        }
    }

    /**
     * Clears the record before the field, then logs CLEAR_ALL_OPTION with an empty value. The null
     * answer makes setAttemptStatus choose a not-attempted state. With no record it returns
     * silently, without the toast shown elsewhere.
     */
    protected void clearResponse() {
        TestQuestionData questionData = getQuestionData();
        if (questionData == null) {
            return;
        }
        questionData.setUserSelectedOptions(null);
        setAttemptStatus(questionData);
        saveTestQuestion(questionData);
        etdKeyBoard.setText("");
        etdKeyBoard.setSelection(etdKeyBoard.getText().length());

        TestManager testManager = new TestManager();
        testManager.addUserEvent(TestConstants.UserEvents.CLEAR_ALL_OPTION, "");
    }
}
