/*
 * Shows how a user's answers in one test split by correctness and speed, using a report fetched
 * through TestManager. onCreate reads the testId, testUserId and subjectColorId extras, shows a
 * progress dialog and requests the time-wise report with this activity as listener. onAPIResponse
 * stores four question lists (correct and fast, correct and slow, incorrect and fast, incorrect
 * and slow) in fields, writes their sizes into the tiles and fills the circular bar with attempted
 * over total questions. Tapping a tile passes that tile's list, title and color to
 * TimeTakenReportDetailsActivity.
 */
package com.quavodor.modules.test.main_test.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.MLog;
import com.quavodor.modules.test.main_test.model.data.TestTimeReportData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;
import com.quavodor.modules.test.main_test.widget.CircleProgressBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class TimeTakenReportActivity extends BaseActivity implements OnAPIResponseListener,
        BaseActivity.onProgressDialogDismissListener {
    private static final String TAG="TimeTakenReportActivity";
    private TextView tvCorrectFast,tvCorrectandslow,tvinCorrectandfast,tvinCorrectandslow, tv_progress_bar_text;
    /**
     * These lists are filled only by onAPIResponse and are null until the report arrives, so tile
     * taps before then do nothing.
     */
    private ArrayList<TestTimeReportData> correctLessTimeTakenList;
    private ArrayList<TestTimeReportData> correctMoreTimeTakenList;
    private ArrayList<TestTimeReportData> wrongLessTimeTakenList;
    private ArrayList<TestTimeReportData> wrongMoreTimeTakenList;
    /**
     * Color resource id used to tint the toolbar and the progress bar. It must name a real color
     * resource, since getColor throws Resources.NotFoundException for the -1 default.
     */
    private int subjectColorId;
    private CircleProgressBar custom_progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isThisActivity10InchCompatible = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_time_taken_report_activity);
        // Read before setupToolbar and initializeView, because both of them tint views with it.
        subjectColorId = getIntent().getIntExtra("subjectColorId", -1);
        setupToolbar();
        initializeView();
        TestManager manager = new TestManager(new TestParser(), this);
        // The dialog is hidden again in onAPIResponse, onInternalServerError or onAPIParsingException.
        showProgressDialog();
        // Both ids default to -1 when the extra is absent. onAPIResponse handles a response only
        // when it carries the tag sent here.
        manager.doTimewiseReport("REQUEST_TAG_GET_TIMEREPORT", getIntent()
                .getIntExtra("testId", -1), getIntent().getIntExtra("testUserId", -1));
    }

    private void initializeView() {
        custom_progressBar = findViewById(R.id.custom_progressBar);
        tv_progress_bar_text = findViewById(R.id.tv_progress_bar_text);
        tvCorrectFast = findViewById(R.id.tvCorrectFast);
        tvCorrectandslow=findViewById(R.id.tvCorrectandslow);
        tvinCorrectandfast=findViewById(R.id.tvinCorrectandfast);
        tvinCorrectandslow=findViewById(R.id.tvinCorrectandslow);
        custom_progressBar.setColor(getResources().getColor(subjectColorId));

    // Each tile opens the details screen only when its list has entries. The list travels as a
    // Serializable under "slowandfast", which TimeTakenReportDetailsActivity reads back, together
    // with the tile title and the subject color.
    findViewById(R.id.cvCorrectFast).setOnClickListener( new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (correctLessTimeTakenList != null && correctLessTimeTakenList.size() > 0) {
                Intent intent = new Intent(TimeTakenReportActivity.this, TimeTakenReportDetailsActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("subjectColorId", subjectColorId);
                intent.putExtra("title", "Correct and Fast");
                bundle.putSerializable("slowandfast", correctLessTimeTakenList);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    });
    // Same pattern as the tile above, for the correct and slow list.
    findViewById(R.id.cvCorrectandslow).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (correctMoreTimeTakenList != null && correctMoreTimeTakenList.size() > 0) {
                Intent intent = new Intent(TimeTakenReportActivity.this, TimeTakenReportDetailsActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("subjectColorId", subjectColorId);
                intent.putExtra("title", "Correct and Slow");
                bundle.putSerializable("slowandfast", correctMoreTimeTakenList);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    });
    // Same pattern, for the incorrect and fast list.
    findViewById(R.id.cvinCorrectandfast).setOnClickListener( new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (wrongLessTimeTakenList != null && wrongLessTimeTakenList.size() > 0) {
                Intent intent = new Intent(TimeTakenReportActivity.this, TimeTakenReportDetailsActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("subjectColorId", subjectColorId);
                intent.putExtra("title", "Incorrect and Fast");
                bundle.putSerializable("slowandfast", wrongLessTimeTakenList);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    });

    // Same pattern, for the incorrect and slow list.
    findViewById(R.id.cvinCorrectandslow).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (wrongMoreTimeTakenList != null && wrongMoreTimeTakenList.size() > 0) {
                Intent intent = new Intent(TimeTakenReportActivity.this, TimeTakenReportDetailsActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("subjectColorId", subjectColorId);
                intent.putExtra("title", "Incorrect and Slow");
                bundle.putSerializable("slowandfast", wrongMoreTimeTakenList);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    });

    }
    @Override
    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(subjectColorId));
        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();

// Enable the Up button
        if (ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The toolbar's Up arrow closes this screen.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAPIResponse(AppData response, String requestTag) {
        // The dialog is hidden first, so it also goes away on failed or unmatched responses.
        hideProgressDialog();
        if (response != null && response.isSucceeded()) {

            if ("REQUEST_TAG_GET_TIMEREPORT".equals(requestTag)) {
                // The response data is a HashMap looked up with the autoboxed Integer keys 0 to 4.
                // A missing key yields a null list, which the checks below skip.
                HashMap hashMap = (HashMap) response.getData();
                correctLessTimeTakenList = (ArrayList<TestTimeReportData>) hashMap.get(0);
                correctMoreTimeTakenList = (ArrayList<TestTimeReportData>) hashMap.get(1);
                wrongLessTimeTakenList = (ArrayList<TestTimeReportData>) hashMap.get(2);
                wrongMoreTimeTakenList = (ArrayList<TestTimeReportData>) hashMap.get(3);
                ArrayList<TestTimeReportData> totalQuestionList = (ArrayList<TestTimeReportData>) hashMap.get(4);
                // Declared as float so the division below is not integer division: with 10 of 20
                // questions attempted, int math would give 0 instead of 0.5.
                float countAttemptedQuestion = 0;
                // A null or empty list leaves its tile text at the layout's value and adds nothing
                // to the attempted count.
                if (correctLessTimeTakenList != null && correctLessTimeTakenList.size() > 0) {
                    countAttemptedQuestion = countAttemptedQuestion + correctLessTimeTakenList.size();
                    tvCorrectFast.setText(""+correctLessTimeTakenList.size());
                }
                if (correctMoreTimeTakenList != null && correctMoreTimeTakenList.size() > 0) {
                    countAttemptedQuestion = countAttemptedQuestion + correctMoreTimeTakenList.size();
                    tvCorrectandslow.setText(""+correctMoreTimeTakenList.size());
                }
                if (wrongLessTimeTakenList != null && wrongLessTimeTakenList.size() > 0) {
                    countAttemptedQuestion = countAttemptedQuestion + wrongLessTimeTakenList.size();
                    tvinCorrectandfast.setText(""+wrongLessTimeTakenList.size());
                }
                if (wrongMoreTimeTakenList != null && wrongMoreTimeTakenList.size() > 0) {
                    countAttemptedQuestion = countAttemptedQuestion + wrongMoreTimeTakenList.size();
                    tvinCorrectandslow.setText(""+wrongMoreTimeTakenList.size());
                }
                // With no total list the progress is not updated, which also avoids dividing by
                // zero.
                if(totalQuestionList!=null && totalQuestionList.size()>0)
                {
                    float totalSize = totalQuestionList.size();
                    float percentage = countAttemptedQuestion / totalSize;
                    // For example, lists of 3, 2, 1 and 4 give 10 attempted; with 20 in total the
                    // percentage is 0.5, the bar gets 50 and the label reads "10/20 Attempts".
                    float percentageactual = 100*percentage;

                    custom_progressBar.setProgressWithAnimation(percentageactual);
                    MLog.e(TAG,"percentage"+percentage);
                    MLog.e(TAG," actuall percentage"+percentageactual);
                    tv_progress_bar_text.setText((int)countAttemptedQuestion+"/"+(int)totalSize+" Attempts");
                }

            }
        }
    }

    @Override
    public void onInternalServerError(String errorDescription,
                                      String requestTag) {
        hideProgressDialog();
        // An error shows the description as a toast and leaves the tiles unfilled; a parsing
        // failure below is only logged.
        showLongToast(errorDescription);
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String requestTag) {
        hideProgressDialog();
        MLog.e(TAG, "parsing exception " + jsonException);
    }

    @Override
    public void progressDialogDismissed() {

    }
}
