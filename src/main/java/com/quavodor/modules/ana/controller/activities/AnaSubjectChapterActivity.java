/*
 * Lets the user pick a subject and then a chapter from two spinners filled by API calls, and
 * returns that choice to the caller once a question-ask limit check passes. onCreate attaches the
 * spinners and requests subjects, and every response, for subjects, chapters or the limit, comes
 * back through onAPIResponse keyed by its request code. Picking a real subject resets the chapter
 * spinner and fetches that subject's chapters. These are flattened into one list with a header row
 * for each textbook. The spinner listeners write the selection fields, which onDoneClick checks
 * and startQuestionAskFlow packs into AnAFilterData for setResult.
 */
package com.quavodor.modules.ana.controller.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.ana.controller.adapters.ChapterSpinnerAdapter;
import com.quavodor.modules.ana.controller.adapters.SubjectSpinnerAdapter;
import com.quavodor.modules.ana.model.data.AnAFilterData;
import com.quavodor.modules.ana.model.data.SubjectData;
import com.quavodor.modules.ana.model.data.TextbookData;
import com.quavodor.modules.ana.model.data.UserQuestionAskLimitData;
import com.quavodor.modules.ana.model.manager.AnAManager;
import com.quavodor.modules.ana.model.manager.AskAnswerManager;
import com.quavodor.modules.ana.model.parser.AnaParser;
import com.quavodor.modules.ana.model.parser.AskAnswerParser;
import com.quavodor.modules.content.model.data.ChapterData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AnaSubjectChapterActivity extends BaseActivity implements OnAPIResponseListener, DialogInterface.OnClickListener {

    private Spinner spinnerSubject, spinnerChapter;
    /**
     * The code always puts a placeholder with subject id 0 at index 0, ahead of any subjects from
     * the server.
     */
    private List<SubjectData> subjectDataList = new ArrayList<>();
    private ArrayList<ChapterData> chapterDataList = new ArrayList<>();
    private String selSubjectName, selChapterName;
    private String selTextbookName;
    /**
     * These stay 0 until a spinner listener writes them, and onDoneClick reads 0 as nothing
     * chosen.
     */
    private int selectedSubjectId, selectedChapterId, selectedTextBookId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ana_subject_chapter);
        // initViews must run first, because the subject response calls setSubjectAdapter, which
        // needs spinnerSubject to be assigned.
        initViews();
        initToolBar();
        getSubjectList();
    }

    private void getSubjectList() {
        // Without profile data no request is sent, so the subject spinner keeps only its
        // placeholder row.
        if (QuavodorApplication.getInstance().getNewProfileData() != null) {
            showProgressDialog();
            AskAnswerManager subjectManager = new AskAnswerManager(new AskAnswerParser(), this);
            subjectManager.getAnaSubjects("ASK_AND_ANSWER_SUBJECT");
        }
    }

    @Override
    public void onAPIResponse(AppData result, String apiUniqueCode) {
        hideProgressDialog();
        // A null or failed result goes to handleCommonErrors; the progress dialog is hidden before
        // any branch, including errors.
        if (result == null || !result.isSucceeded()) {
            handleCommonErrors(result);
            return;
        }
        // One listener serves three requests, so the request code passed to each manager call
        // picks the handler here.
        switch (apiUniqueCode) {
            case "ASK_AND_ANSWER_SUBJECT":
                List<SubjectData> subjectDataList1 = (List<SubjectData>) result.getData();
                // The list is rebuilt as placeholder plus server items, so a null or empty
                // response leaves only the placeholder.
                subjectDataList.clear();

                SubjectData selectSubject = new SubjectData();
                selectSubject.setSubjectId(0);
                selectSubject.setName("Select Subject");
                subjectDataList.add(selectSubject);

                if (subjectDataList1 != null && (subjectDataList1.size() > 0)) {
                    subjectDataList.addAll(subjectDataList1);
                }
                setSubjectAdapter();
                break;
            case "ASK_AND_ANSWER_CHAPTERS":
                setChapterList((List<TextbookData>) result.getData());
                break;
            case "GET_USER_QUESTION_ASK_LIMIT":
                onUserQuestionAskLimitAPIResponse(result);
                break;
            default:
                break;
        }
    }

    @Override
    public void onInternalServerError(String message, String apiUniqueCode) {
        hideProgressDialog();
        showLongToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String apiUniqueCode) {
        hideProgressDialog();
        showLongToast(e.getMessage());
    }

    private void initViews() {
        spinnerSubject = (Spinner) findViewById(R.id.spinnerSubject);
        spinnerChapter = (Spinner) findViewById(R.id.spinnerChapter);
        // Both spinners get a placeholder row before the listeners are attached.
        initSubjectList();
        initChapterList();
        spinnerSubject.setOnItemSelectedListener(subjectSelectionListener);
        spinnerChapter.setOnItemSelectedListener(chapterSelectionListener);
    }

    private void setSubjectAdapter() {
        spinnerSubject.setAdapter(new SubjectSpinnerAdapter(this, R.layout.e_spinner_item, subjectDataList));
    }

    private void setChapterAdapter() {
        spinnerChapter.setAdapter(new ChapterSpinnerAdapter(this, R.layout.e_spinner_item, chapterDataList));
    }

    private void initChapterList() {
        // Each rebuild starts from just the placeholder, so chapters from an earlier subject never
        // carry over.
        chapterDataList.clear();
        ChapterData chapterData = new ChapterData();
        chapterData.setChapterId(0);
        chapterData.setChapterName("Select Chapter");
        chapterDataList.add(chapterData);
        setChapterAdapter();
    }

    private void initSubjectList() {
        subjectDataList.clear();
        SubjectData subjectData = new SubjectData();
        subjectData.setSubjectId(0);
        subjectData.setName("Select Subject");
        subjectDataList.add(subjectData);
        setSubjectAdapter();
    }

    private AdapterView.OnItemSelectedListener subjectSelectionListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            SubjectData subjectData = (SubjectData) spinnerSubject.getSelectedItem();
            if (subjectData != null) {
                selectedSubjectId = subjectData.getSubjectId();
                selSubjectName = subjectData.getName();
                // The chapter spinner is reset on every subject pick, and a subject id of 0 (the
                // placeholder) sends no chapter request.
                initChapterList();
                if (subjectData.getSubjectId() != 0) {
                    getChapterListNew(subjectData);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.anaFilterToolBar);
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private AdapterView.OnItemSelectedListener chapterSelectionListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            ChapterData chapterData = (ChapterData) spinnerChapter.getSelectedItem();
            if (chapterData != null) {
                // The fields are copied before the header check, so a textbook header row also
                // overwrites them before the spinner is moved back to the placeholder.
                selectedChapterId = chapterData.getChapterId();
                selectedTextBookId = chapterData.getTextbookId();
                selChapterName = chapterData.getChapterName();
                selTextbookName = chapterData.getTextbookName();
                // Textbook headers are not selectable; reset and reopen the dropdown
                if (chapterData.getIsTextBook()) {
                    spinnerChapter.setSelection(0);
                    spinnerChapter.performClick();
                    return;
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * The reply arrives in onAPIResponse under "ASK_AND_ANSWER_CHAPTERS" and is passed to
     * setChapterList.
     */
    private void getChapterListNew(SubjectData subjectData) {
        showProgressDialog();
        AskAnswerManager subjectManager = new AskAnswerManager(new AskAnswerParser(), this);
        subjectManager.getAnaChapters("ASK_AND_ANSWER_CHAPTERS", subjectData.getSubjectId());
    }

    /**
     * For example, textbook A with chapters c1 and c2 and textbook B with no chapters gives
     * [placeholder, header A, c1, c2]; B adds nothing because a header is only added when its
     * chapter list is non-empty.
     */
    private void setChapterList(List<TextbookData> textbookDataList) {
        initChapterList();
        if (textbookDataList != null && textbookDataList.size() > 0) {
            for (int i = 0; i < textbookDataList.size(); i++) {
                List<ChapterData> chapterDataList1 = textbookDataList.get(i).getChapterDataList();
                if (chapterDataList1 != null && chapterDataList1.size() != 0) {
                    ChapterData chapterData = new ChapterData();
                    chapterData.setIsTextBook(true);
                    chapterData.setTextBookName(textbookDataList.get(i).getName());
                    chapterData.setTextbookId(textbookDataList.get(i).getTextbookId());
                    chapterDataList.add(chapterData);
                    for (ChapterData chapData : chapterDataList1) {
                        ChapterData chapterData1 = new ChapterData();
                        chapterData1.setIsTextBook(false);
                        chapterData1.setChapterId(chapData.getChapterId());
                        chapterData1.setChapterName(chapData.getChapterName());
                        // Each chapter row carries its textbook's id and name, so selecting it
                        // fills selectedTextBookId and selTextbookName as well.
                        chapterData1.setTextbookId(textbookDataList.get(i).getTextbookId());
                        chapterData1.setTextBookName(textbookDataList.get(i).getName());
                        chapterDataList.add(chapterData1);
                    }
                }
            }
        }
        setChapterAdapter();
    }

    public void onDoneClick(View v) {
        // Both ids must be non-zero, which rules out the placeholders; only then is the ask limit
        // requested.
        if (selectedSubjectId == 0) {
            showLongToast("Please a select subject");
            return;
        }
        if (selectedChapterId == 0) {
            showLongToast("Please a select chapter");
            return;
        }
        getUserQuestionAskLimit();
    }

    private void getUserQuestionAskLimit() {
        showProgressDialog();
        AnAManager anAManager = new AnAManager(new AnaParser(), this);
        // The limit is looked up by subject id only; the chapter plays no part in it.
        anAManager.getUserQuestionAskLimit("GET_USER_QUESTION_ASK_LIMIT", selectedSubjectId);
    }

    private void onUserQuestionAskLimitAPIResponse(AppData result) {
        // The limit data is the result object itself, not the value from getData.
        UserQuestionAskLimitData userQuestionAskLimitData = (UserQuestionAskLimitData) result;
        if (userQuestionAskLimitData.isDisplayMessageStatus()) {
            // This activity is the dialog's button listener, so the user's choice is handled in
            // onClick.
            showPopupMessage(userQuestionAskLimitData.getMessage(), "Heads Up", "Continue", "Cancel", this, this);
        } else {
            startQuestionAskFlow();
        }
    }

    /**
     * Packs the chosen ids and names, marks the filter as applied, and returns them to the caller
     * with RESULT_OK.
     */
    private void startQuestionAskFlow() {
        AnAFilterData anAFilterData = new AnAFilterData();
        anAFilterData.setSelectedSubjectId(selectedSubjectId);
        anAFilterData.setSubjectName(selSubjectName);
        anAFilterData.setSelectedChapterId(selectedChapterId);
        anAFilterData.setChapterName(selChapterName);
        anAFilterData.setSelectedTextBookId(selectedTextBookId);
        anAFilterData.setTextbookName(selTextbookName);
        anAFilterData.setFilterApplied(true);

        Intent intent = new Intent();
        intent.putExtra("anAFilterData", anAFilterData);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // -1 is DialogInterface.BUTTON_POSITIVE; any other button cancels and returns
        // RESULT_CANCELED with no selection.
        if (which == -1) {
            startQuestionAskFlow();
        } else {
            dialog.cancel();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

}
