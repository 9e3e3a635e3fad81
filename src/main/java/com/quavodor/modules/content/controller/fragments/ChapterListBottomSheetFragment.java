/*
 * Shows a textbook's chapters in a bottom-sheet dialog where the user can open one chapter or pick
 * several and start a generated test. setupDialog builds the view and calls getChaptersData, which
 * either uses chapters ContentManager already returns or requests them and resumes in
 * onAPIResponse; both paths end in handleChapterData, which fills the list and reports it to the
 * host activity. The adapter calls back through onNavigateToChapterDetail and tgButtonVisible,
 * handing over selection maps that startTest and onResume later clear. The two test buttons follow
 * the sheet state: the bottom one shows when expanded, the top one when collapsed, and only while
 * a selection exists.
 */
package com.quavodor.modules.content.controller.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.content.constants.ContentModuleConstants;
import com.quavodor.modules.content.controller.adapter.FragmentChapterListBottomSheetAdapter;
import com.quavodor.modules.content.model.data.ChapterData;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;
import com.quavodor.modules.test.main_test.controller.activities.TestLauncherActivity;
import com.quavodor.modules.test.main_test.utils.TestConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ChapterListBottomSheetFragment extends BottomSheetDialogFragment implements ContentModuleConstants.OnChapterListCallbacks, OnAPIResponseListener {

    private View root;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    /**
     * Set in onAttach by casting the host, so a host activity that does not implement the
     * interface throws ClassCastException when the fragment attaches.
     */
    private ChapterListBottomSheetCallBackListener callBackListener;

    /**
     * Null until setBottomSheetHeight finds the behavior; setupDialog and setTgButtonVisibility
     * read it without a null check, so they rely on that lookup having run first.
     */
    private BottomSheetBehavior mBottomSheetBehavior;

    private Context context;
    
    /**
     * Column count for the tablet grid; getGridLayoutManager gives every item SPAN_COUNT / 2 = 3
     * of the 6 spans, so each row holds two chapters.
     */
    int SPAN_COUNT = 6;

    private FloatingActionButton fabTgUp;
    
    private FloatingActionButton fabTgBottom;

    /**
     * Same map object the adapter passes to tgButtonVisible, not a copy, so clearing it here also
     * clears the adapter's selection; startTest needs at least one entry.
     */
    private HashMap<String, Integer> chapter_selected;

    /**
     * Only its emptiness matters here: a non-empty map turns tgFabVisibility on.
     */
    private HashMap<Integer, Boolean> testGeneratorMap;

    private boolean mEnableTgFeature;

	/**
	 * Filled from ContentManager().getChapters(textbookId); startTest and onResume reset each
	 * item's pressed flag through it.
	 */
	private List<ChapterData> chapterDataList;
    /**
     * The argument keys written here are read back in setupDialog, getChaptersData and
     * handleChapterData, and startTest reuses this same bundle as the extras for the test screen.
     */
    public static ChapterListBottomSheetFragment newInstance(int subjectId, long textbookId, int courseId, String textbookName, boolean enableTgFeature){
        ChapterListBottomSheetFragment fragment = new ChapterListBottomSheetFragment();
        Bundle args = new Bundle();
        args.putLong("textbookID", textbookId);
        args.putInt("subjectId", subjectId);
        args.putInt("courseId", courseId);
        args.putString("textbookName", textbookName);
        args.putBoolean("mEnableTgFeature", enableTgFeature);
        fragment.setArguments(args);
        return fragment;
    }

    public interface ChapterListBottomSheetCallBackListener {
        void onClickChapter(ChapterData o);
        void onChaptersFetched(List<ChapterData> mChaptersList);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callBackListener = (ChapterListBottomSheetCallBackListener) context;
        this.context = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // Darkens the screen behind the sheet to 80%; the flag must be set too or dimAmount
            // has no effect.
            windowParams.dimAmount = 0.8f;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(windowParams);
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // The inflated view must be handed to the dialog before setBottomSheetHeight runs, since
        // that method reads the layout params of root's parent, which exists only once the dialog
        // has wrapped the content.
        root = View.inflate(getContext(), R.layout.fragment_chapter_list_bottom_sheet, null);
        dialog.setContentView(root);

        recyclerView = root.findViewById(R.id.recyclerView);
        progressBar = root.findViewById(R.id.progressBar);
        fabTgUp = root.findViewById(R.id.fabTgUp);
        fabTgBottom = root.findViewById(R.id.fabTgBottom);
        CommonUtils.setProgressBarColor(getActivity(), progressBar);
        //line below header
        View fakeShadow = root.findViewById(R.id.fakeShadow);
        TextView titleTv = root.findViewById(R.id.title_tv);
        TextView titleTv1 = root.findViewById(R.id.title_tv1);
        AppBarLayout appBarLayout = root.findViewById(R.id.appBarLayout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fakeShadow.setVisibility(View.GONE);
        }
        if (getArguments() != null) {
            // Both title views get the same text, for example "Physics topics" for a textbook
            // named "Physics"; a missing name gives " topics".
            titleTv.setText(getArguments().getString("textbookName", "") + " topics");
            titleTv1.setText(getArguments().getString("textbookName", "") + " topics");
            mEnableTgFeature = getArguments().getBoolean("mEnableTgFeature", false);
        }
        setListener(fabTgUp);
        setListener(fabTgBottom);

        // The header stays hidden while the sheet peeks and is shown only by the STATE_EXPANDED
        // branch of the callback below.
        appBarLayout.setVisibility(View.INVISIBLE);
        // When chapters are already available this call reaches handleChapterData synchronously,
        // which also calls setBottomSheetHeight; the call after it makes sure mBottomSheetBehavior
        // is looked up before the callback is registered.
        getChaptersData();

        setBottomSheetHeight();

        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                switch (newState) {
                    // Dragging the sheet fully down dismisses the whole dialog rather than leaving
                    // an empty window.
                    case BottomSheetBehavior.STATE_HIDDEN:
                        Log.d("ContentValues", "State Hidden");
                        if (getDialog() != null) {
                            getDialog().dismiss();
                        }
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED: {
                        Log.d("ContentValues", "State Expanded");
                        appBarLayout.setVisibility(View.VISIBLE);
                        // tgFabVisibility is set by setTgButtonVisibility, so a state change here
                        // only moves the button between the top and bottom positions and never
                        // shows one without a selection.
                        if(tgFabVisibility){
                            fabTgBottom.setVisibility(View.VISIBLE);
                            fabTgUp.setVisibility(View.GONE);
                        }
                        else{
                            fabTgBottom.setVisibility(View.GONE);
                            fabTgUp.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case BottomSheetBehavior.STATE_COLLAPSED: {
                        Log.d("ContentValues", "State Collapsed");
                        appBarLayout.setVisibility(View.INVISIBLE);
                        if(tgFabVisibility){
                            fabTgBottom.setVisibility(View.GONE);
                            fabTgUp.setVisibility(View.VISIBLE);
                        }
                        else{
                            fabTgBottom.setVisibility(View.GONE);
                            fabTgUp.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        Log.d("ContentValues", "State Dragging");
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        Log.d("ContentValues", "State Settling");
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }

    /**
     * Both buttons share one action: with at least one selected chapter it starts the test,
     * otherwise it shows a toast and stays open.
     */
    private void setListener(FloatingActionButton fab) {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(chapter_selected != null && chapter_selected.size() >= 1)
                    startTest();
                else
                    ((BaseActivity) getActivity()).showShortToast("Select at least 1 chapters to generate a test");

            }
        });
    }

    /**
     * The progress bar shown here is hidden by handleChapterData or by one of the API error
     * callbacks.
     */
    private void getChaptersData() {
        ((BaseActivity) context).showProgressBar(progressBar);

        Bundle bundle = getArguments();
        if (bundle != null) {
            int subjectId = bundle.getInt("subjectId", 0);
            long textbookId = bundle.getLong("textbookID", 0);
            int courseId = bundle.getInt("courseId", 0);
            List<Long> textbookIdList = new ArrayList<>();
            textbookIdList.add(textbookId);
            chapterDataList = new ContentManager().getChapters(textbookId);
            // With no stored chapters, requests the "get_chapter_data" API with the ids as strings
            // (textbook 42 and course 7 become "42" and "7"); the result arrives in onAPIResponse
            // with this fragment as listener.
            if (chapterDataList == null || chapterDataList.isEmpty()) {
                new ContentManager(new ContentParser(subjectId, textbookId),
                        this).getChapters("get_chapter_data", textbookId + "", courseId + "");
            } else {
                handleChapterData();
            }
        }
    }

    /**
     * Tells the host which chapter was chosen, then closes the sheet, so one tap both selects and
     * dismisses.
     */
    public void onItemClick(ChapterData o) {
        if (callBackListener != null) {
            callBackListener.onClickChapter(o);
        }
        hideBottomSheet();
    }

    /**
     * Moving to STATE_HIDDEN can also reach the callback's hidden branch, which dismisses too; the
     * null check on getDialog avoids calling dismiss when no dialog exists.
     */
    private void hideBottomSheet() {
        if (mBottomSheetBehavior != null) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    /**
     * Used only on large tablets; with a span size of half the column count every item takes half
     * a row.
     */
    private GridLayoutManager getGridLayoutManager() {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return SPAN_COUNT / 2;
            }
        });
        return layoutManager;
    }

    /**
     * A server error closes the sheet after showing its message, as the parsing-error callback
     * below does.
     */
    @Override
    public void onInternalServerError(String mMessage, String mErrorCode) {
        ((BaseActivity) context).hideProgressBar(progressBar);
        ((BaseActivity) context).showShortToast(mMessage);
        hideBottomSheet();
    }

    @Override
    public void onAPIParsingException(JSONException e, String apiName) {
        ((BaseActivity) context).hideProgressBar(progressBar);
        ((BaseActivity) context).showShortToast(e.getMessage());
        hideBottomSheet();
    }

    /**
     * Only "get_chapter_data" is handled; a null mAppData just hides the progress bar and leaves
     * the sheet open.
     */
    @Override
    public void onAPIResponse(AppData mAppData, String apiName) {
        ((BaseActivity) context).hideProgressBar(progressBar);
        if (mAppData != null) {
            if (mAppData.isSucceeded()) {
                switch (apiName) {
                    case "get_chapter_data": {
                        // handleChapterData reads the chapters back through ContentManager for the
                        // textbook id rather than from mAppData.
                        handleChapterData();
                        break;
                    }
                }
            } else {
                ((BaseActivity) context).handleCommonErrors(mAppData);
                hideBottomSheet();
            }
        }
    }

    /**
     * The behavior is found on the layout params of root's parent; if it is not a
     * BottomSheetBehavior the field stays unset.
     */
    private void setBottomSheetHeight() {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) root.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            mBottomSheetBehavior = (BottomSheetBehavior) behavior;

            root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes each registration run once, after the next
                    // layout pass.
                    root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int height = root.getMeasuredHeight();
                    // Peek height is two thirds of the measured height, divided first: 1000 px
                    // gives 333 * 2 = 666, and 1001 px gives 666 as well.
                    mBottomSheetBehavior.setPeekHeight((height / 3) * 2);
                }
            });
        }
    }

    /**
     * Builds the list from the stored chapters, or closes the sheet when there are none.
     */
    private void handleChapterData() {
        Bundle b = getArguments();
        if (b != null) {
            long textbookId = b.getLong("textbookID", 0);
            ((BaseActivity) context).hideProgressBar(progressBar);
            chapterDataList = new ContentManager().getChapters(textbookId);
            if (chapterDataList != null && !chapterDataList.isEmpty()) {
                if (callBackListener != null) {
                    // The host receives the full list before it is shown, whichever path delivered
                    // it.
                    callBackListener.onChaptersFetched(chapterDataList);
                }
                recyclerView.setHasFixedSize(true);

                // Large tablets get the two-per-row grid; all other devices get a single-column
                // list.
                if (((BaseActivity) getActivity()).checkIsTablet10Inch()) {
                    recyclerView.setLayoutManager(getGridLayoutManager());
                } else {
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                }

                // This fragment is passed as the adapter's callbacks, which lead to
                // onNavigateToChapterDetail and tgButtonVisible.
                recyclerView.setAdapter(new FragmentChapterListBottomSheetAdapter(getActivity(), chapterDataList, this, mEnableTgFeature));
                // Peek height is measured again because filling the list changes root's height.
                setBottomSheetHeight();
            } else {
                hideBottomSheet();
            }
        }
    }

    @Override
    public void onNavigateToChapterDetail(ChapterData chapterData, int position) {
        onItemClick(chapterData);
        AppUtils.trackWebEngageEvent("SS_Chapter");
    }
    
    
    @Override
    public void tgButtonVisible(boolean markTgShown, HashMap<String, Integer> chapter_selected, HashMap<Integer, Boolean> testGeneratorMap){
         setTgButtonVisibility(markTgShown, chapter_selected, testGeneratorMap);
    }
    
    boolean tgFabVisibility;
    
    /**
     * Keeps the adapter's map references, shows a button only when testGeneratorMap has entries,
     * and chooses top or bottom from the current sheet state; during dragging or settling the
     * buttons stay as they are until the state callback runs.
     */
    public void setTgButtonVisibility(boolean markTgShown, HashMap<String, Integer> chapter_selected, HashMap<Integer, Boolean> testGeneratorMap){
        
        this.chapter_selected = chapter_selected;
        this.testGeneratorMap = testGeneratorMap;
        tgFabVisibility = testGeneratorMap != null && !testGeneratorMap.isEmpty();
        if(tgFabVisibility){
            switch (mBottomSheetBehavior.getState()) {
                case BottomSheetBehavior.STATE_EXPANDED: {
                    fabTgBottom.setVisibility(View.VISIBLE);
                    fabTgUp.setVisibility(View.GONE);
                }
                break;
                case BottomSheetBehavior.STATE_COLLAPSED: {
                    fabTgBottom.setVisibility(View.GONE);
                    fabTgUp.setVisibility(View.VISIBLE);
                }
                break;
                case BottomSheetBehavior.STATE_DRAGGING:
                    break;
            }
        }
        else{
            fabTgBottom.setVisibility(View.GONE);
            fabTgUp.setVisibility(View.GONE);
        }
        
        if(markTgShown){
            // The shown flag is saved only when the caller asks for it; a false value leaves the
            // saved setting unchanged.
            SharedPrefUtils.putIsTgShown(getActivity(), true);
        }
    }
    
    /**
     * Returns early without an activity, since the intent and toast both need one.
     */
    private void startTest() {
        if (getActivity() == null) {
            return;
        }
       
        Bundle b = getArguments();
         
            fabTgBottom.setVisibility(View.GONE);
            fabTgUp.setVisibility(View.GONE);
            
            // The selected-chapter map goes into the reused argument bundle as a serializable
            // extra, with the screen name and test category the test screen reads.
            b.putSerializable("testId_key", chapter_selected);
            b.putString("testScreenNavigation", "TestInstruction");
            b.putInt("testCategory", TestConstants.TEST_CATEGORY.TEST_GENERATOR);
            
            Intent intent = new Intent(getActivity(), TestLauncherActivity.class);
            intent.putExtras(b);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
           

            // After launching, the selection is reset: every chapter is unpressed, both maps are
            // emptied and the flag cleared, so the buttons stay hidden.
            int objSize = chapterDataList == null ? 0 : chapterDataList.size();
            for(int i = 0; i < objSize; i++){
                chapterDataList.get(i).setPressed(false);
            }
            
            if(chapter_selected != null){
                chapter_selected.clear();
            }
            if(testGeneratorMap != null){
                testGeneratorMap.clear();
            }
            tgFabVisibility = false;

            // Stops before the adapter refresh when getView() returns null or the list was never
            // set up.
            if(getView() == null){
                return;
            }
            if (recyclerView == null) {
                return;
            }
            recyclerView.getAdapter().notifyDataSetChanged();
            fabTgBottom.setVisibility(View.GONE);
            fabTgUp.setVisibility(View.GONE);
        
        
    }
    
    /**
     * On returning to this screen, such as after the test activity, clears any leftover selection
     * the same way startTest does, but only once the list and its adapter exist.
     */
    @Override
    public void onResume(){
        super.onResume();
       
        if(chapterDataList != null && recyclerView.getAdapter() != null ){

            int objSize = chapterDataList == null ? 0 : chapterDataList.size();
            for (int i = 0; i < objSize; i++) {
                chapterDataList.get(i).setPressed(false);
            }
            if (chapter_selected != null) {
                chapter_selected.clear();
            }
            if (testGeneratorMap != null) {
                testGeneratorMap.clear();
            }
            tgFabVisibility = false;
            fabTgBottom.setVisibility(View.GONE);
            fabTgUp.setVisibility(View.GONE);
            if (recyclerView == null) {
                return;
            }

            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
