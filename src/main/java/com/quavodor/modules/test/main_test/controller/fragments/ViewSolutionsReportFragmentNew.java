/*
 * Shows the review page for one test question: the question, its four options and its solution are
 * rendered as HTML in WebViews, and the correct answer and the user's earlier choice are marked.
 * create stores the question and its ids in the argument Bundle, and onCreate reads them back. If
 * the question lists video ids, onCreate also starts a ContentManager request with this fragment
 * as the listener. onCreateView builds the page and chooses the answer widgets by question type.
 * When the video details arrive, onAPIResponse hands them to setVideosInSolution, which appends a
 * clickable thumbnail block to the question's solution and reloads the solution WebView with a
 * JavaScript bridge named "Android".
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quavodor.R;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.application.utilities.HtmlparsingUtil;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;
import com.quavodor.modules.dashboard.model.data.VideoData;
import com.quavodor.modules.test.main_test.controller.adapters.TestScreenFragmentRVAdapter;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.utils.AndroidJavascriptBridge;
import com.quavodor.modules.test.main_test.utils.TestConstants;

import org.json.JSONException;

public class ViewSolutionsReportFragmentNew extends Fragment implements OnAPIResponseListener {

    /**
     * Set in onAttach, which runs before onCreate in the Fragment lifecycle, so it is available
     * when onCreate reads the MathJax file.
     */
    private Context context;

    /**
     * The question being reviewed, read from the arguments. setAnsweroption and
     * setVideosInSolution change this object in place through setAnswer and setSolution, so later
     * reads see the rewritten answer and the solution with the video block.
     */
    TestQuestionData testQuestionData;

    /**
     * The option and question views are loaded once in onCreateView. wvSolution is loaded there
     * too, and again when video details arrive.
     */
    WebView wvSolution, wvOption1, wvOption2, wvOption3, wvOption4;

    private ProgressBar progressbar;

    /**
     * The request name given to getLatestVideoUrl and matched again in the onAPIResponse switch.
     * It is a compile-time constant, which the switch case label needs.
     */
    private final static String VIDEOS_DETAIL = "GET_VIDEOS_DETAIL_INFO";

    /**
     * Copied into the query string of the video URI that the thumbnail's onclick hands to the
     * bridge.
     */
    private int subjectId, chapterId, textbookId;

    /**
     * Null when the question has no video ids or holds the literal text "null", in which case no
     * video request is made.
     */
    private String videoIdsFromContent;

    /**
     * HTML prefix loaded by FileUtils. It is placed before any content containing "<math", and
     * such a document is closed with "</div></body></html>" after the content.
     */
    private String mathJx;

    private Button btnOptionA, btnOptionB, btnOptionC, btnOptionD;
    private TextView tvSolution;
    private RelativeLayout rlOptionA, rlOptionB, rlOptionC, rlOptionD;

    private boolean passed_from_pq;

    int pageNumber;


    /**
     * Factory for the fragment. The Bundle keys written here must match the keys onCreate reads,
     * including the differing case of "PageNumber" and "textbookID". The question is stored with
     * putSerializable, so TestQuestionData has to be Serializable.
     */
    public static ViewSolutionsReportFragmentNew create(TestQuestionData testQuestionData,
                                                        int pageNumber, int subjectId, int chapterId, int textbookID) {

        ViewSolutionsReportFragmentNew createFrag = new ViewSolutionsReportFragmentNew();
        Bundle args = new Bundle();
        args.putInt("PageNumber", pageNumber);
        args.putInt("subjectId", subjectId);
        args.putInt("chapterId", chapterId);
        args.putInt("textbookID", textbookID);
        args.putSerializable("QuestionData", testQuestionData);
        createFrag.setArguments(args);
        return createFrag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    /**
     * Reads the arguments written by create. getArguments() is null if the fragment was built
     * without create, and the first read would then throw. The MathJax prefix is read once per
     * fragment instance, using the context saved in onAttach.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        testQuestionData = (TestQuestionData) getArguments().getSerializable("QuestionData");
        pageNumber = getArguments().getInt("PageNumber");
        subjectId = getArguments().getInt("subjectId");
        subjectId = getArguments().getInt("subjectId");
        chapterId = getArguments().getInt("chapterId");
        textbookId = getArguments().getInt("textbookID");
        mathJx = FileUtils.getMathJaxFile(context);
        // The video request is sent here, before any view exists. Its result comes back later
        // through onAPIResponse, with VIDEOS_DETAIL as the request name, because this fragment is
        // passed as the listener.
        if (testQuestionData != null) {
            videoIdsFromContent = fetchVideoIds(testQuestionData);
            if (!TextUtils.isEmpty(videoIdsFromContent)){
                ContentManager cm = new ContentManager(new ContentParser(), this);
                cm.getLatestVideoUrl(VIDEOS_DETAIL, videoIdsFromContent, false);
            }
        }
    }


    /**
     * Inflates the page, configures the six WebViews and loads the question, the options and the
     * solution into them. It then shows the answer widgets that suit the question type.
     * testQuestionData and its question and option strings are dereferenced directly here, so they
     * must be non-null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.test_viewsolutions_viewpager_fragment, container, false);
        progressbar = v.findViewById(R.id.progressBar);
        // Stays visible until the solution WebView finishes loading, or is hidden at once further
        // down when there is no solution to load.
        showProgress(true);
        btnOptionA = v.findViewById(R.id.btnOptionA);
        btnOptionB = v.findViewById(R.id.btnOptionB);
        btnOptionC = v.findViewById(R.id.btnOptionC);
        btnOptionD = v.findViewById(R.id.btnOptionD);
        rlOptionA = v.findViewById(R.id.rlOptionA);
        rlOptionB = v.findViewById(R.id.rlOptionB);
        rlOptionC = v.findViewById(R.id.rlOptionC);
        rlOptionD = v.findViewById(R.id.rlOptionD);


        TextView tvQuestionNumber = v.findViewById(R.id.tvQuestionNumber);
        tvQuestionNumber.setText("Question No. " + testQuestionData.getQuestionFlow());


        TextView tvRightPercent = v.findViewById(R.id.tvRightPercent);


        WebView wvQuestion = v.findViewById(R.id.wvQuestion);
        wvOption1 = v.findViewById(R.id.wvOption1);
        wvOption2 = v.findViewById(R.id.wvOption2);
        wvOption3 = v.findViewById(R.id.wvOption3);
        wvOption4 = v.findViewById(R.id.wvOption4);
        wvSolution = v.findViewById(R.id.wvSolution);
        tvSolution = v.findViewById(R.id.tvSolution);
        // JavaScript is enabled on every WebView so the MathJax prefix can typeset math. Caching
        // is turned off so each loadDataWithBaseURL renders fresh content.
        wvQuestion.getSettings().setJavaScriptEnabled(true);
        wvQuestion.getSettings().setDefaultTextEncodingName("utf-8");
        wvQuestion.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wvQuestion.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvOption1.getSettings().setJavaScriptEnabled(true);
        wvOption1.getSettings().setDefaultTextEncodingName("utf-8");
        wvOption1.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wvOption1.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvOption2.getSettings().setJavaScriptEnabled(true);
        wvOption2.getSettings().setDefaultTextEncodingName("utf-8");
        wvOption2.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wvOption2.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvOption3.getSettings().setJavaScriptEnabled(true);
        wvOption3.getSettings().setDefaultTextEncodingName("utf-8");
        wvOption3.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wvOption3.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvOption4.getSettings().setJavaScriptEnabled(true);
        wvOption4.getSettings().setDefaultTextEncodingName("utf-8");
        wvOption4.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wvOption4.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvSolution.getSettings().setJavaScriptEnabled(true);
        wvSolution.getSettings().setDefaultTextEncodingName("utf-8");
        wvSolution.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wvSolution.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Example: a question "<p>2+2</p>" is loaded as is after manipulateHtml. A question
        // containing "<math>" becomes mathJx + the question + "</div></body></html>" before
        // manipulateHtml. The four option blocks below follow the same rule.
        if (testQuestionData.getQuestion().contains("<math")) {
            String questionData = "";
            questionData = questionData + mathJx;
            questionData = questionData + testQuestionData.getQuestion();
            questionData = questionData + "</div></body></html>";
            wvQuestion.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(questionData), "text/html", "UTF-8", null);
        } else {
            String questionData = "";
            questionData = questionData + testQuestionData.getQuestion();
            wvQuestion.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(questionData), "text/html", "UTF-8", null);
        }

        if (testQuestionData.getOption1().contains("<math")) {

            String option1Data = "";
            option1Data = option1Data + mathJx;
            option1Data = option1Data + testQuestionData.getOption1();
            option1Data = option1Data + "</div></body></html>";
            wvOption1.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(option1Data), "text/html", "UTF-8", null);
        } else {
            String option1Data = "";
            option1Data = option1Data + testQuestionData.getOption1();
            wvOption1.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(option1Data), "text/html", "UTF-8", null);
        }


        if (testQuestionData.getOption2().contains("<math")) {
            String option2Data = "";
            option2Data = option2Data + mathJx;
            option2Data = option2Data + testQuestionData.getOption2();
            option2Data = option2Data + "</div></body></html>";
            wvOption2.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(option2Data), "text/html", "UTF-8", null);
        } else {
            String option2Data = "";
            option2Data = option2Data + testQuestionData.getOption2();
            wvOption2.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(option2Data), "text/html", "UTF-8", null);
        }

        if (testQuestionData.getOption3().contains("<math")) {
            String option3Data = "";
            option3Data = option3Data + mathJx;
            option3Data = option3Data + testQuestionData.getOption3();
            option3Data = option3Data + "</div></body></html>";
            wvOption3.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(option3Data), "text/html", "UTF-8", null);
        } else {
            String option3Data = "";
            option3Data = option3Data + testQuestionData.getOption3();
            wvOption3.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(option3Data), "text/html", "UTF-8", null);
        }

        if (testQuestionData.getOption4().contains("<math")) {
            String option4Data = "";
            option4Data = option4Data + mathJx;
            option4Data = option4Data + testQuestionData.getOption4();
            option4Data = option4Data + "</div></body></html>";
            wvOption4.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(option4Data), "text/html", "UTF-8", null);
        } else {
            String option4Data = "";
            option4Data = option4Data + testQuestionData.getOption4();
            wvOption4.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(option4Data), "text/html", "UTF-8", null);
        }

        // A solution counts as absent when it is empty or is the text "null" in any case. Then
        // nothing is loaded, onPageFinished never fires, and so the progress bar has to be hidden
        // here.
        if (!TextUtils.isEmpty(testQuestionData.getSolution()) && !testQuestionData.getSolution().equalsIgnoreCase("null")) {
            if (testQuestionData.getSolution().contains("<math")) {
                String solutionData = "";
                solutionData = solutionData + mathJx;
                solutionData = solutionData + testQuestionData.getSolution();
                solutionData = solutionData + "</div></body></html>";
                wvSolution.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(solutionData), "text/html", "UTF-8", null);
            } else {
                String solutionData = "";
                solutionData = solutionData + testQuestionData.getSolution();
                wvSolution.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(solutionData), "text/html", "UTF-8", null);
            }
        } else {
            wvSolution.setVisibility(View.GONE);
            tvSolution.setVisibility(View.GONE);
            showProgress(false);
        }

        LinearLayout llRadioOptions = v.findViewById(R.id.llRadioOptions);

        ListView rvDecimalRadioOptions = v.findViewById(R.id.rvDecimalRadioOptions);

        LinearLayout llMatrixMatch = v.findViewById(R.id.llMatrixMatch);

        // Single- and multi-select MCQs use the row of option buttons. The 0–9 first-place type
        // uses a ListView whose adapter gets the question and true. Matrix match builds a grid.
        // Descriptive, written, 10th-place and keyboard types hide all three containers. Any other
        // type leaves the containers as the layout defines them.
        if (testQuestionData.getType() == TestConstants.QUESTION_TYPE.MCQ_SINGLE_SELECT || testQuestionData.getType() == TestConstants.QUESTION_TYPE.MCQ_MULTIPLE_SELECT) {
            llRadioOptions.setVisibility(View.VISIBLE);
            rvDecimalRadioOptions.setVisibility(View.GONE);
            llMatrixMatch.setVisibility(View.GONE);
            // The first call colours the buttons by the correct answer, and the second borders the
            // rows the user picked, so both markings show together.
            radioButtonHandling();
            choosenOptionHandling();
        } else if (testQuestionData.getType() == TestConstants.QUESTION_TYPE.Q_TYPE_0_9_CHOICE_1ST_PLACE) {
            llRadioOptions.setVisibility(View.GONE);
            rvDecimalRadioOptions.setVisibility(View.VISIBLE);
            llMatrixMatch.setVisibility(View.GONE);
            rvDecimalRadioOptions.setAdapter(new TestScreenFragmentRVAdapter(testQuestionData, getContext(), true));
        } else if (testQuestionData.getType() == TestConstants.QUESTION_TYPE.MATRIX_MATCH) {

            llRadioOptions.setVisibility(View.GONE);
            rvDecimalRadioOptions.setVisibility(View.GONE);
            llMatrixMatch.setVisibility(View.VISIBLE);

            // Must run before llView, because llView checks for "row#column" substrings, and this
            // call rewrites grouped answers into that one-pair-per-entry form.
            setAnsweroption();
            llView(llMatrixMatch,testQuestionData.getColumn1(),testQuestionData.getColumn2());
        } else if (testQuestionData.getType() == TestConstants.QUESTION_TYPE.Q_TYPE_DESCRIPTIVE || testQuestionData.getType() == TestConstants.QUESTION_TYPE.WRITTEN_TYPE) {
            llRadioOptions.setVisibility(View.GONE);
            rvDecimalRadioOptions.setVisibility(View.GONE);
            llMatrixMatch.setVisibility(View.GONE);
        } else if (testQuestionData.getType() == TestConstants.QUESTION_TYPE.Q_TYPE_0_9_CHOICE_10TH_PLACE || testQuestionData.getType() == TestConstants.QUESTION_TYPE.Q_TYPE_INPUT_TYPE_KEYBOARD) {
            llRadioOptions.setVisibility(View.GONE);
            rvDecimalRadioOptions.setVisibility(View.GONE);
            llMatrixMatch.setVisibility(View.GONE);
        }

        // Hides the progress bar once the solution page has loaded. It checks getActivity() so
        // nothing runs after the fragment is detached. The client is set after the first
        // loadDataWithBaseURL call. Loading is asynchronous, so onPageFinished still reports that
        // load.
        wvSolution.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (getActivity() != null)
                    showProgress(false);
            }
        });
        return v;
    }

    // Expands entries like "key#a,b" into "key#a|key#b" within the answer string
    private void setAnsweroption() {
        // Example: answer "1#1,2|2#3" splits into "1#1,2" and "2#3". The first entry has two
        // values, so it is replaced by "1#1|1#2", giving "1#1|1#2|2#3". Entries with a single
        // value are left as they are. setAnswer runs after each expansion, so the next replacement
        // works on the string already rewritten.
        try {
            String[] answerarray = testQuestionData.getAnswer().split("\\|");
            for (int j = 0; j < answerarray.length; j++) {
                String[] ansarray = answerarray[j].split("#");
                String key = ansarray[0];

                String[] array = ansarray[1].split(",");

                if (array.length > 1) {
                    String answer = "";
                    for (int i = 0; i < array.length; i++) {
                        answer = answer + key + "#" + array[i] + "|";
                    }

                    String data = testQuestionData.getAnswer();

                    data = data.replace(answerarray[j], answer.substring(0, answer.length() - 1));
                    testQuestionData.setAnswer(data);
                }
            }
        } catch (Exception ex) {
            // An entry with no "#" (index 1 missing) or a null answer lands here. It is reported
            // to Crashlytics, and the answer keeps whatever expansions were already made.
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Builds a grid of (answer2 + 1) rows by (answer1 + 1) columns inside savedView. Row 0 holds
     * the column titles P, Q, R… and column 0 holds the row titles A, B, C…. The other cells are
     * checked when the answer contains their "row#column" tag. Both strings must parse as
     * integers, or Integer.valueOf throws. Each count must be at most 11, since the title arrays
     * hold 11 letters after the blank corner.
     */
    public void llView(LinearLayout savedView, String answer1, String answer2){

        int count1 =  Integer.valueOf(answer1);
        int count2 = Integer.valueOf(answer2);

        String upperTitle [] = new String [] {"", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        String leftTitle [] = new String [] {"", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K"};

        // Example: answer1 "4" and answer2 "4" give 5 rows by 5 columns. The cell at i=1, j=2 sits
        // under Q beside A, has the tag "1#2", and is checked if the answer contains "1#2".
        for (int i = 0; i <= count2; i++){
            LinearLayout horizontalLayout = new LinearLayout(getActivity());
            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
            horizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            for (int j = 0; j <= count1; j++) {

                LinearLayout verticalLayout = new LinearLayout(getActivity());
                LinearLayout.LayoutParams llLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                llLayoutParams.setMargins(5, 5, 5, 5);
                verticalLayout.setOrientation(LinearLayout.VERTICAL);
                verticalLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                // The params with 5-pixel margins are the ones in effect, since this call replaces
                // those set just above.
                verticalLayout.setLayoutParams(llLayoutParams);

                TextView textView = new TextView(getActivity());
                // The width of 30 is in pixels, because LayoutParams takes raw pixel sizes. This
                // keeps all cells the same width, and setSingleLine with an end ellipsis keeps
                // longer titles on one line.
                LinearLayout.LayoutParams textlayoutparams = new LinearLayout.LayoutParams(30, ViewGroup.LayoutParams.WRAP_CONTENT);
                textlayoutparams.setMargins(5,0,5,5);
                textView.setGravity(Gravity.CENTER);
                textView.setSingleLine();
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setLayoutParams(textlayoutparams);
                textView.setTag(i+"#"+j);

                if(i==0 && j==0){
                    textView.setText("");
                }
                else if(i==0 || j==0){
                    if(i==0){
                        textView.setText(upperTitle[j]);
                    }
                    else if(j==0){
                        textView.setText(leftTitle[i]);
                    }
                }
                else {
                    // Uses a plain substring test on the rewritten answer from setAnsweroption. An
                    // answer "1#2|2#3" therefore checks cells (1,2) and (2,3).
                    if(testQuestionData.getAnswer().contains(String.valueOf(textView.getTag()))){
                        textView.setBackground(getActivity().getResources().getDrawable(R.drawable.checkbox_checked));
                    }
                    else {
                        textView.setBackground(getActivity().getResources().getDrawable(R.drawable.checkbox_unchecked));
                    }

                }

                verticalLayout.addView(textView);
                horizontalLayout.addView(verticalLayout);

            }

            savedView.addView(horizontalLayout);
        }
    }

    /**
     * Resets all four option rows to the plain rectangle, then borders the ones in the user's last
     * saved choice. A single select needs an exact match of "1" to "4". A multi select tests each
     * digit with contains, so a choice "1,3" borders A and C. With no history or an empty choice,
     * every row stays plain.
     */
    private void choosenOptionHandling() {


        rlOptionA.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
        rlOptionB.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
        rlOptionC.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
        rlOptionD.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));


        if (testQuestionData.getLastresumedQuestionHistory() != null && !testQuestionData.getLastresumedQuestionHistory().getChoosenOption().equals("")) {
            if (testQuestionData.getType() == TestConstants.QUESTION_TYPE.MCQ_SINGLE_SELECT) {
                if (testQuestionData.getLastresumedQuestionHistory().getChoosenOption().equals("1")) {
                    rlOptionA.setBackground(getActivity().getResources().getDrawable(R.drawable.blackborderrectangleshape));
                } else if (testQuestionData.getLastresumedQuestionHistory().getChoosenOption().equals("2")) {
                    rlOptionB.setBackground(getActivity().getResources().getDrawable(R.drawable.blackborderrectangleshape));
                } else if (testQuestionData.getLastresumedQuestionHistory().getChoosenOption().equals("3")) {
                    rlOptionC.setBackground(getActivity().getResources().getDrawable(R.drawable.blackborderrectangleshape));
                } else if (testQuestionData.getLastresumedQuestionHistory().getChoosenOption().equals("4")) {
                    rlOptionD.setBackground(getActivity().getResources().getDrawable(R.drawable.blackborderrectangleshape));
                }
            } else if (testQuestionData.getType() == TestConstants.QUESTION_TYPE.MCQ_MULTIPLE_SELECT) {
                if (testQuestionData.getLastresumedQuestionHistory().getChoosenOption().contains("1")) {
                    rlOptionA.setBackground(getActivity().getResources().getDrawable(R.drawable.blackborderrectangleshape));
                }
                if (testQuestionData.getLastresumedQuestionHistory().getChoosenOption().contains("2")) {
                    rlOptionB.setBackground(getActivity().getResources().getDrawable(R.drawable.blackborderrectangleshape));
                }
                if (testQuestionData.getLastresumedQuestionHistory().getChoosenOption().contains("3")) {
                    rlOptionC.setBackground(getActivity().getResources().getDrawable(R.drawable.blackborderrectangleshape));
                }
                if (testQuestionData.getLastresumedQuestionHistory().getChoosenOption().contains("4")) {
                    rlOptionD.setBackground(getActivity().getResources().getDrawable(R.drawable.blackborderrectangleshape));
                }
            }
        } else {
            rlOptionA.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
            rlOptionB.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
            rlOptionC.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
            rlOptionD.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
        }
    }

    /**
     * Marks all four buttons incorrect first, then turns the correct ones green. The answer is
     * matched the same way the user's choice is matched above. For a single select, the answer "2"
     * marks only B. For a multi select, an answer containing "2" and "4" marks B and D.
     */
    private void radioButtonHandling() {
        btnOptionA.setBackground(getActivity().getResources().getDrawable(R.drawable.incorrect_option));
        btnOptionB.setBackground(getActivity().getResources().getDrawable(R.drawable.incorrect_option));
        btnOptionC.setBackground(getActivity().getResources().getDrawable(R.drawable.incorrect_option));
        btnOptionD.setBackground(getActivity().getResources().getDrawable(R.drawable.incorrect_option));

        if (testQuestionData.getType() == TestConstants.QUESTION_TYPE.MCQ_SINGLE_SELECT) {
            if (testQuestionData.getAnswer().equals("1")) {
                btnOptionA.setBackground(getActivity().getResources().getDrawable(R.drawable.correct_option));
            } else if (testQuestionData.getAnswer().equals("2")) {
                btnOptionB.setBackground(getActivity().getResources().getDrawable(R.drawable.correct_option));
            } else if (testQuestionData.getAnswer().equals("3")) {
                btnOptionC.setBackground(getActivity().getResources().getDrawable(R.drawable.correct_option));
            } else if (testQuestionData.getAnswer().equals("4")) {
                btnOptionD.setBackground(getActivity().getResources().getDrawable(R.drawable.correct_option));
            }
        } else if (testQuestionData.getType() == TestConstants.QUESTION_TYPE.MCQ_MULTIPLE_SELECT) {
            if (testQuestionData.getAnswer().contains("1")) {
                btnOptionA.setBackground(getActivity().getResources().getDrawable(R.drawable.correct_option));
            }
            if (testQuestionData.getAnswer().contains("2")) {
                btnOptionB.setBackground(getActivity().getResources().getDrawable(R.drawable.correct_option));
            }
            if (testQuestionData.getAnswer().contains("3")) {
                btnOptionC.setBackground(getActivity().getResources().getDrawable(R.drawable.correct_option));
            }
            if (testQuestionData.getAnswer().contains("4")) {
                btnOptionD.setBackground(getActivity().getResources().getDrawable(R.drawable.correct_option));
            }
        }
    }

    /**
     * Null or failed responses are ignored, and the solution stays as first loaded. For
     * VIDEOS_DETAIL, the ContentManager must produce a VideoData, or the cast throws. Other
     * request names fall through the switch untouched.
     */
    @Override
    public void onAPIResponse(AppData appData, String requestName) {
        if (appData == null || !appData.isSucceeded()) {
            return;
        }

        switch (requestName) {
            case VIDEOS_DETAIL: {
                final VideoData videoData = (VideoData) appData;
                if (videoData != null)
                    setVideosInSolution(videoData);
            }
            break;

        }
    }

    /**
     * Parsing errors and server errors are ignored, so a failed video lookup leaves the solution
     * without a video block.
     */
    @Override
    public void onAPIParsingException(JSONException e, String requestName) {

    }

    @Override
    public void onInternalServerError(String requestName, String errorMessage) {

    }

    /**
     * Returns null for an empty value or the text "null" in any case. The caller tests the result
     * with TextUtils.isEmpty, which treats null as empty.
     */
    private String fetchVideoIds(TestQuestionData testQuestionData) {
        if (TextUtils.isEmpty(testQuestionData.getVideoIds()) || testQuestionData.getVideoIds().equalsIgnoreCase("null")) {
            return null;
        }
        return testQuestionData.getVideoIds();
    }

    /**
     * Guards against calls made before onCreateView has set progressbar.
     */
    private void showProgress(boolean shouldShow) {
        if(progressbar == null)
            return;

        if (shouldShow) {
            progressbar.setVisibility(View.VISIBLE);
        } else {
            progressbar.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the video details into an HTML block, adds it to the question's solution and reloads
     * the solution WebView. Without a usable thumbnail the method returns and leaves the solution
     * unchanged. The query string carries the video fields plus the subject, chapter and textbook
     * ids taken from the arguments.
     */
    private void setVideosInSolution(VideoData video) {

        String videoThumbnail = video.getThumbnail();
        if (TextUtils.isEmpty(videoThumbnail) || videoThumbnail.equalsIgnoreCase("null")) {
            return;
        } else {

            String videoURL = video.getFull_video_path(),
                    videoTitle  = video.getFile_name() ,
                    videoId = video.getVideo_id() ,
                    subjectName = video.getSubject_name() ;

            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("videoURL", videoURL)
                    .appendQueryParameter("videoTitle", videoTitle)
                    .appendQueryParameter("videoId", videoId)
                    .appendQueryParameter("subjectName", subjectName)
                    .appendQueryParameter("VideoPlayKey", "JWPlayerView")
                    .appendQueryParameter("subjectId", subjectId + "")
                    .appendQueryParameter("chapterId", chapterId + "")
                    .appendQueryParameter("textbookID", textbookId + "");

            // Uri.Builder percent-encodes each query value. Single quotes are not encoded, so the
            // block below replaces them with %27, which keeps the URI from ending the
            // single-quoted JavaScript argument early.
            Uri  videoUri = builder.build();

            // The thumbnail gets a border, and the play icon from the app assets sits centred over
            // it through absolute positioning and a higher z-index. Both images call
            // Android.openVideo with the same URI, and "Android" must match the name given to
            // addJavascriptInterface below.
            String data = "<html>\n" +
                    "  <head>\n" +
                    "    <style  >\n" +
                    "      .image1 {\n" +
                    "        border: 1px solid #000000;\n" +
                    "        z-index: 1;\n" +
                    "      }\n" +
                    "      .image2 {\n" +
                    "        position: absolute;\n" +
                    "        top: 0;\n" +
                    "        left:0;\n" +
                    "        right:0;\n" +
                    "        bottom:0;\n" +
                    "        z-index: 2;\n" +
                    "        margin: auto;\n" +
                    "      }\n" +
                    "    </style>\n" +
                    "  </head>\n" +
                    "  <body>\n" +
                    "  <div style=  'position: relative;   top: 10px'  >\n" +
                    " <img class=\"image1\"  src='" + video.getThumbnail() + "' onclick=\"Android.openVideo('" + videoUri.toString().replace("'", "%27") + "')\"/> <img class=\"image2\"  src='file:///android_asset/video_play.png' onclick=\"Android.openVideo('" + videoUri.toString().replace("'", "%27") + "')\"/>  </div>\n" +
                    "  </body>\n" +
                    "</html>";

            // The video block goes after any existing solution text, or becomes the whole solution
            // if there was none. The shared question data is changed, and a block that is already
            // present is not appended again.
            if (!TextUtils.isEmpty(testQuestionData.getSolution()) &&
                    !testQuestionData.getSolution().equalsIgnoreCase("null")) {

                String solutionData = testQuestionData.getSolution();
                if (!solutionData.contains(data))
                    solutionData = solutionData + data;

                // The contains check stops a repeated response for the same video from adding a
                // second copy of the block. The marker tags are stripped both when the block is
                // appended and when it becomes the whole solution.
                testQuestionData.setSolution(removeUnusedTags(solutionData));
            } else {
                testQuestionData.setSolution(removeUnusedTags(data));
            }

            // This reload follows the same math and no-math choice as onCreateView. It makes the
            // solution views visible again in case onCreateView hid them because the question had
            // no solution.
            if (!TextUtils.isEmpty(testQuestionData.getSolution()) && !testQuestionData.getSolution().equalsIgnoreCase("null")) {
                if (testQuestionData.getSolution().contains("<math")) {
                    String solutionData = "";
                    solutionData = solutionData + mathJx;
                    solutionData = solutionData + testQuestionData.getSolution();
                    solutionData = solutionData + "</div></body></html>";
                    wvSolution.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(solutionData), "text/html", "UTF-8", null);
                } else {
                    String solutionData = "";
                    solutionData = solutionData + testQuestionData.getSolution();
                    wvSolution.loadDataWithBaseURL(null, solutionData, "text/html", "UTF-8", null);
                }
                wvSolution.setVisibility(View.VISIBLE);
                tvSolution.setVisibility(View.VISIBLE);
                // Exposes the bridge under the name "Android", which the onclick handlers in the
                // video block call to open the player with the encoded URI.
                wvSolution.addJavascriptInterface(new AndroidJavascriptBridge(getActivity()), "Android");
            } else {
                wvSolution.setVisibility(View.GONE);
                tvSolution.setVisibility(View.GONE);
                showProgress(false);
            }
        }
    }

    /**
     * Removes only the exact marker strings listed, wherever they occur. For example,
     * "[[mn:hint]]Tip[[/mn:hint]]" becomes "Tip". Text that does not match one of these strings is
     * left as it is.
     */
    public static String removeUnusedTags(String html) {
        String res = html.replace("[[mn:glossary]]", "");
        res = res.replace("[[/mn:solvedExampleHigh]]", "");
        res = res.replace("[[/mn:solvedExampleLow]]", "");
        res = res.replace("[[/mn:solvedExample]]", "");
        res = res.replace("[[mn:pagebreak]]", "");
        res = res.replace("[[mn:hint]]", "");
        res = res.replace("[[/mn:hint]]", "");
        res = res.replace("[[/mn:glossary]]", "");
        return res;
    }
}
