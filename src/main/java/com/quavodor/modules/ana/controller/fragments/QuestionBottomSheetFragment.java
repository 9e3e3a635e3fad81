/*
 * Bottom sheet dialog that shows one question's text, given as an HTML string in its arguments, as
 * plain text with the first character capitalized. setupDialog inflates and fills the content.
 * Once the first layout pass has run, it sets the sheet's peek height to the content's measured
 * height, so the sheet opens showing all of it. onStart then dims the screen behind the dialog.
 */
package com.quavodor.modules.ana.controller.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quavodor.R;
import com.quavodor.application.utilities.AppUtils;

public class QuestionBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Set in setupDialog and read by the one-time layout listener there.
     */
    BottomSheetBehavior mBottomSheetBehavior;
    private CallBack callBack;

    public interface CallBack {
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }


    /**
     * The question text travels in the arguments under "question" and is read back in setupDialog.
     */
    public static QuestionBottomSheetFragment newInstance(String question) {
        QuestionBottomSheetFragment fragment = new QuestionBottomSheetFragment();
        Bundle args = new Bundle();
        args.putString("question", question);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog's window exists by onStart, so the dim settings can be applied here.
        final Window window = getDialog().getWindow();

        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Together with FLAG_DIM_BEHIND, this darkens what lies behind the sheet to 80
            // percent.
            params.dimAmount = 0.8f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }

    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        final View contentView = View.inflate(getContext(), R.layout.frag_question_bttom_sheet, null);
        dialog.setContentView(contentView);
        TextView tvQuestion = contentView.findViewById(R.id.tvQuestion);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Html.fromHtml turns the markup into styled text, and toString keeps only its
            // characters.
            tvQuestion.setText(AppUtils.makeFirstCharCapital(
                    Html.fromHtml(bundle.getString("question")).toString()));
        }
        // The content view's parent is the sheet container inside the dialog's CoordinatorLayout,
        // and its behavior drives the sheet.
        CoordinatorLayout.LayoutParams params =
                (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            mBottomSheetBehavior = (BottomSheetBehavior) behavior;
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the peek height is set only once,
                    // after the first layout.
                    contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    // Using the full measured height as the peek height makes the collapsed sheet
                    // show all of the content.
                    int bottomSheetHeight = contentView.getMeasuredHeight();
                    mBottomSheetBehavior.setPeekHeight(bottomSheetHeight);
                }
            });

        }

    }
}
