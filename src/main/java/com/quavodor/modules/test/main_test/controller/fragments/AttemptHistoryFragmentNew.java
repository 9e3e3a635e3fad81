/*
 * Shows the result of one test attempt: date, score, correct and incorrect counts, a percentage
 * ring, and a rank or percentile line. It also offers links to time-taken, topic-wise and solution
 * reports. The create factory packs every input into the fragment arguments, and onCreate and
 * onCreateView read them back into fields. onCreateView then works out the correct count and the
 * percentage from those fields, fills the views, wires the report buttons and, as its last step,
 * logs an analytics event that reuses the same fields.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.content.model.data.CourseData;
import com.quavodor.modules.content.model.data.Subject;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.test.main_test.controller.activities.TimeTakenReportActivity;
import com.quavodor.modules.test.main_test.controller.activities.TopicWiseReportActivity;
import com.quavodor.modules.test.main_test.controller.activities.ViewSolutionsReportActivityNew;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.utils.TestConstants;
import com.quavodor.modules.test.main_test.utils.TestUtils;
import com.quavodor.modules.test.main_test.widget.CircleProgressBar;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

public class AttemptHistoryFragmentNew extends Fragment {

    private int testCategory;
    private int totalNoOfQues;
    private float max_marks;
    private String percentile;
    private AttemptHistoryData attemptHistoryData;
    /**
     * A value above zero makes the percentage come from the correct count instead of marks, as
     * decided in getUserPreviousPerformanceRating.
     */
    private int navigationFrom;
    private int subjectId;
    private int textbookId;
    private int chapterId;
    private String testFeature;
    /**
     * Passed to the report screens and used to colour the progress ring; no shown code assigns it
     * any value other than the primary colour.
     */
    private int subjectColorId = R.color.color_primary;
    private int testId;
    /**
     * Set in onCreateView and read later by the percentage calculation and the analytics event, so
     * both depend on onCreateView having filled it first.
     */
    int correctQuesCount = 0;

    /**
     * Every argument goes into the bundle, so the values survive fragment re-creation; subjectId,
     * textbookID and chapterId are stored here too, even though the display only reads a few of
     * them.
     */
    public static AttemptHistoryFragmentNew create(Bundle arguments, int subjectId, int textbookID, int chapterId, String feature, int assignmentNo, int testUserId, int testCategory, int totalNoOfQues, float max_marks,
                                                   String percentile, AttemptHistoryData attemptHistoryData, int navigationFrom, String chapterName, String passedTestName, String rank,
                                                   String targetRank) {
        AttemptHistoryFragmentNew fragment = new AttemptHistoryFragmentNew();
        // Save certain values on bundle
        Bundle bundle = new Bundle();
        // The assignment number is stored under the "testId" key, and getTestId reads it back
        // under that name.
        bundle.putInt("testId", assignmentNo);
        bundle.putInt("testCategory", testCategory);
        bundle.putInt("totalQues", totalNoOfQues);
        bundle.putFloat("maxMarks", max_marks);
        bundle.putString("percentile", percentile);
        bundle.putSerializable("AttemptHistoryData", attemptHistoryData);
        bundle.putInt("navigationFrom", navigationFrom);
        bundle.putInt("subjectId", subjectId);
        bundle.putString("testFeature", feature);
        bundle.putInt("textbookId", textbookID);
        bundle.putInt("chapterId", chapterId);
        bundle.putInt("testUserId", testUserId);
        bundle.putString("CHAPTER_NAME", chapterName);
        bundle.putString("passedTestName", passedTestName);
        bundle.putString("rank", rank);
        bundle.putString("refRank", targetRank);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getTestId reads the testCategory field, which at this point still holds its default
        // because the category is read from the arguments on the next line.
        testId = getTestId();
        testCategory = this.getArguments().getInt("testCategory");
        totalNoOfQues = this.getArguments().getInt("totalQues");
        max_marks = this.getArguments().getFloat("maxMarks");
        percentile = this.getArguments().getString("percentile");
        attemptHistoryData = (AttemptHistoryData) this.getArguments().getSerializable("AttemptHistoryData");
        navigationFrom = this.getArguments().getInt("navigationFrom");
        subjectId = this.getArguments().getInt("subjectId");
        textbookId = this.getArguments().getInt("textbookId");
        chapterId = this.getArguments().getInt("chapterId");
        testFeature = this.getArguments().getString("testFeature");
    }

    /**
     * Generated tests are looked up by their test user id, and every other category by the
     * assignment number. The choice follows the testCategory field rather than the bundle, so the
     * result depends on that field being loaded already.
     */
    private int getTestId() {
        Bundle bundle = getArguments();
        return testCategory == TestConstants.TEST_CATEGORY.TEST_GENERATOR // generated tests are identified by the test user id
                ? bundle.getInt("testUserId")
                : bundle.getInt("testId");
    }

    @Override
    public View onCreateView(   LayoutInflater inflater,   ViewGroup container,   Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.test_attempt_histoty_fragment, container, false);
        TextView tvDate = (TextView) rootView.findViewById(R.id.tvtestDate);
        CircleProgressBar totalScorePer_progress_bar = (CircleProgressBar) rootView.findViewById(R.id.progressPercent);
        totalScorePer_progress_bar.setColor(getResources().getColor(subjectColorId));
        TextView tvPluseScorePercentile = (TextView) rootView.findViewById(R.id.tvPercentage);
        TextView tvPluseScoreTotalQues = (TextView) rootView.findViewById(R.id.tvTotalQues);
        TextView tvPluseScoreCorrect = (TextView) rootView.findViewById(R.id.tvCorrect);
        TextView tvPluseScoreIncorrect = (TextView) rootView.findViewById(R.id.tvIncorrect);
        TextView tvPluseScoreScoreMarks = (TextView) rootView.findViewById(R.id.tvScore);
        TextView tvPluseScoreTotalMarks = (TextView) rootView.findViewById(R.id.tvTopperScore);

        TextView tvPluseScore_Percentile = (TextView) rootView.findViewById(R.id.tvPercentile);
        TextView tvPluseScore_PercentileHeader = (TextView) rootView.findViewById(R.id.tvpercentileHeading);
        LinearLayout llRank = (LinearLayout) rootView.findViewById(R.id.llRank);
        TextView tvRankHeading = (TextView) rootView.findViewById(R.id.tvRankHeading);
        TextView tvRank = (TextView) rootView.findViewById(R.id.tvRank);

        // The arguments are read again here, so the fields are filled even if onCreate's values
        // are stale; by now testCategory has been set by onCreate, so getTestId picks its branch
        // from the stored category.
        testId = getTestId();
        testCategory = this.getArguments().getInt("testCategory");
        totalNoOfQues = this.getArguments().getInt("totalQues");
        max_marks = this.getArguments().getFloat("maxMarks");
        percentile = this.getArguments().getString("percentile");
        attemptHistoryData = (AttemptHistoryData) this.getArguments().getSerializable("AttemptHistoryData");
        navigationFrom = this.getArguments().getInt("navigationFrom");
        subjectId = this.getArguments().getInt("subjectId");
        textbookId = this.getArguments().getInt("textbookId");
        chapterId = this.getArguments().getInt("chapterId");
        testFeature = this.getArguments().getString("testFeature");
        String rank = this.getArguments().getString("rank");
        this.getArguments().getString("refRank");

        // An attempt date of 0 is treated as "no date", and the date line is then hidden rather
        // than shown.
        if (attemptHistoryData.getAttempDate() != 0) {
            String dateText = CommonUtils.getDate((attemptHistoryData.getAttempDate()), "dd MMM yyyy");
            tvDate.setText(dateText);
        } else {
            tvDate.setVisibility(View.GONE);
        }
        tvPluseScoreTotalQues.setText("" + totalNoOfQues);
        // Marks are rounded to two decimals through integer rounding: 12.345 becomes 1234.5,
        // rounds to 1235, and divides back to 12.35.
        float score = (float) Math.round(attemptHistoryData.getMarksSecured() * 100) / 100;
        // BigDecimal fixes the float to two places, then trailing zeros are dropped and plain
        // notation is kept, so 15.50 shows as "15.5" and 20 shows as "20", not 2E+1.
        String scoreString = new BigDecimal(score).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        // Guards the case where stripping leaves zero as "0.00", so a zero score always shows as
        // "0".
        tvPluseScoreScoreMarks.setText(scoreString.equals("0.00")?"0":scoreString);
        tvPluseScoreIncorrect.setText("" + attemptHistoryData.getIncorrectQues());
        // For generated tests, the correct count comes from the total questions; other tests start
        // from the attempted count. For example, 30 questions with 5 incorrect and 3 skipped gives
        // 22 correct.
        if (testCategory == TestConstants.TEST_CATEGORY.TEST_GENERATOR) {
            correctQuesCount = (totalNoOfQues - attemptHistoryData.getIncorrectQues() - attemptHistoryData.getSkippedQues());
        } else {
            correctQuesCount = (attemptHistoryData.getTotalQuesAttempt() - attemptHistoryData.getIncorrectQues() - attemptHistoryData.getSkippedQues());
        }
        tvPluseScoreCorrect.setText("" + correctQuesCount);
        tvPluseScore_PercentileHeader.setText("Percentage");

        // This call must come after correctQuesCount is set above, because the correct-count
        // branch of the rating uses that field.
        float totalScorePercenteage = getUserPreviousPerformanceRating(max_marks, attemptHistoryData.getMarksSecured());
        // With negative marking the marks-based percentage can fall below zero, so it is held at 0
        // for the text and the ring.
        if (totalScorePercenteage < 0.0f) {
            totalScorePercenteage = 0.0f;
        }
        // The same formatted percentage fills both text views, for example "75.00" becomes "75%"
        // and "66.67" becomes "66.67%".
        tvPluseScore_Percentile.setText(truncateZerosAndAppendWithPercent(TestUtils.formatUpToTwoDecimalPlaces(totalScorePercenteage)));
        tvPluseScorePercentile.setText(truncateZerosAndAppendWithPercent(TestUtils.formatUpToTwoDecimalPlaces(totalScorePercenteage)));
        totalScorePer_progress_bar.setProgressWithAnimation(totalScorePercenteage);
        // An empty value and the literal string "null" are both treated as missing; the whole rank
        // line is hidden only when rank and percentile are both missing.
        if ((TextUtils.isEmpty(rank) || rank.equalsIgnoreCase("null")) && (TextUtils.isEmpty(percentile) || percentile.equalsIgnoreCase("null"))) {
            llRank.setVisibility(View.GONE);
        } else {
            float r = 0.0f;
            float p = 0.0f;
            if (!TextUtils.isEmpty(rank) && !rank.equalsIgnoreCase("null"))
                r = Float.valueOf(rank);
            if (!TextUtils.isEmpty(percentile) && !percentile.equalsIgnoreCase("null"))
                p = Float.valueOf(percentile);

            llRank.setVisibility(View.VISIBLE);
            // A rank from 1 to 25 is shown as a rank. Any other rank falls back to the percentile,
            // and the line is hidden when the percentile is zero or less. For example, rank "12"
            // shows "Rank : 12", while rank "40" with percentile "88.5" shows "Percentile :
            // 88.5%".
            if (r > 0 && r <= 25) {
                tvRankHeading.setText("Rank :");
                tvRank.setText(rank);
            } else {
                tvRankHeading.setText("Percentile :");
                tvRank.setText(percentile + "%");
                if (p <= 0) {
                    llRank.setVisibility(View.GONE);
                }
            }
        }

        TextView tvTimeTakenBtn = (TextView) rootView.findViewById(R.id.tvTimeTaken);
        // Generated tests get no time-taken report; the listener below is still attached but
        // cannot be reached while the view is gone.
        if (testCategory == TestConstants.TEST_CATEGORY.TEST_GENERATOR) {
            tvTimeTakenBtn.setVisibility(View.GONE); //hiding Time taken
        }

        // Each report button checks connectivity first. Without a connection it shows a toast
        // through the hosting activity, which must therefore be a BaseActivity.
        tvTimeTakenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isInternetConnected(getActivity())) {
                    Intent i = new Intent(getActivity(), TimeTakenReportActivity.class);
                    i.putExtra("testUserId", attemptHistoryData.getTestUserId());
                    i.putExtra("subjectColorId", subjectColorId);
                    // getTestId is called at click time, when testCategory is set, so generated
                    // tests send their test user id here.
                    i.putExtra("testId", getTestId());
                    startActivity(i);
                } else {
                    ((BaseActivity) getActivity()).showShortToast("No Internet Access! Please check your network settings and try again.");
                }
            }
        });

        TextView tvPluseScoreTopicwiseReportBtn = (TextView) rootView.findViewById(R.id.tvTopicWiseReport);
        tvPluseScoreTopicwiseReportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isInternetConnected(getActivity())) {
                    Intent i = new Intent(getActivity(),TopicWiseReportActivity.class);
                    i.putExtra("testUserId", attemptHistoryData.getTestUserId());
                    i.putExtra("subjectColorId", subjectColorId);
                    i.putExtra("testId", getTestId());
                    startActivity(i);
                } else {
                    ((BaseActivity) getActivity()).showShortToast("No Internet Access! Please check your network settings and try again.");
                }
            }
        });

        TextView tvPluseScoreViewSolutionBtn = (TextView) rootView.findViewById(R.id.tvViewSolutions);
        tvPluseScoreViewSolutionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isInternetConnected(getActivity())){
                    Intent intent = new Intent(getActivity(), ViewSolutionsReportActivityNew.class);
                    Bundle bundle = new Bundle();
                    // This screen receives the test id as a string and the textbook id as a long,
                    // unlike the int extras sent to the other two reports.
                    bundle.putString("testId", getTestId() + "");
                    bundle.putString("testFeature", testFeature);
                    bundle.putInt("testCategory", testCategory);
                    bundle.putInt("subjectId", subjectId);
                    bundle.putLong("textbookID", textbookId);
                    bundle.putInt("chapter1d", chapterId);
                    bundle.putInt("subjectColorId", subjectColorId);
                    bundle.putSerializable("AttemptHistoryData", attemptHistoryData);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    ((BaseActivity) getActivity()).showShortToast("No Internet Access! Please check your network settings and try again.");
                }
            }
        });

        // Tracking runs last because it reads correctQuesCount and the other fields set above.
        trackWebEngageEvent();
        return rootView;
    }

    /**
     * An input of exactly ".00" becomes "0%". Otherwise ".00" is replaced by "%", so "75.00"
     * becomes "75%". Any other non-empty text gets "%" added if it lacks one, so "66.67" becomes
     * "66.67%", and empty text stays empty.
     */
    private String truncateZerosAndAppendWithPercent(String text) {
        if (text.equalsIgnoreCase(".00")) {
            text = text.replace(".00", "0%");
        } else {
            text = text.replace(".00", "%");
        }
        if (!TextUtils.isEmpty(text) && !text.endsWith("%")) {
            text = text + "%";
        }
        return text;
    }

    /**
     * Reads the fields navigationFrom, correctQuesCount and totalNoOfQues, not only its
     * parameters.
     */
    private float getUserPreviousPerformanceRating(float max_marks, float get_marks) {
        if (navigationFrom > 0) {
            // Rounded to two decimal places. For example, 2 of 3 correct gives 66.67. A question
            // total of 0 gives 0.
            return Math.round((correctQuesCount * 10000f) / totalNoOfQues) / 100f;
        }
        // For example, 45 marks out of 60 gives 75.0; a maximum of 0 yields an infinite or NaN
        // result, because float division does not throw.
        return (get_marks / max_marks) * 100;
    }

    /**
     * Sends a result event only when a profile is loaded. Each parameter is added only when it is
     * non-empty or positive, so a missing value is left out of the map rather than sent blank or
     * as zero.
     */
    private void trackWebEngageEvent() {
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if(newProfileData==null){
            return;
        }
        Map<String, Object> eventParamsMap = new HashMap<>();

        if (!TextUtils.isEmpty(newProfileData.getGradeName())) {
            eventParamsMap.put("class_name", newProfileData.getGradeName());
        }

        CourseData courseData = new ContentManager().getCurrentCourseData();
        if (courseData != null && !TextUtils.isEmpty(courseData.getName())) {
            eventParamsMap.put("course", courseData.getName());
        }

        Bundle bundle = getArguments();
        if (bundle != null) {

            String chapterName = bundle.getString("CHAPTER_NAME", "");
            if (!TextUtils.isEmpty(chapterName)) {
                eventParamsMap.put("chapter_name", chapterName);
            }

            int subjectId = bundle.getInt("subjectId", 0);
            String subjectName = "";
            // The subject is found by the current course id and the subject id from the arguments;
            // when no subject matches, the subject key is simply not added.
            Subject subject = new ContentManager().getSubjectByCourseAndSubjectId("" + QuavodorApplication.getInstance().getCourseId(), "" + subjectId);
            if (subject != null) {
                subjectName = subject.getSubjectName();

            }
            if (!TextUtils.isEmpty(subjectName)) {
                eventParamsMap.put("subject", subjectName);
            }

            String testFeature = bundle.getString("testFeature", "");
            if (!TextUtils.isEmpty(testFeature) && !TextUtils.isEmpty(TestConstants.getTestFeatureName(testFeature))) {
                eventParamsMap.put("test type", TestConstants.getTestFeatureName(testFeature));
            }

            // Maximum marks are truncated to an int, so 99.5 is sent as 99.
            int totalTestMarks = (int) max_marks;
            if (totalTestMarks > 0) {
                eventParamsMap.put("test marks", totalTestMarks);
            }

            // Secured marks are also truncated toward zero, so 7.8 is sent as 7, and a score under
            // 1 becomes 0 and is left out.
            int scoredTestMarks = (int) Float.valueOf(attemptHistoryData.getMarksSecured().toString()).floatValue();
            if (scoredTestMarks > 0) {
                eventParamsMap.put("test marks obtained", scoredTestMarks);
            }

            int totalQuestionsCount = totalNoOfQues;
            if (totalQuestionsCount > 0) {
                eventParamsMap.put("test questions", totalQuestionsCount);
            }

            String testName = bundle.getString("passedTestName", "");
            if (!TextUtils.isEmpty(testName)) {
                eventParamsMap.put(" test name", testName);
            }
        }

        int attemptedQuesCount = attemptHistoryData.getTotalQuesAttempt();
        if (attemptedQuesCount > 0) {
            eventParamsMap.put("test attempted questions", attemptedQuesCount);
        }

        // Uses the correct count computed in onCreateView, so the event carries the same value
        // that the screen shows.
        if (correctQuesCount > 0) {
            eventParamsMap.put("test correct answers", correctQuesCount);
        }

        AppUtils.trackWebEngageEvent("pg_plus_test_result", eventParamsMap);
    }
}
