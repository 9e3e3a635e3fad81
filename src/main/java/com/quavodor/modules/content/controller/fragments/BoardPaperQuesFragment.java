/*
 * Shows the board-paper questions of one chapter in a list, loaded through two chained requests.
 * Creating the view starts a request for the chapter's SLO records. That response is joined into a
 * comma-separated id string, which drives a second request for the questions, and the second
 * response fills the RecyclerView adapter. Both responses arrive in onAPIResponse and are told
 * apart by request name. A radio group chooses whether the second request asks for all boards or
 * only CBSE, and each change restarts the whole chain. The choice is held in isCbseBoardSelected
 * between the two steps.
 */
package com.quavodor.modules.content.controller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.widgets.HeaderDecoration;
import com.quavodor.application.widgets.VerticalSpaceItemDecoration;
import com.quavodor.modules.content.controller.adapter.BoardPaperQuestionListAdapter;
import com.quavodor.modules.content.model.data.ChapterSlosData;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;
import com.quavodor.modules.test.main_test.model.data.QuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;

import java.util.ArrayList;

import org.json.JSONException;

public class BoardPaperQuesFragment extends Fragment implements OnAPIResponseListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Read from the "chapter1d" argument in onCreate and reused for every reload the filter
     * triggers.
     */
    private int chapterId;
    private RecyclerView lvQuestionList;
    private TextView tvNodata;
    private ArrayList<ChapterSlosData> mSlosDataList;
    private ArrayList<QuestionData> testQuestionDataList = new ArrayList<>();
    private int mSubjectId;
    /**
     * Joined SLO ids of the current chain; reset to empty at the start of each load and rebuilt
     * from the first response.
     */
    private String mCommaSepSloIds;
    private ProgressBar progressBar;
    private RadioGroup filterParent;
    /**
     * False until the CBSE radio button is checked, so the first load asks for questions from all
     * boards.
     */
    private boolean isCbseBoardSelected;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be built through
        // newInstance with a bundle; a missing int key reads as 0.
        chapterId = getArguments().getInt("chapter1d");
        mSubjectId = getArguments().getInt("subjectId");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.board_paper_ques_fragment, container, false);
        progressBar = view.findViewById(R.id.progress_bar);
        lvQuestionList = view.findViewById(R.id.recyclerView);
        tvNodata = view.findViewById(R.id.tvNodata);
        filterParent=view.findViewById(R.id.filterParent);
        filterParent.setOnCheckedChangeListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        lvQuestionList.setLayoutManager(linearLayoutManager);
        lvQuestionList.addItemDecoration(new VerticalSpaceItemDecoration(1 * 15));
        lvQuestionList.addItemDecoration(new HeaderDecoration(getActivity(), lvQuestionList, R.layout.view_header));
        // The first load starts once the views exist, because getQuestions uses tvNodata and the
        // list.
        getQuestions(chapterId);
        return view;
    }

    public static BoardPaperQuesFragment newInstance(Bundle bundle) {
        BoardPaperQuesFragment fragment = new BoardPaperQuesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Starts the chain. It hides the no-data message and detaches the adapter so stale questions
     * disappear, then requests the SLO records under "BOARD_PAPER_QUES", the name onAPIResponse
     * switches on. The progress bar is not shown here; it appears only before the second request.
     */
    private void getQuestions(int chapterID) {
        mCommaSepSloIds = "";
        tvNodata.setVisibility(View.GONE);
        lvQuestionList.setAdapter(null);
        new ContentManager(new ContentParser(chapterID), this).getBoardPaperQues("BOARD_PAPER_QUES", chapterID);
    }


    @Override
    public void onAPIResponse(AppData appData, String requestName) {
        // The bar is hidden on every response, including null or failed ones, and is shown again
        // only if a follow-up request is sent.
        progressBar.setVisibility((View.GONE));
        if (appData != null) {
            if (appData.isSucceeded()) {
                switch (requestName) {
                    case "BOARD_PAPER_QUES":
                        // A null payload is treated as an empty list, which leads to the no-data
                        // message below.
                        if (appData.getData() != null)
                            mSlosDataList = (ArrayList<ChapterSlosData>) appData.getData();
                        else
                            mSlosDataList = new ArrayList<>();
                        mCommaSepSloIds = "";


                        // Puts a comma after every id but the last, e.g. SLO ids 12, 15 and 20
                        // give "12,15,20"; an empty list leaves the string empty.
                        for (int i = 0; i < mSlosDataList.size(); i++) {
                            if (i != mSlosDataList.size() - 1) {
                                mCommaSepSloIds = mCommaSepSloIds + mSlosDataList.get(i).getSloId() + ',';
                            } else {
                                mCommaSepSloIds = mCommaSepSloIds + mSlosDataList.get(i).getSloId();
                            }
                        }

                        // Both endpoints answer under the same request name, so the case below
                        // handles the results for either filter.
                        if (!mCommaSepSloIds.equals("")) {
                            progressBar.setVisibility(View.VISIBLE);
                            if(!isCbseBoardSelected)
                            new TestManager(new TestParser(), this).getAllBoardPaperQuestions("get_questions_for_BOARD_PAPER", mCommaSepSloIds);
                            else
                                new TestManager(new TestParser(), this).getCbseBoardPaperQuestions("get_questions_for_BOARD_PAPER", mCommaSepSloIds);

                        } else {
                            tvNodata.setVisibility(View.VISIBLE);
                            tvNodata.setText("No Questions Found");
                        }
                        break;

                    case "get_questions_for_BOARD_PAPER":
                        // The payload is cast without a type check; a null or empty list shows the
                        // no-data message instead.
                        testQuestionDataList= (ArrayList<QuestionData>) appData.getData();
                        if (testQuestionDataList != null && testQuestionDataList.size() > 0) {
                            if (lvQuestionList != null) {
                                // getQuestions sets the adapter to null, so the update branch runs
                                // only if an adapter is already attached when this response
                                // arrives. Otherwise a new adapter is created with the subject id.
                                BoardPaperQuestionListAdapter adapter = (BoardPaperQuestionListAdapter) lvQuestionList.getAdapter();
                                if (adapter != null) {
                                    adapter.setJeeQuestionData(testQuestionDataList);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    BoardPaperQuestionListAdapter boardPaperQuestionListAdapter=new BoardPaperQuestionListAdapter(testQuestionDataList, getActivity(), mSubjectId);
                                    lvQuestionList.setAdapter(boardPaperQuestionListAdapter);
                                }

                            }
                        } else {
                                tvNodata.setVisibility(View.VISIBLE);
                                tvNodata.setText("No Questions Found");
                        }
                        break;


                }
            } else {
                // A failed response goes to the host activity's common error handling. The cast
                // requires the host to be a BaseActivity, and the null check skips this once the
                // fragment is detached.
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).handleCommonErrors(appData);
                }
            }
        }

    }

    @Override
    public void onInternalServerError(String message, String requestName) {
        // Acts only while attached: it hides the progress bar and shows the server message as a
        // long toast through the host BaseActivity.
        if (getActivity() != null) {
            progressBar.setVisibility((View.GONE));
            ((BaseActivity) getActivity()).showLongToast(message);
        }
    }

    @Override
    public void onAPIParsingException(JSONException exception, String requestName) {
        // The exception's toString text is what the user sees in the toast.
        if (getActivity() != null) {
            progressBar.setVisibility((View.GONE));
            ((BaseActivity) getActivity()).showLongToast(exception.toString());
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other checked id is ignored. Each handled id records the filter and restarts from
        // the SLO request, since the SLO id string is rebuilt there.
        switch (checkedId)
        {
            case R.id.allBoards:
                isCbseBoardSelected=false;
                getQuestions(chapterId);
                break;
            case R.id.cbseBoard:
                isCbseBoardSelected=true;
                getQuestions(chapterId);
                break;
        }
    }
}
