/*
 * Shows the outcome of one answered practice question in a bottom sheet dialog. The header shows
 * right or wrong, and HTML sections render in WebViews: why the chosen option is wrong, the
 * underlying concept, the reference, the explanation and possible cases. The arguments bundle
 * carries "questionData" (a serialized TestQuestionData), "questionId" (comma-separated ids) and
 * "isLastQuestionReached". setupDialog inflates the layout, runs initUi to find views and label
 * the button, captures the sheet behavior, then runs setData to fill the content. The host
 * fragment given to setCallBackListener receives next, back and dismiss events through
 * BottomSheetInteractionListener. Hiding the sheet or pressing Back inside a WebView reports a
 * dismissal.
 */
package com.quavodor.modules.test.neet.controller;

import static android.content.ContentValues.TAG;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quavodor.R;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;

public class ResultBottomSheetFragment extends BottomSheetDialogFragment {

    private View root;
    private WebView wvWrongOptionDescription;
    private String mathJx;

    private FloatingActionButton fab;
    private View fabSubmit;
    private WebView wvUnderlyingConceptDescription, wvReferenceWithNcertDescription,
            wvAnswerExplanationDescription, wvPossibleDescription;
    /**
     * Captured in setupDialog from the layout params of the sheet's parent view; the state
     * callback and the peek height are both set on it.
     */
    private BottomSheetBehavior mBottomSheetBehavior;

    private TextView btnPracticeSimilarQuestion, tvMsgTitle, tvMsg, tvCorrectAnswer;
    private ImageView ivResultLogoStatus;
    /**
     * Split from the "questionId" argument; more than one entry means a multi-question run, so
     * "12,15,20" gives three entries, while "12" or "" gives one.
     */
    String[] questionIds = null;
    /**
     * With several questions, true turns the button into END, which dismisses and goes back
     * instead of advancing.
     */
    boolean isLastQuestionReached = false;
    private BottomSheetInteractionListener bottomSheetInteractionListener;

    /**
     * The bundle is expected to hold "questionData", "questionId" and "isLastQuestionReached";
     * every read of it copes with the keys being absent.
     */
    public static ResultBottomSheetFragment newInstance(Bundle bundle) {
        ResultBottomSheetFragment resultBottomSheetFragment = new ResultBottomSheetFragment();
        resultBottomSheetFragment.setArguments(bundle);
        return resultBottomSheetFragment;
    }

    /**
     * Kept so the practice-similar sheet opened from here reports to the same host fragment.
     */
    private TestPracticeQuestionFragment context;

    /**
     * Stores the host both as a plain reference and as the listener; without this call, button
     * clicks still dismiss the sheet but nobody is told.
     */
    public void setCallBackListener(TestPracticeQuestionFragment context) {
        this.context = context;
        this.bottomSheetInteractionListener = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Set in onStart because the dialog window exists by then; 0.8 leaves only a fifth of
            // the background brightness visible.
            lp.dimAmount = 0.8f;// how strongly the content behind the sheet is dimmed
            lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(lp);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate so the theme is in place before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Inflated with no parent because the dialog supplies the container through
        // setContentView.
        root = View.inflate(getContext(), R.layout.frag_result_bttom_sheet, null);
        dialog.setContentView(root);
        // Read once per dialog and prepended by loadHtmlInWebView to every section that contains
        // MathML.
        mathJx = FileUtils.getMathJaxFile(getActivity());
        initUi(root);
        setBottomSheetHeight();

        // The content view sits inside the bottom sheet container of a CoordinatorLayout, so the
        // container's layout params carry the sheet behavior.
        CoordinatorLayout.Behavior behavior =
                ((CoordinatorLayout.LayoutParams) ((View) root.getParent())
                        .getLayoutParams()).getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            mBottomSheetBehavior = ((BottomSheetBehavior) behavior);
            // Measured height is zero before the first layout pass, so the peek height is set from
            // a one-shot layout listener; using the full height makes the collapsed state show the
            // whole content.
            root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so later relayouts, such as WebViews finishing their loads, do
                    // not reset the peek height.
                    root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int height = root.getMeasuredHeight();
                    mBottomSheetBehavior.setPeekHeight(height);
                }
            });
        }
        // Runs after the behavior has been captured above, because the callback is registered on
        // it.
        setBottomSheetStateListener();
        // Must follow initUi, since it writes into the views that initUi looked up.
        setData();
    }

    private void setBottomSheetStateListener() {

        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        Log.d(TAG, "State Collapsed");
                        break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        Log.d(TAG, "State Dragging");
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        Log.d(TAG, "State Expanded");
                        break;
                    // A swipe down to hidden notifies the host and then dismisses the dialog, so
                    // the fragment does not linger with an invisible sheet.
                    case BottomSheetBehavior.STATE_HIDDEN:
                        Log.d(TAG, "State Hidden");
                        // Handle the hidden state
                        if (bottomSheetInteractionListener != null) {
                            bottomSheetInteractionListener.onDismissBottomSheet();
                        }
                        if (getDialog() != null) {
                            getDialog().dismiss();
                        }
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        Log.d(TAG, "State Settling");
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }

    private void initUi(View root) {

        wvWrongOptionDescription = (WebView) root.findViewById(R.id.wvWrongOptionDescription);
        // The transparent background lets the section background from the layout show behind the
        // HTML.
        wvWrongOptionDescription.setBackgroundColor(Color.TRANSPARENT);
        initWebView(wvWrongOptionDescription);

        wvUnderlyingConceptDescription = (WebView) root.findViewById(R.id.wvUnderlyingConceptDescription);
        wvUnderlyingConceptDescription.setBackgroundColor(Color.TRANSPARENT);
        initWebView(wvUnderlyingConceptDescription);

        wvReferenceWithNcertDescription = (WebView) root.findViewById(R.id.wvReferenceWithNcertDescription);
        wvReferenceWithNcertDescription.setBackgroundColor(Color.TRANSPARENT);
        initWebView(wvReferenceWithNcertDescription);

        wvAnswerExplanationDescription = (WebView) root.findViewById(R.id.wvAnswerExplanationDescription);
        wvAnswerExplanationDescription.setBackgroundColor(Color.TRANSPARENT);
        initWebView(wvAnswerExplanationDescription);

        wvPossibleDescription = (WebView) root.findViewById(R.id.wvPossibleDescription);
        wvPossibleDescription.setBackgroundColor(Color.TRANSPARENT);
        initWebView(wvPossibleDescription);
        CoordinatorLayout clFabNextQuestion = root.findViewById(R.id.clFabNextQuestion);

        FloatingActionButton fabNextQuestion = root.findViewById(R.id.fabNextQuestion);
        TextView tvFabNextQuestion = root.findViewById(R.id.tvFabNextQuestion);
        tvCorrectAnswer = root.findViewById(R.id.tvCorrectAnswer);

        // Without arguments, the button keeps its label from the layout and questionIds stays
        // null, which the click handler treats as a single question.
        Bundle data = getArguments();
        if (data != null) {
            isLastQuestionReached = data.getBoolean("isLastQuestionReached", false);
            // String.split never returns null, and an empty argument gives one empty entry, so the
            // length test alone decides which label is shown.
            questionIds = getArguments().getString("questionId", "").split(",");
            if (questionIds != null && questionIds.length > 1) {
                if (isLastQuestionReached) {
                    tvFabNextQuestion.setText("END");
                } else {
                    tvFabNextQuestion.setText("NEXT\nQuestion");
                }
            } else {
                tvFabNextQuestion.setText("Back");
            }
        }

        fabNextQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Advancing notifies the host before dismissing, while END and Back dismiss first
                // and then call onClickGoBack.
                if (questionIds != null && questionIds.length > 1) {
                    if (isLastQuestionReached) {
                        dismiss();
                        if (bottomSheetInteractionListener != null) {
                            bottomSheetInteractionListener.onClickGoBack();
                        }
                    } else {
                        if (bottomSheetInteractionListener != null) {
                            bottomSheetInteractionListener.onClickNextQuestion();
                        }
                        dismiss();
                    }
                } else {
                    dismiss();
                    if (bottomSheetInteractionListener != null) {
                        bottomSheetInteractionListener.onClickGoBack();
                    }
                }
            }
        });
        btnPracticeSimilarQuestion = root.findViewById(R.id.btnPracticeSimilarQuestion);
        btnPracticeSimilarQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The argument is not read; the similar ids come from the question data inside the
                // method.
                openSimilarQuestionBottomSheet("");
            }
        });
        ivResultLogoStatus = root.findViewById(R.id.ivResultLogoStatus);

        tvMsgTitle = root.findViewById(R.id.tvMsgTitle);
        tvMsg = root.findViewById(R.id.tvMsg);


    }

    /**
     * Builds the similar-question sheet from the same "questionData" argument, with an empty id
     * list when there is no data. It is shown on the activity's fragment manager and wired to the
     * same host after show.
     */
    private void openSimilarQuestionBottomSheet(String questionId) {
        if (getActivity() != null) {
            TestQuestionData testQuestionData = getQuestionData();
            String questionIdForSimilar = "";
            if (testQuestionData != null) {
                questionIdForSimilar = testQuestionData.getSimilarQuestionIds();
            }
            PracticeSimilarQuestionBottomSheetFragment fragment = PracticeSimilarQuestionBottomSheetFragment.newInstance(questionIdForSimilar, getQuestionData());
            fragment.show(getActivity().getSupportFragmentManager(), "PracticeSimilarQuestionBottomSheetFragment");
            fragment.setCallBackListener(context);
        }
    }

    private void initWebView(WebView wv) {
        // JavaScript is enabled so that script in the prepended mathJx text can run inside the
        // page.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDefaultTextEncodingName("utf-8");

    }

    private void loadHtmlInWebView(WebView wv, String data) {
        // If the content contains MathML, the MathJax file text goes first, then the content, then
        // the closing tags. data must not be null. Callers only pass non-empty strings.
        if (data.contains("<math")) {
            String newData = mathJx;
            // A null base URL means the page has no origin to resolve relative links against; the
            // closing tags match markup that the mathJx text opens.
            wv.loadDataWithBaseURL(null,
                    newData + data + "</div></body></html>", "text/html",
                    "UTF-8", null);
        } else {
            wv.loadDataWithBaseURL(null, "" + data, "text/html",
                    "UTF-8", null);
        }

        // The listener is re-attached on every load. Back pressed while the WebView has focus is
        // consumed, reported as a dismissal and closes the dialog, and all other keys pass
        // through.
        wv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent event) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    if (bottomSheetInteractionListener != null) {
                        bottomSheetInteractionListener.onDismissBottomSheet();
                    }
                    if (getDialog() != null) {
                        getDialog().dismiss();
                    }
                    return true;
                }
                return false;
            }
        });

    }


    /**
     * Does nothing without question data or an inflated root. Every section whose text is empty
     * has its container hidden rather than loading an empty page.
     */
    private void setData() {
        TestQuestionData testQuestionData = getQuestionData();
        if (testQuestionData == null || root == null) {
            return;
        }

        boolean userAnswerStatus = testQuestionData.getUserAnswerStatus();
        Context context = getActivity();
        if (context != null) {
            // A right answer hides the wrong-option block and the correct-answer line, since both
            // only explain a wrong choice.
            if (userAnswerStatus) {
                ivResultLogoStatus.setBackgroundResource(R.drawable.shape_circle_green_gradeint);
                ivResultLogoStatus.setImageResource(R.drawable.ic_thumbs_up);
                tvMsgTitle.setText(context.getResources().getString(R.string.yay));
                tvMsg.setText(context.getResources().getString(R.string.right_answer));
                tvMsgTitle.setTextColor(Color.parseColor("#339E65"));
                tvMsg.setTextColor(Color.parseColor("#339E65"));
                root.findViewById(R.id.llWrongOptionDescription).setVisibility(View.GONE);
                tvCorrectAnswer.setVisibility(View.GONE);

            } else {
                ivResultLogoStatus.setBackgroundResource(R.drawable.shape_circle_orange_gradeint);
                ivResultLogoStatus.setImageResource(R.drawable.ic_thumbs_down);
                tvMsgTitle.setText(context.getResources().getString(R.string.OOPS));
                tvMsg.setText(context.getResources().getString(R.string.wrong_answer));
                tvCorrectAnswer.setVisibility(View.VISIBLE);
                // The stored answer is an option number; for example, "3" displays "The correct
                // answer is 'C'".
                tvCorrectAnswer.setText("The correct answer is '" + getOption(testQuestionData.getAnswer()) + "'");

                String userSelectedOptions = testQuestionData.getUserSelectedOptions();
                root.findViewById(R.id.llWrongOptionDescription).setVisibility(View.VISIBLE);
                TextView TvWrongOptionTitle = ((TextView) root.findViewById(R.id.TvWrongOptionTitle));
                TvWrongOptionTitle.setText("WHY OPTION '" + getOption(userSelectedOptions) + "' IS WRONG");

                // The block is shown first and hidden again here when the chosen option has no
                // explanation, so the title never appears alone.
                String whyOptionIsWong = getWhyOptionIsWongText(testQuestionData, userSelectedOptions);
                if (TextUtils.isEmpty(whyOptionIsWong)) {
                    root.findViewById(R.id.llWrongOptionDescription).setVisibility(View.GONE);
                } else {
                    loadHtmlInWebView(wvWrongOptionDescription, whyOptionIsWong);
                }
            }


        }
        // The ternary turns a null concept into "" so that the later combined check treats null
        // and empty alike.
        String underlyingConcept = TextUtils.isEmpty(testQuestionData.getUnderlyingConcept()) ? "" : testQuestionData.getUnderlyingConcept();
        if (TextUtils.isEmpty(underlyingConcept)) {
            root.findViewById(R.id.llUnderlyingConcept).setVisibility(View.GONE);
        } else {
            loadHtmlInWebView(wvUnderlyingConceptDescription, underlyingConcept);
        }


        String ncert = TextUtils.isEmpty(testQuestionData.getNcertReference()) ? "" : testQuestionData.getNcertReference();
        if (TextUtils.isEmpty(ncert)) {
            root.findViewById(R.id.llReferenceWithNcert).setVisibility(View.GONE);
        } else {
            loadHtmlInWebView(wvReferenceWithNcertDescription, ncert);
        }
        // The shared parent is hidden only when both the concept and the reference are missing; if
        // one is present, only the other's row is gone.
        if (TextUtils.isEmpty(underlyingConcept) && TextUtils.isEmpty(ncert)) {
            root.findViewById(R.id.llUnderlyingConceptAndNcertParent).setVisibility(View.GONE);
        }


        String solution = testQuestionData.getSolution();
        if (TextUtils.isEmpty(solution)) {
            root.findViewById(R.id.llAnswerExplanation).setVisibility(View.GONE);
        } else {
            loadHtmlInWebView(wvAnswerExplanationDescription, solution);
        }

        String possibleCases = testQuestionData.getPossibleCases();
        if (TextUtils.isEmpty(possibleCases)) {
            root.findViewById(R.id.llPossibleQuestions).setVisibility(View.GONE);
        } else {
            loadHtmlInWebView(wvPossibleDescription, possibleCases);
        }

        String similarQuestionIds = testQuestionData.getSimilarQuestionIds();
        // With no similar ids, the button is hidden, so openSimilarQuestionBottomSheet is never
        // reached for such a question.
        if (TextUtils.isEmpty(similarQuestionIds)) {
            btnPracticeSimilarQuestion.setVisibility(View.GONE);
        }


    }

    /**
     * Returns null when there are no arguments or no "questionData" entry; setData and
     * openSimilarQuestionBottomSheet both check for that.
     */
    private TestQuestionData getQuestionData() {
        Bundle data = getArguments();
        if (data == null) return null;
        return (TestQuestionData) data.getSerializable("questionData");
    }

    /**
     * Options "1" to "4" pick getdR1 to getdR4 respectively; for example "2" returns getdR2, and
     * any other value, or a null field, yields "".
     */
    private String getWhyOptionIsWongText(TestQuestionData testQuestionData, String userSelectedOptions) {
        String whyOptionIsWrong = "";
        switch (userSelectedOptions) {
            case "1":
                whyOptionIsWrong = TextUtils.isEmpty(testQuestionData.getdR1()) ? "" : testQuestionData.getdR1();
                break;
            case "2":
                whyOptionIsWrong = TextUtils.isEmpty(testQuestionData.getdR2()) ? "" : testQuestionData.getdR2();
                break;
            case "3":
                whyOptionIsWrong = TextUtils.isEmpty(testQuestionData.getdR3()) ? "" : testQuestionData.getdR3();
                break;
            case "4":
                whyOptionIsWrong = TextUtils.isEmpty(testQuestionData.getdR4()) ? "" : testQuestionData.getdR4();
                break;
        }
        return whyOptionIsWrong;
    }

    /**
     * Turns the option numbers "1" to "4" into the letters A to D; any other value gives an empty
     * string, so the quote marks then show nothing inside.
     */
    private String getOption(String option) {
        String value = "";
        switch (option) {
            case "1":
                value = "A";
                break;
            case "2":
                value = "B";
                break;
            case "3":
                value = "C";
                break;
            case "4":
                value = "D";
                break;
        }
        return value;
    }


    private void setBottomSheetHeight() {
    }


    /**
     * Implemented by the host passed to setCallBackListener; every call site checks for a null
     * listener first.
     */
    public interface BottomSheetInteractionListener {

        public void onClickNextQuestion();

        public void onDismissBottomSheet();

        public void onClickGoBack();

    }
}
