/*
 * Shows the OTP entry screen for a number passed in the arguments and sends the code to
 * authListener.onOTPReceived once a non-blank check passes. On view creation it starts the SMS
 * Retriever and registers a receiver for its broadcast. A successful message is searched for a
 * code, and a found code is filled in and submitted. A flag stored through SharedPrefUtils, keyed
 * by country code and number, decides whether the 30-second resend countdown starts. When the
 * countdown ends, the resend link clears that flag and asks the listener to resend; onDestroy
 * unregisters the receiver and cancels the timer.
 */
package com.quavodor.modules.app_init_auth.controller.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.R;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.application.validator.FormValidatorBuilder;

public class AskOTPFragment extends AuthFragment {
    private EditText etOtp;
    private CountDownTimer countDownTimer;
    private TextView tvResend;
    private final int TIMER_WILL_STOP_IN_SECONDS = 30;
    private String mobileNumber;
    private TextInputLayout tilOtp;
    private TextView tvSubTitle;
    private ProgressBar progressBar;
    /**
     * Set with each registration so unregisterSMSReceivers acts only once per registered receiver.
     */
    private boolean bReceiversRegistered = false;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Together with mobileNumber, forms the key of the stored OTP-sent flag.
     */
    private String countryCode;

    public AskOTPFragment() {
        // Required empty public constructor
    }

    /**
     * isdCode is read only for the subtitle; countryCode and mobileNumber are also kept in fields
     * for the stored-flag key.
     */
    public static AskOTPFragment newInstance(String countryCode, String isdCode, String mobileNumber) {
        AskOTPFragment fragment = new AskOTPFragment();
        Bundle args = new Bundle();
        args.putString("countryCode", countryCode);
        args.putString("isdCode", isdCode);
        args.putString("mobileNumber", mobileNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            countryCode = getArguments().getString("countryCode");
            mobileNumber = getArguments().getString("mobileNumber");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ask_otp, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the SMS Retriever before the receiver for its broadcast is registered a few lines
        // below.
        startListeningSMSThroughGMSPlayService();
        initViews(view);
        // Unregisters any earlier receiver first, so a second onViewCreated on the same instance
        // does not leave two receivers registered.
        unregisterSMSReceivers();
        registerSMSReceivers();

        // The countdown starts here only when the stored flag says an OTP was sent; cancelling
        // first keeps a running timer from continuing alongside the new one.
        if (SharedPrefUtils.isOtpSent(SharedPrefUtils.getOTPStatusKey(countryCode, mobileNumber))) {
            showLongToast("Please wait for the OTP");
            stopTimerToResendOtp();
            startTimerToResendOtp();
        }
    }

    /**
     * Shows the message on tilOtp and focuses the field; the text watcher clears it on the next
     * edit. Needs initViews to have run, since tilOtp is set there.
     */
    public void setErrorMessage(String errorMessage) {
        tilOtp.setErrorEnabled(true);
        tilOtp.setError(errorMessage);
        etOtp.requestFocus();
    }

    private void initViews(View view) {
        AppUtils.hideKeyboardOnLoadingScreen(getBaseActivity());
        tvResend = view.findViewById(R.id.tvResend);
        etOtp = view.findViewById(R.id.etOtp);
        tvSubTitle = view.findViewById(R.id.tvSubTitle);
        if (getArguments() != null) {
            String isdCode = getArguments().getString("isdCode");
            // This local mobileNumber shadows the field but reads the same argument.
            String mobileNumber = getArguments().getString("mobileNumber");
            String subtitle = "Sit back and Relax while we verify your phone number " + isdCode + " " + mobileNumber;
            tvSubTitle.setText(subtitle);
        }
        tilOtp = view.findViewById(R.id.tilOtp);
        progressBar = view.findViewById(R.id.progressBar);

        etOtp.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitOTPMobile();
            }
            // Returns false so the editor action is not marked as consumed.
            return false;
        });

        etOtp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit removes the error shown by setErrorMessage or by the blank check.
                tilOtp.setErrorEnabled(false);
                tilOtp.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        view.findViewById(R.id.tvNext).setOnClickListener(clicked -> {
            submitOTPMobile();
        });
    }


    /**
     * Hides the keyboard, then sends the trimmed code only if isNotBlank passes; otherwise "Please
     * fill OTP" is shown on tilOtp.
     */
    public void submitOTPMobile() {
        String otpCode = etOtp.getText().toString().trim();
        AppUtils.hideKeyboardOnLeavingScreen(getBaseActivity(), etOtp);
        if (FormValidatorBuilder.buildAppFormValidator(getBaseActivity()).isNotBlank(etOtp, "Please fill OTP", tilOtp)) {
            authListener.onOTPReceived(otpCode);
        }
    }

    private void registerSMSReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        bReceiversRegistered = true;
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || intent.getAction() == null) {
                    return;
                }

                switch (intent.getAction()) {
                    case SmsRetriever.SMS_RETRIEVED_ACTION: {
                        Bundle extras = intent.getExtras();
                        if (null == extras) {
                            return;
                        }

                        // Broadcasts without extras or without a status are ignored.
                        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                        if (null == status) {
                            return;
                        }
                        // DEVELOPER_ERROR and NETWORK_ERROR are explicitly ignored, and any other
                        // status code, other than SUCCESS, matches no case and is ignored too.
                        switch (status.getStatusCode()) {
                            case CommonStatusCodes.DEVELOPER_ERROR:
                            case CommonStatusCodes.NETWORK_ERROR:
                                break;
                            case CommonStatusCodes.SUCCESS:
                                String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                                // A null result means no code was found, and the field is left as
                                // it is.
                                String otpCode = AppUtils.findCodeInSMSNewApproach(message);
                                if (otpCode != null) {
                                    autoFillCode(otpCode);
                                }
                                break;
                        }
                    }
                    break;
                }
            }
        };
        // Registered on the host activity, so it keeps receiving until unregisterSMSReceivers
        // runs.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    private void unregisterSMSReceivers() {
        if (bReceiversRegistered && broadcastReceiver != null) {
            getBaseActivity().unregisterReceiver(broadcastReceiver);
            bReceiversRegistered = false;
            broadcastReceiver = null;
        }
    }

    /**
     * Only logs success or failure; retrieved messages arrive through the receiver registered in
     * registerSMSReceivers.
     */
    private void startListeningSMSThroughGMSPlayService() {
        SmsRetrieverClient client = SmsRetriever.getClient(getActivity());

        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d("SmsRetriever", "onSuccess");
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
                Log.d("SmsRetriever", "onFailure");
            }
        });
    }

    private void autoFillCode(String otpCode) {
        etOtp.setText(otpCode);
        etOtp.setSelection(otpCode.length());
        // Clears the stored OTP-sent flag before submitting, so a later onViewCreated for this
        // number will not restart the wait countdown.
        SharedPrefUtils.otpSentOnce(false, SharedPrefUtils.getOTPStatusKey(countryCode, mobileNumber));
        submitOTPMobile();
    }

    /**
     * Builds a fresh timer each call without cancelling the previous one; callers in this fragment
     * call stopTimerToResendOtp first.
     */
    public void startTimerToResendOtp() {
        countDownTimer = null;
        // Runs 30 000 ms with a tick every 1 000 ms.
        countDownTimer = new CountDownTimer(TIMER_WILL_STOP_IN_SECONDS * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000);
                // Each tick repeats the gray "Resend OTP in N sec." text and removes any click
                // listener, so resend cannot be tapped during the countdown.
                tvResend.setTextColor(getResources().getColor(R.color.text_secondary));
                tvResend.setText("Resend OTP in " + seconds + " sec.");
                tvResend.setOnClickListener(null);
                //updating percentage
                int currentProgress = (TIMER_WILL_STOP_IN_SECONDS - seconds) * 100 / TIMER_WILL_STOP_IN_SECONDS;
                progressBar.setIndeterminate(false);
                progressBar.setMax(100);
                progressBar.setProgress(currentProgress);

            }

            @Override
            public void onFinish() {
                SpannableString content = new SpannableString("Resend OTP");
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                tvResend.setText(content);
                tvResend.setTextColor(getResources().getColor(R.color.link_color));
                tvResend.setOnClickListener(view -> {
                    SharedPrefUtils.otpSentOnce(false, SharedPrefUtils.getOTPStatusKey(countryCode, mobileNumber));
                    authListener.resendOTPSms();
                    tvResend.setOnClickListener(null);
                });

            }
        };
        countDownTimer.start();

    }

    /**
     * Cancels without clearing the field, so calling it more than once is harmless.
     */
    public void stopTimerToResendOtp() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterSMSReceivers();
        stopTimerToResendOtp();
    }
}
