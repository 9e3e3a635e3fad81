/*
 * A bottom sheet dialog that lists a chapter's other live classes through
 * ChapterMoreLiveClassAdapter, with the class at a given index highlighted. newInstance packs the
 * index and the list into the arguments. setupDialog reads them back, builds the list and sets the
 * sheet's peek height from the laid-out content, and onStart dims the screen behind the dialog. A
 * row tap passes the item and position to the SessionChangeListener set through
 * setOnTextbookSelectionListener and then closes the sheet. If no listener is set, taps do
 * nothing.
 */
package com.quavodor.modules.live_classes.controller.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quavodor.R;
import com.quavodor.modules.live_classes.controller.adapters.ChapterMoreLiveClassAdapter;
import com.quavodor.modules.live_classes.model.data.LiveClassData;

import java.util.ArrayList;

public class ChapterLiveClassBottomSheetFragment extends BottomSheetDialogFragment implements ChapterMoreLiveClassAdapter.OnRowClick {

    BottomSheetBehavior mBottomSheetBehavior;
    private ChapterMoreLiveClassAdapter chapterMoreSessionsAdapter;
    private SessionChangeListener sessionChangeListener;

    /**
     * The list goes into the arguments as a Serializable, so its LiveClassData elements must be
     * serializable when the arguments are saved.
     */
    public static ChapterLiveClassBottomSheetFragment newInstance(int index,ArrayList<LiveClassData> chapterSessions) {
        ChapterLiveClassBottomSheetFragment instance = new ChapterLiveClassBottomSheetFragment();
        Bundle b = new Bundle();
        b.putInt("index", index);
        b.putSerializable("chapterSessions", chapterSessions);
        instance.setArguments(b);
        return instance;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs in onStart because the dialog's window exists by then. A dimAmount of 0.8
        // darkens the background heavily, and FLAG_DIM_BEHIND is what turns that dimming on.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = 0.8f;
            lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(lp);
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // The view is inflated with no parent and gets one through setContentView. The
        // layout-params lookup below relies on that parent.
        final View contentView = View.inflate(getContext(), R.layout.layout_chapter_live_class_list, null);

        dialog.setContentView(contentView);

        ((TextView) contentView.findViewById(R.id.tv_heading)).setText("MORE LIVE CLASSES FROM THIS CHAPTER");

        RecyclerView textbookList = (RecyclerView) contentView.findViewById(R.id.textbook_list);

        Bundle b = getArguments();
        int index = b.getInt("index");
        ArrayList<LiveClassData> chapterSessions = (ArrayList<LiveClassData>)b.getSerializable("chapterSessions");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        textbookList.setLayoutManager(linearLayoutManager);
        chapterMoreSessionsAdapter = new ChapterMoreLiveClassAdapter(chapterSessions, getActivity(), this);
        // The index from the arguments becomes the adapter's selected row, so that class is drawn
        // bold.
        chapterMoreSessionsAdapter.setSelected(index);
        textbookList.setAdapter(chapterMoreSessionsAdapter);

        // The content's parent is the sheet container in the dialog's CoordinatorLayout. The
        // behavior attached to it is the one that controls the sheet's peek height.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            mBottomSheetBehavior = (BottomSheetBehavior) behavior;

            // Peek height matches the measured sheet content once laid out
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call, so the peek height is set
                    // once, from the first completed layout, and later layout passes leave it
                    // alone.
                    contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int height =
                            contentView.getMeasuredHeight();
                    mBottomSheetBehavior.setPeekHeight(height);
                }
            });
        }

    }

    @Override
    public void onRowItemClick(LiveClassData item, int position) {
        // dismiss is reached only when a listener is set, so with no listener the sheet stays open
        // after a tap.
        if(sessionChangeListener != null){
            sessionChangeListener.changeSession(item,position);
            dismiss();
        }
    }


    private void highlightTextbookInList(int selectedParentPosition) {
    }

    public void setOnTextbookSelectionListener(SessionChangeListener sessionChangeListener){
        this.sessionChangeListener = sessionChangeListener;
    }

    public interface SessionChangeListener{
        public void changeSession(LiveClassData single,int position);
    }

}
