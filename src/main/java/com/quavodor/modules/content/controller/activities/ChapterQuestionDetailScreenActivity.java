/*
 * Shows a list of solved questions one per page and titles the screen with the current question's
 * exam details. The question list comes serialized in the launching intent under "QuestionList".
 * The inner adapter builds one solution fragment for each question. A page-change listener keeps
 * currentPosition and the header text in step with the visible page. The pause, question and next
 * controls of the reused test layout are hidden, so leaving the screen only closes it.
 */
package com.quavodor.modules.content.controller.activities;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.widgets.NonSwipeableViewPager;
import com.quavodor.modules.content.controller.fragments.BoardPaperSolutionFragment;
import com.quavodor.modules.test.main_test.model.data.QuestionData;

import java.util.ArrayList;
import java.util.List;

public class ChapterQuestionDetailScreenActivity extends BaseActivity {

    DisplayMetrics metrics;
    ImageView ivPauseTest;
    ImageView ivQuestion;
    private TextView tvTimer;
    Float y1 = 0f, y2 = y1;
    int minDiff = 50;
    int width, height;
    private NonSwipeableViewPager viewPager;
    private ImageButton imNext;
    private Bundle savedInstanceState;
    private ArrayList<QuestionData> testQuestionDataList = new ArrayList<>();
    /**
     * Index of the question whose exam details the header shows. It starts at 0, so the first
     * question labels the screen on launch.
     */
    int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_screen);
        this.savedInstanceState = savedInstanceState;
        metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        inizializeUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Saves the pager's current page under "CurrentQuestionPostion" with the rest of the instance
     * state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("CurrentQuestionPostion", viewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    private void inizializeUI() {
        viewPager = findViewById(R.id.viewpager);
        tvTimer = findViewById(R.id.tvTimer);
        ivPauseTest = findViewById(R.id.ivPauseTest);
        ivPauseTest.setVisibility(View.GONE);
        ivQuestion = findViewById(R.id.ivQuestion);
        ivQuestion.setVisibility(View.GONE);
        imNext = findViewById(R.id.imNext);
        imNext.setVisibility(View.GONE);
        // A non-zero subjectid recolours the toolbar with the primary colour; 0, the default,
        // keeps the layout's colour.
        int subjectID = getIntent().getIntExtra("subjectid", 0);
        if (subjectID != 0) {
            RelativeLayout toolbar = findViewById(R.id.toolbar);
            toolbar.setBackgroundColor(getResources().getColor(R.color.color_primary));
        }

        // The list must hold at least one question, because the header is read from index 0 right
        // after the adapter is set.
        testQuestionDataList = (ArrayList<QuestionData>) getIntent().getExtras().getSerializable("QuestionList");
        final TestScreenViewPagerAdapter adapter = new TestScreenViewPagerAdapter(getSupportFragmentManager(), testQuestionDataList);
        viewPager.setAdapter(adapter);
        QuestionData questionData = adapter.getTestQuestionDataList().get(currentPosition);
        // Joins exam name, type and year with spaces; for example "Final", "Board" and 2019 give
        // "Final Board 2019". String concatenation turns null fields into the word "null".
        String timer = questionData.getExamName() + " " + questionData.getExamType() + " " + questionData.getExamYear();
        tvTimer.setText(timer);
        // A blank result, or all three fields null ("null null null"), means the questions carry
        // no exam details, so the header reads "Bookmarked Questions" instead.
        if (timer.trim().equalsIgnoreCase("") || timer.equalsIgnoreCase("null null null"))
            tvTimer.setText("Bookmarked Questions");

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Repeats the header rule for the newly selected page so the title always
                // describes the visible question.
                currentPosition = position;
                QuestionData questionData1 = adapter.getTestQuestionDataList().get(currentPosition);
                String timer = questionData1.getExamName() + " " + questionData1.getExamType() + " " + questionData1.getExamYear();
                tvTimer.setText(timer);
                if (timer.trim().equalsIgnoreCase("") || timer.equalsIgnoreCase("null null null"))
                    tvTimer.setText("Bookmarked Questions");

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        ivPauseTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * One page per question: getCount is the list size, and getItem creates a fragment for the
     * question at that position, passing the position along.
     */
    public class TestScreenViewPagerAdapter extends FragmentStatePagerAdapter {
        List<QuestionData> testQuestionDataList;

        public TestScreenViewPagerAdapter(FragmentManager fm, List<QuestionData> testQuestionDataList) {
            super(fm);
            this.testQuestionDataList = testQuestionDataList;
        }

        public List<QuestionData> getTestQuestionDataList() {
            return testQuestionDataList;
        }

        @Override
        public Fragment getItem(int position) {
            return BoardPaperSolutionFragment.create(testQuestionDataList.get(position), position);
        }

        @Override
        public int getCount() {
            return testQuestionDataList.size();
        }
    }
}
