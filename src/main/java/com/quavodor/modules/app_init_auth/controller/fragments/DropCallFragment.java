/*
 * Shows a 45-second countdown, as a number and a percent progress bar, with a subtitle naming the
 * number from the arguments. When the countdown ends, it reports
 * authListener.onDropCallVerificationTimeOut. The countdown starts in onViewCreated and is
 * cancelled in onDestroyView, so callbacks stop before the views are torn down.
 */
package com.quavodor.modules.app_init_auth.controller.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quavodor.R;

public class DropCallFragment extends AuthFragment {
    private CountDownTimer countDownTimer;
    private final int TIMER_WILL_STOP_IN_SECONDS = 45;
    private ProgressBar progressBar;
    private TextView tvTime, tvSubTitle;

    public DropCallFragment() {
        // Required empty public constructor
    }

    /**
     * Both values are used only to build the subtitle text.
     */
    public static DropCallFragment newInstance(String isdCode, String mobileNumber) {
        DropCallFragment fragment = new DropCallFragment();
        Bundle args = new Bundle();
        args.putString("isdCode", isdCode);
        args.putString("mobileNumber", mobileNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drop_call, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.progressBar);
        tvTime = view.findViewById(R.id.tvTime);
        tvSubTitle = view.findViewById(R.id.tvSubTitle);
        if (getArguments() != null) {
            String isdCode = getArguments().getString("isdCode");
            String mobileNumber = getArguments().getString("mobileNumber");
            String subtitle = "Sit back and Relax while we verify your phone number " + isdCode + " " + mobileNumber;
            tvSubTitle.setText(subtitle);
        }
        startTimerToResendOtp();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Makes the bar determinate and shows it with the seconds label before starting; it needs the
     * views bound in onViewCreated.
     */
    public void startTimerToResendOtp() {
        countDownTimer = null;
        progressBar.setIndeterminate(false);
        progressBar.setVisibility(View.VISIBLE);
        tvTime.setVisibility(View.VISIBLE);
        progressBar.setMax(100);
        // Runs 45 000 ms with a tick every 1 000 ms.
        countDownTimer = new CountDownTimer(TIMER_WILL_STOP_IN_SECONDS * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000);
                //updating percentage
                int currentProgress = (TIMER_WILL_STOP_IN_SECONDS - seconds) * 100 / TIMER_WILL_STOP_IN_SECONDS;
                progressBar.setProgress(currentProgress);
                tvTime.setText(seconds + "");
            }

            @Override
            public void onFinish() {
                // Forces the bar to 100 and the label to "0", since the ticks above do not
                // guarantee either value is reached. Hiding both views and notifying the listener
                // happen 100 ms later, so the full state is drawn briefly first.
                progressBar.setMax(100);
                tvTime.setText("0");
                progressBar.setProgress(100);
                progressBar.postDelayed(() -> {
                    progressBar.setVisibility(View.GONE);
                    tvTime.setVisibility(View.GONE);
                    authListener.onDropCallVerificationTimeOut();
                }, 100);
            }
        };
        countDownTimer.start();
    }

    public void stopTimerToResendOtp() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Cancels before the views go away, so neither onTick nor onFinish touches a destroyed
        // view.
        stopTimerToResendOtp();
        super.onDestroyView();
    }
}
