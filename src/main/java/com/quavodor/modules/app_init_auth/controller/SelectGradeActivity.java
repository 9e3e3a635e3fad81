/*
 * Shows the grades for one board and either saves the picked grade to the user's profile or
 * returns it to the calling screen. onCreate reads the flow type and board id from the intent,
 * builds the list view, then fills it from locally stored grades or requests them from the server.
 * Server replies come back through onAPIResponse, routed by request tag: "YOUR_GRADE" fills the
 * list and "UPDATE_USER_PROFILE_TAG" moves on to the next screen. gradeSelected handles a picked
 * grade according to navigationFlow, and every pick is reported to the analytics trackers through
 * setGradeSelectedEvents.
 */
package com.quavodor.modules.app_init_auth.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.app_init_auth.model.data.BoardData;
import com.quavodor.modules.app_init_auth.model.data.GradeData;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.singular.sdk.Singular;
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class SelectGradeActivity extends BaseActivity implements OnAPIResponseListener {

    private RecyclerView rvGrade;
    /**
     * 0 saves the grade on the server and 1 returns it to the caller as a result; gradeSelected
     * does nothing for any other value.
     */
    private int navigationFlow = 0;
    private BottomSheetDialog dialog;
    /**
     * Kept only when the intent has no extras at all; if extras exist but lack this key,
     * Bundle.getInt replaces it with 0.
     */
    private int selectedBoardId = 45;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        // initNavigationFlow must run before getGradeList, which uses selectedBoardId. initViews
        // must also come first, because with cached grades setAdapter runs at once and needs
        // rvGrade.
        initNavigationFlow();
        initViews();
        getGradeList();
        makeStatusBarDim();
    }

    private void initNavigationFlow() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt yields 0 for a missing key, so a missing flow_type selects the
            // server-save flow.
            navigationFlow = extras.getInt("flow_type");
            selectedBoardId = extras.getInt("selectedBoardId");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        WebEngage.get().analytics().screenNavigated("Signup_Grade_Select");
    }

    private void getGradeList() {
        //check for locally stored grades and if present then set adapter or else pull from server
        AuthManager authManager = new AuthManager(new AuthParser(), this);
        ArrayList<GradeData> gradeList = authManager.getGradeList();
        // A null or empty local list falls through to a server request.
        if (gradeList != null && gradeList.size() > 0) {
            setAdapter(gradeList);
        } else {
            showProgressDialog();
            // The request is built from a single board holding selectedBoardId, so the id string
            // sent is just that id, for example "45".
            ArrayList<BoardData> boardDataArrayList = new ArrayList<>();
            BoardData boardData = new BoardData();
            boardData.setBoardId(selectedBoardId);
            boardData.setBoardName("NEET PG");
            boardDataArrayList.add(boardData);
            if (boardDataArrayList.size() > 0) {
                // The progress dialog stays up until onAPIResponse or one of the error callbacks
                // hides it.
                new AuthManager(new AuthParser(boardDataArrayList), this).pullGradeFromServer("YOUR_GRADE", getCommaSepCurrIds(boardDataArrayList));
            } else {
                hideProgressDialog();
                showLongToast("Please select board first");
                finish();
            }
        }
    }

    /**
     * Joins board ids with commas and no trailing comma: ids 3, 7 and 9 give "3,7,9", one id 45
     * gives "45", and an empty list gives "".
     */
    public String getCommaSepCurrIds(ArrayList<BoardData> boardDataArrayList) {
        String currIds = "";

        for (int i = 0; i < boardDataArrayList.size(); i++) {
            if (i != boardDataArrayList.size() - 1)
                currIds += boardDataArrayList.get(i).getBoardId() + ",";
            else
                currIds += boardDataArrayList.get(i).getBoardId();
        }
        return currIds;
    }

    private void setAdapter(ArrayList<GradeData> gradeList) {

        // When the remote flag is on, a grade with id 24 and a remotely configured name is
        // appended to the end of the list passed in, so that list object itself grows by one.
        boolean isExtraGrade = FirebaseRemoteConfig.getInstance().getBoolean("show_extra_grade");
        if (isExtraGrade) {
            GradeData gradeData = new GradeData();
            gradeData.setGradeId(24);
            gradeData.setGradeName(FirebaseRemoteConfig.getInstance().getString("extra_grade_name"));
            gradeList.add(gradeData);
        }
        GradeAdapter gAdapter = new GradeAdapter(this, gradeList);
        rvGrade.setAdapter(gAdapter);
    }

    private void initViews() {
        setContentView(R.layout.activity_select_grade);
        rvGrade = findViewById(R.id.rvGrade);

        // The list's size does not depend on its contents, so RecyclerView can skip re-measuring
        // it when items change.
        rvGrade.setHasFixedSize(true);
        rvGrade.setLayoutManager(new LinearLayoutManager(this));

    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        // Hidden first so that the dialog closes on success and on failure alike.
        hideProgressDialog();
        /**
         * Check whether request was succeed or not
         * if Success then proceeding.. else send control to base method
         *
         */
        if (appData != null && appData.isSucceeded()) {
            /**
             * check for the request tag and accordingly do the task
             */
            switch (requestTag) {
                case "YOUR_GRADE": {
                    // Unchecked cast that relies on the parser returning an ArrayList of
                    // GradeData; a null or empty list leaves the view without an adapter.
                    ArrayList<GradeData> gradeList = (ArrayList<GradeData>) appData.getData();
                    if (gradeList != null && gradeList.size() > 0) {
                        setAdapter(gradeList);
                    }
                    break;
                }
                case "UPDATE_USER_PROFILE_TAG": {
                    // After the profile update, where to go next is decided from the app-wide
                    // profile data.
                    NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
                    new AppNavigationManager().navigate(this, newProfileData);
                    break;
                }
            }
        } else {
            // Failed responses, including a null appData, go to the base class's common error
            // handling.
            handleCommonErrors(appData);
        }


    }

    @Override
    public void onInternalServerError(String message, String requestTag) {
        hideProgressDialog();
        showLongToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException parsingError, String requestTag) {
        hideProgressDialog();
        showLongToast(parsingError.getMessage());
    }


    public void gradeSelected(GradeData gradeData) {
        if (gradeData != null) {
            // Only spaces are replaced: a grade named "Class 10" gives the event
            // "Class_10_SELECTED".
            String eventName = gradeData.getGradeName().replaceAll(" ", "_") + "_SELECTED";
            switch (navigationFlow) {
                case 0:
                    // Grade 24 first asks for free-text course details in a bottom sheet; other
                    // grades are saved right away.
                    if (gradeData.getGradeId() == 24) {
                        showBottomSheetDialog(eventName, gradeData.getGradeId());
                    } else {
                        setGradeSelectedEvents(eventName, null);
                        updateGradeIdOnServer(gradeData.getGradeId());
                    }
                    break;
                case 1:
                    setGradeSelectedEvents(eventName, null);

                    // No server call in this flow; the caller receives both the board id and the
                    // grade id.
                    Intent intent = new Intent();
                    intent.putExtra("selectedBoardId", selectedBoardId);
                    intent.putExtra("selectedGradeId", gradeData.getGradeId());
                    setResult(Activity.RESULT_OK, intent);
                    finish();

                    break;
            }
        }
    }

    private void updateGradeIdOnServer(int gradeId) {
        // Both ids are sent as strings; the board id is the one from the intent or the default.
        Map<String, String> params = new HashMap<>();
        params.put("curriculum_id", selectedBoardId+"");
        params.put("grade_id", gradeId+"");
        showProgressDialog();
        // The reply arrives in onAPIResponse with tag "UPDATE_USER_PROFILE_TAG", which triggers
        // navigation.
        new AuthManager(new AuthParser(), this).updateProfile("UPDATE_USER_PROFILE_TAG", params,
                QuavodorApplication.getInstance().getLoggedInUserId());
    }

    public void showBottomSheetDialog(String eventName, int gradeId) {
        // bottom sheet dialog
        View view = getLayoutInflater().inflate(R.layout.dialog_add_grade, null);
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        // Not cancelable, so only the two buttons close the sheet.
        dialog.setCancelable(false);
        dialog.setContentView(view);
        EditText etGradeName = view.findViewById(R.id.etGradeName);
        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that is empty or only whitespace is rejected and the sheet stays open.
                if (etGradeName.getText().toString().trim().equals("")) {
                    showShortToast("Please provide your Course Details");
                } else {
                    // selected successfully
                    dialog.dismiss();
                    // Only the grade id goes to the server; the typed text reaches only the
                    // analytics bundle and the user attribute.
                    updateGradeIdOnServer(gradeId);
                    Bundle bundle = new Bundle();
                    bundle.putString("other_than_doctor", etGradeName.getText().toString());
                    setGradeSelectedEvents(eventName, bundle);
                    WebEngage.get().user().setAttribute("other_than_doctor", etGradeName.getText().toString());

                }

            }
        });

        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling records nothing, so the user can pick a grade again.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void setGradeSelectedEvents(String eventName, Bundle bundle) {
        // With no bundle, the Firebase event is sent without parameters; either way the same event
        // name also goes to Singular and WebEngage.
        if (bundle != null) {
            sendFireBaseAnalyticsEvent(eventName, bundle);
        } else {
            sendFireBaseAnalyticsEvent(eventName);
        }
        Singular.event(eventName);
        AppUtils.trackWebEngageEvent(eventName);
    }

}
