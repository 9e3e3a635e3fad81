/*
 * Shows a test's instructions before it starts. onViewCreated finds the views, wires the Next
 * button and fills them from the "passedInstructionData" argument: question count, a time text and
 * the instruction HTML, or a fallback layout when there is no HTML. The time comes from the
 * attempt history's remaining time when an attempt is passed, otherwise from the test duration.
 * Next is the only wired button and forwards to FragmentInteractionListener, which onAttach takes
 * from the host context, so the host must implement it.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavodor.R;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestInstructionsData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

public class TestInstructionFragment extends TestBaseFragment implements View.OnClickListener , OnAPIResponseListener {
    private FragmentInteractionListener fragmentInteractionListener;
    private TextView btnNextQuestion;
    private TextView btnPreviousQuestion;
    private LinearLayout llInstructions;
    private WebView wvInstructions;
    private ProgressBar progressBar;
    private TextView tvNoOfQues, tvTime;

    public void setFragmentInteractionListener(FragmentInteractionListener fragmentInteractionListener) {
        this.fragmentInteractionListener = fragmentInteractionListener;
    }

    public static TestInstructionFragment newInstance(Bundle bundle) {
        TestInstructionFragment fragment = new TestInstructionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_launcher, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUi(view);
        setClickListener();
        setTestInstructionData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement the interface; a later
        // setFragmentInteractionListener call replaces this value.
        fragmentInteractionListener = (FragmentInteractionListener)context;
    }

    private void initUi(View view) {
        btnNextQuestion = view.findViewById(R.id.btnNextQuestion);
        btnPreviousQuestion= view.findViewById(R.id.btnPreviousQuestion);
        // Only Next is shown on this screen; Previous is hidden and gets no listener.
        btnNextQuestion.setVisibility(View.VISIBLE);
        btnPreviousQuestion.setVisibility(View.GONE);

        wvInstructions = view.findViewById(R.id.wvInstructions);
        llInstructions = (LinearLayout)view.findViewById(R.id.llInstructions);
        progressBar = view.findViewById(R.id.progressBar);
        tvNoOfQues = view.findViewById(R.id.tvNoOfQues);
        tvTime = view.findViewById(R.id.tvTime);
        // Applies the base WebView settings, so JavaScript is on for the instruction HTML.
        initWebView(wvInstructions);
    }

    private void setClickListener() {
        btnNextQuestion.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNextQuestion: {
                if (fragmentInteractionListener != null) {
                    fragmentInteractionListener.onClickNextBtn();
                }
                break;
            }
        }
    }

    private void setTestInstructionData() {
        TestInstructionsData testInstructionsData =  getTestInstructionData();
        // Missing instruction data leaves the screen as inflated, with only a toast when an
        // activity is attached.
        if(testInstructionsData == null){
            if(getBaseActivity()!=null){
                getBaseActivity().showShortToast("Sorry! Something went wrong. Please try again later.");
            }
            return;
        }

        Bundle bundle = getArguments();
        if(bundle!=null) {
            AttemptHistoryData attemptHistoryData = (AttemptHistoryData) bundle.getSerializable("attemptHistory");
            int categoryId = bundle.getInt("testCategory", -1);

            if (attemptHistoryData != null) {
                // The remaining time goes straight to calculateTime, which takes seconds.
                calculateTime(attemptHistoryData.getTime_left());
            } else {
                // this category's duration is already given in seconds
                if (categoryId ==  5) {
                    calculateTime(testInstructionsData.getDuration());

                }else {
                    // Other categories give minutes, so a duration of 90 becomes 5400 seconds.
                    calculateTime(testInstructionsData.getDuration() * 60);

                }

            }
        }


        tvNoOfQues.setText(""+testInstructionsData.getNoOfQuestions());

        String testInstruction = testInstructionsData.getInstructions();
        if(!TextUtils.isEmpty(testInstruction) && !testInstruction.equalsIgnoreCase(null) ){
            llInstructions.setVisibility(View.GONE);
            wvInstructions.setVisibility(View.VISIBLE);
            try {
                // URLEncoder writes spaces as "+" and a literal plus as "%2B", so replacing "+"
                // afterwards restores only the spaces, and loadData receives percent-encoded HTML.
                String unencodedHtml = URLEncoder.encode( testInstructionsData.getInstructions(),  "utf-8");
                String encodedHtml = unencodedHtml.replaceAll("\\+", " ");
                wvInstructions.loadData(encodedHtml, "text/html; charset=UTF-8", null);
            }catch (UnsupportedEncodingException exp){
                exp.printStackTrace();
            }

        }else {
            llInstructions.setVisibility(View.VISIBLE);
            wvInstructions.setVisibility(View.GONE);
        }

        hideProgressBar(progressBar);


    }

    /**
     * Splits seconds into hours, minutes and seconds: 5400 gives 1 hour, 30 min and 0 sec, shown
     * as "01 hour 30 min " because zero parts are dropped.
     */
    private void calculateTime(int duration){
        int sec, min, hour;
        sec = duration % 60;
        duration  = duration /60;
        min = duration % 60;
        hour = duration/60;
        tvTime.setText(getPaddedString(hour, " hour ") + getPaddedString(min, " min ")+getPaddedString(sec, " secs "));
    }

    /**
     * Zero or negative parts give an empty string; values below 10 get a leading zero, so 5 with "
     * min " becomes "05 min ".
     */
    private synchronized String getPaddedString(int time , String suffix){
        if(time <= 0) return "";
        String paddedString = "";
        if(time < 10){
            paddedString+= "0";
        }

        paddedString += (time+suffix);
        return paddedString;
    }

    private TestInstructionsData getTestInstructionData() {
        return getArguments() == null ? null : (TestInstructionsData) getArguments()
                .getSerializable("passedInstructionData");
    }

    /**
     * This and the next two API callbacks do nothing here.
     */
    @Override
    public void onInternalServerError(String errorTitle, String errorCause) {

    }

    @Override
    public void onAPIParsingException(JSONException e, String packetContent) {

    }

    @Override
    public void onAPIResponse(AppData appData, String format) {

    }

    public interface FragmentInteractionListener {
        void onClickNextBtn();
    }

}
