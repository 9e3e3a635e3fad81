/*
 * Shows one tab's list of chat doubt questions, open or closed according to the AnATabType
 * argument, with pull-to-refresh and paging in steps of ten. offset starts one page below zero and
 * is advanced before each request, so the first request asks for offset 0. Replies arrive in
 * onAPIResponse and the two error callbacks, which replace or append list items and, on errors,
 * step the offset back. Paging relies on a null entry appended to questionsList as a loading row,
 * which is removed before results are added. Empty lists show either a message or an ask button,
 * depending on the tab and a stored config state.
 */
package com.quavodor.modules.doc.controller.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.ana.controller.OnLoadMoreListener;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.modules.ana.model.data.AskandAnswerInitData;
import com.quavodor.modules.ana.model.manager.AskAnswerManager;
import com.quavodor.modules.doc.controller.activities.DoubtQuestionScreen;
import com.quavodor.modules.doc.controller.adapters.DocDashboardRecyclerViewAdapter;
import com.quavodor.modules.doc.model.manager.DocManager;
import com.quavodor.modules.doc.model.parser.DocParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DocQuestionFragment extends Fragment implements DocDashboardRecyclerViewAdapter.AddAnswerClickListener, OnAPIResponseListener {

    private final int LIMIT_VALUE = 10;
    /**
     * Starts at minus one page so the increment in getMyQuesAndAns gives 0 for the first request;
     * a refresh resets it the same way.
     */
    private int offset = -LIMIT_VALUE;
    /**
     * Shared by reference with the adapter, so each change here is followed by a notify call.
     * While a load-more is pending, the list ends with a null loading row.
     */
    private List<AskandAnswerExpertQuestionList> questionsList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerViewQuesList;
    private TextView tvEmptyView;
    private DocDashboardRecyclerViewAdapter quesAdapter;
    private ProgressBar progressBar;
    private TextView tv_askQuestion;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_doc_dashboard, container, false);
        initUi(view);
        getAnAQuestionList(false);
        return view;
    }

    private void initUi(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        if (getActivity() != null) {
            swipeRefreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.color_primary));
        }
        recyclerViewQuesList = view.findViewById(R.id.rvQuestionsList);
        tvEmptyView = view.findViewById(R.id.empty_view);
        tv_askQuestion = view.findViewById(R.id.tv_askQuestion);
        tv_askQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).openActivity(DoubtQuestionScreen.class);
                    AppUtils.trackWebEngageEvent("pg_plus_DOC_Ask_Button");
                }

            }
        });
        questionsList = new ArrayList<>();
        initRecyclerView();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadRecyclerView();
            }
        });
    }

    /**
     * Resets offset so the reply is treated as a first page (offset 0) and replaces the whole
     * list. The adapter's loading and load-more flags are reset before the request goes out.
     */
    private void reloadRecyclerView() {
        offset = -LIMIT_VALUE;
        quesAdapter.setIsLoading();
        quesAdapter.resetLoadMoreRequirement();
        getAnAQuestionList(false);
    }

    private void getAnAQuestionList(boolean isLoadMore) {
        // The full progress bar appears only for a first-page load; a load-more shows the
        // placeholder row instead. Without arguments, or with a type other than OPEN or CLOSE, no
        // request is sent.
        showProgressBar(!isLoadMore);
        Bundle bundle = getArguments();
        if (bundle != null) {
            int type = bundle.getInt("AnATabType");
            switch (type) {
                case ANA_TAB_TYPE.OPEN:
                    getMyQuesAndAns(true);
                    break;
                case ANA_TAB_TYPE.CLOSE:
                    getMyQuesAndAns(false);
                    break;
            }
        }
    }

    private void getMyQuesAndAns(boolean isOpen) {
        // Advances offset by one page before each request, for example -10 to 0, then 10 and 20.
        // The last two arguments select open questions (1, 0) or closed questions (0, 1).
        offset += LIMIT_VALUE;
        DocManager manager = new DocManager(new DocParser(), this);

        if (isOpen)
            manager.getChatQuestionList("req_tag_get_chat_questionlist", offset, LIMIT_VALUE, 1, 0);
        else
            manager.getChatQuestionList("req_tag_get_chat_questionlist", offset, LIMIT_VALUE, 0, 1);
    }


    @Override
    public void onAPIResponse(AppData appData, String tag) {
        showProgressBar(false);
        swipeRefreshLayout.setRefreshing(false);
        // Only the question-list tag is handled; a successful reply with any other tag just stops
        // the indicators.
        if (appData != null && appData.isSucceeded()) {
            switch (tag) {
                case "req_tag_get_chat_questionlist":
                    AskandAnswerInitData askandAnswerInitData = (AskandAnswerInitData) appData;
                    addQuestionsInList(askandAnswerInitData);
                    break;
            }
        } else {
            // Past the first page (offset above 0), the loading row is removed and paging is
            // turned off. On the first page, the empty-state views are refreshed instead.
            if (offset > 0) {
                removeLoadMoreLoader();
                quesAdapter.loadMoreNotNeededAnyMore();
            } else {
                refreshViewOnListSizeChange();
            }
            if (getActivity() != null) {

                ((BaseActivity) getActivity()).handleCommonErrors(appData);
            }
        }
    }

    @Override
    public void onInternalServerError(String tag, String errorMessage) {
        // Past the first page, the loading row is removed and offset steps back one page, for
        // example 20 to 10, so the next load-more asks for the same page again.
        showProgressBar(false);
        swipeRefreshLayout.setRefreshing(false);
        quesAdapter.setLoaded();
        if (offset > 0) {
            removeLoadMoreLoader();
            offset -= LIMIT_VALUE;
        }
        if (getActivity() != null)
            ((BaseActivity) getActivity()).showLongToast(tag);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        // Recovers the same way as a server error, but the toast shows the parsing exception's
        // message.
        showProgressBar(false);
        swipeRefreshLayout.setRefreshing(false);
        quesAdapter.setLoaded();
        if (offset > 0) {
            removeLoadMoreLoader();
            offset -= LIMIT_VALUE;
        }
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showLongToast(e.getMessage());
        }
    }

    /**
     * offset 0 means a first page or a refresh: the list is replaced, the empty-state views are
     * updated and the closed tab's page is cached. A later page first drops the trailing null
     * loading row, then inserts items one at a time, and an empty page turns load-more off.
     * setLoaded runs last in both cases so the adapter can ask for more.
     */
    private void addQuestionsInList(AskandAnswerInitData askandAnswerInitData) {
        quesAdapter.setAnAInitData(askandAnswerInitData);
        if (offset == 0) {
            questionsList.clear();
            questionsList.addAll(askandAnswerInitData.getQuestionList());
            refreshViewOnListSizeChange();
            quesAdapter.notifyDataSetChanged();
            cacheFirstLotOfQuestions(askandAnswerInitData);
        } else {
            // Remove loading item
            questionsList.remove(questionsList.size() - 1);
            // After the removal, size() equals the index the removed row had.
            quesAdapter.notifyItemRemoved(questionsList.size());

            for (int i = 0; i < askandAnswerInitData.getQuestionList().size(); i++) {
                questionsList.add(askandAnswerInitData.getQuestionList().get(i));
                quesAdapter.notifyItemInserted(questionsList.size() - 1);
            }
            if (askandAnswerInitData.getQuestionList().size() == 0)
                quesAdapter.loadMoreNotNeededAnyMore();
        }
        quesAdapter.setLoaded();
    }

    /**
     * Removing from an empty list throws, and the exception is caught and printed here rather than
     * propagated.
     */
    private void removeLoadMoreLoader() {
        try {
            // Remove loading item
            questionsList.remove(questionsList.size() - 1);
            quesAdapter.notifyItemRemoved(questionsList.size());
            quesAdapter.setLoaded();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches only for the closed tab, and only with an attached activity and arguments. The page
     * is wrapped in a new AppData and serialized under CACHE_FILE; any failure is printed and
     * ignored.
     */
    private void cacheFirstLotOfQuestions(AskandAnswerInitData askandAnswerInitData) {
        if (getActivity() == null)
            return;
        Bundle bundle = getArguments();
        if (bundle == null)
            return;
        int type = bundle.getInt("AnATabType");
        if (type != ANA_TAB_TYPE.CLOSE)
            return;
        try {
            AskAnswerManager manager = new AskAnswerManager();
            manager.saveSerializedBeanObject(getActivity(), ANA_TAB_TYPE.CACHE_FILE, new AppData().setData(askandAnswerInitData));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty list shows only the recycler. An empty list hides the recycler, and then: on the
     * open tab, config state 2 shows the empty view (with the stored config text when that text is
     * non-empty) and hides the ask button, while any other state shows the ask button. Any other
     * tab, or no arguments, shows the empty view.
     */
    private void refreshViewOnListSizeChange() {
        if (questionsList.isEmpty()) {
            recyclerViewQuesList.setVisibility(View.GONE);

            Bundle bundle = getArguments();
            if (bundle != null && bundle.getInt("AnATabType") == ANA_TAB_TYPE.OPEN) {
                if (SharedPrefUtils.getDoubtsOnChatConfigState() == 2) {
                    tvEmptyView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(SharedPrefUtils.getDoubtsOnChatConfigMessage()))
                        tvEmptyView.setText(SharedPrefUtils.getDoubtsOnChatConfigMessage());
                    tv_askQuestion.setVisibility(View.GONE);
                } else {
                    tvEmptyView.setVisibility(View.GONE);
                    tv_askQuestion.setVisibility(View.VISIBLE);
                }
            } else {
                tvEmptyView.setVisibility(View.VISIBLE);
                tv_askQuestion.setVisibility(View.GONE);
            }
        } else {
            recyclerViewQuesList.setVisibility(View.VISIBLE);
            tvEmptyView.setVisibility(View.GONE);
            tv_askQuestion.setVisibility(View.GONE);
        }
    }

    private void showProgressBar(boolean state) {
        try {
            if (state) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initRecyclerView() {
        recyclerViewQuesList.setHasFixedSize(false);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerViewQuesList.setLayoutManager(manager);
        DividerItemDecoration itemDecor = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecor.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.recycler_view_devider));
        recyclerViewQuesList.addItemDecoration(itemDecor);

        // The adapter gets the same list instance and the recycler view, and calls onLoadMore when
        // it wants another page.
        quesAdapter = new DocDashboardRecyclerViewAdapter(getActivity(), questionsList, recyclerViewQuesList, this);
        recyclerViewQuesList.setAdapter(quesAdapter);
        quesAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A load-more during a pull-to-refresh is dropped, so the refresh's first-page
                // reply is not mixed with a later page.
                if (swipeRefreshLayout.isRefreshing()) {
                    return;
                }
                //add null , so the adapter will check view_type and show progress bar at bottom
                questionsList.add(null);
                quesAdapter.notifyItemInserted(questionsList.size() - 1);
                // Passing true keeps the full progress bar hidden while the placeholder row shows
                // loading.
                getAnAQuestionList(true);
            }
        });
    }


    /**
     * Stores the tab type in the arguments, where getAnAQuestionList, the empty-state logic and
     * the cache check read it.
     */
    public static DocQuestionFragment newInstance(int tabType) {

        DocQuestionFragment fragment = new DocQuestionFragment();
        Bundle args = new Bundle();
        args.putInt("AnATabType", tabType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Tab-type values read from the AnATabType argument, plus the name of the file that holds the
     * closed tab's cached first page.
     */
    public interface ANA_TAB_TYPE {
        int OPEN = 0;
        int CLOSE = 1;
        String CACHE_FILE = "ana_expert_questions_cache_file";
    }

    /**
     * Required by the adapter's click interface; the intent is ignored here.
     */
    @Override
    public void onClickAddAnswer(Intent intent) {
    }
}
