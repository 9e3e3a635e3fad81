/*
 * Entry screen with a Get Started button: tapping it shows a progress bar and calls
 * authListener.onGetStarted, and the host hides the bar through hideProgress. Tapping the
 * activity_app_intro view five times opens LoginActivity with showBackNavigation set to true, then
 * resets the tap count.
 */
package com.quavodor.modules.app_init_auth.controller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.quavodor.R;
import com.quavodor.modules.app_init_auth.controller.LoginActivity;

public class GetStartedFragment extends AuthFragment {
    /**
     * Taps on the activity_app_intro view; it is not saved, so it starts again from zero when the
     * fragment is recreated.
     */
    private int devCount;
    private ProgressBar progressBar;

    public GetStartedFragment() {
        // Required empty public constructor
    }

    public static GetStartedFragment newInstance() {
        GetStartedFragment fragment = new GetStartedFragment();
        Bundle args = new Bundle();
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
        View view = inflater.inflate(R.layout.fragment_get_started, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.progressBar);
        view.findViewById(R.id.tvGetStarted).setOnClickListener(clicked -> {
            progressBar.setVisibility(View.VISIBLE);
            authListener.onGetStarted();
        });
        view.findViewById(R.id.activity_app_intro).setOnClickListener(clicked -> {
            devCount += 1;
            // The fifth tap opens LoginActivity, and the count returns to 0, so five more taps are
            // needed to open it again.
            if (devCount >= 5) {
                Bundle b = new Bundle();
                b.putBoolean("showBackNavigation", true);
                openActivity(LoginActivity.class, b);
                devCount = 0;
            }
        });
    }

    /**
     * Needs onViewCreated to have run, since progressBar is bound there.
     */
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

}
