/*
 * A bottom sheet menu of three test categories. Tapping one passes a fixed int label to the
 * registered listener and then dismisses the sheet. onCreate applies a custom theme and onStart
 * dims the window behind the dialog. After the first layout pass the sheet is forced open, with a
 * peek height equal to the content height. Item taps have no effect, and the sheet stays open,
 * until a listener is set through setCallbackListener. The past-year item is shown only for two
 * course ids read from the application singleton.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;

public class DashboardTestListingBottomSheet extends BottomSheetDialogFragment {

    /**
     * Implemented by the host to learn which item was tapped; the int is one of 3, 7 or 17,
     * assigned in the click switch of onCreateView.
     */
    public interface DashboardTestListingBottomSheetCallbackListener {
        void onclickDashboardTestListingBottomSheetItem(int flagLabel);
    }

    /**
     * Null until setCallbackListener is called; while null, taps on the three items do nothing.
     */
    private DashboardTestListingBottomSheetCallbackListener callbackListener;

    public DashboardTestListingBottomSheet() {
        // Required empty public constructor
    }


    /**
     * No arguments are attached, so the fragment needs nothing restored from a bundle.
     */
    public static DashboardTestListingBottomSheet newInstance() {
        DashboardTestListingBottomSheet fragment = new DashboardTestListingBottomSheet();
        return fragment;
    }

    public void setCallbackListener(DashboardTestListingBottomSheetCallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // dimAmount only darkens the content behind when FLAG_DIM_BEHIND is also set, which is
            // why both are applied before writing the attributes back.
            layoutParams.dimAmount = 0.8f;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(layoutParams);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is built, for the custom theme to apply.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_test_listing_bottom_sheet, container, false);

        // Measured height is only known after layout, so the sheet is sized inside a global layout
        // callback.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
                // The listener removes itself on its first call, so expanding and sizing happen
                // once rather than on every later layout.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                // A peek height equal to the content's full measured height means even the
                // collapsed state shows the whole menu.
                behavior.setPeekHeight(view.getMeasuredHeight());
            }
        });

        ImageView tvClose = view.findViewById(R.id.tvClose);
        tvClose.setVisibility(View.VISIBLE);

        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        View.OnClickListener onViewClickListener = v -> {

            // The field is read at tap time, so a listener set after the view is created is still
            // used.
            DashboardTestListingBottomSheetCallbackListener callbackListener = DashboardTestListingBottomSheet.this.callbackListener;
            if (callbackListener != null) {
                switch (v.getId()) {
                    case R.id.tvLiveTest:
                        callbackListener.onclickDashboardTestListingBottomSheetItem(3);
                        dismiss();
                        break;
                    case R.id.tvSamplePapers:
                        callbackListener.onclickDashboardTestListingBottomSheetItem(7);
                        dismiss();
                        break;
                    case R.id.tvPastYearPapers:
                        callbackListener.onclickDashboardTestListingBottomSheetItem(17);
                        dismiss();
                        break;
                }
            }
        };

        view.findViewById(R.id.tvLiveTest).setOnClickListener(onViewClickListener);
        view.findViewById(R.id.tvSamplePapers).setOnClickListener(onViewClickListener);
        view.findViewById(R.id.tvPastYearPapers).setOnClickListener(onViewClickListener);

        // The past-year item is only ever made visible here; for any other course id it keeps the
        // visibility the layout gives it.
        if (isShowPastYearPapers()) {
            view.findViewById(R.id.tvPastYearPapers).setVisibility(View.VISIBLE);
        }

        return view;
    }


    /**
     * Compares the current course id from the application singleton against two fixed ids.
     */
    private boolean isShowPastYearPapers() {
        int classId = QuavodorApplication.getInstance().getCourseId();
        return 314 == classId
                || 315 == classId;
    }

}
