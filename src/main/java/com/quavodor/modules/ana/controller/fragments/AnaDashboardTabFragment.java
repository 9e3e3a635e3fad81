/*
 * Shows one tab of a question-and-answer dashboard as a paged list, picking its feed from the tab
 * type stored in the fragment arguments. Each fetch moves the shared offset forward by 10 and
 * hands a Bundle to AskAnswerManager. The response returns through onAPIResponse, which either
 * replaces the list (offset 0) or swaps the trailing null loader row for the new page. Failures
 * step offset back by 10 so the same page is asked for again. The LATEST tab caches its first page
 * and shows that cache before the network answers; the MY_QNA tab adds sub-tabs that pick the
 * question status.
 */
package com.quavodor.modules.ana.controller.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.ana.controller.OnLoadMoreListener;
import com.quavodor.modules.ana.controller.activities.AnAFilterActivity;
import com.quavodor.modules.ana.controller.adapters.AnADashboardRecyclerViewAdapter;
import com.quavodor.modules.ana.model.data.AnAFilterData;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.modules.ana.model.data.AskandAnswerInitData;
import com.quavodor.modules.ana.model.manager.AnAManager;
import com.quavodor.modules.ana.model.manager.AskAnswerManager;
import com.quavodor.modules.ana.model.parser.AskAnswerParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AnaDashboardTabFragment extends Fragment implements OnAPIResponseListener, AnADashboardRecyclerViewAdapter.AddAnswerClickListener {

    /**
     * Tab positions stored under "AnATabType" by newInstance and read back when choosing the feed,
     * the sub-tabs and the cache.
     */
    private interface ANA_TAB_TYPE {

        int EXPERT_ANSWERED = 0, MY_QNA = 1, LATEST = 2;
        /**
         * Name of the file holding the serialized first page of the LATEST tab, written by
         * cacheFirstLotOfQuestions and read by readLastSavedLatestQuestionFromCache.
         */
        String LATEST_CACHE_FILE = "ana_latest_questions_cache_file";
    }

    /**
     * Positions of the sub-tabs in myQnATabs, matched against TabLayout positions to pick the
     * question status sent to the server.
     */
    interface MY_QnA_TABS {

        int MY_QUESTIONS = 0, MY_ANSWERS = 1, MY_FOLLOWED_QUES = 2;
    }

    private View filterIndicator;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private RecyclerView recyclerViewQuesList;
    /**
     * Backing list shared with the adapter; a null entry at the end stands for the load-more
     * loader row while a next page is being fetched.
     */
    private List<AskandAnswerExpertQuestionList> questionsList;
    private TextView tvEmptyView;
    private AnADashboardRecyclerViewAdapter quesAdapter;
    private TabLayout myQnATabLayout;
    /**
     * Offset of the last requested page, in steps of 10 that match the limit sent. -10 means
     * nothing has been requested yet: the fetch methods add 10 before sending, so the first
     * request uses 0, the next 10, and so on.
     */
    private int offset = -10;
    /**
     * Starts as an empty filter and is replaced by the parcel returned from AnAFilterActivity.
     */
    private AnAFilterData anAFilterData = new AnAFilterData();
    private LottieAnimationView lottieAnimationView;
    private RelativeLayout rlContentHolder;
    private FloatingActionButton ivAnAFilter;


    /**
     * @param anATabType {@link ANA_TAB_TYPE}
     */
    public static AnaDashboardTabFragment newInstance(int anATabType) {
        // The tab type travels in the arguments so it is still there when the system recreates the
        // fragment.
        Bundle args = new Bundle();
        args.putInt("AnATabType", anATabType);
        AnaDashboardTabFragment fragment = new AnaDashboardTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ana_dashboard_tab, container, false);
        // initView must come first because it assigns the views and the adapter that
        // handleMyQnATabs and the first fetch use.
        initView(view);
        handleMyQnATabs();
        // A page let go by the pager and shown again starts with a new list, so it asks for the
        // first page again.
        offset = -10;
        getAnAQuestionList(false);
        return view;
    }

    /**
     * Only the MY_QNA tab shows the sub-tabs, and it hides the filter button because
     * getMyQuesAndAns sends no curriculum or grade.
     */
    private void handleMyQnATabs() {
        Bundle args = getArguments();
        if (args != null && args.getInt("AnATabType") == ANA_TAB_TYPE.MY_QNA) {
            myQnATabLayout.setVisibility(View.VISIBLE);
            ivAnAFilter.setVisibility(View.GONE);
            myQnATabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Selecting a sub-tab loads that status from the start; the reset done in
                    // onTabUnselected lets this request go out with offset 0 and replace the list.
                    showProgressBar(true);
                    switch (tab.getPosition()) {
                        case MY_QnA_TABS.MY_QUESTIONS:
                            quesAdapter.setIsLoading();
                            getMyQuesAndAns(CommonConstants.MYQUESTIONS);
                            break;
                        case MY_QnA_TABS.MY_ANSWERS:
                            quesAdapter.setIsLoading();
                            getMyQuesAndAns(CommonConstants.MYANSWERS);
                            break;
                        case MY_QnA_TABS.MY_FOLLOWED_QUES:
                            quesAdapter.setIsLoading();
                            getMyQuesAndAns(CommonConstants.MYFOLLOWUP);
                            break;
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    // Clears the previous sub-tab's rows so they are not mixed with the next
                    // status's results.
                    offset = -10;
                    questionsList.clear();
                    quesAdapter.notifyDataSetChanged();
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
    }

    private void getAnAQuestionList(boolean isAddedLoader) {
        // A load-more request already shows its own loader row, so the full progress bar is shown
        // only for first-page loads.
        showProgressBar(!isAddedLoader);
        Bundle args = getArguments();
        // Without arguments no request is sent.
        if (args != null) {
            switch (args.getInt("AnATabType")) {
                case ANA_TAB_TYPE.EXPERT_ANSWERED:
                    getExpertAnsweredQuestions();
                    break;
                case ANA_TAB_TYPE.MY_QNA:
                    getMyQnA();
                    break;
                case ANA_TAB_TYPE.LATEST:
                    getLatestQuestions();
                    break;
                default:
                    break;
            }
        }
    }

    private void getMyQnA() {
        // If no sub-tab is selected the position matches no case and nothing is requested.
        int tabPosition = myQnATabLayout.getSelectedTabPosition();
        switch (tabPosition) {
            case MY_QnA_TABS.MY_QUESTIONS:
                getMyQuesAndAns(CommonConstants.MYQUESTIONS);
                break;
            case MY_QnA_TABS.MY_ANSWERS:
                getMyQuesAndAns(CommonConstants.MYANSWERS);
                break;
            case MY_QnA_TABS.MY_FOLLOWED_QUES:
                getMyQuesAndAns(CommonConstants.MYFOLLOWUP);
                break;
            default:
                break;
        }
    }

    /**
     * Same paging and filter rules as getExpertAnsweredQuestions, but the response comes back
     * under the recommended tag.
     */
    private void getRecommendedQuestions() {
        offset += 10;
        AskAnswerManager askAnswerManager = new AskAnswerManager(new AskAnswerParser(), this);

        Bundle bundle = new Bundle();

        // An applied filter overrides the board and grade from the user's profile; otherwise the
        // profile values are sent.
        if (anAFilterData.isFilterApplied()) {
            bundle.putString("curriculumId", anAFilterData.getSelectedBoardId() + "");
            bundle.putString("gradeId", anAFilterData.getSelectedGradeId() + "");
        } else {
            bundle.putString("curriculumId", String.valueOf(QuavodorApplication.getInstance().getNewProfileData().getBoardId()));
            bundle.putString("gradeId", String.valueOf(QuavodorApplication.getInstance().getNewProfileData().getGradeId()));
        }
        bundle.putString("limit", String.valueOf(10));
        bundle.putString("offset", String.valueOf(offset));


        askAnswerManager.AsknAnswerGetRecommendedList("ASK_AND_ANSWER_RECOMMENDED_TAG", bundle, anAFilterData);
    }

    private void getMyQuesAndAns(String status) {
        offset += 10;
        // The status is also given to the parser, so the parsed result can tell whether these are
        // the user's own questions.
        AskAnswerManager askAnswerManager = new AskAnswerManager(new AskAnswerParser(status), this);
        Bundle bundle = new Bundle();
        bundle.putString("questionStatus", String.valueOf(status));
        bundle.putString("limit", String.valueOf(10));
        bundle.putString("offset", String.valueOf(offset));
        askAnswerManager.muQuestionAnswerData("MY_QUESTION_ANSWER_TAG", bundle);
    }

    private void getExpertAnsweredQuestions() {
        // Example: after onCreateView sets -10 this sends offset 0; the next load-more sends 10.
        offset += 10;
        AskAnswerManager askAnswerManager = new AskAnswerManager(new AskAnswerParser(), this);

        Bundle bundle = new Bundle();
        if (anAFilterData.isFilterApplied()) {
            bundle.putString("curriculumId", anAFilterData.getSelectedBoardId() + "");
            bundle.putString("gradeId", anAFilterData.getSelectedGradeId() + "");
        } else {
            bundle.putString("curriculumId", String.valueOf(QuavodorApplication.getInstance().getNewProfileData().getBoardId()));
            bundle.putString("gradeId", String.valueOf(QuavodorApplication.getInstance().getNewProfileData().getGradeId()));
        }
        bundle.putString("limit", String.valueOf(10));
        bundle.putString("offset", String.valueOf(offset));


        askAnswerManager.getAskandAnswerQuestionList("ASK_AND_ANSWER_TAG", bundle, anAFilterData);
    }

    /**
     * Feeds the LATEST tab; its first page is the one that gets cached.
     */
    private void getLatestQuestions() {
        offset += 10;
        AskAnswerManager askAnswerManager = new AskAnswerManager(new AskAnswerParser(), this);
        Bundle bundle = new Bundle();
        bundle.putString("offset", String.valueOf(offset));
        bundle.putString("limit", String.valueOf(10));
        if (anAFilterData.isFilterApplied()) {
            bundle.putString("curriculumId", anAFilterData.getSelectedBoardId() + "");
            bundle.putString("gradeId", anAFilterData.getSelectedGradeId() + "");
        } else {
            bundle.putString("curriculumId", String.valueOf(QuavodorApplication.getInstance().getNewProfileData().getBoardId()));
            bundle.putString("gradeId", String.valueOf(QuavodorApplication.getInstance().getNewProfileData().getGradeId()));
        }

        askAnswerManager.getOpenQuestionList("POST_OPEN_QUESTION_TAG", bundle, anAFilterData);

    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // Progress and the refresh spinner stop for every outcome, success or failure.
        showProgressBar(false);
        swipeRefreshLayout.setRefreshing(false);
        if (appData != null && appData.isSucceeded()) {
            switch (tag) {
                // The three feed tags share one path; only the my-questions tag also passes the
                // ownership flag to the adapter.
                case "POST_OPEN_QUESTION_TAG":
                case "ASK_AND_ANSWER_RECOMMENDED_TAG":
                case "ASK_AND_ANSWER_TAG":
                    addQuestionsInList((AskandAnswerInitData) appData, false);
                    break;
                case "MY_QUESTION_ANSWER_TAG":
                    addQuestionsInList((AskandAnswerInitData) appData, true);
                    break;
                default:
                    break;
            }
        } else {
            // A load-more row exists only for pages after the first, so it is removed only when
            // offset is above 0. Offset is stepped back so the failed page is requested again.
            if (offset > 0) {
                removeLoadMoreLoader();
            } else {
                quesAdapter.setLoaded();
            }
            // Example: a failed load-more at offset 20 removes the loader row and sets offset to
            // 10, so the next load-more asks for 20 again.
            offset -= 10;
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).handleCommonErrors(appData);
            }
        }
    }

    @Override
    public void onInternalServerError(String errorMessage, String tag) {
        showProgressBar(false);
        swipeRefreshLayout.setRefreshing(false);
        if (offset > 0) {
            removeLoadMoreLoader();
        }
        offset -= 10;
        quesAdapter.setLoaded();
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showLongToast(errorMessage);
        }
    }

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
     * Removes the trailing null loader row. On an empty list the index is -1 and the exception is
     * caught and printed instead of thrown.
     */
    private void removeLoadMoreLoader() {
        try {
            questionsList.remove(questionsList.size() - 1);
            // After the removal size() equals the index the removed row had.
            quesAdapter.notifyItemRemoved(questionsList.size());
            quesAdapter.setLoaded();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only for successful responses; offset tells whether this was the first page or a
     * later one.
     */
    private void addQuestionsInList(AskandAnswerInitData askandAnswerInitData, boolean isMyQnA) {
        if (isMyQnA) {
            quesAdapter.setMyQuestion(askandAnswerInitData.isMyQuestion());
        }
        quesAdapter.setAnAInitData(askandAnswerInitData);

        // Offset 0 means a fresh load, so the list is replaced, the empty view is updated and the
        // page is cached.
        if (offset == 0) {
            questionsList.clear();
            questionsList.addAll(askandAnswerInitData.getQuestionList());
            refreshViewOnListSizeChange();
            quesAdapter.notifyDataSetChanged();
            cacheFirstLotOfQuestions(askandAnswerInitData);
        } else {
            // A later page always follows a load-more that appended the null loader row, so the
            // last entry is that row.
            questionsList.remove(questionsList.size() - 1);//remove the null object from list
            quesAdapter.notifyItemRemoved(questionsList.size());
            // Each row is announced at its own index. Example: 10 questions plus the loader row
            // become 10 after the removal, then the new rows land at indices 10 to 19.
            for (int i = 0; i < askandAnswerInitData.getQuestionList().size(); i++) {
                questionsList.add(askandAnswerInitData.getQuestionList().get(i));
                quesAdapter.notifyItemInserted(questionsList.size() - 1);
            }
        }
        // Marks loading finished so the adapter can ask for the next page again.
        quesAdapter.setLoaded();
    }

    /**
     * Only the LATEST tab caches, and only the first page reaches here; save failures are printed
     * and do not affect the shown list.
     */
    private void cacheFirstLotOfQuestions(AskandAnswerInitData askandAnswerInitData) {
        if (getActivity() != null) {
            Bundle args = getArguments();
            if (args != null && args.getInt("AnATabType") == ANA_TAB_TYPE.LATEST) {
                try {
                    AnAManager anAManager = new AnAManager();
                    // Wrapped in AppData because readLastSavedLatestQuestionFromCache unwraps it
                    // with getData.
                    anAManager.saveSerializedBeanObject(getActivity(), ANA_TAB_TYPE.LATEST_CACHE_FILE, new AppData().setData(askandAnswerInitData));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showProgressBar(boolean show) {
        // A failure to change the visibility is printed instead of stopping the response handling.
        try {
            if (show)
                progressBar.setVisibility(View.VISIBLE);
            else
                progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        filterIndicator = view.findViewById(R.id.filterIndicator);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        if (getActivity() != null) {
            // Tints the pull-to-refresh spinner with the primary colour; skipped when there is no
            // host activity.
            swipeRefreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.color_primary));
        }
        recyclerViewQuesList = view.findViewById(R.id.rvQuestionsList);
        tvEmptyView = view.findViewById(R.id.empty_view);
        myQnATabLayout = view.findViewById(R.id.myQnATabs);


        ivAnAFilter = view.findViewById(R.id.ivAnAFilter);
        ivAnAFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Intent filterIntent = new Intent(getActivity(), AnAFilterActivity.class);
                    filterIntent.putExtra("anAFilterData", anAFilterData);
                    // The current filter goes to the filter screen so it opens with the present
                    // selection; the result returns under FILTER_REQUEST_CODE.
                    startActivityForResult(filterIntent, FILTER_REQUEST_CODE);
                    getActivity().overridePendingTransition(R.anim.activity_mn_slide_in_right, R.anim.activity_mn_slide_out_left);

                    // Records an analytics event for the filter button.
                    AppUtils.trackWebEngageEvent("pg_plus_Filter Fab");
                }
            }
        });

        rlContentHolder = view.findViewById(R.id.rlContentHolder);
        rlContentHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //To consume the click event of recycler view item
            }
        });
        lottieAnimationView = view.findViewById(R.id.lottieAnimationView);
        // The animation plays once and stops.
        lottieAnimationView.loop(false);
        lottieAnimationView.setAnimation("lottie/white_chat.json");
        lottieAnimationView.playAnimation();
        // Must exist before initRecyclerView, which hands this same list to the adapter.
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
                reloadRecyclerView();
            }
        });
    }

    /**
     * Callback from the adapter; started for a result so the answer count can be raised when an
     * answer is added.
     */
    @Override
    public void onClickAddAnswer(Intent intent) {
        startActivityForResult(intent, ADD_ANSWER_REQUEST_CODE);
    }

    /**
     * Fetches the first page again: offset -10 becomes 0 in the fetch, so the response replaces
     * the list.
     */
    private void reloadRecyclerView() {
        offset = -10;
        quesAdapter.setIsLoading();
        getAnAQuestionList(false);
    }

    /**
     * Two different codes let onActivityResult tell the filter result from the add-answer result.
     */
    private final int FILTER_REQUEST_CODE = 1987, ADD_ANSWER_REQUEST_CODE = 1988;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case FILTER_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The returned filter replaces the current one before the reload, so the new
                    // request uses it.
                    anAFilterData = data.getParcelableExtra("anAFilterData");
                    reloadRecyclerView();
                    // The indicator shows whether a filter is in force.
                    if (anAFilterData.isFilterApplied()) {
                        filterIndicator.setVisibility(View.VISIBLE);
                    } else {
                        filterIndicator.setVisibility(View.GONE);
                    }
                }
                break;
            case ADD_ANSWER_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // -1 is used as the default when the result has no position or question id.
                    increaseAnswerCount(data.getIntExtra("position", -1), data.getIntExtra("questionId", -1));
                }
                break;
        }
    }

    /**
     * Reads the current count as an int, with 0 passed as the fallback to AppUtils.parseInt, adds
     * one and stores it back as text. Example: "4" becomes "5". Only the changed row is redrawn.
     */
    private void increaseAnswerCount(int position, int questionId) {
        if (questionsList != null && questionsList.size() > position) {
            int answerCount = AppUtils.parseInt(questionsList.get(position).getQuestion().getNoOfComments(), 0) + 1;
            questionsList.get(position).getQuestion().setNoOfComments("" + answerCount);
            quesAdapter.notifyItemChanged(position);
        }
    }

    private void initRecyclerView() {
        recyclerViewQuesList.setHasFixedSize(false);
        // The host must be a BaseActivity or this cast throws. Large tablets get a two-column
        // staggered grid, other devices a single column with dividers.
        if (((BaseActivity) getActivity()).checkIsTablet10Inch()) {
            StaggeredGridLayoutManager sgm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerViewQuesList.setLayoutManager(sgm);
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerViewQuesList.setLayoutManager(layoutManager);
            RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            ((DividerItemDecoration) itemDecoration).setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.recycler_view_devider));
            recyclerViewQuesList.addItemDecoration(itemDecoration);
        }

        AskandAnswerInitData askandAnswerInitData = null;
        Bundle args = getArguments();
        // The LATEST tab shows its cached first page at once; the network request started in
        // onCreateView then replaces it.
        if (args != null && args.getInt("AnATabType") == ANA_TAB_TYPE.LATEST) {
            askandAnswerInitData = readLastSavedLatestQuestionFromCache();
            if (askandAnswerInitData != null) {
                questionsList.clear();
                questionsList.addAll(askandAnswerInitData.getQuestionList());
            }
        }
        quesAdapter = new AnADashboardRecyclerViewAdapter(getActivity(), questionsList, recyclerViewQuesList, this);
        // The init data may be null when there is no cache or the tab is not LATEST.
        quesAdapter.setAnAInitData(askandAnswerInitData);
        recyclerViewQuesList.setAdapter(quesAdapter);


        quesAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Skipped while a pull-to-refresh is pending, so offset is not moved past 0 before
                // the refreshed first page returns; that page would otherwise be handled as an
                // appended one.
                if (swipeRefreshLayout.isRefreshing()) {
                    return;
                }
                // The null row is the loader shown at the end of the list; addQuestionsInList or
                // removeLoadMoreLoader takes it out again.
                questionsList.add(null);
                quesAdapter.notifyItemInserted(questionsList.size() - 1);
                getAnAQuestionList(true);
            }
        });
    }

    /**
     * Returns null when nothing was saved or reading fails. The cast relies on
     * cacheFirstLotOfQuestions having stored an AskandAnswerInitData.
     */
    private AskandAnswerInitData readLastSavedLatestQuestionFromCache() {
        AskandAnswerInitData askandAnswerInitData = null;
        try {
            AnAManager anAManager = new AnAManager();
            AppData appData = anAManager.getDeSerializedBeanObject(getActivity(), ANA_TAB_TYPE.LATEST_CACHE_FILE);
            if (appData != null) {
                askandAnswerInitData = (AskandAnswerInitData) appData.getData();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return askandAnswerInitData;
    }

    /**
     * Called only when a first page replaces the list; an empty result hides the list and shows
     * the empty text.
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
