/*
 * Shows one matrix-match test question: its number, its HTML in a web view, a review-mark button
 * and a grid of tappable cells sized by the question's two column counts. The question object
 * comes from the fragment arguments under "questionData". onViewCreated runs initUi,
 * setClickListener and setQuestionData in that order, because the later two use the views the
 * first one finds. Each tapped cell toggles its "row#column" tag in the question's '|'-joined
 * selection string, and the attempt status is then recomputed and the question saved. Clearing
 * empties the selection and rebuilds the grid from scratch.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavodor.R;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.utils.TestConstants;

import org.json.JSONException;

/**
 * Only the click callbacks do work: the touch handler returns false and the three API-response
 * callbacks are empty.
 */
public class MatrixMatchTypeQuestionFragment extends TestBaseFragment implements View.OnClickListener,
        View.OnTouchListener, OnAPIResponseListener {

    private WebView wvQuestion, wvSolution;
    private TextView tvQuestionNumber, btnMarkQuestionForReview, btnClearResponse;
    private LinearLayout llMatrixMatch;
    private RelativeLayout llMarkQuestionForReview;
    private ProgressBar progressBar;

    /**
     * Callers must put a TestQuestionData under "questionData". Without it, the screen shows an
     * error toast and no question content.
     */
    public static MatrixMatchTypeQuestionFragment newInstance(Bundle bundle) {
        MatrixMatchTypeQuestionFragment mTestQuestionFragment = new MatrixMatchTypeQuestionFragment();
        mTestQuestionFragment.setArguments(bundle);
        return mTestQuestionFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching the inflated view to the fragment
        // manager.
        return inflater.inflate(R.layout.fragment_test_question_matrix_match_type, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be looked up first, because listener setup and data binding both use the
        // fields that initUi fills.
        initUi(view);
        setClickListener();
        setQuestionData();
    }

    private void setClickListener() {
        btnMarkQuestionForReview.setOnClickListener(this);
        btnClearResponse.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnMarkQuestionForReview: {
                // Reads the question from the arguments again instead of from a field, as every
                // method here does; a missing entry stops with a toast.
                TestQuestionData testQuestionData = (TestQuestionData) getArguments().get("questionData");
                if (testQuestionData == null) {
                    showShortToast("Sorry! Something went wrong. Please try again later.");
                    break;
                }
                markQuestionForReview(testQuestionData);
                // The button is redrawn from the same object after markQuestionForReview, so its
                // look follows the new mark state.
                setQuestionForReviewBtnUi(btnMarkQuestionForReview, testQuestionData);
                break;
            }
            case R.id.btnClearResponse: {
                clearResponse();
                break;

            }
        }

    }

    /**
     * A missing question gives a toast and returns before hideProgressBar, so the bar shown by
     * initUi stays visible.
     */
    private void setQuestionData() {
        TestQuestionData testQuestionData = (TestQuestionData) getArguments().get("questionData");
        if (testQuestionData == null) {
            showShortToast("Sorry! Something went wrong. Please try again later.");
            return;
        }

        //Setting attempt Status
        markQuestionAttemptStatus(testQuestionData);

        //Question Number
        int questionIndex = testQuestionData.getQuestionIndex() + 1;
        // The index is zero-based, so index 4 shows as "5". Concatenating with "" makes a String,
        // because TextView.setText(int) would treat the number as a resource id.
        tvQuestionNumber.setText(questionIndex + "");

        //questionData
        String question = testQuestionData.getQuestion();
        loadHtmlInWebView(wvQuestion, question, null);
        hideProgressBar(progressBar);

        //Mark Question For Review Button
        llMarkQuestionForReview.setVisibility(View.VISIBLE);
        setQuestionForReviewBtnUi(btnMarkQuestionForReview, testQuestionData);

        //Answer option
        //View Ui
        setAnsweroption(testQuestionData);
        String column2 = testQuestionData.getColumn2();
        // column1 gives the number of lettered columns across the top (P, Q, ...) and column2 the
        // number of lettered rows down the side (A, B, ...), both as numeric strings.
        llView(llMatrixMatch, testQuestionData.getColumn1(), column2, testQuestionData);

        //Reinstantiate object with respected to data
        resetObjectState(testQuestionData);
    }

    private void initUi(View view) {

        progressBar = view.findViewById(R.id.progressBar);

        llMarkQuestionForReview = view.findViewById(R.id.llMarkQuestionForReview);
        btnMarkQuestionForReview = view.findViewById(R.id.btnMarkQuestionForReview);
        btnClearResponse = view.findViewById(R.id.btnClearResponse);

        // The bar stays visible until setQuestionData has loaded the question HTML.
        showProgressBar(progressBar);

        wvQuestion = view.findViewById(R.id.wvQuestion);
        tvQuestionNumber = view.findViewById(R.id.tvQuestionNumber);
        llMatrixMatch = view.findViewById(R.id.llMatrixMatch);

        initWebView(wvQuestion);
    }

    // set answer option details
    private void setAnsweroption(TestQuestionData testQuestionData) {
        // Expands each '|'-separated answer entry whose part after '#' lists several
        // comma-separated values into one entry per value, and stores the result on the question.
        // For "1#1,2|2#3" the first entry becomes "1#1|1#2", giving "1#1|1#2|2#3". Each entry must
        // contain '#', or split[1] is out of range. An expanded answer has no commas left, so
        // running this again on the same object changes nothing.
        String answer = testQuestionData.getAnswer();
        String[] options = answer.split("\\|");
        for (int i = 0; i < options.length; i++) {
            String[] split = options[i].split("#");
            String firstPart = split[0];
            String secondPart = split[1];
            String[] split1 = secondPart.split(",");
            if (split1.length > 1) {
                String finalAnswer = "";
                for (int j = 0; j < split1.length; j++) {
                    finalAnswer += (firstPart + "#" + split1[j]) + "|";
                }
                // The loop leaves a trailing '|', which is cut before the swap. String.replace
                // swaps every occurrence of the entry's text in the whole answer.
                answer = answer.replace(options[i], finalAnswer.substring(0, finalAnswer.length() - 1));
                // The answer is written back after each expansion, while the loop keeps walking
                // the entries split from the original string.
                testQuestionData.setAnswer(answer);
            }
        }
    }

    /**
     * Appends a grid with (row+1) rows of (column+1) cells. Row 0 and column 0 hold text labels,
     * the corner is blank, and every other cell is a clickable ImageView tagged
     * "rowIndex#columnIndex". With column1 "4" and column2 "4" this gives 5 rows of 5 cells, 16 of
     * them selectable. The method only appends, so callers must empty the layout first. The label
     * arrays cover indices 1 to 11.
     */
    public void llView(LinearLayout llMatrixMatch, String col1Count, String col2Coun, TestQuestionData testQuestionData) {

        int column = Integer.valueOf(col1Count);
        int row = Integer.valueOf(col2Coun);

        String columns[] = {"", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        String rows[] = {"", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K"};
        int rowi, columnj;
        // Dimensions come back in pixels and are truncated to int. One size serves both label and
        // answer squares, so the rows line up.
        int size = (int) getResources().getDimension(R.dimen.mn_36dp);
        int padding = (int) getResources().getDimension(R.dimen.mn_2dp);
        int textPadding = (int) getResources().getDimension(R.dimen.mn_6dp);
        int elevation = (int) getResources().getDimension(R.dimen.mn_2dp);

        for (rowi = 0; rowi <= row; rowi++) {
            LinearLayout rowll = new LinearLayout(getActivity());
            rowll.setOrientation(LinearLayout.HORIZONTAL);
            rowll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            for (columnj = 0; columnj <= column; columnj++) {
                LinearLayout column1 = new LinearLayout(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(padding, padding, padding, padding);
                column1.setOrientation(LinearLayout.VERTICAL);
                column1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                column1.setLayoutParams(params);

                TextView textView = new TextView(getActivity());
                LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textparams.width = size;
                textparams.height = size;
                textparams.setMargins(padding, 0, padding, padding);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(Color.BLACK);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                textView.setSingleLine();
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setLayoutParams(textparams);

                // View elevation exists only from API 21, so older devices get flat cells.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    textView.setElevation(elevation);
                }


                ImageView imageView = new ImageView(getActivity());
                LinearLayout.LayoutParams imageviewparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                imageviewparams.width = size;
                imageviewparams.height = size;
                imageviewparams.setMargins(padding, padding, padding, padding);
                imageView.setLayoutParams(imageviewparams);
                imageView.setPadding(textPadding, textPadding, textPadding, textPadding);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    imageView.setElevation(elevation);
                }
                // Both views are tagged, but only the ImageView's tag is used, as the selection
                // key passed to saveUserAnswer.
                textView.setTag(rowi + "#" + columnj);
                imageView.setTag(rowi + "#" + columnj);

                // Exactly one view survives per position: label positions drop the image and
                // answer positions drop the text, so each cell container gets a single child.
                if (rowi == 0 && columnj == 0) {
                    textView.setText("");
                    imageView = null;
                } else if (rowi == 0 || columnj == 0) {
                    if (rowi == 0) {
                        textView.setText(columns[columnj]);
                    } else if (columnj == 0) {
                        textView.setText(rows[rowi]);
                    }
                    imageView = null;
                } else {
                    // The selection is read per cell, so a rebuilt grid reflects the current
                    // state; after clearResponse, for example, every cell gets the gray border.
                    String userAnswer = testQuestionData.getUserSelectedOptions();
                    if (!TextUtils.isEmpty(userAnswer)) {
                        // A cell shows as selected when its tag is one of the entries of the
                        // '|'-joined selection string.
                        boolean isUserAnswer = ("|" + userAnswer + "|").contains("|" + imageView.getTag() + "|");
                        if (isUserAnswer) {
                            imageView.setBackground(getActivity().getResources().
                                    getDrawable(R.drawable.shape_rounded_rectangle_hollow_with_blue_border));
                            imageView.setImageResource(R.drawable.ic_done_blue);
                        } else {
                            imageView.setBackground(getActivity().getResources().
                                    getDrawable(R.drawable.shape_round_rect_hollow_with_gray_border_1));
                        }
                    } else {
                        imageView.setBackground(getActivity().getResources().
                                getDrawable(R.drawable.shape_round_rect_hollow_with_gray_border_1));
                    }
                    textView = null;
                }

                if (imageView != null) {
                    // The listener captures this question object, so taps write to the same
                    // instance the grid was drawn from.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String tag = String.valueOf(view.getTag());
                            saveUserAnswer((ImageView) view, testQuestionData, tag);
                        }
                    });
                }
                if (textView != null) {
                    column1.addView(textView);
                }
                if (imageView != null) {
                    column1.addView(imageView);
                }
                rowll.addView(column1);
            }
            llMatrixMatch.addView(rowll);
        }
    }

    /**
     * Toggles one cell in the '|'-joined selection and redraws that cell: an empty selection
     * becomes the tag, a present tag is removed, and any other tag is appended. Wrapping both
     * strings in '|' makes the match whole-entry, so tag "1#1" is not found in "11#1|2#2". Tapping
     * 1#2 and then 2#3 from empty gives "1#2|2#3".
     */
    private void saveUserAnswer(ImageView imageView, TestQuestionData testQuestionData, String tag) {

        String userSelectedOptions = testQuestionData.getUserSelectedOptions();
        if (TextUtils.isEmpty(userSelectedOptions)) {
            userSelectedOptions = "" + tag;
            imageView.setBackground(getActivity().getResources().
                    getDrawable(R.drawable.shape_rounded_rectangle_hollow_with_blue_border));
            imageView.setImageResource(R.drawable.ic_done_blue);
        } else if (("|" + userSelectedOptions + "|").contains("|" + tag + "|")) {

            // The tag is removed together with one adjacent '|', so the rest stays '|'-joined.
            // For example, "1#1|2#2" minus "1#1" gives "2#2", and minus "2#2" gives "1#1".
            String wrapped = ("|" + userSelectedOptions + "|").replace("|" + tag + "|", "|");
            // When the only entry is removed, wrapped is just "|", and the selection becomes "".
            userSelectedOptions = wrapped.length() > 1 ? wrapped.substring(1, wrapped.length() - 1) : "";
            imageView.setBackground(getActivity().getResources().
                    getDrawable(R.drawable.shape_round_rect_hollow_with_gray_border_1));
            imageView.setImageBitmap(null);
        } else {
            String str = tag;
            // The leading '|' keeps the format, because this branch only runs on a non-empty
            // selection.
            userSelectedOptions += ("|" + str);
            imageView.setBackground(getActivity().getResources().
                    getDrawable(R.drawable.shape_rounded_rectangle_hollow_with_blue_border));
            imageView.setImageResource(R.drawable.ic_done_blue);
        }

        testQuestionData.setUserSelectedOptions(userSelectedOptions);

        // Status is recomputed before saving, so the stored question carries the new selection and
        // its matching status together.
        setAttemptStatus(testQuestionData);
        saveTestQuestion(testQuestionData);
        // An empty selection logs no event, so deselecting the last cell is recorded only through
        // the save.
        if (!(TextUtils.isEmpty(userSelectedOptions))) {
            new TestManager().addUserEvent(TestConstants.UserEvents.OPTION_CHOOSEN, userSelectedOptions);
        }
    }

    /**
     * Maps the review mark and whether anything is selected to one of four statuses. Null and ""
     * both count as nothing selected, and a null question is ignored.
     */
    private void setAttemptStatus(TestQuestionData testQuestionData) {
        if (testQuestionData != null) {
            if (testQuestionData.isMarkQuestionStatus()) {
                if (TextUtils.isEmpty(testQuestionData.getUserSelectedOptions())) {
                    testQuestionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.NOT_ATTEMPTED_AND_MARKED);
                } else {
                    testQuestionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.ATTEMPTED_AND_MARKED);
                }
            } else {
                if (TextUtils.isEmpty(testQuestionData.getUserSelectedOptions())) {
                    testQuestionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.NOT_ATTEMPTED);
                } else {
                    testQuestionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.ATTEMPTED);
                }
            }
        }
    }

    protected void clearResponse() {
        TestQuestionData testQuestionData = (TestQuestionData) getArguments().get("questionData");
        if (testQuestionData != null && llMatrixMatch != null) {
            // The old rows must go first because llView only appends; otherwise a second grid
            // would appear below the first.
            llMatrixMatch.removeAllViewsInLayout();
            llMatrixMatch.invalidate();

            // Null is stored here, not "". setAttemptStatus and llView treat both as no selection.
            testQuestionData.setUserSelectedOptions(null);

            //Save question
            setAttemptStatus(testQuestionData);
            saveTestQuestion(testQuestionData);

            String col2 = testQuestionData.getColumn2();
            // The rebuild draws every cell with the gray unselected border.
            llView(llMatrixMatch, testQuestionData.getColumn1(), col2, testQuestionData);
            TestQuestionData testQuestionData1 = (TestQuestionData) getArguments().get("questionData");
            if (testQuestionData == null) {
                showShortToast("Sorry! Something went wrong. Please try again later.");
                return;
            }
            String emptyString = "";
            new TestManager().addUserEvent(TestConstants.UserEvents.CLEAR_ALL_OPTION, emptyString);  //Action id for clearResponse.
        } else {
            showShortToast("Sorry! Something went wrong. Please try again later.");
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed for other handlers.
        return false;
    }

    @Override
    public void onAPIResponse(AppData result, String actionType) {
    }

    @Override
    public void onInternalServerError(String minorCode, String message) {

    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String response) {
    }
}
