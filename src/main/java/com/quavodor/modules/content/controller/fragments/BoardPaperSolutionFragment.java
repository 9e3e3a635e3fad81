/*
 * Renders one question read-only, with its stem, four options and solution each in its own
 * WebView. The create factory packs the question and a page number into the arguments. onCreate
 * unpacks them and loads the MathJax markup string, and onCreateView builds the HTML for each part
 * and sets which answer layouts are visible from the question type. Content holding a "<math" tag
 * gets the MathJax prefix and closing tags, while other content is loaded as is; both pass through
 * HtmlparsingUtil.manipulateHtml first.
 */
package com.quavodor.modules.content.controller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quavodor.R;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.application.utilities.HtmlparsingUtil;
import com.quavodor.modules.test.main_test.model.data.QuestionData;
import com.quavodor.modules.test.main_test.utils.TestConstants;

import java.util.List;

public class BoardPaperSolutionFragment extends Fragment {
    /**
     * Markup prefix read once in onCreate and prepended to every part that contains a "<math" tag.
     */
    private String mathJx;
    int pageNumber;
    /**
     * Deserialized from the arguments. Its question, option and solution getters must return
     * non-null, since contains is called on each.
     */
    QuestionData testQuestionData;
    private List<Integer> videoIdsFromContent;
    Float y1 = 0.0f, y2 = 0.0f;
    int minDiff = 50;


    /**
     * Stores the arguments under "PageNumber" and "QuestionData", the keys onCreate reads back.
     */
    public static BoardPaperSolutionFragment create(QuestionData testQuestionData, int pageNumber) {
        BoardPaperSolutionFragment fragment = new BoardPaperSolutionFragment();

        Bundle args = new Bundle();
        args.putInt("PageNumber", pageNumber);
        args.putSerializable("QuestionData", testQuestionData);
        fragment.setArguments(args);
        return fragment;
    }




    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading from the arguments rather than constructor fields lets the values survive
        // fragment recreation, because the framework restores arguments.
        testQuestionData = (QuestionData) getArguments().getSerializable("QuestionData");
        pageNumber = getArguments().getInt("PageNumber");
        // getActivity() is called in onCreate, when the fragment is already attached to its
        // activity.
        mathJx = FileUtils.getMathJaxFile(getActivity());
    }




    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.test_viewsolutions_viewpager_fragment, container, false);
        TextView tvQuestionNumber = rootView.findViewById(R.id.tvQuestionNumber);
        TextView tvSolution = rootView.findViewById(R.id.tvSolution);
        WebView wvQuestion = rootView.findViewById(R.id.wvQuestion);
        WebView wvOption1 = rootView.findViewById(R.id.wvOption1);
        WebView wvOption2 = rootView.findViewById(R.id.wvOption2);
        WebView wvOption3 = rootView.findViewById(R.id.wvOption3);
        WebView wvOption4 = rootView.findViewById(R.id.wvOption4);
        WebView wvSolution = rootView.findViewById(R.id.wvSolution);

        // The header always shows the fixed text "Question", and the solution label is always made
        // visible.
        tvQuestionNumber.setText("Question");
        tvSolution.setVisibility(View.VISIBLE);

        // All six WebViews get the same settings: JavaScript on so scripts in the loaded markup
        // can run, UTF-8 as the default text encoding, high render priority, and no cache for
        // loads.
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





        // Each part follows the same rule, shown here for the question. If the content contains
        // "<math", the MathJax prefix is prepended and "</div></body></html>" is appended to close
        // the document; otherwise the raw content is used. For example, a stem "<p>2+2</p>" is
        // loaded unchanged, while one with a <math> element is wrapped.
        String text;
        //question
        if (testQuestionData.getQuestion().contains("<math")) {
            text = mathJx + testQuestionData.getQuestion();
            text+= "</div></body></html>";
            // A null base URL loads the string as a standalone page, declared as text/html in
            // UTF-8.
            wvQuestion.loadDataWithBaseURL(null, (HtmlparsingUtil.manipulateHtml(text)), "text/html", "UTF-8", null);

        } else {
            // text is shared across all six parts, so each branch reassigns it before appending.
            text = "";
            text += testQuestionData.getQuestion();
            wvQuestion.loadDataWithBaseURL(null, (HtmlparsingUtil.manipulateHtml(text)), "text/html", "UTF-8", null);

        }




        //option1
        if (testQuestionData.getOption1().contains("<math")) {
            text = mathJx + testQuestionData.getOption1();
            text+= "</div></body></html>";
            wvOption1.loadDataWithBaseURL(null, (HtmlparsingUtil.manipulateHtml(text)), "text/html", "UTF-8", null);

        } else {
            text = "";
            text += testQuestionData.getOption1();
            wvOption1.loadDataWithBaseURL(null, (HtmlparsingUtil.manipulateHtml(text)), "text/html", "UTF-8", null);

        }

        //option2
        if (testQuestionData.getOption2().contains("<math")) {
            text = mathJx + testQuestionData.getOption2();
            text+= "</div></body></html>";
            wvOption2.loadDataWithBaseURL(null, (HtmlparsingUtil.manipulateHtml(text)), "text/html", "UTF-8", null);

        } else {
            text = "";
            text += testQuestionData.getOption2();
            wvOption2.loadDataWithBaseURL(null, (HtmlparsingUtil.manipulateHtml(text)), "text/html", "UTF-8", null);

        }

        //option3
        if (testQuestionData.getOption3().contains("<math")) {
            text = mathJx + testQuestionData.getOption3();
            text+= "</div></body></html>";
            wvOption3.loadDataWithBaseURL(null, (HtmlparsingUtil.manipulateHtml(text)), "text/html", "UTF-8", null);

        } else {
            text = "";
            text += testQuestionData.getOption3();
            wvOption3.loadDataWithBaseURL(null, (HtmlparsingUtil.manipulateHtml(text)), "text/html", "UTF-8", null);

        }

        //option4
        if (testQuestionData.getOption4().contains("<math")) {
            text = mathJx + testQuestionData.getOption4();
            text+= "</div></body></html>";
            wvOption4.loadDataWithBaseURL(null, (HtmlparsingUtil.manipulateHtml(text)), "text/html", "UTF-8", null);

        } else {
            text = "";
            text += testQuestionData.getOption4();
            wvOption4.loadDataWithBaseURL(null, (HtmlparsingUtil.manipulateHtml(text)), "text/html", "UTF-8", null);

        }
        //Solution
        if (testQuestionData.getSolution().contains("<math")) {
            // The solution is wrapped by the same rule and shown under the tvSolution label made
            // visible above.
            text = mathJx + testQuestionData.getSolution();
            text+= "</div></body></html>";
            wvSolution.loadDataWithBaseURL(null, (HtmlparsingUtil.manipulateHtml(text)), "text/html", "UTF-8", null);

        } else {
            text = "";
            text += testQuestionData.getSolution();
            wvSolution.loadDataWithBaseURL(null, (HtmlparsingUtil.manipulateHtml(text)), "text/html", "UTF-8", null);

        }


        // These three containers are looked up only so their visibility can be set from the
        // question type.
        LinearLayout llRadioOptions = rootView.findViewById(R.id.llRadioOptions);
        ListView rvDecimalRadioOptions = rootView.findViewById(R.id.rvDecimalRadioOptions);
        LinearLayout llMatrixMatch = rootView.findViewById(R.id.llMatrixMatch);

        // only question types 1 and 2 show the radio options
        if (testQuestionData.getType() == TestConstants.QUESTION_TYPE.MCQ_SINGLE_SELECT || testQuestionData.getType() == TestConstants.QUESTION_TYPE.MCQ_MULTIPLE_SELECT) {
            llRadioOptions.setVisibility(View.VISIBLE);
            rvDecimalRadioOptions.setVisibility(View.GONE);
            llMatrixMatch.setVisibility(View.GONE);
        } else if (testQuestionData.getType() == TestConstants.QUESTION_TYPE.Q_TYPE_0_9_CHOICE_1ST_PLACE) {
            llRadioOptions.setVisibility(View.GONE);
            rvDecimalRadioOptions.setVisibility(View.GONE);
            llMatrixMatch.setVisibility(View.GONE);
        } else if (testQuestionData.getType() == TestConstants.QUESTION_TYPE.MATRIX_MATCH) {
            llRadioOptions.setVisibility(View.GONE);
            rvDecimalRadioOptions.setVisibility(View.GONE);
            llMatrixMatch.setVisibility(View.GONE);
        } else if (testQuestionData.getType() == TestConstants.QUESTION_TYPE.Q_TYPE_DESCRIPTIVE) {
            llRadioOptions.setVisibility(View.GONE);
            rvDecimalRadioOptions.setVisibility(View.GONE);
            llMatrixMatch.setVisibility(View.GONE);
        }

        return rootView;
    }


}
