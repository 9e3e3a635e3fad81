/*
 * Shows a paged list of recommended questions for one subject, textbook and chapter, loaded ten at
 * a time from the ask-and-answer service. Each getRecommendedQuestions call first advances offset
 * by 10, and offset -10 means nothing has been asked for yet, so the first request is for page 0.
 * Replies come back through the OnAPIResponseListener callbacks. At offset 0 the list is replaced;
 * at later offsets the null loader row that onLoadMore added is swapped for the new page. Failures
 * remove that loader row and step offset back so the same page is asked for again.
 * Swipe-to-refresh resets offset, and a successful add-answer result raises one question's comment
 * count in place.
 */
package com.quavodor.modules.ana.controller.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.ana.controller.OnLoadMoreListener;
import com.quavodor.modules.ana.controller.activities.AnAPostActivity;
import com.quavodor.modules.ana.controller.adapters.AnADashboardRecyclerViewAdapter;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.modules.ana.model.data.AskandAnswerInitData;
import com.quavodor.modules.ana.model.manager.AskAnswerManager;
import com.quavodor.modules.ana.model.parser.AskAnswerParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PopularQuestionsFragment extends Fragment implements OnAPIResponseListener, AnADashboardRecyclerViewAdapter.AddAnswerClickListener {

    /**
     * Offset of the page last requested. Example: starting from -10, successive requests use 0,
     * 10, 20.
     */
    private int offset = -10;

    /**
     * The adapter is built on this same list instance. A null entry at its end marks the load-more
     * spinner row.
     */
    private List<AskandAnswerExpertQuestionList> questionsList;
    private AnADashboardRecyclerViewAdapter quesAdapter;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerViewQuesList;
    private TextView tvEmptyView;
    private FloatingActionButton ask;
    /**
     * Ties startActivityForResult in onClickAddAnswer to the check in onActivityResult.
     */
    private final int ADD_ANSWER_REQUEST_CODE = 1988;

    private static final String SUBJECT_ID = "subjectId";
    private static final String TEXTBOOK_ID = "textbookID";
    private static final String CHAPTER_ID = "chapter1d";
    private String mSubjectId;
    private String mChapterId;
    private String mTextbookId;
    private ProgressBar mProgressBarAsknAns;

    /**
     * Puts the three ids in the arguments Bundle so they come back in onCreate when the framework
     * re-creates the fragment through the empty constructor.
     */
    public static PopularQuestionsFragment newInstance(String subjectId, String textbookId, String chapterId) {
        PopularQuestionsFragment fragment = new PopularQuestionsFragment();
        Bundle args = new Bundle();
        args.putString(SUBJECT_ID, subjectId);
        args.putString(TEXTBOOK_ID, textbookId);
        args.putString(CHAPTER_ID, chapterId);
        fragment.setArguments(args);
        return fragment;
    }

    public PopularQuestionsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSubjectId = getArguments().getString(SUBJECT_ID);
            mChapterId = getArguments().getString(CHAPTER_ID);
            mTextbookId = getArguments().getString(TEXTBOOK_ID);

            // Missing chapter or textbook ids become "0", but a missing subject id stays null.
            // With no arguments at all, every id stays null.
            mChapterId = (mChapterId == null) ? "0" : mChapterId;
            mTextbookId = (mTextbookId == null) ? "0" : mTextbookId;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_popular_question, container, false);
        initView(view);
        showProgressBar(true);
        // A page let go by the pager and shown again starts with a new, empty list, so it asks for
        // the first page again.
        offset = -10;
        getRecommendedQuestions();
        return view;
    }


    private void getRecommendedQuestions() {
        // With no profile data it returns before offset is advanced, so no page is skipped. The
        // progress bar shown by the caller stays visible in that case.
        if (QuavodorApplication.getInstance().getNewProfileData() == null) {
            return;
        }
        // This is advanced before the request is built. Each failure handler undoes it by
        // subtracting 10.
        offset += 10;
        AskAnswerManager askAnswerManager = new AskAnswerManager(new AskAnswerParser(), this);
        Bundle params = new Bundle();
        params.putString("curriculumId", String.valueOf(QuavodorApplication.getInstance().getNewProfileData().getBoardId()));
        params.putString("gradeId", String.valueOf(QuavodorApplication.getInstance().getNewProfileData().getGradeId()));
        params.putString("chapterId", mChapterId);
        params.putString(TEXTBOOK_ID, mTextbookId);
        params.putString(SUBJECT_ID, mSubjectId);
        // The limit matches the step of 10 used for offset, so pages neither overlap nor leave
        // gaps.
        params.putString("limit", String.valueOf(10));
        params.putString("offset", String.valueOf(offset));
        // This tag is matched in onAPIResponse to send the result to addQuestionsInList.
        askAnswerManager.AsknAnswerGetRecommendedList("ASK_AND_ANSWER_RECOMMENDED_TAG", params, null);
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        // Both spinners are hidden whatever the outcome.
        showProgressBar(false);
        swipeRefreshLayout.setRefreshing(false);
        if (data != null && data.isSucceeded()) {
            switch (tag) {
                case "ASK_AND_ANSWER_RECOMMENDED_TAG":
                    addQuestionsInList((AskandAnswerInitData) data);
                    break;
            }
        } else {
            // Offset above zero means a load-more request failed, so the null loader row added in
            // onLoadMore is still at the end of the list. Offset is stepped back so the failed
            // page is requested again.
            if (offset > 0) {
                removeLoadMoreLoader();
            } else {
                // For a failed first page there is no loader row to remove, so only the adapter's
                // loading state is cleared.
                quesAdapter.setLoaded();
            }
            // Example: a failed load-more at offset 20 leaves offset at 10, so the next load-more
            // asks for 20 again.
            offset -= 10;
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).handleCommonErrors(data);
            }
        }
    }

    /**
     * Takes the same recovery steps as the failure branch of onAPIResponse, then shows the
     * server's error text as a toast.
     */
    @Override
    public void onInternalServerError(String error, String tag) {
        showProgressBar(false);
        swipeRefreshLayout.setRefreshing(false);
        if (offset > 0) {
            removeLoadMoreLoader();
        }
        offset -= 10;
        quesAdapter.setLoaded();
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showLongToast(error);
        }
    }

    /**
     * Recovers in the same way when the response could not be parsed, and shows the exception
     * message.
     */
    @Override
    public void onAPIParsingException(JSONException exception, String tag) {
        showProgressBar(false);
        swipeRefreshLayout.setRefreshing(false);
        if (offset > 0) {
            removeLoadMoreLoader();
        }
        offset -= 10;
        quesAdapter.setLoaded();
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showLongToast(exception.getMessage());
        }
    }

    /**
     * Drops the last row, which is expected to be the null loader. On an empty list, remove(-1)
     * throws, and the exception is caught and printed here.
     */
    private void removeLoadMoreLoader() {
        try {
            questionsList.remove(questionsList.size() - 1);
            quesAdapter.notifyItemRemoved(questionsList.size());
            quesAdapter.setLoaded();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addQuestionsInList(AskandAnswerInitData data) {
        // The response's init data goes to the adapter first, so rows bound after this can use it.
        quesAdapter.setAnAInitData(data);

        // Offset 0 comes from a first load or a refresh, so the whole list is replaced and the
        // empty view is updated. The empty-view check runs only on this path.
        if (offset == 0) {
            questionsList.clear();
            questionsList.addAll(data.getQuestionList());
            refreshViewOnListSizeChange();
            quesAdapter.notifyDataSetChanged();
        } else {
            // For later pages, the trailing null loader from onLoadMore is removed before each new
            // question is appended, with one insert notification per row.
            questionsList.remove(questionsList.size() - 1);
            quesAdapter.notifyItemRemoved(questionsList.size());

            for (int i = 0; i < data.getQuestionList().size(); i++) {
                questionsList.add(data.getQuestionList().get(i));
                quesAdapter.notifyItemInserted(questionsList.size() - 1);
            }
        }
        // Clears the adapter's loading state so scrolling to the end can fire onLoadMore again.
        quesAdapter.setLoaded();
    }

    private void showProgressBar(boolean flag) {
        // If progressBar has not been set yet, the NullPointerException is caught and printed
        // instead of crashing.
        try {
            if (flag) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView(View v) {
        progressBar = v.findViewById(R.id.progressBar);
        swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        ask = v.findViewById(R.id.fab);
        if (getActivity() != null) {
            // Resources.getColor is called directly on the activity's resources; the refresh
            // spinner uses the primary colour.
            swipeRefreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.color_primary));
        }

        recyclerViewQuesList = v.findViewById(R.id.rvQuestionsList);
        tvEmptyView = v.findViewById(R.id.empty_view);

        // The list must exist before initRecyclerView, because the adapter is given this list.
        questionsList = new ArrayList<>();
        initRecyclerView();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Skipped while a load-more page request is in flight (its null row is last), so
                // that page's response cannot be taken for the first page.
                if (!questionsList.isEmpty() && questionsList.get(questionsList.size() - 1) == null) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // Otherwise the list is reloaded from page 0.
                reloadRecyclerView();
            }
        });
        // The floating button opens the screen for posting a new question.
        ask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).openActivity(AnAPostActivity.class);
                }
            }
        });
    }

    @Override
    public void onClickAddAnswer(Intent intent) {
        // Started from the fragment so that the result comes back to this fragment's
        // onActivityResult.
        startActivityForResult(intent, ADD_ANSWER_REQUEST_CODE);
    }


    /**
     * Resetting offset makes the next request page 0, which addQuestionsInList treats as a full
     * replacement. setIsLoading is called on the adapter before the request goes out.
     */
    private void reloadRecyclerView() {
        offset = -10;
        quesAdapter.setIsLoading();
        showProgressBar(true);
        getRecommendedQuestions();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the add-answer screen changes the count.
        if (requestCode == ADD_ANSWER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Extras that are missing default to -1.
            increaseAnswerCount(data.getIntExtra("position", -1), data.getIntExtra("questionId", -1));
        }
    }

    private void increaseAnswerCount(int position, int questionId) {
        if (questionsList != null && questionsList.size() > position) {
            // The stored count is a string, parsed with a default of 0. Example: "4" becomes "5",
            // and text that cannot be parsed becomes "1". Only the row at that position is
            // redrawn.
            int comments = AppUtils.parseInt(questionsList.get(position).getQuestion().getNoOfComments(), 0) + 1;
            questionsList.get(position).getQuestion().setNoOfComments("" + comments);
            quesAdapter.notifyItemChanged(position);
        }
    }

    private void initRecyclerView() {
        recyclerViewQuesList.setHasFixedSize(false);
        // The host context must be a BaseActivity. Ten-inch tablets get a two-column staggered
        // grid; other devices get one column with divider lines.
        if (((BaseActivity) getContext()).checkIsTablet10Inch()) {
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerViewQuesList.setLayoutManager(layoutManager);
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerViewQuesList.setLayoutManager(layoutManager);
            DividerItemDecoration itemDecorator = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            itemDecorator.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.recycler_view_devider));
            recyclerViewQuesList.addItemDecoration(itemDecorator);
        }

        Bundle bundle = getArguments();
        quesAdapter = new AnADashboardRecyclerViewAdapter(getActivity(), questionsList, recyclerViewQuesList, this);
        // The adapter starts with no init data; each successful response sets it.
        quesAdapter.setAnAInitData(null);

        recyclerViewQuesList.setAdapter(quesAdapter);
        quesAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Skipped during a swipe refresh, so a page-0 reply is never mixed with a next
                // page or its loader row.
                if (swipeRefreshLayout.isRefreshing()) {
                    return;
                }
                //add null , so the adapter will check view_type and show progress bar at bottom
                questionsList.add(null);
                quesAdapter.notifyItemInserted(questionsList.size() - 1);
                getRecommendedQuestions();
            }
        });
    }

    /**
     * Shows the empty-state text instead of the list when there are no questions.
     */
    private void refreshViewOnListSizeChange() {
        if (questionsList.isEmpty()) {
            recyclerViewQuesList.setVisibility(View.GONE);
            tvEmptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerViewQuesList.setVisibility(View.VISIBLE);
            tvEmptyView.setVisibility(View.GONE);
        }
    }

}
