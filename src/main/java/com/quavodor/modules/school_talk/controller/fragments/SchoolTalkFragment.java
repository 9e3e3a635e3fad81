/*
 * Shows a paged list of school talk question cards in a RecyclerView. Pages come from
 * SchoolTalkManager with this fragment as the response listener. A request starts when the view is
 * created, on swipe refresh, on the adapter's load-more callback and when a card-posted broadcast
 * arrives, and a successful page reaches setAdapter through onAPIResponse. The fields offset,
 * limit and adapter hold the shared paging state: setting adapter to null and offset to 0 before a
 * request makes the next response rebuild the list from the first page instead of appending. Three
 * broadcast receivers are registered in onStart and unregistered in onStop, so they act only while
 * the fragment is started.
 */
package com.quavodor.modules.school_talk.controller.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.MLog;
import com.quavodor.application.utilities.NetworkUtils;
import com.quavodor.modules.ana.controller.OnLoadMoreListener;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.school_talk.controller.activities.AllCommentsActivity;
import com.quavodor.modules.school_talk.controller.activities.PostToSchool;
import com.quavodor.modules.school_talk.controller.adapters.SchoolTalkAdapter;
import com.quavodor.modules.school_talk.model.data.SchoolTalkCommentListData;
import com.quavodor.modules.school_talk.model.data.SchoolTalkQuestionData;
import com.quavodor.modules.school_talk.model.manager.SchoolTalkManager;
import com.quavodor.modules.school_talk.model.parser.SchoolTalkParser;

import org.json.JSONException;

public class SchoolTalkFragment extends Fragment implements OnAPIResponseListener, OnLoadMoreListener, SchoolTalkAdapter.ItemClickEvents {

    private ProgressBar progressBar;
    private FloatingActionButton fabPost;
    private RecyclerView rvTalk;
    private SchoolTalkAdapter adapter;
    private Context mContext;
    /**
     * Offset of the next page to request; setAdapter adds limit to it after each successful page,
     * so requests go 0, 15, 30 and so on.
     */
    private int offset = 0;
    /**
     * Step added to offset per page; refresh and the card-posted receiver put it back to 15.
     */
    private int limit = 15;
    private SchoolTalkAdapter schoolTalkAdapter;
    /**
     * Adapter position of the card whose comments screen was opened last; the comment receiver
     * adds an answer to this card.
     */
    private int positionToRefresh;

    private BroadcastReceiver mCommentReceiver;

    private BroadcastReceiver broadcastReceiverPostCard;
    private BroadcastReceiver broadcastReceiverShowLoader;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Card type given to the extra first list item that setAdapter inserts ahead of the server's
     * questions.
     */
    public static final int POST_YOUR_QUESTION_CARD = 1;

    @Override
    public void onStart() {
        super.onStart();
        // mContext is set in onAttach, which runs before onStart, so it is available for
        // registering here.
        mCommentReceiver = registerCommentReceiver(mContext);
        broadcastReceiverPostCard = registerPostCardReceivers(mContext);
        broadcastReceiverShowLoader = registerShowLoaderReceivers(mContext);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Each receiver is unregistered here, matching its registration in onStart, so every start
        // and stop pair stays balanced.
        unregisterCommentReceiver(mContext, mCommentReceiver);
        unRegisterpostCardReceivers(mContext, broadcastReceiverPostCard);
        unRegisterShowLoaderReceivers(mContext, broadcastReceiverShowLoader);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_school_talk, container, false);
        setUpToolBar(view);
        initializeViews(view);
        // The first page is requested as soon as the view exists. Paging starts again from the
        // first page, because a new view needs a new adapter.
        offset = 0;
        adapter = null;
        getSchoolTalkComments();
        return view;
    }

    private void initializeViews(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        fabPost = view.findViewById(R.id.fabPost);
        rvTalk = view.findViewById(R.id.rvTalk);

        // Item changes are declared not to change the RecyclerView's own size, so inserts and
        // removals don't trigger a full relayout.
        rvTalk.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        rvTalk.setLayoutManager(linearLayoutManager);
        rvTalk.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        mSwipeRefreshLayout.setColorSchemeColors(getContext().getResources().getColor(R.color.color_primary));

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Same reset as the card-posted receiver: a null adapter makes setAdapter
                        // build a new list from offset 0, and the spinner is stopped there or in
                        // onPageRequestEnded.
                        offset = 0;
                        limit = 15;
                        adapter = null;
                        getSchoolTalkComments();
                    }
                }
        );

        fabPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PostToSchool.class);
                // The extra tells PostToSchool the post belongs to school talk; the list is
                // reloaded only when a CARD_POSTED broadcast is received.
                intent.putExtra("isSchoolTalk", true);
                startActivity(intent);
            }
        });
    }

    private void setUpToolBar(View view) {
        // The cast requires the host to be DashboardActivity; any other host throws
        // ClassCastException here.
        DashboardActivity activity = (DashboardActivity) getActivity();
        activity.setTheme(0);
        Toolbar mToolbar = view.findViewById(R.id.toolbar);
        activity.setSupportActionBar(mToolbar);
        ActionBar supportActionBar = activity.getSupportActionBar();
        if(supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(false);
            supportActionBar.setTitle("School Talk");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so each selection counts as handled and goes no further.
        item.getItemId();
        return true;
    }

    @Override
    public void onAttach(Context context) {
        // Kept for the receivers, the network check, the dialog and the BaseActivity casts used
        // later.
        mContext = context;
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        // The progress bar is hidden for every response, failed or not, before the tag is checked.
        progressBar.setVisibility(View.GONE);
        if (data != null && data.isSucceeded()) {
            // Only GET_SCHOOL_TALK is handled; a successful MARK_POST_OFFENSIVE response takes no
            // action because the card was already updated when the report was sent.
            switch (tag) {
                case "GET_SCHOOL_TALK":
                    setAdapter((SchoolTalkCommentListData) data.getData());
                    break;

            }
        } else if ("GET_SCHOOL_TALK".equals(tag)) {
            onPageRequestEnded();
        }
    }

    /**
     * Cleanup when a page request fails or can't start: it stops the refresh spinner, removes the
     * trailing null placeholder if onLoadMore added one, and calls setLoaded so the adapter can
     * ask for more again. For example, with [card, q1..q15, null] the size is 17, so index 16 is
     * null and is removed.
     */
    private void onPageRequestEnded() {
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        if (adapter != null) {
            int last = adapter.getQuestionDataList().size() - 1;
            // The null check keeps a real question from being removed when the ended request was
            // not a load-more.
            if (last >= 0 && adapter.getQuestionDataList().get(last) == null) {
                adapter.getQuestionDataList().remove(last);
                adapter.notifyItemRemoved(last);
            }
            adapter.setLoaded();
        }
    }


    @Override
    public void onInternalServerError(String tag, String errorMsg) {
        progressBar.setVisibility(View.GONE);
        // The listener passes the message first and the request tag second.
        if ("GET_SCHOOL_TALK".equals(errorMsg)) {
            onPageRequestEnded();
        }
    }

    @Override
    public void onAPIParsingException(JSONException ex, String tag) {
        progressBar.setVisibility(View.GONE);
        if ("GET_SCHOOL_TALK".equals(tag)) {
            onPageRequestEnded();
        }

    }

    public void getSchoolTalkComments() {
        // Offline, no request is sent and the same cleanup runs as on failure; offset is
        // unchanged, so the next attempt asks for the same page.
        if (NetworkUtils.isConnected(mContext)) {
            progressBar.setVisibility(View.VISIBLE);
            SchoolTalkManager schoolTalkManager = new SchoolTalkManager(new SchoolTalkParser(), this);
            // The result arrives at onAPIResponse or one of the error callbacks, tagged
            // GET_SCHOOL_TALK.
            schoolTalkManager.getSchooltalkCommentList("GET_SCHOOL_TALK", offset);

        } else {
            onPageRequestEnded();
        }
    }

    public void setAdapter(SchoolTalkCommentListData schoolTalkCommentListData) {
        // A null adapter means this is a first page: the initial load, a swipe refresh or a posted
        // card.
        if (adapter == null) {
            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            SchoolTalkQuestionData schoolTalkQuestionData = new SchoolTalkQuestionData();
            schoolTalkQuestionData.setCardType(POST_YOUR_QUESTION_CARD);
            // Inserting at index 0 shifts every server item down by one, so adapter positions,
            // including the ones passed to the click callbacks, count this card.
            schoolTalkCommentListData.getQuestionList().add(0, schoolTalkQuestionData);

            adapter = new SchoolTalkAdapter(mContext, schoolTalkCommentListData, schoolTalkCommentListData.getQuestionList(), rvTalk);
            rvTalk.setAdapter(adapter);
        } else {
            // Drop the loading placeholder appended by onLoadMore
            adapter.notifyItemRemoved(adapter.getQuestionDataList().size() - 1);
            // Removing the last entry expects it to be the null placeholder that onLoadMore adds
            // before requesting.
            adapter.getQuestionDataList().remove(adapter.getQuestionDataList().size() - 1);
            adapter.setLoaded();
            SchoolTalkCommentListData temp = adapter.getCommentListData();
            // An empty page appends nothing, but offset below still advances by limit.
            if (schoolTalkCommentListData.getQuestionList().size() > 0) {
                temp.getQuestionList().addAll(schoolTalkCommentListData.getQuestionList());
                // The page's user data is merged into the same map, so the adapter can look up
                // users for the newly appended questions.
                temp.getUserData().putAll(schoolTalkCommentListData.getUserData());
                adapter.setCommentListData(temp);
                adapter.notifyDataSetChanged();
            }
        }
        // After the first page offset is 15, so the next load-more asks from 15.
        offset = offset + limit;

        // Listeners are attached again each time because a first page has just created a new
        // adapter that has none yet.
        adapter.setOnLoadMoreListener(this);
        adapter.setItemClickEvents(this);

    }

    @Override
    public void onLoadMore() {
        MLog.e("LoadMoreCalled", "true");
        if(adapter != null) {
            if (adapter.getQuestionDataList().size() > 0) {
                // A null entry is appended as a placeholder at the end of the list; setAdapter or
                // onPageRequestEnded removes it when the request ends.
                adapter.getQuestionDataList().add(null);
                adapter.notifyItemInserted(adapter.getQuestionDataList().size() - 1);
            }
        }
        getSchoolTalkComments();
    }

    @Override
    public void onMarkOffensive(SchoolTalkQuestionData schoolTalkQuestionData, int position) {
        // Only cards whose attempt field is empty can be reported; the report sets it to the user
        // id, so a second tap does nothing.
        if (schoolTalkQuestionData.getNoOfInAppAttempt().equals("")) {
            showReportPostActionDialog(schoolTalkQuestionData, position);
        }
    }

    @Override
    public void openCommentActivity(SchoolTalkQuestionData schoolTalkQuestionData, int position) {
        // Remembered so the comment receiver knows which card to update when a comment is posted.
        positionToRefresh = position;
        Bundle bundle = new Bundle();
        bundle.putBoolean("keyBoardOpen", false);
        bundle.putInt("commentId", schoolTalkQuestionData.getId());
        ((BaseActivity) mContext).openActivity(AllCommentsActivity.class, bundle);
    }

    public BroadcastReceiver registerCommentReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quavodor.school.CARD_ACTIONS");

        BroadcastReceiver commentBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (adapter != null) {
                    // Each broadcast adds one to the answer count of the card at positionToRefresh
                    // and redraws only that row.
                    adapter.getQuestionDataList().get(positionToRefresh).setNoOfAnswers(adapter.getQuestionDataList().get(positionToRefresh).getNoOfAnswers() + 1);
                    adapter.notifyItemChanged(positionToRefresh);
                }
            }
        };
        mContext.registerReceiver(commentBroadcastReceiver, intentFilter);
        return commentBroadcastReceiver;
    }

    public void unregisterCommentReceiver(Context context, BroadcastReceiver commentBroadcastReceiver) {
        mContext.unregisterReceiver(commentBroadcastReceiver);
    }

    public BroadcastReceiver registerPostCardReceivers(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quavodor.school.CARD_POSTED");

        BroadcastReceiver broadcastReceiverPostCard = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A posted card resets paging exactly as a swipe refresh does, rebuilding the list
                // from the first page.
                offset = 0;
                limit = 15;
                adapter = null;
                getSchoolTalkComments();
            }
        };
        context.registerReceiver(broadcastReceiverPostCard, intentFilter);
        return broadcastReceiverPostCard;
    }

    public void unRegisterpostCardReceivers(Context context, BroadcastReceiver broadcastReceiverPostCard) {
        context.unregisterReceiver(broadcastReceiverPostCard);
    }

    public BroadcastReceiver registerShowLoaderReceivers(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quavodor.school.SHOW_POST_LOADER");

        // Shows the host's progress dialog on request; the cast requires the host to be a
        // BaseActivity.
        BroadcastReceiver broadcastReceiverShowLoader = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ((BaseActivity) mContext).showProgressDialog();
            }
        };
        context.registerReceiver(broadcastReceiverShowLoader, intentFilter);
        return broadcastReceiverShowLoader;
    }

    public void unRegisterShowLoaderReceivers(Context context, BroadcastReceiver broadcastReceiverShowLoader) {
        context.unregisterReceiver(broadcastReceiverShowLoader);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Builds the report dialog; choosing a reason and submitting marks the card locally and sends
     * the report through a new SchoolTalkManager.
     */
    public void showReportPostActionDialog(SchoolTalkQuestionData questionData, int position) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.mark_post_offensive, null);
        dialog.setContentView(layout);
        final RadioGroup radioGroup = layout.findViewById(R.id.radioGroup);
        // Clears any checked option so getCheckedRadioButtonId returns -1 until the user picks
        // one.
        radioGroup.clearCheck();

        Button cancel_Btn = layout.findViewById(R.id.cancel_Btn);
        cancel_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button submit_Btn = layout.findViewById(R.id.submit_Btn);
        submit_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "0" means no reason selected
                String reason = "0";

                int selectedId = radioGroup.getCheckedRadioButtonId();
                View radioButton = radioGroup.findViewById(selectedId);
                // With nothing picked, findViewById(-1) returns null and indexOfChild returns -1,
                // so no case matches and reason stays "0"; children 0, 1 and 2 give reasons "1",
                // "2" and "3".
                int idx = radioGroup.indexOfChild(radioButton);
                switch (idx) {
                    case 0:
                        reason = "1";
                        break;
                    case 1:
                        reason = "2";
                        break;
                    case 2:
                        reason = "3";
                        break;
                }
                if (reason.equals("0")) {
                    ((BaseActivity) mContext).showShortToast("Please select a reason.");
                } else {
                    // The card is marked with the user id before the request is sent, so
                    // onMarkOffensive won't open the dialog again for it.
                    adapter.getQuestionDataList().get(position).setNoOfInAppAttempt("" + QuavodorApplication.getInstance().getNewProfileData().getUserId());
                    adapter.notifyItemChanged(position);
                    SchoolTalkManager talkManager = new SchoolTalkManager(new SchoolTalkParser(), SchoolTalkFragment.this);
                    talkManager.postMarkOffensive("MARK_POST_OFFENSIVE", reason, "", questionData.getId(), QuavodorApplication.getInstance().getNewProfileData().getUserId(), ""+1);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

}
