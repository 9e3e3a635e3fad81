/*
 * Shows a run of multiple-choice practice questions one at a time, rendering the question and its
 * four options as HTML in WebViews and recording which option the user picks. onViewCreated wires
 * the views and asks TestManager for the question details. onAPIResponse, or on a server error a
 * database lookup of the ids in the arguments, fills testQuestionDataList, and setQuestionData
 * advances questionCounter to render the next entry. Submitting saves the current question
 * locally, reports the updated map to the host, opens a result bottom sheet and posts the answer
 * to the server. The bottom sheet callbacks reset the option views and move on, and past the last
 * question a popup finishes the activity.
 */
package com.quavodor.modules.test.neet.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionSyncData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;
import com.quavodor.modules.test.main_test.utils.TestConstants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Implements the click, touch, API and bottom-sheet callbacks itself, so every result from the
 * views, the TestManager requests and the result sheet comes back into this one object.
 */
public class TestPracticeQuestionFragment extends Fragment implements View.OnClickListener, View.OnTouchListener,
        ResultBottomSheetFragment.BottomSheetInteractionListener, OnAPIResponseListener,
        PracticeSimilarQuestionBottomSheetFragment.SimilarQuestionBottomSheetInteractionListener {
    /**
     * MathJax page prefix read from a file; loadHtmlInWebView puts it before MathML content and
     * then closes the page markup.
     */
    private String mathJx;
    private WebView wvQuestion;
    private Button btnOptionA, btnOptionB, btnOptionC, btnOptionD;
    private ProgressBar progressBar;
    private RelativeLayout rlOptionA, rlOptionB, rlOptionC, rlOptionD;
    private WebView wvOption1, wvOption2, wvOption3, wvOption4;
    private TextView tvSubmit, tvQuestionNumber;
    private FloatingActionButton fab;
    private ResultBottomSheetFragment resultBottomSheetFragment;
    /**
     * Starts at -1 so the first setQuestionData call increments it to 0, the first list index;
     * every later call moves it one question on.
     */
    private int questionCounter = -1;
    private ArrayList<TestQuestionData> testQuestionDataList = new ArrayList<>();
    private OnFragmentInteractionListener mListener;
    /**
     * Guard against stacking result sheets: cleared when a sheet opens and set again by the
     * dismiss callbacks or by a 2 second timer.
     */
    private boolean isShowBottomSheet = true;
    /**
     * Keyed by question id, so submitting the same question twice replaces its entry; the whole
     * map is handed to the host on every save.
     */
    private HashMap<Integer, TestQuestionData> updatedQuestionsMap = new HashMap<>();

    /**
     * Option numbers 1 to 4, compared as text against the question's answer string and stored as
     * the user's selected option.
     */
    public interface OptionNo {
        int Option1 = 1;
        int Option2 = 2;
        int Option3 = 3;
        int Option4 = 4;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void setToolbarTitle(String title);

        void setUpdateQuestionsId(HashMap<Integer, TestQuestionData> updatedQuestionsMap);
    }

    public TestPracticeQuestionFragment() {
    }

    /**
     * The arguments bundle supplies questionId (comma-separated ids), subjectId, textbookID and
     * chapter1d, which later methods read; onClickSubmit also writes the current question into
     * this same bundle.
     */
    public static TestPracticeQuestionFragment newInstance(Bundle extras) {
        TestPracticeQuestionFragment fragment = new TestPracticeQuestionFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getActivity() != null) {
            // The MathJax prefix is read each time the view is created, before any question is
            // rendered.
            mathJx = FileUtils.getMathJaxFile(getActivity());

        }
        return inflater.inflate(R.layout.fragment_test_question_practice, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Emptied so that a recreated view reports only the questions submitted since then.
        if (updatedQuestionsMap != null) {
            updatedQuestionsMap.clear();
        }

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showProgressBar(progressBar);
        }

        /* Find Views */
        wvQuestion = (WebView) view.findViewById(R.id.wvQuestion);
        // The question WebView has no enclosing row, so it is never hidden, unlike the option
        // rows.
        initWebView(wvQuestion);

        btnOptionA = (Button) view.findViewById(R.id.btnOptionA);
        btnOptionB = (Button) view.findViewById(R.id.btnOptionB);
        btnOptionC = (Button) view.findViewById(R.id.btnOptionC);
        btnOptionD = (Button) view.findViewById(R.id.btnOptionD);
        //RelativeLayout
        rlOptionA = (RelativeLayout) view.findViewById(R.id.rlOptionA);
        rlOptionB = (RelativeLayout) view.findViewById(R.id.rlOptionB);
        rlOptionC = (RelativeLayout) view.findViewById(R.id.rlOptionC);
        rlOptionD = (RelativeLayout) view.findViewById(R.id.rlOptionD);
        //WebView
        wvOption1 = (WebView) view.findViewById(R.id.wvOption1);
        wvOption2 = (WebView) view.findViewById(R.id.wvOption2);
        wvOption3 = (WebView) view.findViewById(R.id.wvOption3);
        wvOption4 = (WebView) view.findViewById(R.id.wvOption4);
        initWebView(wvOption1);
        initWebView(wvOption2);
        initWebView(wvOption3);
        initWebView(wvOption4);

        // Must run after all twelve option views are found, because it dereferences each field.
        setClickListener();
        tvQuestionNumber = (TextView) view.findViewById(R.id.tvQuestionNumber);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        tvSubmit = (TextView) view.findViewById(R.id.tvSubmit);
        // The submit button stays hidden until an option is selected.
        showSubmitFab(false);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickSubmit();
            }
        });

        // Gives the submit button its two-colour background.
        setGradient(fab, Color.parseColor("#26A9E1"), Color.parseColor("#12C0BE"));

        //Get Question Details from API
        getQuestionDataFromApi();
    }

    private void initWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
    }

    /**
     * With a row supplied, an empty option hides that row and skips loading; the question passes
     * no row and is always loaded. Content containing "<math" is wrapped as mathJx + content +
     * "</div></body></html>".
     */
    private void loadHtmlInWebView(WebView webView, String htmlDataStr, RelativeLayout relativeLayout) {
        if (relativeLayout != null) {
            if (TextUtils.isEmpty(htmlDataStr)) {
                relativeLayout.setVisibility(View.GONE);
                return;
            } else {
                relativeLayout.setVisibility(View.VISIBLE);
            }
        }

        // Only MathML content gets the MathJax page, whose markup is closed off after the
        // question markup is appended.
        if (htmlDataStr.contains("<math")) {
            String mathData = mathJx + htmlDataStr;
            mathData = mathData + "</div></body></html>";
            webView.loadDataWithBaseURL(null, mathData, "text/html", "UTF-8", null);
        } else {
            // Non-MathML content is loaded as given, with no base URL.
            String html = "";
            html += htmlDataStr;
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        // Each option has three targets (row, circle button and WebView via onTouch). The other
        // three options are cleared first and the chosen one toggled last, because each clear
        // hides the submit button and only the final select can show it again.
        switch (view.getId()) {
            case R.id.rlOptionA:
            case R.id.btnOptionA:
            case R.id.wvOption1:
                unSelectOptionView(rlOptionB, btnOptionB);
                unSelectOptionView(rlOptionC, btnOptionC);
                unSelectOptionView(rlOptionD, btnOptionD);
                onOptionViewClicked(rlOptionA, btnOptionA, OptionNo.Option1);
                break;
            case R.id.rlOptionB:
            case R.id.btnOptionB:
            case R.id.wvOption2:
                unSelectOptionView(rlOptionA, btnOptionA);
                unSelectOptionView(rlOptionC, btnOptionC);
                unSelectOptionView(rlOptionD, btnOptionD);
                onOptionViewClicked(rlOptionB, btnOptionB, OptionNo.Option2);
                break;
            case R.id.rlOptionC:
            case R.id.btnOptionC:
            case R.id.wvOption3:
                unSelectOptionView(rlOptionA, btnOptionA);
                unSelectOptionView(rlOptionB, btnOptionB);
                unSelectOptionView(rlOptionD, btnOptionD);
                onOptionViewClicked(rlOptionC, btnOptionC, OptionNo.Option3);
                break;
            case R.id.rlOptionD:
            case R.id.btnOptionD:
            case R.id.wvOption4:
                unSelectOptionView(rlOptionA, btnOptionA);
                unSelectOptionView(rlOptionB, btnOptionB);
                unSelectOptionView(rlOptionC, btnOptionC);
                onOptionViewClicked(rlOptionD, btnOptionD, OptionNo.Option4);
                break;
        }
    }

    /**
     * The row tag holds the state: null for a fresh question, "UnSelected" or "Selected". Clicking
     * a selected option deselects it and records the answer as wrong, though that option number
     * stays stored as the user's selection.
     */
    private void onOptionViewClicked(View optionView, Button optionButton, int optionNo) {
        Object tag = optionView.getTag();
        if (tag == null || tag.equals("UnSelected")) {
            boolean isCorrectAnswer = checkUserAnswer(optionNo);
            setUserAnswer(isCorrectAnswer, optionNo);
            selectOptionView(optionView, optionButton);
        } else {
            setUserAnswer(false, optionNo);
            unSelectOptionView(optionView, optionButton);
        }
    }

    /**
     * Marks the row as chosen, restyles the row and its circle, and shows the submit button.
     */
    private void selectOptionView(View optionView, Button optionButton) {
        optionView.setTag("Selected");
        optionView.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_rectangle_with_blue_border));
        optionButton.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_circle_attempted_option));
        showSubmitFab(true);
    }

    /**
     * Restores the unselected styles and hides the submit button, so with nothing selected the
     * user cannot submit.
     */
    private void unSelectOptionView(View optionView, Button optionButton) {
        optionView.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
        optionButton.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_circle_notattempted_option));
        optionView.setTag("UnSelected");
        showSubmitFab(false);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            onClick(view);
        }
        return true;
    }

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
     * The 2 second reset is posted on every call, even when the sheet is skipped. For example, two
     * submits 1 second apart open one sheet, and the second call is ignored.
     */
    private void openResultBottomSheet(Bundle bundle) {
        if (getActivity() != null) {
            // Re-allow showing the bottom sheet after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isShowBottomSheet = true;
                }
            }, 2000);
            if (isShowBottomSheet) {
                isShowBottomSheet = false;
                resultBottomSheetFragment = ResultBottomSheetFragment.newInstance(bundle);
                resultBottomSheetFragment.setCallBackListener(this);
                resultBottomSheetFragment.show(getActivity().getSupportFragmentManager(), ResultBottomSheetFragment.class.getSimpleName());
            }
        }
    }

    /**
     * Returns early while the button has not been found yet.
     */
    private void showSubmitFab(boolean canShow) {
        if (fab == null) {
            return;
        }
        if (canShow) {
            fab.show();
            tvSubmit.setVisibility(View.VISIBLE);
        } else {
            fab.hide();
            tvSubmit.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickNextQuestion() {
        showSubmitFab(false);
        unSelectOptionView(rlOptionA, btnOptionA);
        unSelectOptionView(rlOptionB, btnOptionB);
        unSelectOptionView(rlOptionC, btnOptionC);
        unSelectOptionView(rlOptionD, btnOptionD);
        rlOptionA.setTag(null);
        rlOptionB.setTag(null);
        rlOptionC.setTag(null);
        rlOptionD.setTag(null);

        setQuestionData();
    }

    /**
     * The response comes back to onAPIResponse under the "request_tag_get_neet_questions" tag. The
     * parser receives subject, textbook and chapter ids, with the long textbook id narrowed to
     * int.
     */
    private void getQuestionDataFromApi() {
        if (getActivity() == null || getArguments() == null) {
            return;
        }
        ((BaseActivity) getActivity()).showProgressBar(progressBar);

        Bundle extras = getArguments();

        String clickedItemQuestionId = extras.getString("questionId", "");
        int subjectId = extras.getInt("subjectId", 0);
        long textBookId = extras.getLong("textbookID", 0);
        int chapterId = extras.getInt("chapter1d", 0);

        TestManager mTestManager = new TestManager(new TestParser(subjectId, (int) textBookId, chapterId), this);
        mTestManager.getQuestionDetail("request_tag_get_neet_questions", clickedItemQuestionId + "");
    }

    /**
     * Builds the list of unsynced answers with a parserless TestManager, then posts that list
     * through a second manager whose parser wraps it. Results come back to this fragment's
     * callbacks. A correct answer is sent as status 1 and any other as 0, with a meta-info
     * increment of 0.
     */
    private void postQuestionDataToServer(TestQuestionData testQuestionData) {
        int questionId = testQuestionData.getQuestionId();
        int subjectId = testQuestionData.getSubjectId();
        long textBookId = testQuestionData.getTextbookId();
        int chapterId = testQuestionData.getChapterId();
        int userAnswerStatus = testQuestionData.getUserAnswerStatus() ? 1 : 0;
        int incrementQuestionMetaInfo = 0;

        TestManager mTestManager = new TestManager();
        ArrayList<TestQuestionSyncData> unSyncedTestQuestionsDataList = mTestManager.getUnSyncedTestQuestionsDataList(
                subjectId + "",
                textBookId + "",
                chapterId + "",
                questionId + "",
                userAnswerStatus,
                incrementQuestionMetaInfo
        );

        mTestManager = new TestManager(new TestParser(unSyncedTestQuestionsDataList), this);
        mTestManager.postQuestionDataToServer("REQUEST_TAG_POST_QUESTION_DATA_TO_SERVER", unSyncedTestQuestionsDataList);
    }

    /**
     * Increments before reading, so each call shows the next question. The title joins exam name,
     * type and year with single spaces, and empty parts leave the spaces: an empty type with year
     * "2019" gives "NEET  2019". Counter 0 shows "Question No. 1".
     */
    private void setQuestionData() {
        questionCounter++;
        if (questionCounter < testQuestionDataList.size()) {
            final TestQuestionData testQuestionData = getQuestionData();
            if (testQuestionData == null)
                return;
            if (mListener != null) {
                String mainTitle = "";
                mainTitle += TextUtils.isEmpty(testQuestionData.getExamName()) ? "" : testQuestionData.getExamName();
                mainTitle += " ";
                mainTitle += TextUtils.isEmpty(testQuestionData.getExamType()) ? "" : testQuestionData.getExamType();
                mainTitle += " ";
                mainTitle += TextUtils.isEmpty(testQuestionData.getExamYear()) ? "" : testQuestionData.getExamYear();

                mListener.setToolbarTitle(mainTitle);
            }
            tvQuestionNumber.setText("Question No. " + (questionCounter + 1));

            String Question = testQuestionData.getQuestion();
            String option1 = testQuestionData.getOption1();
            String option2 = testQuestionData.getOption2();
            String option3 = testQuestionData.getOption3();
            String option4 = testQuestionData.getOption4();

            //Set Question and answer in WebView
            loadHtmlInWebView(wvQuestion, Question, null);
            loadHtmlInWebView(wvOption1, option1, rlOptionA);
            loadHtmlInWebView(wvOption2, option2, rlOptionB);
            loadHtmlInWebView(wvOption3, option3, rlOptionC);
            loadHtmlInWebView(wvOption4, option4, rlOptionD);
        } else {
            // Handle operations after completing a questions
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).showPopupMessage("All questions visited", "Alert", "Ok", okButtonClickListener);
            }
        }
    }

    /**
     * The start colour is listed twice, so with evenly spaced stops the first half, from
     * bottom-left, is solid start colour and the second half blends to the end colour.
     */
    private void setGradient(View fab, int startColor, int endColor) {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR,
                new int[]{startColor,
                        startColor,
                        endColor});
        fab.setBackgroundDrawable(gradientDrawable);
    }

    @Override
    public void onAPIResponse(AppData data, String request_tag) {
        if (getActivity() == null) {
            return;
        }
        int requestTag = -1;

        ((BaseActivity) getActivity()).hideProgressBar(progressBar);

        if (data != null) {
            if (data.isSucceeded()) {
                switch (request_tag) {
                    case "request_tag_get_neet_questions":
                        requestTag = 0;
                        break;
                }

                switch (requestTag) {
                    case 0:
                        // An empty or null list renders nothing, leaving the screen without a
                        // question.
                        testQuestionDataList = (ArrayList<TestQuestionData>) data.getData();
                        if (testQuestionDataList != null && !testQuestionDataList.isEmpty()) {
                            setQuestionData();
                        }
                        break;
                }
            } else {
                ((BaseActivity) getActivity()).handleCommonErrors(data);
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public void onInternalServerError(String error, String url) {
        if (getActivity() == null) {
            return;
        }

        ((BaseActivity) getActivity()).hideProgressBar(progressBar);

        ((BaseActivity) getActivity()).showShortToast(error);

        // Questions already loaded means this error belongs to an answer post, not the fetch.
        if (testQuestionDataList != null && !testQuestionDataList.isEmpty()) {
            return;
        }

        /* Fetch Questions data from DB */
        Bundle extras = getArguments();

        String clickedItemQuestionId = extras.getString("questionId", "");
        int subjectId = extras.getInt("subjectId", 0);
        long textBookId = extras.getLong("textbookID", 0);
        int chapterId = extras.getInt("chapter1d", 0);

        ArrayList<Integer> questionIdsList = new ArrayList<>();
        String[] questionIdsArray = clickedItemQuestionId.split(",");
        if (questionIdsArray != null && questionIdsArray.length > 0) {
            for (String questionIdString : questionIdsArray) {
                int questionId = AppUtils.parseInt(questionIdString, 0);
                questionIdsList.add(questionId);
            }
        }

        // An id string with no tokens, such as ",", leaves the list empty and finishes the
        // activity.
        if (!questionIdsList.isEmpty()) {
            TestManager mTestManager = new TestManager();

            // Get questions detail from database...
            ArrayList<TestQuestionData> questions =
                    mTestManager.getDbTestQuestionsList(questionIdsList, subjectId, (int) textBookId, chapterId);

            if (questions != null && !questions.isEmpty()) {
                testQuestionDataList = questions;
                if (testQuestionDataList != null && !testQuestionDataList.isEmpty()) {
                    String firstQuestionOption1Data = testQuestionDataList.get(0).getOption1();

                    // A first question without option 1 is treated as incomplete stored data, and
                    // the practice screen is closed.
                    if (TextUtils.isEmpty(firstQuestionOption1Data)) {
                        // finish this test practice activity
                        getActivity().finish();
                    } else {
                        setQuestionData();
                    }
                }
            }
        } else {
            // finish this test practice activity
            getActivity().finish();
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String taskLog) {
        if (getActivity() == null) {
            return;
        }

        ((BaseActivity) getActivity()).hideProgressBar(progressBar);

        ((BaseActivity) getActivity()).showShortToast(e.getMessage());
        getActivity().finish();
    }

    /**
     * Matches the option digit as a substring of the answer text. Answer "2" with option 2 is
     * correct, and answer "1,3" with option 3 is also correct. It returns false when there is no
     * current question.
     */
    private boolean checkUserAnswer(int optionNo) {
        boolean isCorrectAnswer = false;
        TestQuestionData testQuestionData = getQuestionData();
        if (testQuestionData == null)
            return false;
        if (testQuestionData.getAnswer().contains(optionNo + "")) {
            isCorrectAnswer = true;
        }
        return isCorrectAnswer;
    }

    /**
     * Records correctness and the chosen option number, as text, on the current question object in
     * the list.
     */
    private void setUserAnswer(boolean isCorrectAnswer, int optionNo) {
        TestQuestionData testQuestionData = getQuestionData();
        if (testQuestionData == null)
            return;
        testQuestionData.setUserAnswerStatus(isCorrectAnswer);
        testQuestionData.setUserSelectedOptions(optionNo + "");
    }

    /**
     * Returns the entry at questionCounter, or null when the list is empty or the counter has run
     * past its end.
     */
    private TestQuestionData getQuestionData() {
        if (testQuestionDataList != null && !testQuestionDataList.isEmpty() && questionCounter < testQuestionDataList.size())
            return testQuestionDataList.get(questionCounter);
        return null;
    }

    /**
     * True at or past the last index: with 5 questions, counter 4 gives true.
     */
    private boolean isLastQuestionReached() {
        MLog.d("questionCounter", " " + questionCounter + "\t" + testQuestionDataList.size());
        return questionCounter >= (testQuestionDataList.size() - 1);
    }

    /**
     * Order matters: the question is saved and reported first, then the sheet opens with the
     * arguments bundle carrying the question and the last-question flag, and the answer is posted
     * last. With no current question, the popup that finishes the activity is shown instead.
     */
    private void onClickSubmit() {
        final TestQuestionData testQuestionData = getQuestionData();

        if (testQuestionData != null) {
            saveTestQuestionStatus(testQuestionData);

            Bundle extras = getArguments();
            extras.putSerializable("questionData", testQuestionData);
            extras.putBoolean("isLastQuestionReached", isLastQuestionReached());

            openResultBottomSheet(extras);
        } else {
            // Handle operations after completing a questions
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).showPopupMessage("All questions visited", "Alert", "Ok", okButtonClickListener);
            }
        }

        //  Post userAnswer to server
        if (testQuestionData != null) {
            postQuestionDataToServer(testQuestionData);
        }
    }

    /**
     * Needs both the activity and the arguments, or nothing is saved. It marks the question as
     * attempted, stores it in the map and the database, then hands the whole map to the host.
     */
    private void saveTestQuestionStatus(TestQuestionData testQuestionData) {
        if (getActivity() == null) {
            return;
        }

        Bundle extras = getArguments();
        if (extras == null) {
            return;
        }

        int subjectId = extras.getInt("subjectId", 0);
        long textBookId = extras.getLong("textbookID", 0);
        int chapterId = extras.getInt("chapter1d", 0);
        int clickedItemPosition = extras.getInt("clickedItemPosition", -1);

        testQuestionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.ATTEMPTED);
        testQuestionData.setUserAnswerStatus(testQuestionData.getUserAnswerStatus());

        updatedQuestionsMap.put(testQuestionData.getQuestionId(), testQuestionData);

        TestManager testManager = new TestManager();
        testManager.saveTestQuestion(testQuestionData);

        if (mListener != null) {
            mListener.setUpdateQuestionsId(updatedQuestionsMap);
        }
    }

    /**
     * Used by both "All questions visited" popups: it dismisses the dialog and finishes the
     * activity.
     */
    private DialogInterface.OnClickListener okButtonClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (getActivity() != null) {
                dialog.dismiss();
                getActivity().finish();
            }
        }
    };

    @Override
    public void onCompleteSimilarQuestionPractice() {
        if (resultBottomSheetFragment != null) {
            resultBottomSheetFragment.dismiss();
            resultBottomSheetFragment = null;
        }
        isShowBottomSheet = true;
        onClickNextQuestion();
    }

    @Override
    public void onDismissBottomSheet() {
        isShowBottomSheet = true;
        if (resultBottomSheetFragment != null) {
            resultBottomSheetFragment.dismiss();
            resultBottomSheetFragment = null;
        }
    }

    @Override
    public void onClickGoBack() {
        if (getActivity() == null) {
            return;
        }

        ((TestPracticeActivity) getActivity()).onBackPressed();
    }
}
