/*
 * Lets the user pick a grade, subject and chapter, then hands the choice back to the caller as an
 * AnAFilterData result. The selections cascade: choosing a grade clears and reloads subjects, and
 * choosing a subject clears and reloads chapters. That data comes from manager classes that answer
 * through onAPIResponse, keyed by event tag. The AnAFilterData passed in is both input and output.
 * When its filter-applied flag is set, its stored lists and ids are restored, and the flag briefly
 * mutes the grade and subject listeners. Applying writes every list and id back and returns
 * RESULT_OK.
 */
package com.quavodor.modules.ana.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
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
import com.quavodor.modules.ana.controller.adapters.ChapterSpinnerAdapter;
import com.quavodor.modules.ana.controller.adapters.GradeSpinnerAdapter;
import com.quavodor.modules.ana.controller.adapters.SubjectSpinnerAdapter;
import com.quavodor.modules.ana.model.data.AnAFilterData;
import com.quavodor.modules.ana.model.data.SubjectData;
import com.quavodor.modules.ana.model.data.TextbookData;
import com.quavodor.modules.ana.model.manager.AskAnswerManager;
import com.quavodor.modules.ana.model.parser.AskAnswerParser;
import com.quavodor.modules.app_init_auth.AuthConstant;
import com.quavodor.modules.app_init_auth.model.data.BoardData;
import com.quavodor.modules.app_init_auth.model.data.GradeData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.content.model.data.ChapterData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AnAFilterActivity extends BaseActivity implements OnAPIResponseListener {

    /**
     * Comes from the intent extra or is created empty. Its isFilterApplied flag doubles as a guard
     * that stops the grade and subject listeners from clearing lists.
     */
    private AnAFilterData anAFilterData;

    private List<BoardData> boardDataList = new ArrayList<>();
    private List<GradeData> gradeDataList = new ArrayList<>();
    /**
     * After the init methods run, each list holds an id-0 placeholder at index 0. Server data is
     * appended after it, while restored data replaces the list entirely.
     */
    private List<SubjectData> subjectDataList = new ArrayList<>();
    private ArrayList<ChapterData> chapterDataList = new ArrayList<>();

    private Spinner spinnerGrade;
    private Spinner spinnerSubject;
    private Spinner spinnerChapter;
    private Button resetFilter;

    /**
     * Default board id. onCreate builds a BoardData with this same id when no filter is restored.
     */
    private int selectedBoardId = 45;
    /**
     * Written by the selection listeners and copied into anAFilterData by applyFilter. A value of
     * 0 means the placeholder or "All" entry was chosen.
     */
    int selectedGradeId;
    int selectedSubjectId;
    int selectedChapterId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ana_filter);

        Intent intent = getIntent();
        // Null when the caller sent no extra; the fallback below then starts with no filter
        // applied.
        anAFilterData = intent.getParcelableExtra("anAFilterData");

        if (anAFilterData == null) {
            anAFilterData = new AnAFilterData();
        }

        // initViews must run before restoreOldFilter or getGradeList, because both call setAdapter
        // and setSelection on the spinners it looks up.
        initViews();
        initToolBar();

        // With a saved filter, the lists come from the stored data and no request is made.
        // Otherwise the default board's grades are loaded, and the grade listener then chains on
        // to subjects and chapters.
        if (anAFilterData.isFilterApplied()) {
            resetFilter.setVisibility(View.VISIBLE);
            restoreOldFilter();
        } else {
            BoardData boardData = new BoardData();
            boardData.setBoardId(45);
            boardData.setBoardName(AuthConstant.BOARD_NAME);
            getGradeList(boardData);
        }

    }

    /**
     * Runs while isFilterApplied is still true, so its setSelection calls do not trigger subject
     * or chapter reloads. The steps go grade, subject, chapter, matching the order of the cascade.
     */
    private void restoreOldFilter() {
        boardDataList = anAFilterData.getBoardDataList();
        selectedBoardId = anAFilterData.getSelectedBoardId();

        gradeDataList = anAFilterData.getGradeDataList();
        selectedGradeId = anAFilterData.getSelectedGradeId();
        setGradeAdapter();
        // If the stored grade id is not in the list, the lookup returns 0 and the first entry is
        // selected.
        spinnerGrade.setSelection(getGradeDataPosition(selectedGradeId));

        subjectDataList = anAFilterData.getSubjectDataList();
        selectedSubjectId = anAFilterData.getSelectedSubjectId();
        setSubjectAdapter();
        spinnerSubject.setSelection(getSubjectDataPosition(selectedSubjectId));

        chapterDataList = anAFilterData.getChapterDataList();
        selectedChapterId = anAFilterData.getSelectedChapterId();
        setChapterAdapter();
        spinnerChapter.setSelection(getAnAChapterDataPosition(selectedChapterId));

        // Keep the selection listeners from resetting the restored lists while the spinners settle
        spinnerChapter.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 2000 ms the flag is cleared, so later user changes cascade normally again.
                anAFilterData.setFilterApplied(false);
            }
        }, 2000);
    }

    private int getBoardDataPosition(int boardId) {
        int boardDataPosition = 0;
        for (int count = 0; count < boardDataList.size(); count++) {
            if (boardDataList.get(count).getBoardId() == boardId) {
                boardDataPosition = count;
                break;
            }
        }
        return boardDataPosition;
    }

    /**
     * Scans in order and returns the first matching index, or 0 when the id is absent or the list
     * is empty. The subject and chapter lookups below work the same way.
     */
    private int getGradeDataPosition(int gradeId) {
        int gradeDataPosition = 0;
        for (int count = 0; count < gradeDataList.size(); count++) {
            if (gradeDataList.get(count).getGradeId() == gradeId) {
                gradeDataPosition = count;
                break;
            }
        }
        return gradeDataPosition;
    }

    private int getSubjectDataPosition(int subjectId) {
        int subjectDataPosition = 0;
        for (int count = 0; count < subjectDataList.size(); count++) {
            if (subjectDataList.get(count).getSubjectId() == subjectId) {
                subjectDataPosition = count;
                break;
            }
        }
        return subjectDataPosition;
    }

    private int getAnAChapterDataPosition(int chapterId) {
        int chapterDataPosition = 0;
        for (int count = 0; count < chapterDataList.size(); count++) {
            if (chapterDataList.get(count).getChapterId() == chapterId) {
                chapterDataPosition = count;
                break;
            }
        }
        return chapterDataPosition;
    }

    private void selectDefaultBoard() {

    }

    /**
     * Takes the grade id from the current profile. It is skipped while a filter is being restored,
     * so the saved grade is not overwritten.
     */
    private void selectDefaultGrade() {
        if (!anAFilterData.isFilterApplied()) {
            int gradeId = QuavodorApplication.getInstance().getNewProfileData().getGradeId();
            spinnerGrade.setSelection(getGradeDataPosition(gradeId));
        }
    }

    private void getBoardList() {
        AuthManager authManager = new AuthManager(new AuthParser(), this);
        ArrayList<BoardData> localData = authManager.getBoardList();
        if (localData != null && localData.size() > 0) {
            boardDataList.addAll(localData);
            setBoardAdapter();
            selectDefaultBoard();
        } else {
            showProgressDialog();
            authManager.pullBoardFromServer("YOUR_BOARD");
        }
    }

    /**
     * Uses cached grades when there are any. Otherwise it passes the board to a new AuthParser and
     * requests grades under tag YOUR_GRADE, which arrive later in onAPIResponse. In both cases the
     * grades are appended after the Select Grade placeholder.
     */
    private void getGradeList(BoardData boardData) {
        AuthManager authManager = new AuthManager(new AuthParser(), this);
        List<GradeData> localData = authManager.getAllGradesOfABoard(boardData.getBoardId());
        if (localData != null && localData.size() > 0) {
            gradeDataList.addAll(localData);
            setGradeAdapter();
            selectDefaultGrade();
        } else {
            showProgressDialog();
            ArrayList<BoardData> dataList = new ArrayList<>();
            dataList.add(boardData);
            AuthManager manager = new AuthManager(new AuthParser(dataList), this);
            manager.pullGradeFromServer("YOUR_GRADE", boardData.getBoardId() + "");
        }
    }

    /**
     * Does nothing when there is no profile. Otherwise the subjects come back under tag
     * ASK_AND_ANSWER_SUBJECT.
     */
    private void getSubjectList() {
        if (QuavodorApplication.getInstance().getNewProfileData() != null) {
            showProgressDialog();
            AskAnswerManager adManager = new AskAnswerManager(new AskAnswerParser(), this);
            adManager.getAnaSubjects("ASK_AND_ANSWER_SUBJECT");
        }
    }

    /**
     * Rebuilds the chapter list from scratch: All Chapters comes first, then, for each textbook
     * with chapters, a header entry followed by copies of its chapters tagged with the textbook
     * id. Textbook A with c1 and c2, plus textbook B with none, gives All Chapters, A, c1, c2, and
     * B is left out.
     */
    private void setChapterList(List<TextbookData> textbookData) {
        initChapterList();
        if (textbookData != null && textbookData.size() > 0) {
            for (int count = 0; count < textbookData.size(); count++) {
                List<ChapterData> chapterData = textbookData.get(count).getChapterDataList();
                if (chapterData != null && chapterData.size() != 0) {
                    // Textbook header entry followed by its chapters
                    ChapterData chapterDataTemp1 = new ChapterData();
                    chapterDataTemp1.setIsTextBook(true);
                    chapterDataTemp1.setTextBookName(textbookData.get(count).getName());
                    chapterDataTemp1.setTextbookId(textbookData.get(count).getTextbookId());
                    chapterDataList.add(chapterDataTemp1);
                    for (ChapterData item : chapterData) {
                        ChapterData chapterDataTemp = new ChapterData();
                        chapterDataTemp.setIsTextBook(false);
                        chapterDataTemp.setChapterId(item.getChapterId());
                        chapterDataTemp.setChapterName(item.getChapterName());
                        chapterDataTemp.setTextbookId(textbookData.get(count).getTextbookId());
                        chapterDataList.add(chapterDataTemp);
                    }

                }
            }
        }
        setChapterAdapter();
    }

    private void setBoardAdapter() {

    }

    /**
     * Each call replaces the spinner's adapter with a new one over the current gradeDataList, so
     * callers invoke it after every change to that list.
     */
    private void setGradeAdapter() {
        GradeSpinnerAdapter gradeSpinnerAdapter = new GradeSpinnerAdapter(this, R.layout.e_spinner_item, gradeDataList);
        spinnerGrade.setAdapter(gradeSpinnerAdapter);
    }

    private void setSubjectAdapter() {
        SubjectSpinnerAdapter subjectSpinnerAdapter = new SubjectSpinnerAdapter(this, R.layout.e_spinner_item, subjectDataList);
        spinnerSubject.setAdapter(subjectSpinnerAdapter);
    }

    private void setChapterAdapter() {
        ChapterSpinnerAdapter chapterSpinnerAdapter = new ChapterSpinnerAdapter(this, R.layout.e_spinner_item, chapterDataList);
        spinnerChapter.setAdapter(chapterSpinnerAdapter);
    }

    @Override
    public void onAPIResponse(AppData appData, String eventTag) {
        // Hidden before the result is checked, so a failed call also clears the dialog.
        hideProgressDialog();
        // A null appData, or one that did not succeed, goes to handleCommonErrors. The casts below
        // assume the data type that belongs to each tag.
        if (appData != null && appData.isSucceeded()) {
            switch (eventTag) {

                case "YOUR_BOARD": {
                    ArrayList<BoardData> dataList = (ArrayList<BoardData>) appData.getData();
                    if (dataList != null && dataList.size() > 0) {
                        boardDataList.addAll(dataList);
                        setBoardAdapter();
                        selectDefaultBoard();
                    }
                    break;
                }

                case "YOUR_GRADE": {
                    ArrayList<GradeData> dataList = (ArrayList<GradeData>) appData.getData();
                    if (dataList != null && dataList.size() > 0) {
                        // Only grades 6 and above are offered
                        for (int count = 0; count < dataList.size(); count++) {
                            GradeData data = dataList.get(count);
                            if (data.getGradeId() >= 6) {
                                gradeDataList.add(data);
                            }
                        }
                        setGradeAdapter();
                        selectDefaultGrade();
                    }
                    break;
                }

                case "ASK_AND_ANSWER_SUBJECT": {
                    List<SubjectData> localData = (List<SubjectData>) appData.getData();
                    // The list is rebuilt with All Subjects at index 0 even when nothing comes
                    // back, so the spinner is never empty.
                    subjectDataList.clear();
                    SubjectData subjectData = new SubjectData();
                    subjectData.setSubjectId(0);
                    subjectData.setName("All Subjects");
                    subjectDataList.add(subjectData);
                    if (localData != null && localData.size() > 0) {
                        subjectDataList.addAll(localData);
                    }
                    setSubjectAdapter();

                    break;
                }

                case "ASK_AND_ANSWER_CHAPTERS": {
                    // The data is a list of textbooks, which setChapterList flattens into header
                    // and chapter entries.
                    setChapterList((List<TextbookData>) appData.getData());
                    break;
                }
            }
        } else {
            handleCommonErrors(appData);
        }
    }

    @Override
    public void onInternalServerError(String internalServerMessage, String eventtag) {
        // Both failure callbacks only hide the dialog and show the message, so the lists keep
        // whatever entries they already had.
        hideProgressDialog();
        showLongToast(internalServerMessage);
    }

    @Override
    public void onAPIParsingException(JSONException e, String eventtag) {
        hideProgressDialog();
        showLongToast(e.getMessage());
    }

    private void initToolBar() {
        Toolbar anAFilterToolBar = (Toolbar) findViewById(R.id.anaFilterToolBar);
        anAFilterToolBar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        anAFilterToolBar.inflateMenu(R.menu.menu_ana_filter);
        anAFilterToolBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The listener returns false for every item, including applyFilter.
                if (item.getItemId() == R.id.applyFilter) {
                    applyFilter();
                }
                return false;
            }
        });

        anAFilterToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Clears the flag but keeps the stored lists and ids. The caller still receives RESULT_OK, and
     * only the false flag marks the result as a reset. The View argument is not used.
     */
    public void resetFilter(View view) {
        resetFilter.setVisibility(View.GONE);
        anAFilterData.setFilterApplied(false);

        Intent filterIntent = new Intent();
        filterIntent.putExtra("anAFilterData", anAFilterData);
        setResult(RESULT_OK, filterIntent);

        finish();
    }

    public void applyFilter(View view) {
        applyFilter();
    }

    /**
     * Copies every list and selected id, then sets the flag, so onCreate takes the restore path if
     * this object is passed back in.
     */
    private void applyFilter() {
        anAFilterData.setSelectedBoardId(selectedBoardId);
        anAFilterData.setBoardDataList(boardDataList);

        anAFilterData.setSelectedGradeId(selectedGradeId);
        anAFilterData.setGradeDataList(gradeDataList);

        anAFilterData.setSelectedSubjectId(selectedSubjectId);
        anAFilterData.setSubjectDataList(subjectDataList);

        anAFilterData.setSelectedChapterId(selectedChapterId);
        anAFilterData.setChapterDataList(chapterDataList);

        anAFilterData.setFilterApplied(true);

        Intent filterIntent = new Intent();
        filterIntent.putExtra("anAFilterData", anAFilterData);
        setResult(RESULT_OK, filterIntent);

        finish();
    }

    private void initBoardList() {
        boardDataList.clear();
        BoardData boardData = new BoardData();
        boardData.setBoardId(0);
        boardData.setBoardName("Select Board");
        boardDataList.add(boardData);

        setBoardAdapter();
    }

    /**
     * Placeholder id 0 matches the check in the grade listener, which then skips loading subjects.
     */
    private void initGradeList() {
        gradeDataList.clear();
        GradeData gradeData = new GradeData();
        gradeData.setGradeId(0);
        gradeData.setGradeName("Select Grade");
        gradeDataList.add(gradeData);
        setGradeAdapter();
    }

    /**
     * Uses the same All Subjects entry as the ASK_AND_ANSWER_SUBJECT branch. Its id of 0 means no
     * chapter request is made.
     */
    private void initSubjectList() {
        subjectDataList.clear();
        SubjectData subjectData = new SubjectData();
        subjectData.setSubjectId(0);
        subjectData.setName("All Subjects");
        subjectDataList.add(subjectData);

        setSubjectAdapter();
    }

    /**
     * setChapterList also calls this, so every chapter list starts with All Chapters at index 0.
     */
    private void initChapterList() {
        chapterDataList.clear();
        ChapterData chapterData = new ChapterData();
        chapterData.setChapterId(0);
        chapterData.setChapterName("All Chapters");
        chapterDataList.add(chapterData);
        setChapterAdapter();
    }

    /**
     * The lists and adapters are seeded with their id-0 placeholders before the listeners are
     * attached.
     */
    private void initViews() {
        spinnerGrade = findViewById(R.id.spinnerGrade);
        spinnerSubject = findViewById(R.id.spinnerSubject);
        spinnerChapter = findViewById(R.id.spinnerChapter);
        resetFilter = findViewById(R.id.resetFilter);

        initBoardList();
        initGradeList();
        initSubjectList();
        initChapterList();

        spinnerGrade.setOnItemSelectedListener(gradeSelectionListener);
        spinnerSubject.setOnItemSelectedListener(subjectSelectionListener);
        spinnerChapter.setOnItemSelectedListener(chapterSelectionListener);
    }

    /**
     * Reads the selected item rather than the position. A real grade clears the subject and
     * chapter lists and requests subjects, while the placeholder only clears them. The whole
     * handler is skipped while the filter flag is set.
     */
    private AdapterView.OnItemSelectedListener gradeSelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            GradeData gradeData = (GradeData) spinnerGrade.getSelectedItem();
            if (gradeData != null && !anAFilterData.isFilterApplied()) {
                selectedGradeId = gradeData.getGradeId();
                initSubjectList();
                initChapterList();
                if (gradeData.getGradeId() != 0) {
                    getSubjectList();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Uses the same guard as the grade listener. Choosing any subject other than All Subjects (id
     * 0) requests its chapters; otherwise only All Chapters remains.
     */
    private AdapterView.OnItemSelectedListener subjectSelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            SubjectData subjectData = (SubjectData) spinnerSubject.getSelectedItem();
            if (subjectData != null && !anAFilterData.isFilterApplied()) {
                selectedSubjectId = subjectData.getSubjectId();
                initChapterList();
                if (subjectData.getSubjectId() != 0) {
                    getChapterListNew(subjectData);
                }
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Not guarded by the filter flag, so during a restore it still records the restored chapter
     * id.
     */
    private AdapterView.OnItemSelectedListener chapterSelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            ChapterData chapterData = (ChapterData) spinnerChapter.getSelectedItem();
            if (chapterData != null) {
                selectedChapterId = chapterData.getChapterId();
                // Textbook headers are not selectable; reopen the list instead
                if (chapterData.getIsTextBook()) {
                    spinnerChapter.setSelection(0);
                    spinnerChapter.performClick();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Sends only the subject id. The answer arrives under ASK_AND_ANSWER_CHAPTERS and is flattened
     * by setChapterList.
     */
    private void getChapterListNew(SubjectData subjectData) {

        showProgressDialog();
        AskAnswerManager adManager = new AskAnswerManager(new AskAnswerParser(), this);
        adManager.getAnaChapters("ASK_AND_ANSWER_CHAPTERS", subjectData.getSubjectId());
    }

}
