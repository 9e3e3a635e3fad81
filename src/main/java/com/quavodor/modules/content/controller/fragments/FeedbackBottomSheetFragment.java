/*
 * Shows a bottom sheet dialog that gathers feedback on a video vote. It reads the video id, vote
 * and title from its arguments and inflates the sheet in setupDialog. It then requests feedback
 * categories, which come back through onAPIResponse and are turned into chips. Checking a chip
 * stores its id in catId. Tapping submit sends the text, vote and catId; a reply of "success" logs
 * an analytics event, broadcasts "IS_VOTE" and dismisses the sheet. The isSubmitting flag blocks
 * repeat taps until any API callback arrives.
 */
package com.quavodor.modules.content.controller.fragments;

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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.content.model.data.Categories;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class FeedbackBottomSheetFragment extends BottomSheetDialogFragment implements OnAPIResponseListener,
        View.OnClickListener, ChipGroup.OnCheckedChangeListener {
    private TextView btnSubmit;
    private String videoId,catId,title;
    private EditText feedbackText;
    /**
     * A value of 1 is logged as "upvoted"; any other value is logged as "downvoted".
     */
    private int isVote;
    private Context context;
    private BottomSheetBehavior mBottomSheetBehavior;
    private View root;
    private ArrayList<Categories> categoriesDataArrayList;
    private ChipGroup chipGroup;
    private LinearLayout catParent;
    private ProgressBar catProgress;
    /**
     * Set on a tap and cleared by every API callback, so only one request runs at a time.
     */
    private boolean isSubmitting;

    /**
     * The argument keys must match the ones onCreate reads back.
     */
    public static FeedbackBottomSheetFragment newInstance(String vid_id, int vote, String videoTitle) {
        FeedbackBottomSheetFragment fragment = new FeedbackBottomSheetFragment();
        Bundle args = new Bundle();
        args.putString("VIDEO_ID", vid_id);
        args.putInt("VOTE", vote);
        args.putString("TITLE", videoTitle);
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
        // getArguments is assumed non-null, which holds when the fragment is built through
        // newInstance.
        videoId = getArguments().getString("VIDEO_ID");
        isVote = getArguments().getInt("VOTE");
        title = getArguments().getString("TITLE");

    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window!=null){
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // Together with FLAG_DIM_BEHIND, this darkens the screen behind the sheet by 80%.
            windowParams.dimAmount = 0.80f;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(windowParams);
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // The view is inflated without a parent. root.getParent() only exists after
        // setContentView, so setBottomSheetHeight must run after that call.
        root = View.inflate(getContext(), R.layout.feedback_bottomsheet, null);
        dialog.setContentView(root);
        TextView tvTitle = root.findViewById(R.id.tvTitle);
        catProgress = root.findViewById(R.id.progress_bar);
        catParent = root.findViewById(R.id.catParent);
        feedbackText = root.findViewById(R.id.feedbackText);
        chipGroup = root.findViewById(R.id.chipGroup);
        chipGroup.setOnCheckedChangeListener(this);
        btnSubmit = root.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        View fakeShadow = root.findViewById(R.id.fakeShadow);
        // On API 21 and above the placeholder shadow view is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Process Lollipop stuff
            fakeShadow.setVisibility(View.GONE);
        }
        //set peek height to the measured height of the sheet
        setBottomSheetHeight();

        getArguments();
        // The request is sent after all views are bound, because the response fills chipGroup and
        // enables btnSubmit.
        getCategories();
    }

    private void getCategories(){
        catProgress.setVisibility(View.VISIBLE);
        ContentManager contentManager=new ContentManager(new ContentParser(),FeedbackBottomSheetFragment.this);
        contentManager.getFeedbackCategories("GET_FEEDBACK_CATEGORIES");
    }

    private void setBottomSheetHeight() {
        // root's parent is the sheet container. The cast throws if its layout params are not
        // CoordinatorLayout params.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) root.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        if (behavior instanceof BottomSheetBehavior) {
            mBottomSheetBehavior = (BottomSheetBehavior) behavior;
            // The measured height is only known after layout, so the peek height is set in a
            // layout callback.
            root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        // The listener removes itself, so the peek height is set only once.
                        root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    final int height = root.getMeasuredHeight();
                    // Integer division followed by doubling rounds an odd height down to even,
                    // e.g. 501 becomes 250, then 500.
                    int halfHeight = height / 2;
                    mBottomSheetBehavior.setPeekHeight(2 * halfHeight);
                }
            });
        }
    }

    private void hideBottomSheet() {
        if (mBottomSheetBehavior != null) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    @Override
    public void onAPIResponse(AppData data, String requestTag) {
        // The progress bar and the submit guard are reset for every reply, whether it succeeded or
        // not.
        hideProgressBar();
        isSubmitting = false;
        // Replies that arrive after the fragment has detached are ignored on this path.
        if (getActivity() != null && data != null && data.isSucceeded()) {
            switch (requestTag) {
                case "GET_FEEDBACK_CATEGORIES": {
                    // The unchecked cast assumes the parser returns a list of Categories for this
                    // tag.
                    categoriesDataArrayList = ((ArrayList<Categories>) data.getData());
                    Categories category = new Categories();
                    category.setName(getString(R.string.question_select_category));
                    for (Categories categories:categoriesDataArrayList
                    ) {
                        addChip(categories);
                    }
                    // The submit button is enabled and styled only after the categories load.
                    btnSubmit.setEnabled(true);
                    btnSubmit.setBackgroundResource(R.drawable.gradient_btn);
                    catParent.setVisibility(View.VISIBLE);
                }
                break;
                case "SUBMIT_VIDEO_FEEDBACK":{
                    Object res = data.getData();
                    if (res != null && res instanceof String){
                        // Only the exact string "success" logs the event and dismisses the sheet;
                        // any other reply leaves it open.
                        if (((String) res).equals("success")){
                            Map<String,Object> map = new HashMap<>();
                            map.put("UserId", QuavodorApplication.getInstance().getLoggedInUserId());
                            map.put("video_title", title);
                            if (isVote == 1)
                                map.put("feedback_shared", "upvoted");
                            else
                                map.put("feedback_shared", "downvoted");
                            // The reason is found by matching the checked chip's id string to a
                            // category id. It is left out when no chip is checked.
                            if (catId!=null && categoriesDataArrayList!=null && categoriesDataArrayList.size()>0){
                                try {
                                    for (Categories categories:categoriesDataArrayList
                                            ) {
                                        if (categories.getId().equals(catId)){
                                            map.put("reason_selected", categories.getName());
                                            break;
                                        }
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                            try {
                                map.put("feedback_text", feedbackText.getText().toString().trim());
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            AppUtils.trackWebEngageEvent("pgplus_video_feedback",map);
                            if (getActivity()!=null)
                                getActivity().sendBroadcast(new Intent("IS_VOTE"));
                            dismiss();
                        }
                    }
                }
                break;
            }
        } else {
            // On failure or null data, handling is passed to BaseActivity when the host is one.
            if (getActivity() != null && getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).handleCommonErrors(data);
            }

        }
    }

    /**
     * Server and parsing errors only reset the spinner and the submit guard; no message is shown.
     */
    @Override
    public void onInternalServerError(String requestTag, String errorMessage) {
        hideProgressBar();
        isSubmitting = false;
    }

    @Override
    public void onAPIParsingException(JSONException exception, String requestTag) {
        hideProgressBar();
        isSubmitting = false;
    }

    private void hideProgressBar() {
        // catProgress may still be null if a reply arrives before setupDialog has bound it.
        if (getActivity() != null && catProgress != null) {
            catProgress.setVisibility(View.GONE);
        }
    }

    private void submit(){
        String feedback=feedbackText.getText().toString().trim();
                ContentManager contentManager=new ContentManager(new ContentParser(),FeedbackBottomSheetFragment.this);
        // The profile user id is narrowed to int by the cast. catId is null when no chip is
        // checked.
        contentManager.submitFeedback("SUBMIT_VIDEO_FEEDBACK", (int)QuavodorApplication.getInstance().getNewProfileData().getUserId(),videoId,feedback,isVote,catId);
    }


    @Override
    public void onClick(View v) {
        // Taps made while a request is in flight are dropped.
        if (isSubmitting) return;
        isSubmitting = true;
        submit();
    }
/**
 * Each category id becomes the chip's view id, so a non-numeric id throws NumberFormatException.
 * Inserting at getChildCount() - 1 keeps the group's last existing child at the end. With one
 * existing child, the first chip goes to index 0 and the next to index 1. In an empty group the
 * index is -1, which appends.
 */
private void addChip(Categories category) {
    Chip chip = (Chip) getLayoutInflater().inflate(R.layout.item_chip, chipGroup, false);
    chip.setId(Integer.parseInt(category.getId()));
    chip.setText(category.getName());
    chipGroup.addView(chip, chipGroup.getChildCount() - 1);
}

    @Override
    public void onCheckedChanged(ChipGroup group, int checkedId) {
        // A checkedId of -1 means no chip is checked. In that case catId is cleared.
        if (checkedId!=-1){
            // The id is turned back into a string so it can be compared with the category ids at
            // submit time.
            catId=""+checkedId;
        } else {
            catId=null;
        }
    }
}
