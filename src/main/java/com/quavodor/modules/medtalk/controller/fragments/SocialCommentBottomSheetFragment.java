/*
 * Shows a post's comments in a bottom-sheet dialog, loads them page by page and lets the user post
 * a new comment. setupDialog inflates the sheet, wires the list and asks for page 1. A scroll
 * listener asks for the next page once the last row is visible. Each request goes through a new
 * MedTalkManager with this fragment as listener, and the reply comes back to onAPIResponse or one
 * of the two error callbacks, told apart by its tag string. The fields pageNo, isLastPage and
 * isMoreItemsLoading carry the paging state between the listener and those callbacks.
 */
package com.quavodor.modules.medtalk.controller.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.medtalk.controller.adapter.CommentsAdapter;
import com.quavodor.modules.medtalk.model.data.CommentData;
import com.quavodor.modules.medtalk.model.manager.MedTalkManager;
import com.quavodor.modules.medtalk.model.parser.MedTalkParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;

public class SocialCommentBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener, OnAPIResponseListener {
    private View root;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Set once a comments page comes back empty or null, after which the scroll listener never
     * requests again.
     */
    private boolean isLastPage;
    /**
     * Guards against a second page request while one is pending; set by the scroll listener and
     * cleared when a comments reply or error reaches an attached fragment.
     */
    private boolean isMoreItemsLoading;
    private CommentsAdapter commentsAdapter;
    private TextView noComments, btnSubmit;
    private EditText feedbackText;
    private String postId;
    /**
     * Trimmed text of the last submitted comment, kept so onAPIResponse can build the local list
     * entry after the server confirms.
     */
    private String feedbackData;
    private Context context;
    private BottomSheetBehavior mBottomSheetBehavior;
    /**
     * pageNo is the next page to request, starting at 1; position is the post's index in the
     * caller and is only echoed back in the broadcast.
     */
    private int pageNo = 1, position;

    /**
     * onCreate reads these arguments without a null check, so a fragment created any other way has
     * no arguments and fails in onCreate.
     */
    public static SocialCommentBottomSheetFragment newInstance(String postId, int position) {
        SocialCommentBottomSheetFragment fragment = new SocialCommentBottomSheetFragment();
        Bundle args = new Bundle();
        args.putString("POST_ID", postId);
        args.putInt("POSITION", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postId = getArguments().getString("POST_ID");
        position = getArguments().getInt("POSITION");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart, so the dim amount and flag are applied here rather
        // than earlier.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams bparams = window.getAttributes();
            bparams.dimAmount = 0.8f;
            bparams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(bparams);
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        //get the content view
        root = View.inflate(getContext(), R.layout.social_comment_bottomsheet, null);

        //set the content to bottom sheet
        dialog.setContentView(root);

        TextView title = (TextView) root.findViewById(R.id.tvTitle);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        feedbackText = (EditText) root.findViewById(R.id.feedbackText);
        btnSubmit = (TextView) root.findViewById(R.id.btnSubmit);
        noComments = (TextView) root.findViewById(R.id.noComments);
        recyclerView = root.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Fixed size lets the RecyclerView skip re-measuring itself when comments are appended.
        recyclerView.setHasFixedSize(true);
        commentsAdapter = new CommentsAdapter(getActivity(), new ArrayList<>());
        recyclerView.setAdapter(commentsAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // onScrolled fires on every scroll step; the two flags keep at most one page
                // request pending and stop requests after the last page.
                if (!isLastPage) {
                    if (!isMoreItemsLoading && isLastItemDisplaying(recyclerView)) {
                        isMoreItemsLoading = true;
                        progressBar.setVisibility(View.VISIBLE);
                        // pageNo only advances in onAPIResponse after a non-empty page, so a
                        // failed page is requested again with the same number on the next scroll.
                        getComments(postId, pageNo);
                    }
                }
            }
        });
        btnSubmit.setOnClickListener(SocialCommentBottomSheetFragment.this);

        View fakeShadow = root.findViewById(R.id.fakeShadow);
        // The fake shadow view stays visible only below API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fakeShadow.setVisibility(View.GONE);
        }
        // Must run after setContentView, because it reads the layout params of root's parent
        // container.
        setBottomSheetHeight();
        getArguments();
        // First page request; pageNo is still 1 here, and later pages come only from the scroll
        // listener.
        getComments(postId, pageNo);
    }

    private void setBottomSheetHeight() {
        // The cast assumes the sheet's parent view sits inside a CoordinatorLayout.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) root.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior instanceof BottomSheetBehavior) {
            mBottomSheetBehavior = (BottomSheetBehavior) behavior;
            //get the root's height
            root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener on the first layout pass sets the peek height once,
                    // after root has a measured height.
                    root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int rootHeight = root.getMeasuredHeight();
                    // Integer division rounds an odd height down to even: a measured height of 801
                    // gives 801 / 2 = 400, then 800.
                    mBottomSheetBehavior.setPeekHeight(rootHeight / 2 * 2);
                }
            });
        }
    }

    /**
     * Collapses the sheet through its behavior when one was found, then dismisses the dialog.
     */
    private void hideBottomSheet() {
        if (mBottomSheetBehavior != null) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    private void submit() {
        feedbackData = feedbackText.getText().toString().trim();
        if (!feedbackData.isEmpty()) {
            // Disabling the button blocks duplicate posts; each of the three callbacks re-enables
            // it for the post tag.
            btnSubmit.setEnabled(false);
            postComment(postId, feedbackData);
        } else {
            ((BaseActivity) getActivity()).showShortToast(getString(R.string.cmt_cant_be_blank));
        }
    }

    @Override
    public void onClick(View v) {
        // Only btnSubmit registers this listener, so every click means submit.
        submit();
    }

    private void postComment(String postId, String comment) {
        progressBar.setVisibility(View.VISIBLE);
        // The tag passed here is what the callbacks switch on to tell a post reply from a page
        // reply.
        new MedTalkManager(new MedTalkParser(), this)
                .postAComment("MED_TALK_POST_COMMENT", postId, comment);
    }

    private void getComments(String postId, int pageNo) {
        progressBar.setVisibility(View.VISIBLE);
        new MedTalkManager(new MedTalkParser(), this)
                .getComments("MED_TALK_GET_COMMENTS", postId, pageNo);
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // The progress bar is hidden first, whatever the tag or outcome.
        hideProgressBar();
        if ("MED_TALK_POST_COMMENT".equals(tag) && btnSubmit != null) {
            btnSubmit.setEnabled(true);
        }
        // Success handling needs an attached activity and a succeeded result; anything else falls
        // to the error branch.
        if (getActivity() != null && appData != null && appData.isSucceeded()) {
            switch (tag) {
                case "MED_TALK_POST_COMMENT":
                    // Only this exact server message counts as a posted comment; any other data
                    // leaves the list and field untouched.
                    if (appData.getData() != null && appData.getData().equals("Comment posted successfully")) {

                        Intent intent = new Intent();
                        intent.setAction("COMMENT_RECEIVER");
                        // The broadcast carries the post's list index so a receiver for this
                        // action can tell which post gained a comment.
                        intent.putExtra("position", position);
                        if (getActivity() != null) {
                            getActivity().sendBroadcast(intent);
                        }

                        if (feedbackText != null) {
                            feedbackText.setText("");
                        }
                        // The new entry is built locally from the current profile and the stored
                        // text rather than from the server, with the time formatted in the
                        // device's default time zone.
                        CommentData commentData = new CommentData();
                        commentData.setName(QuavodorApplication.getInstance().getNewProfileData().getFullName());
                        commentData.setCreated(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
                        commentData.setUserImage(QuavodorApplication.getInstance().getNewProfileData().getUserImageUrlMedium());
                        commentData.setComment(feedbackData);
                        commentsAdapter.addComment(commentData);
                        noComments.setVisibility(View.GONE);
                    }
                    break;

                case "MED_TALK_GET_COMMENTS": {
                    isMoreItemsLoading = false;
                    // The comments reply is expected to carry a list of CommentData; the cast is
                    // unchecked.
                    ArrayList<CommentData> mData = (ArrayList<CommentData>) appData.getData();
                    if (commentsAdapter != null && mData != null && mData.size() > 0) {
                        commentsAdapter.addItem(mData);
                        noComments.setVisibility(View.GONE);
                        // Example: pages 1 and 2 return rows, so pageNo becomes 3; page 3 comes
                        // back empty, so isLastPage is set and pageNo stays 3.
                        pageNo++;
                    } else {
                        // The empty-state text appears only when no rows were loaded at all, not
                        // when a later page is merely empty.
                        if (commentsAdapter.getItemCount() == 0) {
                            noComments.setVisibility(View.VISIBLE);
                        }
                        isLastPage = true;
                    }
                    break;
                }


            }
        } else {
            // On failure, isLastPage is left false, so once isMoreItemsLoading is cleared the next
            // scroll to the end retries the same page.
            if (getActivity() != null && getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).handleCommonErrors(appData);
                if (getActivity() != null && tag.equals("MED_TALK_GET_COMMENTS")) {
                    if (commentsAdapter.getItemCount() == 0) {
                        noComments.setVisibility(View.VISIBLE);
                    }
                    isMoreItemsLoading = false;
                }
            }

        }
    }

    @Override
    public void onInternalServerError(String error, String tag) {
        hideProgressBar();
        if ("MED_TALK_POST_COMMENT".equals(tag) && btnSubmit != null) {
            btnSubmit.setEnabled(true);
        }
        // Same cleanup as the failure branch of onAPIResponse, so a server error on a page still
        // unblocks later scrolls.
        if (getActivity() != null && tag.equals("MED_TALK_GET_COMMENTS")) {
            if (commentsAdapter.getItemCount() == 0) {
                noComments.setVisibility(View.VISIBLE);
            }
            isMoreItemsLoading = false;
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        hideProgressBar();
        if ("MED_TALK_POST_COMMENT".equals(tag) && btnSubmit != null) {
            btnSubmit.setEnabled(true);
        }
        if (getActivity() != null && tag.equals("MED_TALK_GET_COMMENTS")) {
            if (commentsAdapter.getItemCount() == 0) {
                noComments.setVisibility(View.VISIBLE);
            }
            isMoreItemsLoading = false;
        }
    }

    private void hideProgressBar() {
        // Skips the view update once the fragment is detached from its activity.
        if (getActivity() != null) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Example: with 10 rows, a last visible position of 9 returns true. With no rows it returns
     * false, so paging never starts from an empty list and page 1 has to come from setupDialog.
     */
    private boolean isLastItemDisplaying(RecyclerView recyclerView) {
        if (recyclerView.getAdapter().getItemCount() != 0) {
            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findLastVisibleItemPosition();
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1) {
                return true;
            }
        }
        return false;
    }
}
