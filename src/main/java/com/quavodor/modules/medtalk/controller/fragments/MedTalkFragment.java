/*
 * Shows a paged feed of MedTalk posts in a RecyclerView, switching between an all-posts request
 * and the logged-in user's posts through a radio group. Pages are requested through MedTalkManager
 * with fixed request tags and come back in onAPIResponse, which appends them and advances pageNo;
 * an empty page sets isLastPage and stops further scroll loading. Scrolling to the last row,
 * pulling to refresh and changing the filter all start a page request, and each feed request first
 * cancels any pending one. Like and unlike calls carry the adapter position in their tag, and a
 * broadcast registered between onStart and onStop refreshes a row's comment data.
 */
package com.quavodor.modules.medtalk.controller.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.BaseFragment;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.medtalk.controller.activities.MedTalkActivity;
import com.quavodor.modules.medtalk.controller.adapter.FeedAdapter;
import com.quavodor.modules.medtalk.model.data.LikeData;
import com.quavodor.modules.medtalk.model.manager.MedTalkManager;
import com.quavodor.modules.medtalk.model.parser.MedTalkParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MedTalkFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, OnAPIResponseListener, FeedAdapter.ActionInterface {
    private FloatingActionButton fab;
    private RecyclerView recyclerViewFeed;

    /**
     * Next page to request, starting at 1; it advances only after a non-empty page arrives.
     */
    private int pageNo = 1;
    private FeedAdapter feedAdapter;
    private RadioGroup filterParent;
    /**
     * Set once a feed page comes back empty, and reset on refresh or filter change.
     */
    private boolean isLastPage = false;
    private ProgressBar progressBar;
    /**
     * When true the feed loads through getMyPost, otherwise through getAllPost; it starts false,
     * matching the first getAllPost call in onCreateView.
     */
    private boolean isAllPostSelected;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Stops a new page request from firing on every scroll event while one is in flight; any
     * non-like response or error callback clears it.
     */
    private boolean isMoreItemsLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_med_talk, container, false);
        setUpToolBar(view);
        initializeViews(view);
        // pageNo is 1 here, so the first page of all posts loads; getAllPost needs progressBar,
        // which initializeViews has just looked up.
        getAllPost(pageNo);
        return view;
    }

    private void initializeViews(View view) {
        recyclerViewFeed = view.findViewById(R.id.recyclerViewFeed);
        fab = view.findViewById(R.id.fabPost);
        fab.setOnClickListener(this);
        recyclerViewFeed.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewFeed.setHasFixedSize(true);
        feedAdapter = new FeedAdapter(getActivity(), new ArrayList<>(), this);
        recyclerViewFeed.setAdapter(feedAdapter);
        recyclerViewFeed.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // For example, with 20 rows loaded and row 19 visible, one request for pageNo is
                // made, and later scroll events are ignored until a response clears
                // isMoreItemsLoading.
                if (!isLastPage && !isMoreItemsLoading && isLastItemDisplaying(recyclerView)) {
                    isMoreItemsLoading = true;
                    progressBar.setVisibility(View.VISIBLE);
                    if (!isAllPostSelected) {
                        getAllPost(pageNo);
                    } else {
                        getMyPost(pageNo);
                    }
                }
            }
        });
        progressBar = view.findViewById(R.id.progressBar);
        filterParent = view.findViewById(R.id.filterParent);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getContext().getResources().getColor(R.color.color_primary));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts paging at page 1 and empties the adapter before the request, so
                // the new first page is not appended to old rows.
                pageNo = 1;
                isLastPage = false;
                feedAdapter.clear();
                if (!isAllPostSelected) {
                    getAllPost(pageNo);
                } else {
                    getMyPost(pageNo);
                }
            }
        });
        filterParent.setOnCheckedChangeListener(this);
    }

    private void setUpToolBar(View view) {
        final DashboardActivity activity = (DashboardActivity) getActivity();
        activity.setTheme(0);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(getString(R.string.med_talk));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onClick(View view) {
        openActivity(MedTalkActivity.class);
    }

    /**
     * Both feed loaders show the progress bar and cancel pending feed requests; the tag string
     * given to MedTalkManager is what onAPIResponse later switches on.
     */
    private void getAllPost(int pageNo) {
        progressBar.setVisibility(View.VISIBLE);
        cancelFeedRequests();
        new MedTalkManager(new MedTalkParser(), this).getMedTalkAllPost("MED_TALK_ALL_POST", pageNo);
    }

    private void getMyPost(int pageNo) {
        progressBar.setVisibility(View.VISIBLE);
        cancelFeedRequests();
        new MedTalkManager(new MedTalkParser(), this).getMedTalkMyPost("MED_TALK_MY_POST", String.valueOf(QuavodorApplication.getInstance().getLoggedInUserId()), pageNo);
    }

    /**
     * A page request still in flight for the previous feed is dropped, so its reply is not applied.
     */
    private void cancelFeedRequests() {
        QuavodorApplication.getInstance().cancelPendingRequests("MED_TALK_ALL_POST");
        QuavodorApplication.getInstance().cancelPendingRequests("MED_TALK_MY_POST");
    }

    private void likeAPost(int position, String postId) {
        // The position goes to the parser and into the tag, so position 3 gives
        // MED_TALK_LIKE_POST_3 and each row's like call gets its own tag.
        new MedTalkManager(new MedTalkParser(position), this).likeAPost("MED_TALK_LIKE_POST_" + position, postId);
    }

    private void unLikeAPost(int position, String postId) {
        new MedTalkManager(new MedTalkParser(position), this).unLikeAPost("MED_TALK_UN_LIKE_POST_" + position, postId);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int radioButtonID) {
        // Changing the filter resets paging and clears the list, then loads page 1 of the chosen
        // feed.
        switch (radioButtonID) {
            case R.id.allBoards:
                isAllPostSelected = false;
                pageNo = 1;
                isLastPage = false;
                feedAdapter.clear();
                getAllPost(pageNo);


                break;
            case R.id.cbseBoard:
                isAllPostSelected = true;
                pageNo = 1;
                isLastPage = false;
                feedAdapter.clear();
                getMyPost(1);


                break;
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String reqTag) {

        progressBar.setVisibility(View.GONE);
        // Like and unlike replies leave the paging guard alone, so a like that finishes mid-load
        // does not permit a second page request.
        if (!reqTag.contains("LIKE_POST")) {
            isMoreItemsLoading = false;
        }
        swipeRefreshLayout.setRefreshing(false);
        if (appData == null) {
            return;
        }

        // The like check runs first; the unlike tag does not contain MED_TALK_LIKE_POST because
        // UN_ sits inside it, so each reply reaches its own branch.
        if (reqTag.contains("MED_TALK_LIKE_POST")) {
            LikeData likeData = (LikeData) appData.getData();
            feedAdapter.updateItem(likeData);

        } else if (reqTag.contains("MED_TALK_UN_LIKE_POST")) {
            LikeData likeData = (LikeData) appData.getData();
            feedAdapter.updateItem(likeData);

        } else if (appData.isSucceeded()) {
            switch (reqTag) {
                case "MED_TALK_ALL_POST":
                case "MED_TALK_MY_POST":

                    // A non-empty page is appended and pageNo advances, while an empty one marks
                    // the end of the feed. For example, after pages 1 and 2 load, pageNo is 3, and
                    // if page 3 is empty, isLastPage stops scroll loading.
                    if (appData.getData() != null) {
                        List modelData = (ArrayList) appData.getData();
                        if (modelData != null && modelData.size() > 0) {
                            feedAdapter.addItem(modelData);
                            pageNo++;
                        } else {
                            isLastPage = true;
                        }
                    }
                    break;

            }
        } else {
            // Failed feed replies go to the host activity's common error handling; getActivity is
            // checked because the reply can arrive after the fragment is detached.
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).handleCommonErrors(appData);
            }
        }
    }

    /**
     * Clears the progress bar, the refresh spinner and the paging guard so the next scroll can
     * retry, then shows s as a long toast.
     */
    @Override
    public void onInternalServerError(String s, String s1) {
        if (getActivity() != null) {
            progressBar.setVisibility(View.GONE);
            isMoreItemsLoading = false;
            swipeRefreshLayout.setRefreshing(false);
            ((BaseActivity) getActivity()).showLongToast(s);
        }
    }


    @Override
    public void onAPIParsingException(JSONException e, String s) {
        if (getActivity() != null) {
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            isMoreItemsLoading = false;
            ((BaseActivity) getActivity()).showLongToast(e.toString());
        }
    }


    /**
     * Returns true when the last visible row is the adapter's last row, so with 10 rows a last
     * visible position of 9 returns true; an empty adapter returns false.
     */
    private boolean isLastItemDisplaying(RecyclerView recyclerView) {
        if (recyclerView.getAdapter().getItemCount() != 0) {
            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1)
                return true;
        }
        return false;
    }


    @Override
    public void onLike(boolean isLike, int adapterPosition, String postId) {
        // A post without an id is ignored; otherwise isLike chooses between the like and unlike
        // requests.
        if (postId == null)
            return;

        if (isLike) {
            likeAPost(adapterPosition, postId);
        } else {
            unLikeAPost(adapterPosition, postId);
        }

    }


    /**
     * Listens for COMMENT_RECEIVER broadcasts; the position extra defaults to -1 when it is
     * absent, and only a real position updates that row's comments.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int position = intent.getIntExtra("position", -1);

            if (position != -1) {
                feedAdapter.updateComment(position);
            }

        }
    };

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Registered here and unregistered in onStop, so comment updates arrive only while the
            // fragment is started; both calls are wrapped so that a failure is logged instead of
            // thrown.
            getActivity().registerReceiver(broadcastReceiver, new IntentFilter("COMMENT_RECEIVER"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
