/*
 * Shows a bottom sheet with a test's syllabus: name, duration, chapter, curriculum, textbook and
 * subject, all read as strings from the arguments. onStart dims the screen behind the sheet. A
 * one-time layout listener then opens the sheet fully expanded, with the peek height equal to the
 * content height.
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
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quavodor.R;

public class SyllabusPopUpBottomSheet extends BottomSheetDialogFragment {

    public static SyllabusPopUpBottomSheet newInstance(Bundle bundle) {

        SyllabusPopUpBottomSheet fragment = new SyllabusPopUpBottomSheet();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // Dims the activity behind the sheet to 0.80. The flag is added with OR so the
            // window's other flags are kept.
            windowParams.dimAmount = 0.80f;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(windowParams);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.s_syllabus_screen, container, false);
        Bundle bundle = getArguments();
        // Without arguments no text is filled in and the cancel view gets no listener, so tapping
        // it does nothing.
        if (bundle != null) {
            String testname = bundle.getString("testname");
            String duration = bundle.getString("text_duration");
            String chaptername = bundle.getString("text_chaptername");
            String curriculumnae = bundle.getString("text_curriculumnae");
            String textbookname = bundle.getString("text_textbookname");
            String subjectname = bundle.getString("text_subjectname");

            TextView name = view.findViewById(R.id.name);
            TextView edit_testname = view.findViewById(R.id.edit_testname);
            TextView edit_duration = view.findViewById(R.id.edit_duration);
            TextView edit_chaptername = view.findViewById(R.id.edit_chaptername);
            TextView edit_curriculumname = view.findViewById(R.id.edit_curriculumname);
            TextView edit_subjectname = view.findViewById(R.id.edit_subjectname);
            TextView edit_textbookname = view.findViewById(R.id.edit_textbookname);
            TextView cancel = view.findViewById(R.id.cancel);

            edit_testname.setText(testname);
            // String concatenation turns a missing name into "null- Syllabus".
            name.setText(testname + "- Syllabus");
            edit_duration.setText(duration);
            edit_chaptername.setText(chaptername);
            edit_curriculumname.setText(curriculumnae);
            edit_textbookname.setText(textbookname);
            edit_subjectname.setText(subjectname);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

        }

        // The listener removes itself on its first call, so later layout passes never reset the
        // sheet's state. It looks up the dialog's design_bottom_sheet container and sets it to
        // expanded with a peek height equal to the measured content height. This makes a collapsed
        // sheet show the whole content instead of part of it.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                FrameLayout bottomSheet = (FrameLayout)
                        dialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setPeekHeight(view.getMeasuredHeight());

            }
        });

        return view;
    }
}
