/*
 * Hosts a practice question session: it sets the layout, adds a chapter name to its own intent,
 * styles the toolbar with a gradient and, on first creation only, places a
 * TestPracticeQuestionFragment built from the intent extras. The fragment reports a toolbar title
 * and a map of updated questions through OnFragmentInteractionListener. On Back, that map is
 * returned to the caller as RESULT_OK under "updatedQuestionsList", wrapped in AppData.
 */
package com.quavodor.modules.test.neet.controller;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;

import java.util.HashMap;

public class TestPracticeActivity extends BaseActivity implements TestPracticeQuestionFragment.OnFragmentInteractionListener {

    private Toolbar toolbar;

    private TextView tvSubmit;
    private FloatingActionButton fab;
    private View fabSubmit;
    /**
     * Stays null until the fragment calls setUpdateQuestionsId; onBackPressed wraps whatever value
     * is here, null included.
     */
    private HashMap<Integer, TestQuestionData> updatedQuestionsMap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initViews finds the toolbar that setupToolbar uses, and initData runs
        // before renderQuestion so the chapter name is among the extras the fragment receives.
        initViews();
        initData();
        setupToolbar();
        // After recreation, the fragment manager restores the existing fragment, so a second one
        // is not added.
        if (savedInstanceState == null) {
            renderQuestion();
        }
    }

    @Override
    protected void setupToolbar() {
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        setGradient(toolbar, Color.parseColor("#26A9E1"), Color.parseColor("#12C0BE"));


    }


    private void renderQuestion() {
        TestPracticeQuestionFragment fragment = TestPracticeQuestionFragment.newInstance(getIntent().getExtras());
        commitFragment(fragment);

    }

    private void commitFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.rlQuestionContainer, fragment);
        try {
            // Allowing state loss means a commit made after state was saved does not throw; any
            // other exception is printed and the container stays as it was.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initData() {
        Bundle data = new Bundle();
        data.putString("chapterName", "Cell Structure and Foundation");
        // putExtras merges into the existing extras, so the launch extras stay and "chapterName"
        // is overwritten.
        getIntent().putExtras(data);

    }


    private void initViews() {
        setContentView(R.layout.activity_test_practice);
        tvSubmit = ((TextView) findViewById(R.id.tvSubmit));
        toolbar = findViewById(R.id.toolBar);

    }


    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void setUpdateQuestionsId(HashMap<Integer, TestQuestionData> updatedQuestionsMap) {
        this.updatedQuestionsMap = updatedQuestionsMap;
    }

    @Override
    public void setToolbarTitle(String title) {
        // Null, empty and the literal text "null", in any letter case, leave the current title
        // unchanged.
        if (toolbar == null || TextUtils.isEmpty(title) || title.equalsIgnoreCase("null"))
            return;
        toolbar.setTitle(title);

    }

    private void setGradient(View view, int topColor, int endcolor) {
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.BL_TR, new int[]{topColor, topColor, endcolor});
        view.setBackgroundDrawable(gd);

    }


    @Override
    public void onBackPressed() {
        Bundle data = new Bundle();
        AppData updatedData = new AppData();
        updatedData.setData(updatedQuestionsMap);
        data.putSerializable("updatedQuestionsList", updatedData);
        Intent intent = new Intent();
        intent.putExtras(data);
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives it with the data.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

}
