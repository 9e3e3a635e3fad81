/*
 * Shows a written-answer test question: the question number, the question HTML in a WebView and a
 * mark-for-review button, with no answer options. onCreateView loads the MathJax page prefix and
 * inflates the layout. onViewCreated then binds the views, attaches the click listener and fills
 * in the data, in that order because the later steps use the views found by initUi. The question
 * comes from the "questionData" argument as a TestQuestionData, and its marking state is changed
 * through helpers inherited from TestBaseFragment.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavodor.R;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.utils.TestConstants;

public class WrittenTypeTestQuestionFragment extends TestBaseFragment implements View.OnClickListener {
    private ProgressBar progressBar;
    private ImageView ivClose;
    private LinearLayout llMarkQuestionForReview;
    private TextView btnMarkQuestionForReview;
    private TextView btnClearResponse;
    private TextView tvQuestionNumber;
    private WebView wvQuestion;
    /**
     * Opening part of a MathJax HTML page. loadHtmlInWebView adds the question after it and closes
     * the page with the trailing tags.
     */
    private String mathJx;

    public static WrittenTypeTestQuestionFragment newInstance(Bundle args) {
        WrittenTypeTestQuestionFragment writtenTypeTestQuestionFragment = new WrittenTypeTestQuestionFragment();
        writtenTypeTestQuestionFragment.setArguments(args);
        return writtenTypeTestQuestionFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mathJx = FileUtils.getMathJaxFile(getActivity());
        return inflater.inflate(R.layout.fragment_test_question_written_type, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUi(view);
        setClickListener();
        setQuestionData();
    }

    private void setClickListener() {
        btnMarkQuestionForReview.setOnClickListener(this);
    }

    private void initUi(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        // The progress bar is shown as soon as it is found, and setQuestionData hides it once the
        // question is loaded.
        showProgressBar(progressBar);

        ivClose = view.findViewById(R.id.ivClose);
        tvQuestionNumber = view.findViewById(R.id.tvQuestionNumber);
        wvQuestion = view.findViewById(R.id.wvQuestion);
        initWebView(wvQuestion);

        llMarkQuestionForReview = view.findViewById(R.id.llMarkQuestionForReview);
        btnMarkQuestionForReview = view.findViewById(R.id.btnMarkQuestionForReview);
        btnClearResponse = view.findViewById(R.id.btnClearResponse);

        // No options are shown here. The options label stays invisible but keeps its space, while
        // the clear-response button is removed from the layout.
        view.findViewById(R.id.tvOptionsLabel).setVisibility(View.INVISIBLE);
        btnClearResponse.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnMarkQuestionForReview:
                // The question is read again from the arguments on each click. After marking, the
                // button is redrawn from the same object, so its look follows the new state.
                TestQuestionData questionData = (TestQuestionData) getArguments().get("questionData");
                if (questionData == null) {
                    showShortToast("Sorry! Something went wrong. Please try again later.");
                    return;
                }
                markQuestionForReview(questionData);
                setQuestionForReviewBtnUi(btnMarkQuestionForReview, questionData);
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

        // Question indexes start at zero, so index 0 is displayed as "1".
        int questionNumber = questionData.getQuestionIndex() + 1;

        tvQuestionNumber.setText(questionNumber + "");

        String questionStr = questionData.getQuestion();
        // Passing null as the container skips the hide-or-show step in loadHtmlInWebView.
        loadHtmlInWebView(wvQuestion, questionStr, null);

        llMarkQuestionForReview.setVisibility(View.VISIBLE);
        setQuestionForReviewBtnUi(btnMarkQuestionForReview, questionData);

        hideProgressBar(progressBar);
    }

    @Override
    public void loadHtmlInWebView(WebView webView, String str, RelativeLayout layoutToUnderneath) {
        if (layoutToUnderneath != null) {
            if (TextUtils.isEmpty(str)) {
                layoutToUnderneath.setVisibility(View.GONE);
                return;
            } else {
                layoutToUnderneath.setVisibility(View.VISIBLE);
            }
        }

        if (!TextUtils.isEmpty(str)) {
            if (str.contains("<math")) {
                String updateMathjaxCss = mathJx + str;
                updateMathjaxCss = updateMathjaxCss + "</div></body></html>";
                webView.loadDataWithBaseURL(null, updateMathjaxCss, "text/html", "UTF-8", null);
            } else {
                String updatedHtml = "" + str;
                webView.loadDataWithBaseURL(null, updatedHtml, "text/html", "UTF-8", null);
            }
        }

    }

    /**
     * Derives one of four statuses from two facts: the review mark and whether any option is
     * recorded. For example, marked with an empty selection gives NOT_ATTEMPTED_AND_MARKED, and
     * unmarked with a selection gives ATTEMPTED; a null question is left unchanged.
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
}
