/*
 * Welcomes the user to a free trial. It plays a bundled Lottie animation, greets the user by the
 * first name held in the application's profile data, and rewrites the layout's description with
 * the days left and the trial end date read from shared preferences. The Start button opens the
 * freemium live class enrolment screen and closes this one. The call text turns phone numbers into
 * tappable links.
 */
package com.quavodor.modules.app_init_auth.controller;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.live_classes_free.controller.FreemiumLiveClassCourseEnrolmentActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FreeTrialActivationScreen extends BaseActivity {
    private LottieAnimationView animationView;
    TextView tvUserName, tvDescription, tvCall;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_trial_activation);
        animationView = (LottieAnimationView) findViewById(R.id.animation_view);
        animationView.setAnimation("lottie/free-trial.json");
        animationView.playAnimation();
        tvUserName = (TextView)findViewById(R.id.tvUserName);
        tvDescription = (TextView)findViewById(R.id.tvDescription);

        // Profile data must already be loaded in the application object before this screen opens.
        // A null first name would be concatenated as the text "null".
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        String firstName=profileData.getFirstName();
        tvUserName.setText("Hi "+firstName+",");

        // Any failure in date parsing or in styling is swallowed. Since the description is only
        // replaced at the end of this block, the layout's original text then stays as it was.
        try {

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

            formatter.parse(SharedPrefUtils.getFreeTrialStartTime());
            Date endDate = formatter.parse(SharedPrefUtils.getFreeTrialEndTime());

            // Formatting today and parsing it back drops the time of day. Both dates are then
            // midnight, so their difference is a whole number of days.
            Date currentDate = formatter.parse(formatter.format(new Date()));

            long different = Math.abs(endDate.getTime() - currentDate.getTime());


            long secondsInMilli = 1000;
            long minutesInMilli = secondsInMilli * 60;
            long hoursInMilli = minutesInMilli * 60;
            long daysInMilli = hoursInMilli * 24;

            // Example: an end date three days after today gives 259,200,000 ms divided by
            // 86,400,000, which is 3, and the +1 below shows 4. The absolute value means a past
            // end date is counted the same way.
            long elapsedDays = different / daysInMilli;

            String days = Long.toString(elapsedDays+1);

            String dateStr = new SimpleDateFormat("MMM dd, yyyy").format(endDate);

            // The layout's text acts as a template. Every "0" becomes the day count, and "6th"
            // becomes the end date in the form "MMM dd, yyyy". The bold spans below use fixed
            // character offsets into this result.
            String descText = tvDescription.getText().toString().replace("0",days).replace("6th",dateStr);

            Spannable span = new SpannableString(descText);
            span.setSpan(new StyleSpan(Typeface.BOLD), 76, 86, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new StyleSpan(Typeface.BOLD), 139, descText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvDescription.setText(span);
        }catch (Exception e){}

        Button btnStart =(Button)findViewById(R.id.btnStart);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The free live classes are offered next; that screen then navigates on as here.
                openActivity(FreemiumLiveClassCourseEnrolmentActivity.class);
                finish();
            }
        });
        tvCall = (TextView)findViewById(R.id.tvCall);
        // The phone-number link mask together with LinkMovementMethod makes numbers in this text
        // tappable.
        tvCall.setAutoLinkMask(Linkify.PHONE_NUMBERS);
        tvCall.setLinksClickable(true);
        tvCall.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
