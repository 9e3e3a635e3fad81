/*
 * Displays one answered test question for review. The question, up to four options and the
 * solution are rendered as HTML in WebViews, the correct options and the student's chosen options
 * are marked, and matrix-match questions get a grid of ticked cells. The host attaches the
 * fragment and lets onCreateView inflate and configure the views, then calls setData, which fills
 * them by question type and starts a video lookup through TestManager. The lookup reports back to
 * onAPIResponse, which swaps video markers in the solution for clickable thumbnails and reloads
 * the solution view. The question object is shared state: setAnsweroption and onAPIResponse
 * rewrite its answer and solution in place.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.content.Context;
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

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quavodor.R;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.application.utilities.HtmlparsingUtil;
import com.quavodor.modules.content.model.data.VideoDataStudyMaterial;
import com.quavodor.modules.test.main_test.controller.adapters.TestScreenFragmentRVAdapter;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;
import com.quavodor.modules.test.main_test.utils.AndroidJavascriptBridge;
import com.quavodor.modules.test.main_test.utils.TestConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * Receives TestManager results through OnAPIResponseListener. Three events hide the progress bar
 * shown while content loads: the solution page finishing, a video response, or either error
 * callback.
 */
public class BoardPaperSolutionsFragment extends TestBaseFragment implements  OnAPIResponseListener {

    /**
     * Question under review, set by setData. Every rendering helper reads it and assumes it is
     * non-null, and setAnsweroption and onAPIResponse overwrite its answer and solution.
     */
    private TestQuestionData testQuestionData;

    private WebView wvQuestion, wvOption1, wvOption2, wvOption3, wvOption4, wvSolution;

    private TextView tvQuestionNumber;
    private BoardPaperSolutionsFragmentCallbackListener callBackListener;

    private RelativeLayout rlOptionA, rlOptionB, rlOptionC, rlOptionD;
    private Button btnOptionA, btnOptionB, btnOptionC, btnOptionD;
    /**
     * Captured in onAttach because onCreateView needs it to load the math header through
     * FileUtils.
     */
    private Context context;
    private LinearLayout llRadioOptions;
    private LinearLayout llMatrixMatch;
    private ListView rvDecimalRadioOptions;
    private boolean passed_from_pq;
    /**
     * HTML header text prepended to the solution only when the solution contains a "<math" tag;
     * onAPIResponse then closes it with "</div></body></html>".
     */
    private String mathJx;
    int pageNumber;
    /**
     * Working copy of the solution HTML while onAPIResponse substitutes markers; the result is
     * written back to testQuestionData.
     */
    private String solution;
    /**
     * Comma-joined video ids from the last videosFromApi call, for example "42,7".
     */
    private String videoIdsFromContent;
    /**
     * Null until onCreateView runs, which is why showProgress checks it first.
     */
    private ProgressBar progressbar;

    /**
     * Stores the bundle as the fragment arguments and creates the fragment with the no-argument
     * constructor, which the system needs to recreate it.
     */
    public static  BoardPaperSolutionsFragment newInstance(Bundle bundle) {
        BoardPaperSolutionsFragment fragment = new BoardPaperSolutionsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public interface BoardPaperSolutionsFragmentCallbackListener {

        void openMetaDataQuestionBottomSheet();
    }

    public void setCallBackListener( BoardPaperSolutionsFragmentCallbackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for onCreateView, which runs after onAttach and passes it to
        // FileUtils.getMathJaxFile.
        this.context = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_board_paper_solution, container, false);

        // Read once per view creation; every MathML solution load in onAPIResponse reuses this
        // header.
        mathJx = FileUtils.getMathJaxFile(context);
        progressbar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // The progress bar starts visible and stays so until the solution WebView finishes a page
        // or the video request returns.
        showProgress(true);
        btnOptionA = (Button) rootView.findViewById(R.id.btnOptionA);
        btnOptionB = (Button) rootView.findViewById(R.id.btnOptionB);
        btnOptionC = (Button) rootView.findViewById(R.id.btnOptionC);
        btnOptionD = (Button) rootView.findViewById(R.id.btnOptionD);

        rlOptionA = (RelativeLayout) rootView.findViewById(R.id.rlOptionA);
        rlOptionB = (RelativeLayout) rootView.findViewById(R.id.rlOptionB);
        rlOptionC = (RelativeLayout) rootView.findViewById(R.id.rlOptionC);
        rlOptionD = (RelativeLayout) rootView.findViewById(R.id.rlOptionD);
        // All four option rows start hidden; setData hands each row to loadHtmlInWebView together
        // with its option text.
        rlOptionA.setVisibility(View.GONE);
        rlOptionB.setVisibility(View.GONE);
        rlOptionC.setVisibility(View.GONE);
        rlOptionD.setVisibility(View.GONE);
        tvQuestionNumber = (TextView) rootView.findViewById(R.id.tvQuestionNumber);
        TextView tvRightPercent = (TextView) rootView.findViewById(R.id.tvRightPercent);

        wvQuestion = (WebView)rootView.findViewById(R.id.wvQuestion);
        wvOption1 = (WebView)rootView.findViewById(R.id.wvOption1);
        wvOption2 = (WebView)rootView.findViewById(R.id.wvOption2);
        wvOption3 = (WebView)rootView.findViewById(R.id.wvOption3);
        wvOption4 = (WebView)rootView.findViewById(R.id.wvOption4);
        wvSolution = (WebView)rootView.findViewById(R.id.wvSolution);

        // Each WebView gets JavaScript, UTF-8 default text, high render priority and no caching.
        // JavaScript must be on in the solution view because its thumbnails call Android.openVideo
        // from onclick.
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

        // setData makes at most one of these three answer containers visible, depending on
        // question type.
        llRadioOptions = (LinearLayout) rootView.findViewById(R.id.llRadioOptions);
        rvDecimalRadioOptions = (ListView) rootView.findViewById(R.id.rvDecimalRadioOptions);
        llMatrixMatch = (LinearLayout) rootView.findViewById(R.id.llMatrixMatch);


        return rootView;
    }

    /**
     * Must be called after onCreateView because it writes straight into the views; if they are
     * null, the first setText throws. The question and solution are loaded with no option row, and
     * each option is loaded with its own row.
     */
    public void setData(TestQuestionData testQuestionData) {
        this.testQuestionData = testQuestionData;
        tvQuestionNumber.setText("Question No. " +testQuestionData.getQuestionFlow());

        String questionStr = testQuestionData.getQuestion();
        loadHtmlInWebView(wvQuestion, questionStr,null);

        String option1Str = testQuestionData.getOption1();
        String option2Str = testQuestionData.getOption2();
        String option3str = testQuestionData.getOption3();
        String option4Str = testQuestionData.getOption4();

        loadHtmlInWebView(wvOption1, option1Str, rlOptionA);
        loadHtmlInWebView(wvOption2, option2Str, rlOptionB);
        loadHtmlInWebView(wvOption3, option3str, rlOptionC);
        loadHtmlInWebView(wvOption4, option4Str, rlOptionD);
        String solutionStr =  testQuestionData.getSolution();
        loadHtmlInWebView(wvSolution, solutionStr, null);

        // Four question types pick their answer area. The MCQ types show the A–D buttons and
        // outlines, the 0–9 choice type shows a list backed by TestScreenFragmentRVAdapter, matrix
        // match shows a generated grid, and descriptive shows none. Any other type leaves the
        // three containers as the layout declared them.
        if(testQuestionData.getType() == TestConstants.QUESTION_TYPE.MCQ_SINGLE_SELECT || testQuestionData.getType() == TestConstants.QUESTION_TYPE.MCQ_MULTIPLE_SELECT){

            llRadioOptions.setVisibility(View.VISIBLE);
            rvDecimalRadioOptions.setVisibility(View.GONE);
            llMatrixMatch.setVisibility(View.GONE);

            radioButtonHandling();
            choosenOptionHandling();

        } else if(testQuestionData.getType() == TestConstants.QUESTION_TYPE.Q_TYPE_0_9_CHOICE_1ST_PLACE){

            llRadioOptions.setVisibility(View.GONE);
            rvDecimalRadioOptions.setVisibility(View.VISIBLE);
            llMatrixMatch.setVisibility(View.GONE);
            TestScreenFragmentRVAdapter adapter = new TestScreenFragmentRVAdapter(testQuestionData, getContext(), true);
            rvDecimalRadioOptions.setAdapter(adapter);

        }else if(testQuestionData.getType() == TestConstants.QUESTION_TYPE.MATRIX_MATCH){

            llRadioOptions.setVisibility(View.GONE);
            rvDecimalRadioOptions.setVisibility(View.GONE);
            llMatrixMatch.setVisibility(View.VISIBLE);
            // The answer is normalized before the grid is drawn because llView looks up each cell
            // as a single "row#column" pair.
            setAnsweroption();
            llView(llMatrixMatch,testQuestionData.getColumn1(),testQuestionData.getColumn2());

        } else if(testQuestionData.getType() == TestConstants.QUESTION_TYPE.Q_TYPE_DESCRIPTIVE){

            llRadioOptions.setVisibility(View.GONE);
            rvDecimalRadioOptions.setVisibility(View.GONE);
            llMatrixMatch.setVisibility(View.GONE);

        }

        // The client is replaced on each setData call. getActivity is checked because the page can
        // finish after the fragment is detached.
        wvSolution.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (getActivity() != null)
                    showProgress(false);
            }
        });

        // Started last, after the solution has been loaded once, so the plain solution is in place
        // while the video lookup runs.
        videosFromApi();
    }

    /**
     * fetchVideoIdsFromAllSlos returns "" rather than null when there are no markers, so the
     * request is issued whenever question data is present. Progress is shown again for its
     * duration.
     */
    private void videosFromApi() {

       if(testQuestionData != null){
            videoIdsFromContent = fetchVideoIdsFromAllSlos(testQuestionData);
            if (videoIdsFromContent != null) {
                showProgress(true);
                // This fragment is passed as the listener, so the result arrives in onAPIResponse
                // under the tag given here.
                TestManager testManager = new TestManager(new TestParser(),
                        this);
                testManager.fetchStudyContentVideos(videoIdsFromContent,
                        "get_videos_req_tag");
            }
        }
    }

    // Expands matrix answers like "1#2,3" into "1#2|1#3"
    private void setAnsweroption() {
        // Example: "1#2,3|2#4" splits into "1#2,3" and "2#4". The first has key "1" and values "2"
        // and "3", so it builds "1#2|1#3|", drops the trailing bar, and the answer becomes
        // "1#2|1#3|2#4". Pairs with one value are left unchanged.
        try {

            String answer = testQuestionData.getAnswer();
            String[] pairs = answer.split("\\|");
            for (int i = 0; i < pairs.length; i++) {
                String pair = pairs[i];
                String[] keyValue = pair.split("#");
                String key = keyValue[0];
                // A pair with no "#" throws here, and a null answer throws at the split. Either is
                // caught below and recorded, and any pairs already expanded are kept.
                String values = keyValue[1];
                String[] simpleValueArray = values.split(",");
                if(simpleValueArray.length>1){
                    String tempString = "";
                    for (int j = 0; j < simpleValueArray.length; j++) {
                        String value = simpleValueArray[j];
                        tempString = tempString + key + "#" + value + "|";
                    }
                    tempString = tempString.substring(0, tempString.length() - 1);
                    // The replacement works on the current answer, so earlier expansions from this
                    // loop survive; String.replace changes every occurrence of the pair text.
                    String newAnswer = testQuestionData.getAnswer().replace(pairs[i], tempString);
                    testQuestionData.setAnswer(newAnswer);
                }
            }
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds (column2 + 1) rows of (column1 + 1) cells. Row 0 holds the letters P, Q and so on,
     * column 0 holds A, B and so on, and the rest are ticked or unticked boxes. For column1 "4"
     * and column2 "3" the grid is 4 rows of 5 cells, and the cell in row B under R carries tag
     * "2#3".
     */
    public void llView(LinearLayout linearLayout,String column1,String column2){
        // Cleared first so that calling setData again does not stack a second grid.
        linearLayout.removeAllViews();
        // Non-numeric counts throw NumberFormatException. Counts above 11 run past the header
        // arrays, which hold a blank and 11 letters.
        int clumn1_number = Integer.valueOf(column1);
        int clumn2_number = Integer.valueOf(column2);
        String[] row_header = {"","P","Q","R","S","T","U","V","W","X","Y","Z"};
        String[] colum_header = {"","A","B","C","D","E","F","G","H","I","J","K"};
        for (int i = 0; i <=clumn2_number; i++){
            LinearLayout subLinearLayout = new LinearLayout(getActivity());
            subLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            subLinearLayout.setLayoutParams(layoutParams1);
            for (int j = 0;j <=clumn1_number; j++){

                LinearLayout subHorizontojLinearLayout  = new LinearLayout(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2,-2);
                params.setMargins(5, 5, 5,5);
                subHorizontojLinearLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                subHorizontojLinearLayout.setLayoutParams(layoutParams);
                // This second call replaces the previous params, so the cell wrapper ends up
                // wrap-content sized with 5 px margins on every side.
                subHorizontojLinearLayout.setLayoutParams(params);

                TextView textView = new TextView(getActivity());
                // A fixed 30 px width with single-line, ellipsized text keeps every cell the same
                // width, so columns line up across rows.
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(30, LinearLayout.LayoutParams.WRAP_CONTENT);
                params1.setMargins(5,0,5, 5);
                textView.setGravity(Gravity.CENTER);
                textView.setSingleLine();
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setLayoutParams(params1);
                // The tag uses the same "row#column" format that setAnsweroption produces, so it
                // can be matched against the answer text.
                textView.setTag(i + "#" + j);

                if(i==0 && j==0){
                    textView.setText("");
                }else if(i!=0 && j!=0){
                    // Matching is a substring search over the whole answer. For example, answer
                    // "1#2|2#3" ticks the cells tagged "1#2" and "2#3".
                    if(testQuestionData.getAnswer().contains(String.valueOf(textView.getTag()))){
                        textView.setBackground(getActivity().getResources().getDrawable(R.drawable.checkbox_checked));
                    }else {
                        textView.setBackground(getActivity().getResources().getDrawable(R.drawable.checkbox_unchecked));
                    }
                }else if (i==0){
                    textView.setText(row_header[j]);
                }else if(j==0){
                    textView.setText(colum_header[i]);
                }

                subHorizontojLinearLayout.addView(textView);
                subLinearLayout.addView(subHorizontojLinearLayout);
            }
            linearLayout.addView(subLinearLayout);
        }
    }

    /**
     * Outlines the options recorded in the last resumed history. Every row is first reset to the
     * plain shape so a reused view does not keep an old outline. Single select needs an exact "1"
     * to "4"; multiple select checks each digit separately, so "1,3" outlines A and C.
     */
    private void choosenOptionHandling() {

        rlOptionA.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
        rlOptionB.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
        rlOptionC.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
        rlOptionD.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));

        if(testQuestionData.getLastresumedQuestionHistory() != null) {

            // An empty choice leaves all four rows plain, as does a missing history below.
            if(! testQuestionData.getLastresumedQuestionHistory().getChoosenOption().equals("")) {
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
            }else {
                rlOptionA.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
                rlOptionB.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
                rlOptionC.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
                rlOptionD.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
            }
        }else {
            rlOptionA.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
            rlOptionB.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
            rlOptionC.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
            rlOptionD.setBackground(getActivity().getResources().getDrawable(R.drawable.rectangleshape));
        }

    }

    /**
     * Every button starts as incorrect, and only the answer's options are switched to correct, so
     * an answer outside "1" to "4" leaves all four marked incorrect. Multiple select uses
     * substring checks, so answer "2,4" marks B and D.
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
     * Progress is hidden first, whatever the outcome. On failure or null data, the solution stays
     * as setData loaded it, markers included.
     */
    @Override
    public void onAPIResponse(AppData data, String tag) {
        showProgress(false);
        if (data != null && data.isSucceeded()) {
            switch (tag) {
                case "get_videos_req_tag":
                    solution = testQuestionData.getSolution();
                    // The ids are parsed again from the stored solution rather than taken from
                    // videoIdsFromContent, keeping their order and any duplicates.
                    List<Integer> videoIdsList = getVideoIdsFromContent(solution);
                    HashMap<Integer, VideoDataStudyMaterial> videosMap = (HashMap<Integer, VideoDataStudyMaterial>) data.getData();
                    for (int i = 0; i < videoIdsList.size(); i++) {
                        // Ids missing from the returned map are skipped, so their markers remain
                        // in the text.
                        VideoDataStudyMaterial material = videosMap.get(videoIdsList.get(i));
                        if (material != null) {
                            // Both the video and thumbnail URLs are built from the material's path
                            // parts and escaped before being placed inside quoted attributes and
                            // the onclick string.
                            String url = escapeUrlForMarkup("https://srv1.media.example" + material.getFullVideoPath() + material.getVideoFileName());
                            String thumbNail = escapeUrlForMarkup("https://srv1.media.example" + material.getFullVideoPath() + material.getThumbnailPath());
                            String source = " <video width='320' height='240' controls poster='" + thumbNail + "'><source src='" + url
                                    + "' type='video/mp4'>Your browser does not support the video tag.</video> ";
                            String sourceVideoImage = " <img width='320' height='240' src='" + thumbNail + "' onclick=\"Android.openVideo('" + url + "')\"/> ";
                            // Each marker becomes a 320×240 thumbnail image whose click calls
                            // Android.openVideo with the video URL; every copy of the same marker
                            // is replaced.
                            solution = solution.replace("[[VIDEO:" + videoIdsList.get(i) + "]]", sourceVideoImage);
                        }
                    }
                    // 3D markers are replaced once after the loop, so they are replaced also when
                    // the solution has no video ids.
                    solution = solution.replaceAll("\\[\\[3DVIDEO:(\\d+)\\]\\]","3D Videos not supported");
                    // Writing the result back removes the resolved markers from the stored
                    // solution, so a repeated lookup sees only unresolved ones.
                    testQuestionData.setSolution(solution);
                    // Solutions containing MathML get the math header prepended and the wrapper
                    // closed; other solutions load as bare HTML. Both pass through
                    // HtmlparsingUtil.manipulateHtml and load with a null base URL.
                    if (testQuestionData.getSolution().contains("<math")){
                        String html = mathJx + testQuestionData.getSolution();
                        html = html + "</div></body></html>";
                        wvSolution.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(html), "text/html", "UTF-8", null);
                    }else {
                        String html = "";
                        html = html + testQuestionData.getSolution();
                        wvSolution.loadDataWithBaseURL(null, HtmlparsingUtil.manipulateHtml(html), "text/html", "UTF-8", null);
                    }
                    // Registered under the name "Android", which is the object the thumbnail
                    // onclick handlers call.
                    wvSolution.addJavascriptInterface(new AndroidJavascriptBridge(getActivity()), "Android");
                    break;
            }
        }

    }

    @Override
    public void onInternalServerError(String internalServerErrorMessage, String tag) {
        // Errors only hide the progress bar; the solution keeps its unreplaced markers.
        showProgress(false);
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String tag) {
        showProgress(false);
    }


    /**
     * Collects the ids of every [[VIDEO:id]] marker, comma separated. For example,
     * "x[[VIDEO:42]]y[[VIDEO:7]]" gives "42,7". An empty or null solution gives "".
     */
    private String fetchVideoIdsFromAllSlos(TestQuestionData testQuestionData) {
        String ids = "";
        // The contains check skips the regex scan for solutions that have no marker at all.
        if (!TextUtils.isEmpty(testQuestionData.getSolution()) && testQuestionData.getSolution().contains("[[VIDEO:")) {
            ids = TextUtils.join(",", getVideoIdsFromContent(testQuestionData.getSolution()));
        }
        return ids;
    }

    /**
     * Returns ids in order of appearance, keeping duplicates, so "[[VIDEO:5]][[VIDEO:5]]" gives
     * [5, 5]. A digit run too long for an int makes parseInt throw, and a null input throws from
     * the matcher.
     */
    public  List<Integer> getVideoIdsFromContent(String input) {
        List<Integer> ids = new ArrayList<>();
        final String regex = "\\[\\[VIDEO:(\\d+)\\]\\]";
        final Pattern pattern = Pattern.compile(regex);
        final Matcher matcher = pattern.matcher(input);
        while (matcher.find()) {
            ids.add(Integer.parseInt(matcher.group(1)));
        }
        return ids;
    }
    /**
     * Makes a URL safe to place inside a single-quoted HTML attribute and inside the quoted
     * JavaScript argument of the onclick handler. '&' becomes "&amp;". Control characters, DEL,
     * quotes, angle brackets, backslash, backtick and space become two-digit percent escapes, so
     * "a b'c" turns into "a%20b%27c". Characters at or above 0x80 pass through unchanged.
     */
    private static String escapeUrlForMarkup(String value) {
        final String hex = "0123456789ABCDEF";
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            // '&' is checked first so it becomes an entity rather than a percent escape.
            if (c == '&') {
                sb.append("&amp;");
            } else if (c < 0x20 || c == 0x7f || "'\"<>\\` ".indexOf(c) >= 0) {
                // Only characters below 0x80 reach this branch, so two hex digits always suffice:
                // the high nibble, then the low. For example, '<' (0x3C) becomes "%3C".
                sb.append('%').append(hex.charAt((c >> 4) & 0xF)).append(hex.charAt(c & 0xF));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Does nothing until onCreateView has found the progress bar, so the API callbacks can call it
     * at any time.
     */
    private void showProgress(boolean show) {
        if (progressbar==null)return;
        if (show) {
            progressbar.setVisibility(View.VISIBLE);
        } else {
            progressbar.setVisibility(View.GONE);
        }
    }

}
