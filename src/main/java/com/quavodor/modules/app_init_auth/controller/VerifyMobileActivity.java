/*
 * Drives the phone-number verification screen: it shows the stored mobile number, asks the backend
 * to text a one-time code, and verifies the code the user types or the one pulled from an incoming
 * SMS. Two routes feed the code field: the Play services SMS Retriever broadcast and the raw
 * SMS-received broadcast, each ending in autoFillCode and then verifyMobile. Every request goes
 * through AuthManager, and its outcome comes back through the OnAPIResponseListener callbacks,
 * told apart by the tags "SEND_AUTH_OTP" and "VERIFY_OTP". A 30-second CountDownTimer keeps the
 * "Resend OTP" link disabled after each send attempt. A shared-preference flag keyed by the
 * national number stops a second code being sent when the screen is reopened.
 */
package com.quavodor.modules.app_init_auth.controller;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.UserPermission;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.application.validator.FormValidatorBuilder;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.app_init_auth.model.maneger.AppSignatureHelper;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.user_profile.user.controller.activities.EditMobileNumber;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;
import com.singular.sdk.Singular;
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Acts as its own permission listener and API listener, so permission results and every backend
 * response arrive back in this class.
 */
public class VerifyMobileActivity extends BaseActivity implements BaseActivity.PermissionListener, OnAPIResponseListener {

    /**
     * Only one timer is kept; callers cancel it before starting a new one, so two timers never
     * update the resend label at once.
     */
    private CountDownTimer countDownTimer;
    private BroadcastReceiver broadcastReceiver;
    private ProgressBar progressBar;
    /**
     * Stops unregisterSMSReceivers from unregistering twice; a second unregisterReceiver call on
     * the same receiver throws IllegalArgumentException.
     */
    private boolean bReceiversRegistered = false;
    private final int TIMER_WILL_STOP_IN_SECONDS = 30;

    final int EDIT_MOBILE_NUMBER_REQUEST_CODE = 100;

    EditText etOtp;
    TextView tvResend;
    TextView tvMobile;
    TextInputLayout tilOtp;

    /**
     * The first app signature hash, sent with the OTP request; it stays null when no signature is
     * found.
     */
    String smsToken = null;
    /**
     * National number used in the OTP-sent preference key; it stays "NA" until initMobileNumber
     * parses a number.
     */
    String mobileNumber = "NA";
    private final String SMS_RECEIVED_ACTION_BROADCAST_TAG = "android.provider.Telephony.SMS_RECEIVED";

    protected void onCreate(Bundle savedInstanceState) {
        selectedTheme = 1;

        super.onCreate(savedInstanceState);

        // obtain sms_token
        ArrayList<String> appSignature = new AppSignatureHelper(this).getAppSignatures();
        if(appSignature != null && !appSignature.isEmpty()) smsToken = appSignature.get(0);

        startListeningSMSThroughGMSPlayService();

        // initUI must run before initMobileNumber, which writes into tvMobile. initMobileNumber
        // must run before the OTP-status check, which keys on mobileNumber.
        initUI();
        initMobileNumber();
        initToolbar();

        makeStatusBarDim();
        // When a code was already sent for this number, no new SMS is requested; only the resend
        // countdown restarts.
        if (SharedPrefUtils.isOtpSent(SharedPrefUtils.getOTPStatusKey("IN", mobileNumber))) {
            showLongToast("Please wait for the OTP");
            stopTimerToAutoRedirectOnOTPScreen();
            startTimerToAutoRedirectOnOTPScreen();
        } else sendSms();

        registerSMSReceivers();
        // Pressing Done on the keyboard verifies right away. Returning false lets the editor's
        // default Done handling still run.
        etOtp.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                verifyMobile(null);
            }
            return false;
        });
        sendScreenView("Verify Mobile Number OTP Screen");
    }

    private void initUI(){
        setContentView(R.layout.activity_verify_mobile);
        etOtp = (EditText) findViewById(R.id.etOtp);
        tvResend = (TextView) findViewById(R.id.tvResend);
        tvMobile = findViewById(R.id.tvMobile);
        tilOtp = findViewById(R.id.tilOtp);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        AppUtils.hideKeyboardOnLoadingScreen(this);
    }

    /**
     * Success and failure are only logged; a failure just leaves the legacy SMS_RECEIVED path as
     * the remaining automatic route.
     */
    private void startListeningSMSThroughGMSPlayService(){
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                MLog.d("SmsRetriever", "onSuccess");
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
                MLog.d("SmsRetriever", "onFailure");
            }
        });
    }

    /**
     * Parses the stored number with region "IN" and keeps only the national part. For example,
     * "+91 98765 43210" gives 9876543210, shown as "+91  9876543210". A missing number or a parse
     * failure shows "Add Mobile" and leaves the mobileNumber field unchanged.
     */
    private void initMobileNumber(){
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        String isdCode = newProfileData.getIsdCode();
        // "+91" is only a display default; sendSms still passes the profile's raw ISD code, which
        // may be null.
        isdCode = isdCode == null ? "+91" : isdCode;

        String mobile = newProfileData.getMobileNumber(); // could be null.
        String nationalFormatNumber = null;
        if(mobile != null) {
            try {
                PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                PhoneNumber numberProto = phoneNumberUtil.parse(mobile, "IN");

                long validLong = numberProto.getNationalNumber();
                nationalFormatNumber = "" + validLong;

            } catch (NumberParseException e) {
                e.printStackTrace();
            }

            // The number is only accepted when the parsed national number is non-empty and made
            // only of digits.
            if(!TextUtils.isEmpty(nationalFormatNumber) && TextUtils.isDigitsOnly(nationalFormatNumber)) {
                mobileNumber = nationalFormatNumber;
                tvMobile.setText(isdCode + "  " + nationalFormatNumber);
            }else tvMobile.setText("Add Mobile");
        }else tvMobile.setText("Add Mobile");
    }

    /**
     * Takes a View so the layout can bind it as a click handler. The result comes back in
     * onActivityResult under request code 100.
     */
    public void editMobile(View view){
        openActivityForResult(EditMobileNumber.class, null, EDIT_MOBILE_NUMBER_REQUEST_CODE);
        if(SharedPrefUtils.isItSignUpFlow()){
            Map<String, Object> properties = new HashMap<>();
            AppUtils.trackWebEngageEvent("pg_plus_Number_Edit_Signup", properties);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == EDIT_MOBILE_NUMBER_REQUEST_CODE) {
            // After a successful edit, the old code is cleared, the number is parsed again and a
            // new OTP is requested for it.
            if(resultCode == RESULT_OK){
                etOtp.setText("");
                initMobileNumber();
                sendSms();
            }
        }
    }


    /**
     * One receiver handles both actions. The flag is set before registration so that onDestroy can
     * undo it.
     */
    private void registerSMSReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        bReceiversRegistered = true;

        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        intentFilter.addAction(SMS_RECEIVED_ACTION_BROADCAST_TAG);

        broadcastReceiver = new BroadcastReceiver() {
            final SmsManager sms = SmsManager.getDefault();

            @Override public void onReceive(Context context, Intent intent) {

                if(intent == null || intent.getAction() == null) return;

                switch (intent.getAction()) {

                    case SmsRetriever.SMS_RETRIEVED_ACTION:
                        Bundle extras = intent.getExtras();
                        if (extras == null) return;

                        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                        if (status == null) return;

                        // Only SUCCESS is acted on; other statuses, such as a retriever timeout,
                        // are ignored.
                        switch (status.getStatusCode()) {
                            case CommonStatusCodes.SUCCESS:
                                String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                                // The code is extracted from the message text; a null result means
                                // no code was found, and the field is left alone.
                                String foundCode = AppUtils.findCodeInSMSNewApproach(message);
                                if (foundCode != null) autoFillCode(foundCode);
                        }
                        break;

                    case SMS_RECEIVED_ACTION_BROADCAST_TAG:
                        String code = AppUtils.parseSMS(intent);
                        if(code != null) autoFillCode(code);
                        break;
                }
            }
        };

        registerReceiver(broadcastReceiver, intentFilter);
    }

    private void unregisterSMSReceivers(){
        if(bReceiversRegistered && broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            bReceiversRegistered = false;
            broadcastReceiver = null;
        }
    }

    /**
     * Placing the cursor after the filled code leaves the field ready for editing, then
     * verification starts without user input.
     */
    private void autoFillCode(String code){
        etOtp.setText(code);
        etOtp.setSelection(code.length());
        verifyMobile(null);
    }

    /**
     * Counts 30 seconds in 1-second ticks. With 20 s left, progress is 100 * (30 - 20) / 30 = 33.
     * Multiplying before the integer division keeps the percentage from rounding down to 0.
     */
    private void startTimerToAutoRedirectOnOTPScreen() {
        final int MILLIS_CONSTANT = 1000;
        countDownTimer = null;

        countDownTimer = new CountDownTimer((TIMER_WILL_STOP_IN_SECONDS * MILLIS_CONSTANT), MILLIS_CONSTANT) {
            @Override public void onTick(long millisUntilFinished) {
                int secondsRemaining = (int) (millisUntilFinished / MILLIS_CONSTANT);
                tvResend.setTextColor(getResources().getColor(R.color.text_secondary));
                tvResend.setText("Resend OTP in " + secondsRemaining + " sec");
                // The click listener is cleared on every tick, so the resend link stays inactive
                // for the whole countdown.
                tvResend.setOnClickListener(null);
                int current = 100 * (TIMER_WILL_STOP_IN_SECONDS - secondsRemaining) / TIMER_WILL_STOP_IN_SECONDS;
                progressBar.setIndeterminate(false);
                progressBar.setMax(100);
                progressBar.setProgress(current);
            }

            @Override public void onFinish() {
                SpannableString spanString = new SpannableString("Resend OTP");
                // The span covers characters 0 to 10, which is exactly the length of "Resend OTP".
                spanString.setSpan(new UnderlineSpan(), 0, 10, 0);
                tvResend.setText(spanString);
                tvResend.setTextColor(getResources().getColor(R.color.link_color));
                tvResend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendSms();
                        sendGAEvents("Verify Mobile", "Click", "Resend OTP");
                    }
                });
                // When the countdown ends, the progress bar switches from the fixed percentage to
                // indeterminate.
                progressBar.setIndeterminate(true);
            }
        };

        countDownTimer.start();
    }

    /**
     * Unregisters the receiver and cancels the timer, so neither SMS callbacks nor ticks reach
     * this screen's views after it is destroyed.
     */
    @Override public void onDestroy(){
        super.onDestroy();
        unregisterSMSReceivers();
        stopTimerToAutoRedirectOnOTPScreen();
    }

    private void stopTimerToAutoRedirectOnOTPScreen() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Request tag 8 ties this permission prompt to the case-8 branches of the three permission
     * callbacks.
     */
    private void checkSmsPermission(){
        if(checkPermission(Manifest.permission.READ_SMS)){
            sendSms();
        }else{
            UserPermission permission = new UserPermission();
            permission.setIcon(
                    new IconicsDrawable(this)
                            .icon(MaterialDesignIconic.Icon.gmi_smartphone)
                            .color(Color.WHITE)
            );
            permission
                    .setRequestMessage("To auto fill OTP allow Quavodor to read OTP SMS")
                    .setTitle("OTP");
            permission
                    .setPermissionGrantListener(this)
                    .setManifestPermission(Manifest.permission.READ_SMS)
                    .setPermissionRequestTag(8);

            showPermissionReason(permission);
        }
    }

    /**
     * Reads the 10-digit number from the profile instead of the mobileNumber field. When it is
     * null, no request is made and no progress dialog is shown.
     */
    private void sendSms(){
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        String mobileNumber = newProfileData.getMobile10();

        if(mobileNumber != null) {
            showProgressDialog();
            new AuthManager(new AuthParser(), this).sendAuthenticationOTP("SEND_AUTH_OTP", newProfileData.getIsdCode(), mobileNumber, smsToken);
            // Disables resend until the response handlers restart the countdown, so repeated taps
            // cannot queue duplicate sends.
            tvResend.setOnClickListener(null);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Verify Mobile Number");
        toolbar.setTitleTextColor(getResources().getColor(R.color.color_primary));
    }


    /**
     * Whether READ_SMS is granted or denied, the OTP is still requested; the permission only
     * affects automatic reading of the code.
     */
    @Override
    public void permissionGranted(int requestTag) {
        switch (requestTag) {
            case 8:
                sendSms();
                break;

        }
    }

    @Override
    public void permissionDenied(int requestTag) {
        switch (requestTag) {
            case 8:
                sendSms();
                break;
        }
    }

    @Override
    public void permissionDeniedAndToldToNeverAsk(int requestTag) {
        switch (requestTag) {
            case 8:
                openAppInfoActivity();
                break;
        }
    }

    /**
     * Called from the layout with a View and from code with null; the argument is not used.
     */
    public void verifyMobile(View view){
        AppUtils.hideKeyboardOnLeavingScreen(this, etOtp);
        // A blank field shows its error on tilOtp and stops here, so no request is sent.
        boolean isValidated = FormValidatorBuilder.buildAppFormValidator(this).isNotBlank(etOtp, "Please fill OTP", tilOtp);
        if(isValidated){
            AuthManager authManager = new AuthManager(new AuthParser(), this);
            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            if (newProfileData.getMobile10() == null) {
                showLongToast("Please add mobile number");
                return;
            }
            showProgressDialog();
            authManager.verifyMobileOtp("VERIFY_OTP", newProfileData.getMobile10()+"", etOtp.getText().toString().trim());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        WebEngage.get().analytics().screenNavigated("Otp_screen");
    }

    /**
     * Every response closes the progress dialog first, because both sendSms and verifyMobile open
     * it before the request.
     */
    @Override
    public void onAPIResponse(AppData appData, String aPITag) {
        hideProgressDialog();
        if(appData != null && appData.isSucceeded()){

            switch (aPITag){
                case "SEND_AUTH_OTP":
                    // Records the send under the same key that onCreate checks, so reopening the
                    // screen for this number does not send another code.
                    SharedPrefUtils.otpSentOnce(true, SharedPrefUtils.getOTPStatusKey("IN", mobileNumber));
                    showLongToast("OTP sent to your mobile number");
                    stopTimerToAutoRedirectOnOTPScreen();
                    startTimerToAutoRedirectOnOTPScreen();
                    break;

                case "VERIFY_OTP":

                    // A false result means the code was rejected; nothing happens, and the user
                    // can correct the code and submit again.
                    if((Boolean) appData.getData()){

                        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
                        // Marks the profile verified before saving and navigating, so the next
                        // screen gets the updated profile.
                        newProfileData.setIsMobileVerified(1);
                        AuthManager authManager = new AuthManager();

                        authManager.updateUserProfile(newProfileData);

                        if(SharedPrefUtils.isItSignUpFlow()) {
                            sendFireBaseAnalyticsEvent("Mobile_Verified");
                            Singular.event("Mobile_Verified");
                        }

                        new AppNavigationManager().navigate(this, newProfileData);
                        // Clears the sent flag, so a later visit for this number requests a fresh
                        // code instead of waiting on the old one.
                        SharedPrefUtils.otpSentOnce(false, SharedPrefUtils.getOTPStatusKey("IN", mobileNumber));

                        Map<String, Object> properties = new HashMap<>();
                        properties.put("UserId", newProfileData.getUserId());

                        AppUtils.trackWebEngageEvent("pg_plus_Mobile Number Verified", properties);



                        QuavodorApplication.getInstance().initWebEngageUser();
                    }



                    break;
            }

        }else{


            // Common errors are handled first. If the failed call was a send, the countdown
            // restarts so the resend link comes back.
            handleCommonErrors(appData);
            restartResendTimerOnSendFailure(aPITag);

        }

    }

    @Override
    public void onInternalServerError(String errorMessage, String aPITag) {
        hideProgressDialog();
        showLongToast(errorMessage);
        restartResendTimerOnSendFailure(aPITag);
    }

    @Override
    public void onAPIParsingException(JSONException e, String aPITag) {
        hideProgressDialog();
        showLongToast(e.getMessage());
        restartResendTimerOnSendFailure(aPITag);
    }

    /**
     * Only a failed send restarts the countdown. A failed verification leaves the timer and resend
     * link unchanged.
     */
    private void restartResendTimerOnSendFailure(String aPITag) {
        if ("SEND_AUTH_OTP".equals(aPITag)) {
            stopTimerToAutoRedirectOnOTPScreen();
            startTimerToAutoRedirectOnOTPScreen();
        }
    }
}
