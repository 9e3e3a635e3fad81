/*
 * Shows a loading animation while getting a free live class ready to join, then opens it and
 * closes itself. onCreate reads the class passed under "FreeLiveClass". If the student is not yet
 * mapped to the class, it enrolls them first and only then requests the attendee URL. Otherwise it
 * requests the URL at once. onAPIResponse tells the two calls apart by request tag and chains
 * them. onClickStartClass opens the resulting link in a Custom Tab, or in the WebView when that
 * throws. Every failure path shows a toast and finishes the activity.
 */
package com.quavodor.modules.live_classes_free.controller;

import android.os.Bundle;
import android.text.TextUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.live_classes_free.controller.adapters.LiveClassFreemiumDashboardAdapter;
import com.quavodor.modules.live_classes_free.model.data.FreemiumFreeLiveClassData;
import com.quavodor.modules.live_classes_free.model.manager.FreeLiveClassManager;
import com.quavodor.modules.live_classes_free.model.parser.FreeLiveClassParser;

import org.json.JSONException;

public class RedirectToLiveClass extends BaseActivity implements OnAPIResponseListener {

    private FreemiumFreeLiveClassData freeLiveClassData;
    private LottieAnimationView animationView;

    /**
     * Builds the extras this activity expects. onCreate reads the class back from the same
     * "FreeLiveClass" key.
     */
    public static Bundle getItsBundle(FreemiumFreeLiveClassData freeLiveClassData) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("FreeLiveClass", freeLiveClassData);
        return bundle;
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.loader_activity);
        animationView = findViewById(R.id.animation_view);
        animationView.setAnimation("lottie/loader_anim.json");
        // A missing class ends the activity before any request is made, which is what lets later
        // code use freeLiveClassData without null checks.
        freeLiveClassData = getIntent().getParcelableExtra("FreeLiveClass");
        if (freeLiveClassData == null) {
            showLongToast("Invalid Live Class");
            finish();
            return;
        }
        // A mapping value of 0 sends the enrol request first. Its success response then triggers
        // getAttendeeURL from onAPIResponse.
        if (freeLiveClassData.getStudentMapToClass() == 0) {
            FreeLiveClassManager freeLiveClassManager = new FreeLiveClassManager(new FreeLiveClassParser(0, false), this);
            freeLiveClassManager.enrollMe(freeLiveClassData.getBatchId(), freeLiveClassData.getClassId(), "req_tag_enroll_me");
        } else {
            getAttendeeURL();
        }
    }

    private void getAttendeeURL() {
        FreeLiveClassManager freeLiveClassManager = new FreeLiveClassManager(new FreeLiveClassParser(), this);
        freeLiveClassManager.getAttendeeURL("REQ_TAG_GET_ATTENDEE_URL", freeLiveClassData.getClassId());
    }

    /**
     * Stops the loader animation while the activity is paused. onResume restarts it, including the
     * first time the screen appears.
     */
    @Override
    protected void onPause() {
        super.onPause();
        animationView.cancelAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        animationView.playAnimation();
    }

    @Override
    public void onAPIResponse(AppData data, String requestTag) {
        if (data != null && data.isSucceeded()) {
            int switchVal = -1;
            switch (requestTag) {
                case "req_tag_enroll_me":
                    switchVal = 0;
                    break;
                case "REQ_TAG_GET_ATTENDEE_URL":
                    switchVal = 1;
                    break;
            }
            switch (switchVal) {
                case -1:
                    break;
                case 0:
                    getAttendeeURL();
                    break;
                case 1:
                    // On success the attendee request's payload is cast to a String. It is stored
                    // on the class so onClickStartClass prefers it over the guest URL.
                    String smapAttendeeUrl = (String) data.getData();
                    if (!TextUtils.isEmpty(smapAttendeeUrl)) {
                        freeLiveClassData.setSmapAttendeeUrl(smapAttendeeUrl);
                        onClickStartClass(freeLiveClassData);
                    } else {
                        showLongToast("Sorry! Something went wrong. Please try again later.");
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Could not get attendee URL, got empty URL. classId : " + freeLiveClassData.getClassId()));
                        finish();
                    }
                    break;
            }
        } else if (data != null) {
            int switchVal = -1;
            switch (requestTag) {
                case "req_tag_enroll_me":
                    switchVal = 0;
                    break;
                case "REQ_TAG_GET_ATTENDEE_URL":
                    switchVal = 1;
                    break;
            }
            switch (switchVal) {
                case 0:
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Could not Enroll student in the class, classId : " + freeLiveClassData.getClassId()));
                    break;
                case 1:
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Could not get attendee URL, classId : " + freeLiveClassData.getClassId()));
                    break;
            }
            showLongToast("Sorry! Something went wrong. Please try again later.");
            finish();
        } else {
            handleCommonErrors(data);
            finish();
        }
    }

    /**
     * Records the join event through the dashboard adapter's tracker, then picks a link. The
     * attendee URL is preferred and the guest URL is the fallback, with the literal text "null"
     * treated as no URL.
     */
    public void onClickStartClass(FreemiumFreeLiveClassData freeLiveClassInfo) {
        LiveClassFreemiumDashboardAdapter viewHolder = new LiveClassFreemiumDashboardAdapter(RedirectToLiveClass.this);
        viewHolder.trackFreeLiveClassEvent(freeLiveClassInfo);
        String attendeeURL = null;
        if (!TextUtils.isEmpty(freeLiveClassInfo.getSmapAttendeeUrl()) && !freeLiveClassInfo.getSmapAttendeeUrl().equalsIgnoreCase("null"))
            attendeeURL = freeLiveClassInfo.getSmapAttendeeUrl();
        else if (!TextUtils.isEmpty(freeLiveClassInfo.getGuestUrl()) && !freeLiveClassInfo.getGuestUrl().equalsIgnoreCase("null"))
            attendeeURL = freeLiveClassInfo.getGuestUrl();

        if (TextUtils.isEmpty(attendeeURL)) {
            showLongToast("Class link not generated");
            finish();
            return;
        }

        // If launching the Custom Tab throws, the same link opens in the in-app WebView with
        // session and smap ids attached. The activity finishes either way.
        try {
            LiveClassUtils.openCustomTabs(RedirectToLiveClass.this, attendeeURL);
        } catch (Exception e) {
            LiveClassUtils.goToWebViewActivity(RedirectToLiveClass.this, freeLiveClassInfo, true, attendeeURL);
        }
        finish();
    }

    /**
     * Server errors and JSON parsing failures both show their message and close the screen, so no
     * retry happens from here.
     */
    @Override
    public void onInternalServerError(String message, String optionalMessage) {
        showLongToast(message);
        finish();
    }

    @Override
    public void onAPIParsingException(JSONException exception, String tag) {
        showLongToast(exception.getMessage());
        finish();
    }
}
