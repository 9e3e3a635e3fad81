package com.quavodor.modules.app_init_auth.controller;

import android.os.Bundle;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;

/**
 * Opened by AppNavigationManager instead of the app for a user whose grade is 24, the choice for
 * those not preparing for medical PG exams, while remote config block_extra_grade is on. The app
 * is not open to that choice; the only way on is to pick another grade, which SelectGradeActivity
 * saves to the profile before it navigates again.
 */
public class BlockerScreenForNonMedical extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocker_screen_for_non_medical);
        makeStatusBarDim();
        findViewById(R.id.btnChangeGrade).setOnClickListener(clicked -> {
            openActivity(SelectGradeActivity.class);
            finish();
        });
    }
}
