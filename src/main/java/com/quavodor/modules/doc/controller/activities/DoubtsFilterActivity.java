/*
 * Lets the user choose a subject and a chapter and hands them back to the calling screen as an
 * activity result. Subjects are fetched from the server for the board and grade in the profile,
 * while chapters are built locally from the chosen subject's textbooks. Both spinners keep a
 * placeholder with id 0 at the top. The connect button checks subject, login, payment and chapter
 * in that order before returning an AnAFilterData and a freemium flag.
 */
package com.quavodor.modules.doc.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.ana.controller.adapters.SubjectSpinnerAdapter;
import com.quavodor.modules.ana.model.data.AnAFilterData;
import com.quavodor.modules.ana.model.data.SubjectData;
import com.quavodor.modules.ana.model.data.TextbookData;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.content.model.data.ChapterData;
import com.quavodor.modules.doc.controller.adapters.ChapterSpinnerAdapter;
import com.quavodor.modules.doc.model.manager.DocManager;
import com.quavodor.modules.doc.model.parser.DocParser;
import com.quavodor.modules.product.model.manager.ProductManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DoubtsFilterActivity extends BaseActivity implements OnAPIResponseListener {

    private Button buttonConnect;
    private Spinner spinnerSubject;
    private Spinner spinnerChapter;
    /**
     * Current spinner selections, where 0 means the placeholder or nothing chosen; the textbook id
     * comes from the chosen chapter row.
     */
    private int selectedSubjectId;
    private int selectedChapterId;
    private int selectedTextBookId;
    /**
     * Backing lists for the two spinner adapters; each is rebuilt in place and its adapter is set
     * again after every change.
     */
    private List<SubjectData> subjectDataList = new ArrayList<>();
    private ArrayList<ChapterData> chapterDataList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doubt_filter);
        initViews();
        initToolBar();
        getSubjectList();
    }

    /**
     * Needs the profile for its board and grade ids; without a profile no request is sent and the
     * subject spinner keeps only its placeholder. The reply arrives in onAPIResponse.
     */
    private void getSubjectList() {
        NewProfileData profileData =  QuavodorApplication.getInstance().getNewProfileData();
        if(profileData != null){
            showProgressDialog();
            int boardId = profileData.getBoardId();
            int gradeId = profileData.getGradeId();
            new DocManager(new DocParser(), DoubtsFilterActivity.this)
                    .getFilteredSubjects("req_tag_get_filtered_subjects",
                            String.valueOf(boardId), String.valueOf(gradeId));
        }

    }


    /**
     * Flattens the subject's textbooks into one list for the chapter spinner. Each textbook that
     * has chapters adds a header row, then copies of its chapters tagged with its textbook id;
     * textbooks without chapters are skipped. Rows are appended after the placeholder that
     * initChapterList leaves at index 0. Example: textbook A with chapters 1 and 2 and an empty
     * textbook B give Select Chapter, A, 1, 2.
     */
    private void getChapterList(SubjectData subjectData) {
        List<TextbookData> textbookDatas =  subjectData.getTextBookList();
        if (textbookDatas != null && textbookDatas.size() > 0) {
            for (int i = 0; i < textbookDatas.size(); i++) {

                List<ChapterData> chapterDatas = textbookDatas.get(i).getChapterDataList();

                if(chapterDatas!=null && chapterDatas.size()!=0) {
                    ChapterData mChapterData = new ChapterData();
                    mChapterData.setIsTextBook(true);
                    mChapterData.setTextBookName(textbookDatas.get(i).getName());
                    mChapterData.setTextbookId(textbookDatas.get(i).getTextbookId());
                    chapterDataList.add(mChapterData);
                    for (ChapterData chapterData : chapterDatas) {
                        mChapterData = new ChapterData();
                        mChapterData.setIsTextBook(false);
                        mChapterData.setChapterId(chapterData.getChapterId());
                        mChapterData.setChapterName(chapterData.getChapterName());
                        mChapterData.setTextbookId(textbookDatas.get(i).getTextbookId());
                        chapterDataList.add(mChapterData);
                    }
                }
            }
        }
        // The adapter is set even when no rows were added.
        setChapterAdapter();
    }


    private void setSubjectAdapter() {
        spinnerSubject.setAdapter(new SubjectSpinnerAdapter(DoubtsFilterActivity.this,
                R.layout.e_spinner_item , subjectDataList));
    }

    private void setChapterAdapter() {
        spinnerChapter.setAdapter(new ChapterSpinnerAdapter(DoubtsFilterActivity.this, R.layout
                .e_spinner_item , chapterDataList));
    }


    @Override
    public void onAPIResponse(AppData appData, String apiTag) {
        hideProgressDialog();
        if(appData != null && appData.isSucceeded()){
            switch (apiTag){
                // Both tags fill the subject list the same way, with the placeholder first and
                // then the server's subjects if there are any; successful replies for other tags
                // are ignored.
                case "req_tag_get_filtered_subjects":
                case "ASK_AND_ANSWER_SUBJECT":
                    List<SubjectData> tempList = (List<SubjectData>) appData.getData();
                    subjectDataList.clear();
                    SubjectData data = new SubjectData();
                    data.setSubjectId(0);
                    data.setName("Select Subject");
                    subjectDataList.add(data);
                    if(tempList!=null && tempList.size()>0) {
                        subjectDataList.addAll(tempList);
                    }
                    setSubjectAdapter();
                    break;
            }
        }else {
            handleCommonErrors(appData);
        }
    }

    @Override
    public void onInternalServerError(String apiTag, String failureLog) {
        hideProgressDialog();
        // The toast shows the request tag, not the failure log.
        showLongToast(apiTag);
    }

    @Override
    public void onAPIParsingException(JSONException exc, String apiTag) {
        hideProgressDialog();
        showLongToast(exc.getMessage());
    }


    private void initToolBar(){
        Toolbar toolbar = findViewById(R.id.anaFilterToolBar);
        // The close icon finishes without setting a result.
        toolbar.setNavigationIcon(R.drawable.input_cross);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoubtsFilterActivity.this.finish();
            }
        });
    }
    /**
     * Resets the chapter list to just its placeholder with id 0 and reattaches the adapter.
     */
    private void initChapterList() {
        chapterDataList.clear();
        ChapterData data = new ChapterData();
        data.setChapterId(0);
        data.setChapterName("Select Chapter");
        chapterDataList.add(data);
        setChapterAdapter();
    }

    /**
     * Resets the subject list to just its placeholder with id 0 and reattaches the adapter.
     */
    private void initSubjectList() {
        subjectDataList.clear();
        SubjectData data = new SubjectData();
        data.setSubjectId(0);
        data.setName("Select Subject");
        subjectDataList.add(data);
        setSubjectAdapter();
    }

    private void initViews() {
        spinnerSubject = findViewById(R.id.spinnerSubject);
        spinnerChapter = findViewById(R.id.spinnerChapter);
        buttonConnect = findViewById(R.id.bt_connect);

        initSubjectList();
        initChapterList();

        spinnerSubject.setOnItemSelectedListener(subjectSelectionListener);
        spinnerChapter.setOnItemSelectedListener(chapterSelectionListener);
        buttonConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDoneClick();
            }
        });
    }



    private AdapterView.OnItemSelectedListener subjectSelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            SubjectData data = (SubjectData) spinnerSubject.getSelectedItem();
            if (data != null) {
                selectedSubjectId = data.getSubjectId();
                initChapterList();
                if (data.getSubjectId() != 0)
                    getChapterList(data);
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private AdapterView.OnItemSelectedListener chapterSelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            ChapterData data = (ChapterData) spinnerChapter.getSelectedItem();
            if (data != null) {
                selectedChapterId = data.getChapterId();
                selectedTextBookId = data.getTextbookId();
                // A textbook header row cannot stay selected: the spinner jumps back to the
                // placeholder and reopens its dropdown so that a chapter is picked.
                if(data.getIsTextBook()){
                    spinnerChapter.setSelection(0);
                    spinnerChapter.performClick();
                }
            }

        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Checks in order that a subject is chosen, a user is logged in, the payment gate passes and a
     * chapter is chosen; only then is the filter returned with RESULT_OK.
     */
    public void onDoneClick() {
        if (selectedSubjectId == 0) {
            showLongToast("Please select a subject");
        } else {
            if (QuavodorApplication.getInstance().getLoggedInUserId() <= 0) {
                showLongToast("Session Expired");
                AppData appData = new AppData();
                // Error code 3 goes to the shared error handling along with the session toast.
                appData.setErrorCode(3);
                handleCommonErrors(appData);
            } else if (!SharedPrefUtils.isDOCFreemiumAllowed() && !new ProductManager().isPaidForDoubtsOnChat(selectedSubjectId)
                    && (SharedPrefUtils.getDoubtsOnChatConfigState()!=3)) {
                showPaidAlert();
            } else {
                if (selectedChapterId == 0) {
                    showLongToast("Please select a chapter");
                } else {
                    AnAFilterData anAFilterData = new AnAFilterData();
                    anAFilterData.setSelectedSubjectId(selectedSubjectId);
                    anAFilterData.setSelectedChapterId(selectedChapterId);
                    anAFilterData.setSelectedTextBookId(selectedTextBookId);
                    anAFilterData.setFilterApplied(true);
                    Intent intent = new Intent();
                    intent.putExtra("anAFilterData", anAFilterData);
                    // Example: with freemium allowed, the subject unpaid and config state 1, the
                    // gate above passes and true is sent; a paid subject sends false.
                    intent.putExtra("isFreemiumMode", getTrueFreemiumMode());

                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }
    /**
     * True only when freemium is allowed, the subject is unpaid and the config state is not 3,
     * that is, only when the freemium allowance alone let the gate pass.
     */
    private boolean getTrueFreemiumMode(){
        return SharedPrefUtils.isDOCFreemiumAllowed() && !new ProductManager().isPaidForDoubtsOnChat(selectedSubjectId)
                && (SharedPrefUtils.getDoubtsOnChatConfigState()!=3);
    }
    private void showPaidAlert()
    {
        showShortToast("showPaidAlert");
    }
}
