/*
 * Shows a test's instructions as HTML in a web view and passes taps on the next button to a host
 * listener. The instructions come in through the fragment arguments built by newInstance.
 * onViewCreated binds the views, wires the click listener and then loads the HTML. The network
 * callbacks hide the progress bar and show toasts, but only while getBaseActivity is non-null. The
 * host must call setOnFragmentInteractionListener, or next taps are dropped.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavodor.R;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.test.main_test.model.data.TestInstructionsData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;

import org.json.JSONException;

public class TestLauncherFragment extends TestBaseFragment implements View.OnClickListener, OnAPIResponseListener {
    private TextView btnNextQuestion;
    private TextView btnPreviousQuestion;
    private WebView wvQuestion;
    /**
     * Stays null until the host calls the setter, so onClick checks it before use.
     */
    private TestLauncherFragmentInteractionListener onFragmentInteractionListener;
    private ProgressBar progressBar;

    public TestLauncherFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle is expected to hold a serializable TestInstructionsData under the key
     * "passedInstructionData"; setArguments keeps it so a recreated fragment can read it again.
     */
    public static TestLauncherFragment newInstance(Bundle bundle) {
        TestLauncherFragment fragment = new TestLauncherFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOnFragmentInteractionListener(TestLauncherFragmentInteractionListener onFragmentInteractionListener) {
        this.onFragmentInteractionListener = onFragmentInteractionListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_launcher, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUi must run first, because setClickListener and setInstructionData both use the view
        // fields it assigns.
        initUi(view);
        setClickListener();
        setInstructionData();
    }

    private void initUi(View view) {
        btnNextQuestion = (TextView) view.findViewById(R.id.btnNextQuestion);
        btnPreviousQuestion = (TextView) view.findViewById(R.id.btnPreviousQuestion);

        // Only forward navigation is offered here: the previous button is hidden and never gets a
        // click listener.
        btnNextQuestion.setVisibility(View.VISIBLE);
        btnPreviousQuestion.setVisibility(View.GONE);

        wvQuestion = (WebView) view.findViewById(R.id.wvQuestion);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        initWebView(wvQuestion);
    }


    private void setClickListener() {
        btnNextQuestion.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the next button is registered with this listener, so every other id falls through
        // to the empty default.
        switch (v.getId()) {
            case R.id.btnNextQuestion: {
                if (onFragmentInteractionListener != null) {
                    onFragmentInteractionListener.onClickNextBtn();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onAPIResponse(AppData data, String requestTag) {
        // Skips the UI work when the fragment has no activity, which can happen when a response
        // arrives after detach.
        if (getBaseActivity() != null) {
            hideProgressBar(progressBar);
        }

        // A null response only hides the progress bar; failed responses go to the shared error
        // handling.
        if (data != null) {
            if (data.isSucceeded()) {
                switch (requestTag) {
                    case "request_tag_get_test_instructions": {
                        break;
                    }
                    default: {
                        break;
                    }
                }
            } else {
                handleCommonErrors(data);
            }
        }
    }

    @Override
    public void onInternalServerError(String errorMessage, String type) {
        // Returns early without an activity, so neither the progress bar nor the toast is touched
        // after detach.
        if (getBaseActivity() == null) {
            return;
        }

        hideProgressBar(progressBar);
        showShortToast(errorMessage);
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        if (getBaseActivity() == null) {
            return;
        }
        hideProgressBar(progressBar);
        showShortToast(e.getMessage());
    }

    @SuppressWarnings("unused")
    private void getTestInstructionData(){
        showProgressBar(progressBar);
        TestManager testManager = new TestManager(new TestParser(), this);
        testManager.getTestInstructions("request_tag_get_test_instructions", 434343434);
    }

    /**
     * With no arguments or no instruction object, a toast is shown and the method returns before
     * loading HTML or hiding the progress bar.
     */
    private void setInstructionData(){
        TestInstructionsData data = null;

        if(getArguments() != null){
            data = (TestInstructionsData) getArguments().getSerializable("passedInstructionData");
        }

        if(data == null){
            if(getBaseActivity() != null){
                getBaseActivity().showShortToast("Sorry! Something went wrong. Please try again later.");
            }
            return;
        }

        String instructions = data.getInstructions();
        loadHtmlInWebView(wvQuestion, instructions, null);
        hideProgressBar(progressBar);
    }

    /**
     * Implemented by the host to move on from the instructions to the test when next is tapped.
     */
    public interface TestLauncherFragmentInteractionListener {
        void onClickNextBtn();
    }
}
