/*
 * Shows, in a bottom sheet dialog, whether the user's answer to a question was right or wrong,
 * along with the question's solution rendered as HTML. setupDialog drives setup in order: it
 * inflates the layout, reads the MathJax prefix, finds the views, takes the BottomSheetBehavior
 * from the sheet's parent, registers the state callback and then fills in data from the
 * "questionData" argument. Hiding the sheet and pressing back in the solution web view both notify
 * the registered listener and dismiss the dialog.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import static android.content.ContentValues.TAG;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quavodor.R;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;

public class QuestionOfTheDayResultBottomSheetFragment extends BottomSheetDialogFragment {

    private BottomSheetBehavior mBottomSheetBehavior;
    private FloatingActionButton fab;
    private View fabSubmit;
    private BottomSheetInteractionListener bottomSheetInteractionListener;
    private View root;
    boolean isLastQuestionReached = false;

    private WebView wvWrongOptionDescription, wvUnderlyingConceptDescription, wvPossibleDescription,
            wvReferenceWithNcertDescription, wvAnswerExplanationDescription;

    private TextView tvCorrectAnswer, btnPracticeSimilarQuestion, tvMsgTitle, tvMsg;
    private ImageView ivResultLogoStatus;
    private DashboardTestQuestionFragment context;
    String[] questionIds = null;
    private String mathJx;

    /**
     * Implemented by DashboardTestQuestionFragment, which setCallBackListener stores. It is told
     * when the sheet closes by hiding or by the back key.
     */
    public interface BottomSheetInteractionListener {
        void onDismissBottomSheet();
    }

    public static QuestionOfTheDayResultBottomSheetFragment newInstance(Bundle bundle) {
        QuestionOfTheDayResultBottomSheetFragment fragment = new QuestionOfTheDayResultBottomSheetFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Must be called before the sheet closes; without it, the hide and back handlers only dismiss
     * the dialog.
     */
    public void setCallBackListener(DashboardTestQuestionFragment instance) {
        context = instance;
        bottomSheetInteractionListener = instance;

    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();

        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();

            // The dim amount runs from 0 (no dimming) to 1 (fully dark), so 0.8 darkens the screen
            // behind the sheet strongly. The flag turns dimming on even if the theme leaves it
            // off.
            params.dimAmount = 0.8f;

            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            window.setAttributes(params);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set in onCreate because setStyle only takes effect before the dialog is
        // created.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);

    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        root = View.inflate(getContext(), R.layout.frag_test_question_of_the_day_result_bttom_sheet, null);
        dialog.setContentView(root);
        // Read before any HTML is shown, because loadHtmlInWebView prepends it to content with
        // math markup.
        mathJx = FileUtils.getMathJaxFile(getActivity());
        initUi(root);
        setBottomSheetHeight();

// Custom Behaviour to Bottom Sheet Behaviour.
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) root.getParent()).getLayoutParams()).getBehavior();

        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            mBottomSheetBehavior = (BottomSheetBehavior) behavior;

            // Peek height is set once, after the first layout when the measured height is known,
            // so the collapsed sheet shows the whole content. The listener removes itself so later
            // layouts don't reset the height.
            root.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            int measuredHeight = root.getMeasuredHeight();
                            BottomSheetBehavior<View> bottomSheetBehavior = mBottomSheetBehavior;

                            bottomSheetBehavior.setPeekHeight(measuredHeight);
                        }
                    });
        }

        // This uses mBottomSheetBehavior directly, so it relies on the behavior having been found
        // above.
        setBottomSheetStateListener();
        setData();
    }


    private void setBottomSheetHeight() {
    }

    private void setBottomSheetStateListener() {
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                switch (newState) {
                    // Swiping the sheet away notifies the listener before the dialog is dismissed.
                    case BottomSheetBehavior.STATE_HIDDEN:
                        Log.d(TAG, "State Hidden");
                        if (bottomSheetInteractionListener != null) {
                            bottomSheetInteractionListener.onDismissBottomSheet();
                        }
                        if (getDialog() != null) {
                            getDialog().dismiss();
                        }
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        Log.d(TAG, "State Expanded");
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        Log.d(TAG, "State Collapsed");
                        break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        Log.d(TAG, "State Dragging");
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        Log.d(TAG, "State Settling");
                        break;
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });
    }

    private void initUi(View root) {
        wvWrongOptionDescription = root.findViewById(R.id.wvWrongOptionDescription);
        wvWrongOptionDescription.setBackgroundColor(Color.TRANSPARENT);
        initWebView(wvWrongOptionDescription);
        tvCorrectAnswer = root.findViewById(R.id.tvCorrectAnswer);
        getArguments();
        ivResultLogoStatus = root.findViewById(R.id.ivResultLogoStatus);
        tvMsgTitle = root.findViewById(R.id.tvMsgTitle);
        tvMsg = root.findViewById(R.id.tvMsg);
    }

    private void initWebView(WebView wv) {
        // JavaScript is on so that the MathJax prefix can render math.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDefaultTextEncodingName("utf-8");
    }

    private void loadHtmlInWebView(WebView wv, String data) {
        // Only content containing "<math" gets the MathJax prefix and the closing tags, which must
        // match the markup the prefix opens. Content such as "<p>x</p>" loads unchanged.
        if (data.contains("<math"))
            data = mathJx + data + "</div></body></html>";
        else
            data = "" + data;
        wv.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        // While the web view has focus, back presses reach this listener. It notifies and
        // dismisses like hiding the sheet does, and returns true so the key goes no further.
        wv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (bottomSheetInteractionListener != null) {
                        bottomSheetInteractionListener.onDismissBottomSheet();
                    }
                    if (getDialog() != null) {
                        getDialog().dismiss();
                    }
                    return true;

                }
                return false;
            }
        });
    }

    private void setData() {
        TestQuestionData testQuestionData = getQuestionData();
        // Nothing is shown when the question or the root view is missing, and the activity check
        // guards the resource lookups below.
        if (testQuestionData == null || root == null) {
            return;
        }
        boolean userAnswerStatus = testQuestionData.getUserAnswerStatus();

        Context context = getActivity();
        if (context == null)
            return;
        root.findViewById(R.id.llWrongOptionDescription).setVisibility(View.VISIBLE);
        TextView tvWrongOptionTitle = root.findViewById(R.id.TvWrongOptionTitle);
        tvWrongOptionTitle.setText("Solution");
        // Both outcomes show the solution block titled "Solution" and hide it when the solution is
        // empty. They differ in the icon, messages and, only for a right answer, the green text
        // color.
        if (userAnswerStatus) {    // Solution for right answer.
            ivResultLogoStatus.setBackgroundResource(R.drawable.shape_circle_green_gradeint);
            ivResultLogoStatus.setImageResource(R.drawable.ic_thumbs_up);
            tvMsgTitle.setText(context.getResources().getString(R.string.yay));
            tvMsg.setText(context.getResources().getString(R.string.right_answer));
            tvMsgTitle.setTextColor(Color.parseColor("#339E65"));
            tvMsg.setTextColor(Color.parseColor("#339E65"));
            tvCorrectAnswer.setVisibility(View.GONE);
            String desc = testQuestionData.getSolution();
            if (TextUtils.isEmpty(desc)) root.findViewById(R.id.llWrongOptionDescription).setVisibility(View.GONE);
            else loadHtmlInWebView(wvWrongOptionDescription, desc);
        } else {                // Solution for wrong answer.
            ivResultLogoStatus.setBackgroundResource(
                    R.drawable.shape_circle_orange_gradeint);
            ivResultLogoStatus.setImageResource(R.drawable.ic_thumbs_down);
            tvMsgTitle.setText(context.getResources().getString(R.string.OOPS));
            tvMsg.setText(context.getResources().getString(R.string.wrong_answer));
            tvCorrectAnswer.setVisibility(View.GONE);
            String desc = testQuestionData.getSolution();
            if (TextUtils.isEmpty(desc)) root.findViewById(R.id.llWrongOptionDescription).setVisibility(View.GONE);
            else loadHtmlInWebView(wvWrongOptionDescription, desc);
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            // With isShowOnlySolution, the result header is hidden and the solution view gets the
            // rounded-top background.
            boolean isShowOnlySolution = arguments.getBoolean("isShowOnlySolution", false);
            if (isShowOnlySolution) {
                root.findViewById(R.id.frmlTopHeaderLayout).setVisibility(View.GONE);
                root.findViewById(R.id.llSolutionParentView).setBackgroundResource(R.drawable.shape_rect_top_left_top_right_corner);
            }
        }

    }

    /**
     * Returns null when there are no arguments. The cast expects a TestQuestionData stored as
     * Serializable under "questionData".
     */
    private TestQuestionData getQuestionData() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return null;
        }
        TestQuestionData testQuestionData = (TestQuestionData) arguments.getSerializable("questionData");

        return testQuestionData;
    }
}
