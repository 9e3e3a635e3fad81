/*
 * Bottom sheet that offers two choices after a failed registration, signing in or recovering the
 * password, and reports the choice through the CallBack interface. The host creates the sheet with
 * newInstance and registers a listener with setCallBack. setupDialog inflates the layout and sizes
 * the sheet, onStart dims the screen behind it, and a shared click listener forwards the tapped
 * option and closes the sheet.
 */
package com.quavodor.modules.app_init_auth.controller;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quavodor.R;

public class OptionsOnFailedRegistrationFragment extends BottomSheetDialogFragment
{
    public interface CallBack {
        void onLoginOptionSelection();
        void onRecoverPasswordOptionSelection();
    }

    /**
     * Remains null until setCallBack is called; while it is null, taps on the options do nothing.
     */
    private CallBack callBack;
    BottomSheetBehavior mBottomSheetBehavior;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public static OptionsOnFailedRegistrationFragment newInstance() {
        OptionsOnFailedRegistrationFragment fragment = new OptionsOnFailedRegistrationFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Darkens the content behind the sheet to 80% dim; the flag is OR-ed in so existing
            // window flags are kept.
            params.dimAmount = 0.8f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        final View root = View.inflate(getContext(), R.layout.frag_other_options, null);
        dialog.setContentView(root);
        TextView tvLogin = root.findViewById(R.id.tvLogin);
        TextView tvRecoverPassword = root.findViewById(R.id.tvRecoverPassword);

        tvLogin.setOnClickListener(itemSelectListener);
        tvRecoverPassword.setOnClickListener(itemSelectListener);

        // After setContentView the inflated root sits inside the sheet container, whose
        // CoordinatorLayout params carry the bottom sheet behavior.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) root.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        if( behavior != null && behavior instanceof BottomSheetBehavior ) {
            mBottomSheetBehavior =  (BottomSheetBehavior) behavior;

            // show the whole sheet once its height is known
            root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removes itself on the first layout pass, so the peek height is set once,
                    // from the first measured height.
                    root.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    int height = root.getMeasuredHeight();
                    // Using the full content height as the peek height shows the whole sheet when
                    // it opens, without the user dragging it up.
                    mBottomSheetBehavior.setPeekHeight(height);
                }
            });
        }
    }

    private View.OnClickListener itemSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(callBack!=null) {
                switch (v.getId()) {
                    case R.id.tvLogin:
                        callBack.onLoginOptionSelection();
                        break;
                    case R.id.tvRecoverPassword:
                        callBack.onRecoverPasswordOptionSelection();
                        break;
                }
                // Dismissal happens only after a callback has run; when no callback is set, the
                // sheet stays open.
                dismiss();
            }
        }
    };
}
