/*
 * Shows a bottom sheet with a three-step timeline (asked, assigned, closed) for one question,
 * identified by the id passed to newInstance. setupDialog inflates the layout, finds the views,
 * wires the sheet behaviour and starts the status request through AskAnswerManager, with this
 * fragment as the listener. onAPIResponse hands the parsed list to showTimeLine, which sets the
 * milestone flags and the time and date texts. showAnimation then chains scale and fade
 * animations, one completion callback after another, so each step appears only after the previous
 * one finishes. Errors hide the progress bar, report through the host BaseActivity and close the
 * sheet.
 */
package com.quavodor.modules.ana.controller.fragments;

import static android.content.ContentValues.TAG;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.modules.ana.model.data.QuestionStatus;
import com.quavodor.modules.ana.model.manager.AskAnswerManager;
import com.quavodor.modules.ana.model.parser.AskAnswerParser;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * The host activity must be a BaseActivity, because every response callback and the request start
 * cast the attached context to it.
 */
public class QuestionStatusBottomSheetFragment extends BottomSheetDialogFragment implements
        OnAPIResponseListener {

    /**
     * Assigned in setBottomSheetHeight only when the sheet's parent carries a BottomSheetBehavior;
     * hideBottomSheet checks it for null before use.
     */
    private BottomSheetBehavior mBottomSheetBehavior;
    private View root;

    /**
     * The views prefixed a_ are the ones that get recoloured and animated in showAnimation.
     */
    private View a_line1;
    private View a_line2;

    private View line1;
    private View line2;

    private View a_dot1;
    private View a_dot2;
    private View a_dot3;

    private View dot1;
    private View dot2;
    private View dot3;


    private TextView mSTime1;
    private TextView mSTime2;
    private TextView mSTime3;
    private TextView mSDate1;
    private TextView mSDate2;
    private TextView mSDate3;

    /**
     * Set only by showTimeLine and read by showAnimation; each flag marks that the server reported
     * the matching state.
     */
    private boolean mileStone1;
    private boolean mileStone2;
    private boolean mileStone3;

    private ProgressBar progressBar;
    /**
     * Kept from onAttach so the callbacks can reach the host activity through a cast.
     */
    private Context context;

    /**
     * The id is stored under "questionId", the same key setupDialog reads when it starts the
     * request.
     */
    public static QuestionStatusBottomSheetFragment newInstance(String id) {
        QuestionStatusBottomSheetFragment fragment = new QuestionStatusBottomSheetFragment();
        Bundle args = new Bundle();
        args.putString("questionId", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Runs after the dialog exists, so its window can be changed; a null window leaves the default
     * dimming.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // Dims what lies behind the sheet to 80 percent; the flag is OR-ed in so the window's
            // other flags are kept.
            windowParams.dimAmount = 0.8f;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(windowParams);
        }
    }

    /**
     * Order matters here: the content view must be set before setBottomSheetHeight, which reads
     * root's parent and its layout params to find the behaviour.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        root = View.inflate(getContext(), R.layout.question_status_bottomsheet, null);
        dialog.setContentView(root);
        View fakeShadow = root.findViewById(R.id.fakeShadow);
        TextView mTitleTV1 = root.findViewById(R.id.title_tv1);
        line1 = root.findViewById(R.id.line1);
        line2 = root.findViewById(R.id.line2);
        dot1 = root.findViewById(R.id.dot1);
        dot2 = root.findViewById(R.id.dot2);
        dot3 = root.findViewById(R.id.dot3);
        a_line1 = root.findViewById(R.id.a_line1);
        a_line2 = root.findViewById(R.id.a_line2);
        a_dot1 = root.findViewById(R.id.a_dot1);
        a_dot2 = root.findViewById(R.id.a_dot2);
        a_dot3 = root.findViewById(R.id.a_dot3);
        mSTime1 = root.findViewById(R.id.mSTime1);
        mSDate1 = root.findViewById(R.id.mSDate1);
        mSTime2 = root.findViewById(R.id.mSTime2);
        mSDate2 = root.findViewById(R.id.mSDate2);
        mSTime3 = root.findViewById(R.id.mSTime3);
        mSDate3 = root.findViewById(R.id.mSDate3);
        progressBar = root.findViewById(R.id.progressBar);
        // Only the progress bar's colour is set here; it is shown later by getQuestionStatus.
        CommonUtils.setProgressBarColor(getActivity(), progressBar);
        // The fake shadow view is hidden on Lollipop and above and left as the layout defines it
        // on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fakeShadow.setVisibility(View.GONE);
        }
        setBottomSheetHeight();
        // The title is set only when arguments exist, the same condition the request below relies
        // on for its id.
        if (getArguments() != null) {
            mTitleTV1.setText("Question Status");
        }
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState) {
                    // Reaching the hidden state, for example by swiping the sheet fully down,
                    // dismisses the dialog so that no empty dim overlay remains.
                    case BottomSheetBehavior.STATE_HIDDEN:
                        Log.d(TAG, "State Hidden");
                        if (getDialog() != null) {
                            getDialog().dismiss();
                        }
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        Log.d(TAG, "State Expanded");
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        Log.d(TAG, "State Dragging");
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        Log.d(TAG, "State Settling");
                        break;
                    case BottomSheetBehavior.STATE_HALF_EXPANDED:
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        // A missing "questionId" key gives an empty string, which is still sent as the id.
        getQuestionStatus(getArguments().getString("questionId", ""));
    }

    /**
     * Moves the sheet to the hidden state and then dismisses the dialog directly; the null checks
     * let it run before the behaviour is found or after the dialog has gone.
     */
    private void hideBottomSheet() {
        if (mBottomSheetBehavior != null)
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        if (getDialog() != null) getDialog().dismiss();
    }

    /**
     * Reads the CoordinatorLayout params of the sheet container that wraps root; if it has no
     * BottomSheetBehavior, nothing is set and the field stays null.
     */
    private void setBottomSheetHeight() {
        View parent = (View) root.getParent();
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            mBottomSheetBehavior = (BottomSheetBehavior) behavior;
            root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on the first layout pass, so the peek height is
                    // set once, from the first measured height, rather than on every relayout.
                    root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int rootHeight = root.getMeasuredHeight();
                    // Integer division rounds the height down to an even number: 701 px gives 350
                    // * 2 = 700, while 700 stays 700.
                    int heightPx = rootHeight / 2 * 2;
                    mBottomSheetBehavior.setPeekHeight(heightPx);
                }
            });
        }
    }

    /**
     * The tag passed here must match the case in onAPIResponse, or the result is ignored.
     */
    private void getQuestionStatus(String id) {
        ((BaseActivity) context).showProgressBar(progressBar);
        AskAnswerManager manager = new AskAnswerManager(new AskAnswerParser(), this);
        manager.getQuestionStatus(id, "myQuestionStatusTimeLine");
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        ((BaseActivity) context).hideProgressBar(progressBar);
        if (appData != null) {
            if (appData.isSucceeded()) {
                switch (requestTag) {
                    case "myQuestionStatusTimeLine":
                        // A successful response is expected to carry a list of QuestionStatus in
                        // getData; the raw cast is not checked.
                        showTimeLine((ArrayList) appData.getData());
                        break;
                }
            } else {
                ((BaseActivity) context).handleCommonErrors(appData);
                // After the host has handled the error, the sheet is closed, since it has no data
                // to show.
                hideBottomSheet();
            }
        }
    }

    @Override
    public void onInternalServerError(String requestTag, String message) {
        ((BaseActivity) context).hideProgressBar(progressBar);
        ((BaseActivity) context).showShortToast(requestTag);
        hideBottomSheet();
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        ((BaseActivity) context).hideProgressBar(progressBar);
        ((BaseActivity) context).showShortToast(e.getMessage());
        hideBottomSheet();
    }

    /**
     * A null or empty list sets no flags and starts no animation, so the timeline stays as the
     * layout draws it.
     */
    private void showTimeLine(ArrayList<QuestionStatus> statusList) {
        if (statusList != null && statusList.size() > 0) {
            for (QuestionStatus s : statusList) {
                // States are matched exactly against three strings; entries with any other state,
                // or with a null state, are skipped. If one state appears twice, the later entry's
                // time and date replace the earlier ones.
                if (s.getState() != null) {
                    if (s.getState().equals("asked_question")) {
                        completedOne();
                        mSTime1.setText(s.getTime());
                        mSDate1.setText(s.getDate());
                    } else if (s.getState().equals("assigned_question")) {
                        completedTwo();
                        mSTime2.setText(s.getTime());
                        mSDate2.setText(s.getDate());
                    } else if (s.getState().equals("closed_question")) {
                        completedThree();
                        mSTime3.setText(s.getTime());
                        mSDate3.setText(s.getDate());
                    }
                }
            }
            // Runs once, after the whole list has been read, so the flags are all known when the
            // animation chain begins.
            showAnimation();
        }
    }

    private void completedOne() {
        mileStone1 = true;
    }


    private void completedTwo() {
        mileStone2 = true;
    }

    private void completedThree() {
        mileStone3 = true;
    }

    /**
     * Each milestone is gated on the one before it: with asked and closed reported but not
     * assigned, only the first dot and its texts animate, and dot three is never shown. Steps two
     * and three start inside the previous step's completion callback, so they run strictly one
     * after another.
     */
    private void showAnimation() {
        //Timeline first milestone
        if (mileStone1) {
            a_dot1.setBackgroundResource(R.drawable.circle_blue_1);
            // The dot is recoloured before it scales up from zero, so it grows into view in the
            // new colour.
            scaleCenter(a_dot1, new ScaleListener() {
                @Override
                public void onCompleted() {
                    // The time text is made visible just before its fade, and the date fades only
                    // after the time's fade ends.
                    mSTime1.setVisibility(View.VISIBLE);
                    fadeIn(mSTime1, new ScaleListener() {
                        @Override
                        public void onCompleted() {
                            mSDate1.setVisibility(View.VISIBLE);
                            fadeIn(mSDate1, null);
                        }
                    });
                    // The connecting line starts in the same callback as the first time-text fade,
                    // so the line and the text animate in parallel.
                    if (mileStone2) {
                        a_line1.setBackgroundResource(R.color.md_material_blue_600);
                        // The line grows downward for one second; the next dot starts only when it
                        // ends.
                        scaleY(a_line1, new ScaleListener() {
                            @Override
                            public void onCompleted() {
                                //Timeline second milestone
                                a_dot2.setBackgroundResource(R.drawable.circle_blue_1);
                                scaleCenter(a_dot2, new ScaleListener() {
                                    @Override
                                    public void onCompleted() {
                                        mSTime2.setVisibility(View.VISIBLE);
                                        fadeIn(mSTime2, new ScaleListener() {
                                            @Override
                                            public void onCompleted() {
                                                mSDate2.setVisibility(View.VISIBLE);
                                                fadeIn(mSDate2, null);
                                            }
                                        });
                                        if (mileStone3) {
                                            a_line2.setBackgroundResource(R.color.md_material_blue_600);
                                            scaleY(a_line2, new ScaleListener() {
                                                @Override
                                                public void onCompleted() {
                                                    //Timeline third milestone
                                                    a_dot3.setBackgroundResource(R.drawable.circle_blue_1);
                                                    scaleCenter(a_dot3, new ScaleListener() {
                                                        @Override
                                                        public void onCompleted() {
                                                            mSTime3.setVisibility(View.VISIBLE);
                                                            fadeIn(mSTime3, new ScaleListener() {
                                                                @Override
                                                                public void onCompleted() {
                                                                    mSDate3.setVisibility(View.VISIBLE);
                                                                    fadeIn(mSDate3, null);
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Scales the view's height from 0 to full, with the pivot at its top edge, so it appears to
     * grow downward over 1000 ms. Width stays unchanged. The listener, if not null, is called once
     * the animation ends.
     */
    public void scaleY(View view, final ScaleListener scaleListener) {
        Animation anim = new ScaleAnimation(
                1f, 1f, // Start and end values for the X axis scaling
                0f, 1f, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0f); // Pivot point of Y scaling
        // Without fill-after, the view would snap back to its pre-animation state when the
        // animation finishes.
        anim.setFillAfter(true); // Needed to keep the result of the animation
        anim.setDuration(1000);
        view.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (scaleListener != null) {
                    scaleListener.onCompleted();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Scales the view from nothing to full size in both directions around its centre over 500 ms,
     * then calls the listener if it is not null.
     */
    public void scaleCenter(View view, final ScaleListener scaleListener) {
        Animation anim = new ScaleAnimation(
                0f, 1f, // Start and end values for the X axis scaling
                0f, 1f, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
        anim.setFillAfter(true); // Needed to keep the result of the animation
        anim.setDuration(500);
        view.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (scaleListener != null) {
                    scaleListener.onCompleted();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * Fades the view from 20 percent to full opacity over 500 ms; it reuses ScaleListener as its
     * completion callback, and null means nothing follows.
     */
    public void fadeIn(View view, final ScaleListener scaleListener) {
        Animation anim = new AlphaAnimation(.2f, 1f); // Start and end values for the alpha
        anim.setFillAfter(true); // Needed to keep the result of the animation
        anim.setDuration(500);
        view.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (scaleListener != null) {
                    scaleListener.onCompleted();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    /**
     * Completion callback shared by the scale and fade helpers; showAnimation nests these
     * callbacks to order the timeline steps.
     */
    public interface ScaleListener {
        void onCompleted();
    }
}
