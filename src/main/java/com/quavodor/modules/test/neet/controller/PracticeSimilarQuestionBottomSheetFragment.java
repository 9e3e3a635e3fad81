/*
 * Runs a practice round of similar questions inside a full-height bottom sheet. The ids passed in
 * are fetched through TestManager, and each returned question is rendered in WebViews with up to
 * four option rows. setupDialog binds the views, starts the fetch and expands the sheet once
 * shown; onAPIResponse stores the list, and setQuestionData advances questionCounter to show each
 * question in turn. Option taps toggle a single selection and store its correctness on the current
 * question, and submit shows a result dialog and posts that answer under the subject, textbook and
 * chapter of the originally passed question. From the result dialog the user goes to the next
 * question or, after the last one, to an animated completion view.
 */
package com.quavodor.modules.test.neet.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionSyncData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;

import java.util.ArrayList;

import org.json.JSONException;

public class PracticeSimilarQuestionBottomSheetFragment extends BottomSheetDialogFragment
        implements View.OnClickListener, View.OnTouchListener, OnAPIResponseListener {
    /**
     * Takes a TestPracticeQuestionFragment and stores it in the interface-typed field, so that
     * fragment type has to implement SimilarQuestionBottomSheetInteractionListener. It is only
     * called back from setQuestionData, when the counter runs past the end of the list.
     */
    public void setCallBackListener(TestPracticeQuestionFragment similarQuestionBottomSheetInteractionListener) {
        this.similarQuestionBottomSheetInteractionListener = similarQuestionBottomSheetInteractionListener;
    }

    /**
     * Puts both values in the arguments Bundle so they survive fragment recreation.
     * similarQuestionIds is sent unchanged to the similar-questions request, and questionData
     * supplies the subject, textbook and chapter ids used when posting answers.
     */
    public static PracticeSimilarQuestionBottomSheetFragment newInstance(String similarQuestionIds, TestQuestionData questionData) {
        PracticeSimilarQuestionBottomSheetFragment fragment = new PracticeSimilarQuestionBottomSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putString("similarQuestionIds", similarQuestionIds);
        bundle.putSerializable("questionData", questionData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Both are set only once the dialog is shown; behavior drives the sheet to the expanded state
     * in setupFullHeight.
     */
    BottomSheetBehavior behavior;
    BottomSheetDialog bottomSheetDialog;

    /**
     * Binds the content and starts the network fetch before the dialog is displayed. The
     * full-height setup is deferred to the show listener, where the shown dialog is cast to
     * BottomSheetDialog and its design_bottom_sheet container is resized.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        View view = View.inflate(getContext(), R.layout.fragment_test_question_practice_screen, null);
        // Kept so animateCompletedPqView can find the frml container later.
        rootView = view;
        dialog.setContentView(view);
        initUi(view);
        getQuestionDataFromApi();
        dialog.setOnShowListener(dialogInterface -> {
            bottomSheetDialog = (BottomSheetDialog) dialogInterface;
            setupFullHeight(bottomSheetDialog);
        });
    }

    private void initUi(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        fab = view.findViewById(R.id.fab);
        tvSubmit = view.findViewById(R.id.tvSubmit);
        // Submit stays hidden until an option is selected.
        showSubmitFab(false);
        main_content = view.findViewById(R.id.main_content);
        layoutCompletePqParent = view.findViewById(R.id.layoutCompletePqParent);
        // The completion layout appears only after the last question, through
        // animateCompletedPqView.
        layoutCompletePqParent.setVisibility(View.GONE);
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showProgressBar(progressBar);
        }
        // Header HTML that loadHtmlInWebView puts in front of any question or option text
        // containing <math.
        mathJx = FileUtils.getMathJaxFile(getActivity());
        wvQuestion = view.findViewById(R.id.wvQuestion);
        initWebView(wvQuestion);
        btnOptionA = view.findViewById(R.id.btnOptionA);
        btnOptionB = view.findViewById(R.id.btnOptionB);
        btnOptionC = view.findViewById(R.id.btnOptionC);
        btnOptionD = view.findViewById(R.id.btnOptionD);
        rlOptionA = view.findViewById(R.id.rlOptionA);
        rlOptionB = view.findViewById(R.id.rlOptionB);
        rlOptionC = view.findViewById(R.id.rlOptionC);
        rlOptionD = view.findViewById(R.id.rlOptionD);
        wvOption1 = view.findViewById(R.id.wvOption1);
        wvOption2 = view.findViewById(R.id.wvOption2);
        wvOption3 = view.findViewById(R.id.wvOption3);
        wvOption4 = view.findViewById(R.id.wvOption4);
        tvQuestionNumber = view.findViewById(R.id.tvQuestionNumber);
        initWebView(wvOption1);
        initWebView(wvOption2);
        initWebView(wvOption3);
        initWebView(wvOption4);
        setClickListener();
        // Close and done both just dismiss, without posting an answer or notifying the listener.
        ImageView ivClose = view.findViewById(R.id.tvClose);
        ivClose.setVisibility(View.VISIBLE);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        view.findViewById(R.id.tvDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Bound to the same R.id.fab view as fab, so this listener sits on the button that
        // showSubmitFab toggles.
        fabSubmit = view.findViewById(R.id.fab);
        fabSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSubmitFab(false);
                showAnswerResultDialog();
                postQuestionDataToServer();
            }
        });
    }

    /**
     * Returns the originally passed question, or null when there are no arguments.
     */
    private TestQuestionData getPassedQuestionData() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return null;
        }
        return (TestQuestionData) bundle.getSerializable("questionData");
    }

    /**
     * Builds one sync record for the answered similar question: its own questionId, the subject,
     * textbook and chapter of the passed question, and flag 1 when the stored status is correct,
     * otherwise 0. The first TestManager only builds the list. The second, holding a parser over
     * that list and this fragment as listener, sends it, so the reply reaches onAPIResponse under
     * REQUEST_TAG_POST_QUESTION_DATA_TO_SERVER, where only progress hiding and common error
     * handling apply.
     */
    private void postQuestionDataToServer() {
        TestQuestionData mainQuestionData = getPassedQuestionData();
        TestQuestionData mQuestionData = getQuestionData();
        if (mQuestionData == null) {
            return;
        }
        int questionId = mQuestionData.getQuestionId();
        int subjectId = mainQuestionData.getSubjectId();
        long textBookId = mainQuestionData.getTextbookId();
        int chapterId = mainQuestionData.getChapterId();
        int flag = mQuestionData.getUserAnswerStatus() ? 1 : 0;
        TestManager testManager = new TestManager();
        ArrayList<TestQuestionSyncData> list = testManager.getUnSyncedTestQuestionsDataList("" + subjectId, "" + textBookId, "" + chapterId, "" + questionId, flag, 1);
        testManager = new TestManager(new TestParser(list), this);
        testManager.postQuestionDataToServer("REQUEST_TAG_POST_QUESTION_DATA_TO_SERVER", list);
    }

    /**
     * Applied to all five WebViews in initUi, so question and option views share the same script
     * and encoding settings.
     */
    private void initWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
    }

    /**
     * optionsParent is null only for the question itself. For an option, empty text hides its
     * whole row; a question with three options, for example, leaves rlOptionD gone until a later
     * question fills it again. Text containing <math is wrapped between the header and closing
     * div, body and html tags, while other text loads unchanged.
     */
    private void loadHtmlInWebView(WebView webView, String htmlText, RelativeLayout optionsParent) {
        if (optionsParent != null) {
            if (TextUtils.isEmpty(htmlText)) {
                optionsParent.setVisibility(View.GONE);
                return;
            } else {
                optionsParent.setVisibility(View.VISIBLE);
            }
        }
        if (htmlText.contains("<math")) {
            String end = "</div></body></html>";
            String header = mathJx;
            webView.loadDataWithBaseURL(null, header + htmlText + end, "text/html", "UTF-8", null);
        } else {
            webView.loadDataWithBaseURL(null, "" + htmlText, "text/html", "UTF-8", null);
        }
    }

    /**
     * Rows and letter buttons get click events, but the option WebViews get touch listeners that
     * feed into onClick, so a tap anywhere on an option selects it.
     */
    private void setClickListener() {
        rlOptionA.setOnClickListener(this);
        btnOptionA.setOnClickListener(this);
        wvOption1.setOnTouchListener(this);

        rlOptionB.setOnClickListener(this);
        btnOptionB.setOnClickListener(this);
        wvOption2.setOnTouchListener(this);

        rlOptionC.setOnClickListener(this);
        btnOptionC.setOnClickListener(this);
        wvOption3.setOnTouchListener(this);

        rlOptionD.setOnClickListener(this);
        btnOptionD.setOnClickListener(this);
        wvOption4.setOnTouchListener(this);
    }

    /**
     * Each branch first resets the other three options and then toggles the tapped one, so at most
     * one option is selected. The order matters: unSelectOptionView hides submit, and only the
     * select call that follows can show it again.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnOptionA:
            case R.id.rlOptionA:
            case R.id.wvOption1:
                unSelectOptionView(rlOptionB, btnOptionB);
                unSelectOptionView(rlOptionC, btnOptionC);
                unSelectOptionView(rlOptionD, btnOptionD);
                onOptionViewClicked(rlOptionA, btnOptionA, 1);
                break;
            case R.id.btnOptionB:
            case R.id.rlOptionB:
            case R.id.wvOption2:
                unSelectOptionView(rlOptionA, btnOptionA);
                unSelectOptionView(rlOptionC, btnOptionC);
                unSelectOptionView(rlOptionD, btnOptionD);
                onOptionViewClicked(rlOptionB, btnOptionB, 2);
                break;
            case R.id.btnOptionC:
            case R.id.rlOptionC:
            case R.id.wvOption3:
                unSelectOptionView(rlOptionA, btnOptionA);
                unSelectOptionView(rlOptionB, btnOptionB);
                unSelectOptionView(rlOptionD, btnOptionD);
                onOptionViewClicked(rlOptionC, btnOptionC, 3);
                break;
            case R.id.btnOptionD:
            case R.id.rlOptionD:
            case R.id.wvOption4:
                unSelectOptionView(rlOptionA, btnOptionA);
                unSelectOptionView(rlOptionB, btnOptionB);
                unSelectOptionView(rlOptionC, btnOptionC);
                onOptionViewClicked(rlOptionD, btnOptionD, 4);
                break;
        }
    }

    /**
     * A null tag (a fresh question) or UnSelected means a new selection: correctness is checked
     * and the row is highlighted. Tapping an already selected option clears it and records a wrong
     * answer, though it still stores that option number as the selection.
     */
    private void onOptionViewClicked(View optionBg, Button optionBtn, int optionNumber) {
        Object tag = optionBg.getTag();
        if (tag == null || tag.equals("UnSelected")) {
            setUserAnswer(checkUserAnswer(optionNumber), optionNumber);
            selectOptionView(optionBg, optionBtn);
        } else {
            setUserAnswer(false, optionNumber);
            unSelectOptionView(optionBg, optionBtn);
        }
    }

    /**
     * Writes into the TestQuestionData object held in the list, so the later submit and result
     * dialog read this same state.
     */
    private void setUserAnswer(boolean userAnswer, int optionNumber) {
        TestQuestionData questionData = getQuestionData();
        if (questionData == null) {
            return;
        }
        questionData.setUserAnswerStatus(userAnswer);
        questionData.setUserSelectedOptions("" + optionNumber);
    }

    /**
     * Matches by substring on the answer string: with answer "13", options 1 and 3 both count as
     * correct and option 2 does not.
     */
    private boolean checkUserAnswer(int optionNumber) {
        TestQuestionData questionData = getQuestionData();
        if (questionData == null) {
            return false;
        }
        String answer = questionData.getAnswer();
        if (answer.contains("" + optionNumber)) {
            return true;
        }
        return false;
    }

    /**
     * The Selected/UnSelected tag is the only record of selection state; onOptionViewClicked reads
     * it to choose between select and deselect.
     */
    private void selectOptionView(View root, Button option) {
        root.setTag("Selected");
        root.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_rectangle_with_blue_border));
        option.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_circle_attempted_option));
        showSubmitFab(true);
    }

    /**
     * Called for each untapped option on every tap, so each of those calls hides submit until a
     * later select shows it again.
     */
    private void unSelectOptionView(View root, Button option) {
        root.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
        option.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_circle_notattempted_option));
        root.setTag("UnSelected");
        showSubmitFab(false);
    }

    /**
     * Only ACTION_DOWN is forwarded, so one tap selects once. Returning true consumes every event,
     * so the WebView's own touch handling never runs for these option views.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            onClick(view);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets the sheet container to the full display height and switches its behavior to expanded,
     * so the sheet opens at that height.
     */
    private void setupFullHeight(BottomSheetDialog bottomSheetDialog) {
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        behavior = BottomSheetBehavior.from(bottomSheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        int windowHeight = getWindowHeight();
        if (layoutParams != null) {
            layoutParams.height = windowHeight;
        }
        bottomSheet.setLayoutParams(layoutParams);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Casts the context to Activity and returns heightPixels from the default display's metrics.
     */
    private int getWindowHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Reads the answer status stored by the last option tap. A correct answer gets the green title
     * and message colours; a wrong one gets the orange style plus the correct letter from
     * getOption. The dialog can't be cancelled by back or an outside touch, so only its two
     * buttons close it.
     */
    private void showAnswerResultDialog() {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        TestQuestionData questionData = getQuestionData();
        if (questionData == null) {
            return;
        }
        boolean userAnswer = questionData.getUserAnswerStatus();
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = ((BaseActivity) context).getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.view_dialog_your_answer_result, null);
        dialog.setView(dialogView);
        dialog.show();
        dialog.setCancelable(false);

        ImageView ivResultLogoStatus = dialogView.findViewById(R.id.ivResultLogoStatus);
        TextView tvMsgTitle = dialogView.findViewById(R.id.tvMsgTitle);
        TextView tvMsg = dialogView.findViewById(R.id.tvMsg);
        TextView tvCorrectAnswer = dialogView.findViewById(R.id.tvCorrectAnswer);

        if (userAnswer) {
            ivResultLogoStatus.setBackgroundResource(R.drawable.shape_circle_green_gradeint);
            ivResultLogoStatus.setImageResource(R.drawable.ic_thumbs_up);
            tvMsgTitle.setText(context.getResources().getString(R.string.yay));
            tvMsg.setText(context.getResources().getString(R.string.right_answer));
            tvMsgTitle.setTextColor(Color.parseColor("#339E65"));
            tvMsg.setTextColor(Color.parseColor("#339E65"));
        } else {
            ivResultLogoStatus.setBackgroundResource(R.drawable.shape_circle_orange_gradeint);
            ivResultLogoStatus.setImageResource(R.drawable.ic_thumbs_down);
            tvMsgTitle.setText(context.getResources().getString(R.string.OOPS));
            tvMsg.setText(context.getResources().getString(R.string.wrong_answer));
            tvCorrectAnswer.setVisibility(View.VISIBLE);
            tvCorrectAnswer.setText("The correct answer is '" + getOption(questionData.getAnswer()) + "'");
        }
        dialogView.findViewById(R.id.tvNextQuestion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the last question, next opens the completion view instead of advancing;
                // otherwise setQuestionData moves to the next index.
                if (isLastQuestionReached()) {
                    dialog.cancel();
                    onCompletePq();
                } else {
                    dialog.cancel();
                    setQuestionData();
                }
            }
        });
        dialogView.findViewById(R.id.tvViewOptions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the current question on screen with submit still hidden until an option
                // is selected again.
                dialog.cancel();
            }
        });
    }

    /**
     * True when the counter points at the final index; with three questions, counter 2 gives 2 >=
     * 2. The log prints the counter and the size, separated by a tab.
     */
    private boolean isLastQuestionReached() {
        MLog.d("questionCounter", " " + questionCounter + "\t" + testQuestionDataList.size());
        return questionCounter >= testQuestionDataList.size() - 1;
    }

    private void onCompletePq() {
        animateCompletedPqView();
    }

    /**
     * Replaced as a whole by the similar-questions response. questionCounter starts at -1, so the
     * first setQuestionData call moves it to index 0.
     */
    private ArrayList<TestQuestionData> testQuestionDataList = new ArrayList<>();
    private int questionCounter = -1;

    /**
     * Clears every option's highlight and tag before advancing, so the next question starts with
     * nothing selected and onOptionViewClicked treats each row as new. When the counter passes the
     * end of the list, it dismisses the sheet and notifies the listener; with no listener, nothing
     * else happens.
     */
    private void setQuestionData() {
        showSubmitFab(false);
        unSelectOptionView(rlOptionA, btnOptionA);
        unSelectOptionView(rlOptionB, btnOptionB);
        unSelectOptionView(rlOptionC, btnOptionC);
        unSelectOptionView(rlOptionD, btnOptionD);
        rlOptionA.setTag(null);
        rlOptionB.setTag(null);
        rlOptionC.setTag(null);
        rlOptionD.setTag(null);
        questionCounter++;
        if (questionCounter < testQuestionDataList.size()) {
            TestQuestionData questionData = getQuestionData();
            if (questionData == null) {
                return;
            }
            String question = questionData.getQuestion();
            String option1 = questionData.getOption1();
            String option2 = questionData.getOption2();
            String option3 = questionData.getOption3();
            String option4 = questionData.getOption4();
            // The shown number is one-based: counter 0 displays Question No. 1.
            tvQuestionNumber.setText("Question No. " + (questionCounter + 1));
            loadHtmlInWebView(wvQuestion, question, null);
            loadHtmlInWebView(wvOption1, option1, rlOptionA);
            loadHtmlInWebView(wvOption2, option2, rlOptionB);
            loadHtmlInWebView(wvOption3, option3, rlOptionC);
            loadHtmlInWebView(wvOption4, option4, rlOptionD);
        } else {
            if (similarQuestionBottomSheetInteractionListener != null) {
                dismiss();
                similarQuestionBottomSheetInteractionListener.onCompleteSimilarQuestionPractice();
            }
        }
    }

    /**
     * Null without arguments and an empty string when the key is absent; getQuestionDataFromApi
     * treats both as nothing to fetch.
     */
    private String getSimilarQuestionIds() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return null;
        }
        return bundle.getString("similarQuestionIds", "");
    }

    /**
     * Needs an attached activity and arguments. The progress bar shown here is hidden at once when
     * there are no ids, and otherwise by one of the three response callbacks.
     */
    private void getQuestionDataFromApi() {
        if (getActivity() == null) {
            return;
        }
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        ((BaseActivity) getActivity()).showProgressBar(progressBar);
        String ids = getSimilarQuestionIds();
        if (TextUtils.isEmpty(ids)) {
            ((BaseActivity) getActivity()).hideProgressBar(progressBar);
            return;
        }
        TestManager testManager = new TestManager(new TestParser(), this);
        testManager.getSimilarQuestionsDetail("request_tag_get_similar_questions", ids);
    }

    /**
     * Every callback returns early when the fragment is detached. On success only the
     * similar-questions tag is acted on: its data is cast to the question list and the first
     * question is shown. A null or empty list leaves the screen blank with the progress bar
     * already hidden, and unsuccessful responses go to the activity's common error handling.
     */
    @Override
    public void onAPIResponse(AppData response, String requestTag) {
        if (getActivity() == null) {
            return;
        }
        ((BaseActivity) getActivity()).hideProgressBar(progressBar);
        if (response == null) {
            return;
        }
        if (response.isSucceeded()) {
            switch (requestTag) {
                case "request_tag_get_similar_questions":
                    testQuestionDataList = (ArrayList<TestQuestionData>) response.getData();
                    if (testQuestionDataList == null || testQuestionDataList.isEmpty()) {
                        return;
                    }
                    setQuestionData();
                    break;
            }
        } else {
            ((BaseActivity) getActivity()).handleCommonErrors(response);
        }
    }

    /**
     * Server failures and parsing failures both hide the progress bar and show the message as a
     * short toast, with no retry.
     */
    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {
        if (getActivity() == null) {
            return;
        }
        ((BaseActivity) getActivity()).hideProgressBar(progressBar);
        ((BaseActivity) getActivity()).showShortToast(errorMessage);
    }

    @Override
    public void onAPIParsingException(JSONException exception, String requestTag) {
        if (getActivity() == null) {
            return;
        }
        ((BaseActivity) getActivity()).hideProgressBar(progressBar);
        ((BaseActivity) getActivity()).showShortToast(exception.getMessage());
    }

    /**
     * Null when there is no list or the counter is past its end; otherwise the item at
     * questionCounter.
     */
    private TestQuestionData getQuestionData() {
        if (testQuestionDataList == null || testQuestionDataList.isEmpty() || questionCounter >= testQuestionDataList.size()) {
            return null;
        }
        return testQuestionDataList.get(questionCounter);
    }

    /**
     * Shows the main content and the completion layout, then slides the frml container in; the
     * animation is cleared when it ends.
     */
    public void animateCompletedPqView() {
        if (getActivity() == null) {
            return;
        }
        Animation slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up);
        main_content.setVisibility(View.VISIBLE);
        layoutCompletePqParent.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.frml).startAnimation(slideUp);
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rootView.findViewById(R.id.frml).clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * The fab and its Submit label are always shown or hidden together; calls made before fab is
     * bound do nothing.
     */
    private void showSubmitFab(boolean visible) {
        if (fab == null) {
            return;
        }
        if (visible) {
            fab.show();
            tvSubmit.setVisibility(View.VISIBLE);
        } else {
            fab.hide();
            tvSubmit.setVisibility(View.GONE);
        }
    }

    private String mathJx;
    private View rootView;
    private ProgressBar progressBar;
    private WebView wvQuestion;
    private WebView wvOption1;
    private WebView wvOption2;
    private WebView wvOption3;
    private WebView wvOption4;
    private TextView tvQuestionNumber;
    private Button btnOptionA;
    private Button btnOptionB;
    private Button btnOptionC;
    private Button btnOptionD;
    private RelativeLayout rlOptionA;
    private RelativeLayout rlOptionB;
    private RelativeLayout rlOptionC;
    private RelativeLayout rlOptionD;
    private FloatingActionButton fab;
    CoordinatorLayout main_content;
    CoordinatorLayout layoutCompletePqParent;
    private SimilarQuestionBottomSheetInteractionListener similarQuestionBottomSheetInteractionListener;
    private TextView tvSubmit;
    private FloatingActionButton fabSubmit;

    /**
     * Implemented by whatever is set through setCallBackListener; it is called when the counter
     * moves past the last similar question.
     */
    public interface SimilarQuestionBottomSheetInteractionListener {
        void onCompleteSimilarQuestionPractice();
    }

    /**
     * Maps a single-digit answer from 1 to 4 onto the letters A to D for the result dialog.
     * Anything else, such as a multi-option answer "13", gives an empty string.
     */
    private String getOption(String answer) {
        switch (answer) {
            case "1":
                return "A";
            case "2":
                return "B";
            case "3":
                return "C";
            case "4":
                return "D";
            default:
                return "";
        }
    }
}
