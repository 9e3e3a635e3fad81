package com.quavodor.modules.test.main_test.controller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quavodor.R;

/**
 * Phone version of the test's side panel: shows TestMetaDataInfoFragment (question grid by part,
 * attempt counts, pause and stop) in a bottom sheet. The arguments go to that fragment unchanged,
 * and its pause, stop and filter taps reach the listener set here.
 */
public class TestMetaDataInfoBottomSheet extends BottomSheetDialogFragment {

    private MetaDataInfoBottomSheetCallbackListener callBackListener;

    /**
     * Implemented by the test screen. Filter types: 0 not seen, 1 attempted, 2 not attempted,
     * 3 attempted and marked, 4 not attempted and marked.
     */
    public interface MetaDataInfoBottomSheetCallbackListener {
        void onclickPauseBtn();

        void onclickStopBtn();

        void setFilteredQuestionsParts(int filterType);
    }

    public TestMetaDataInfoBottomSheet() {
        // Required empty public constructor
    }

    public static TestMetaDataInfoBottomSheet newInstance(Bundle args) {
        TestMetaDataInfoBottomSheet bottomSheet = new TestMetaDataInfoBottomSheet();
        bottomSheet.setArguments(args);
        return bottomSheet;
    }

    public void setCallBackListener(MetaDataInfoBottomSheetCallbackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.80f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.bottom_sheet_test_meta_data_info, container, false);
        // Expand the sheet fully once laid out.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
                if (dialog == null) {
                    return;
                }
                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    behavior.setPeekHeight(view.getMeasuredHeight());
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TestMetaDataInfoFragment metaDataInfoFragment = TestMetaDataInfoFragment.newInstance(getArguments());
        metaDataInfoFragment.setCallBackListener(callBackListener);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.metaDataInfoContainer, metaDataInfoFragment)
                .commit();
    }
}
