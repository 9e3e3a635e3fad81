/*
 * Routes a newly signed-up user from the splash to grade selection. There the non-medical choice
 * opens a sheet that requires a course name and then leads to a blocker screen. From the blocker
 * the user returns to grade selection, and a medical grade then moves on to the profile form with
 * the board and grade ids stored on the profile.
 */
package com.quavodor.modules.app_init_auth;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.quavodor.AppTestRunner;
import com.quavodor.AppDriver;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.app_init_auth.controller.BlockerScreenForNonMedical;
import com.quavodor.modules.app_init_auth.controller.InitProfileActivity;
import com.quavodor.modules.app_init_auth.controller.SelectGradeActivity;
import com.quavodor.modules.app_init_auth.controller.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A new user chooses a grade of the NEET PG board; the non-medical choice is blocked. */
@RunWith(AppTestRunner.class)
public class SelectGradeTest {

    @Before
    @After
    public void freshApp() {
        AppDriver.newProcess();
    }

    @Test
    public void newUserChoosesAGradeAndTheNonMedicalChoiceIsBlocked() {
        // A user signed up by OTP without a grade makes the splash open grade selection rather
        // than the dashboard.
        AppDriver.signUpByOtp();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SelectGradeActivity grades = AppDriver.next(splash, SelectGradeActivity.class);

        // The extra choice comes from remote config (extra_grade_name), not from the server.
        AppDriver.clickText(grades, "Not preparing or planning to prepare for medical PG exams");
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.btnSubmit).performClick();
        // Idling the main looper lets queued work such as the toast run before its text is read.
        ShadowLooper.idleMainLooper();
        // An empty course name is refused by toast and the same sheet is used again for the retry
        // below.
        assertEquals("Please provide your Course Details", ShadowToast.getTextOfLatestToast());
        ((TextView) sheet.findViewById(R.id.etGradeName)).setText("MD Pathology");
        sheet.findViewById(R.id.btnSubmit).performClick();
        BlockerScreenForNonMedical blocked = AppDriver.next(grades, BlockerScreenForNonMedical.class);

        AppDriver.click(blocked, R.id.btnChangeGrade);
        SelectGradeActivity again = AppDriver.next(blocked, SelectGradeActivity.class);
        AppDriver.clickText(again, "MBBS Final Year");
        AppDriver.next(again, InitProfileActivity.class);
        // The chosen grade's board and grade ids are the values the profile form receives.
        assertEquals(45, QuavodorApplication.getInstance().getNewProfileData().getBoardId());
        assertEquals(21, QuavodorApplication.getInstance().getNewProfileData().getGradeId());
    }
}
