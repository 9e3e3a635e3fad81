/*
 * Shows a test's question palette: questions from the fragment arguments are grouped by part into
 * tabs, and each part is shown as a grid of question cells under numbered section headers.
 * onCreateView binds the views, then setBundleData reads the arguments, installs the tab listener
 * and builds the first list through setupDataList and getTestParts. Selecting a tab rebuilds the
 * flattened adapter list for that part and refreshes the five status counts. Pause, stop and the
 * filter boxes report to a callback listener that the host must set.
 */
package com.quavodor.modules.test.main_test.controller.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.test.main_test.controller.adapters.QuestionPartAdapter;
import com.quavodor.modules.test.main_test.model.data.QuestionPartData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.utils.TestConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps per-part question lists whose indexes line up with the tab positions, plus the flattened
 * list shown now, which the status counts are computed from.
 */
public class TestMetaDataInfoFragment extends Fragment implements View.OnClickListener {

    private TabLayout tabLayout;
    private LinearLayout rlFooter;
    private ImageView ivPause;
    private ImageView ivStop;
    private NestedScrollView nestedScrollView;
    private RecyclerView rvQuestions;
    private TextView tvTestTaker;
    private TextView tvTestTypeAndQuestionNo;
    private TextView tvAttemptedCount;
    private TextView tvAttemptedAndMarkedCount;
    private TextView tvNotAttemptedCount;
    private TextView tvNotAttemptedAndMarkedCount;
    private TextView tvNotSeenCount;
    private LinearLayout rlAttempted;
    private LinearLayout rlAttemptedAndMarked;
    private LinearLayout rlNotAttempted;
    private LinearLayout rlNotAttemptedAndMarked;
    private LinearLayout rlNotSeen;
    private LinearLayout llLabel;
    /**
     * Part id to preselect, read from "questionPart"; -1 means no preselection.
     */
    private int testPart;
    /**
     * Flattened rows currently in the grid: section header rows followed by their question rows,
     * built by getAdapterQuestionList.
     */
    List<QuestionPartData> adapterQuestionList;
    /**
     * Full question list from the arguments; may become null if the argument is missing, which
     * setupDataList checks.
     */
    private ArrayList<QuestionPartData> testQuestionDataList;
    /**
     * Part id to display name, one entry per part, taken from the first question seen in that
     * part; replaced by a TreeMap sorted by id after grouping.
     */
    private Map<Integer, String> partIdNameMap = new LinkedHashMap<>();
    /**
     * Part ids in ascending order; index i is the part shown by tab i.
     */
    private List<Integer> partIds = new ArrayList<>();
    /**
     * Question lists per part in the same order as partIds; only built when the test has more than
     * one part, and indexed by tab position.
     */
    private List<List<QuestionPartData>> partQuestionList;
    /**
     * Receives pause, stop and filter events and is passed to each adapter when it is built, so it
     * must be set before the data is loaded.
     */
    private TestMetaDataInfoBottomSheet.MetaDataInfoBottomSheetCallbackListener callBackListener;
    /**
     * Count of distinct sections in the most recently built adapter list, passed to the adapter.
     */
    private int sectionNumber;

    /**
     * Starts with an empty list so the field is not null before the arguments are read.
     */
    public TestMetaDataInfoFragment() {
        this.testQuestionDataList = new ArrayList<>();
    }



    /**
     * Arguments attached here are read in onCreateView, once the views exist.
     */
    public static TestMetaDataInfoFragment newInstance(Bundle arguments) {
        TestMetaDataInfoFragment testMetaDataInfoFragment = new TestMetaDataInfoFragment();
        testMetaDataInfoFragment.setArguments(arguments);
        return testMetaDataInfoFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View inflateView = inflater.inflate(R.layout.fragment_test_meta_data_info, null, false);
        // Views must be bound first, because setBundleData writes the test name and tabs into
        // them.
        initUi(inflateView);
        setBundleData(getArguments());
        return inflateView;
    }

    private void initUi(View view) {
        rvQuestions = view.findViewById(R.id.rvQuestions);
        tabLayout = view.findViewById(R.id.tab_layout);
        // Tabs share the full width equally.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        ivPause = view.findViewById(R.id.ivPause);
        ivStop = view.findViewById(R.id.ivStop);

        tvAttemptedCount = view.findViewById(R.id.tvAttemptedQuestionCount);
        tvNotAttemptedCount = view.findViewById(R.id.tvNotAttemptedQuestionCount);
        tvAttemptedAndMarkedCount = view.findViewById(R.id.tvAttemptedAndMarkedQuestionCount);
        tvNotAttemptedAndMarkedCount = view.findViewById(R.id.tvNotAttemptedAndMarkedQuestionCount);
        tvNotSeenCount = view.findViewById(R.id.NotSeenQuestionCount);
        tvTestTaker = view.findViewById(R.id.tvTestTaker);
        tvTestTypeAndQuestionNo = view.findViewById(R.id.tvTestTypeAndQuestionNo);

        llLabel = view.findViewById(R.id.llLabel);
        rlAttempted = view.findViewById(R.id.rlAttempted);
        rlNotAttempted = view.findViewById(R.id.rlNotAttempted);
        rlAttemptedAndMarked = view.findViewById(R.id.rlAttemptedAndMarked);
        rlNotAttemptedAndMarked = view.findViewById(R.id.rlNotAttemptedAndMarked);
        rlNotSeen = view.findViewById(R.id.rlNotSeen);
        rlFooter = view.findViewById(R.id.rlFooter);
        // Listeners go on only after every view is bound, since onClick touches all five filter
        // boxes.
        setClickListener();
    }

    /**
     * Card type codes stored on each row; the grid's span lookup gives header types a full row and
     * everything else a quarter row.
     */
    public interface QuestionPartItem {
        int META_DATA_INFO_TOP_HEADER_CARD = 1;
        int SECTION_HEADER = 2;
        int PART_ITEM = 3;
    }

    /**
     * Counts each status with TestManager over the list currently shown, so it must run after
     * adapterQuestionList is rebuilt, and shows the profile's first name, or an empty string when
     * no profile is loaded.
     */
    public void setTopHeaderViewData() {

        TestManager testManager = new TestManager();

        // Status codes shared with onClick: 1 attempted, 2 not attempted, 3 attempted and marked,
        // 4 not attempted and marked, 0 not seen.
        int tvAttempted = testManager.getFilteredQuestionsPartCount(adapterQuestionList, 1);
        int tvNotAttempted = testManager.getFilteredQuestionsPartCount(adapterQuestionList, 2);
        int tvAttemptedMarked = testManager.getFilteredQuestionsPartCount(adapterQuestionList, 3);
        int tvNotAttemptedMarked = testManager.getFilteredQuestionsPartCount(adapterQuestionList, 4);
        int tvNotSeen = testManager.getFilteredQuestionsPartCount(adapterQuestionList, 0);

        tvAttemptedCount.setText(tvAttempted + "");
        tvNotAttemptedCount.setText(tvNotAttempted + "");
        tvAttemptedAndMarkedCount.setText(tvAttemptedMarked + "");
        tvNotAttemptedAndMarkedCount.setText(tvNotAttemptedMarked + "");
        tvNotSeenCount.setText(tvNotSeen + "");

        QuavodorApplication quavodorApplication = QuavodorApplication.getInstance();
        NewProfileData mProfile = quavodorApplication.getNewProfileData();
        String firstName = "";
        if (mProfile != null) {
            firstName = mProfile.getFirstName();
        }
        tvTestTaker.setText(firstName);

    }

    private void setClickListener() {
        ivPause.setOnClickListener(this);
        ivStop.setOnClickListener(this);
        rlAttempted.setOnClickListener(this);
        rlNotAttempted.setOnClickListener(this);
        rlAttemptedAndMarked.setOnClickListener(this);
        rlNotAttemptedAndMarked.setOnClickListener(this);
        rlNotSeen.setOnClickListener(this);
    }

    /**
     * Pause and stop only forward to the listener; a filter box also re-borders all five boxes,
     * logs a QUE_FILTER event and sends its status code to the listener. Nothing happens on the
     * listener side when none is set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivPause:
                if (callBackListener != null) {
                    callBackListener.onclickPauseBtn();
                }
                break;
            case R.id.ivStop:
                if (callBackListener != null) {
                    callBackListener.onclickStopBtn();
                }
                break;
            case R.id.rlAttempted:
                // The chosen box gets a coloured border and the other four get the white one, so
                // only one box looks selected.
                rlAttempted.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_blue_border);
                rlNotAttempted.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlAttemptedAndMarked.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlNotAttemptedAndMarked.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlNotSeen.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                new TestManager().addUserEvent(TestConstants.UserEvents.QUE_FILTER, "ATTEMPTED");
                if (callBackListener != null) {
                    callBackListener.setFilteredQuestionsParts(1);
                }
                break;
            case R.id.rlAttemptedAndMarked:
                rlAttemptedAndMarked.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_orange_border);
                rlNotAttempted.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlNotAttemptedAndMarked.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlAttempted.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlNotSeen.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                new TestManager().addUserEvent(TestConstants.UserEvents.QUE_FILTER, "ATTEMPTED_AND_MARKED");
                if (callBackListener != null) {
                    callBackListener.setFilteredQuestionsParts(3);
                }
                break;
            case R.id.rlNotAttempted:
                rlNotAttempted.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_not_attempted_border);
                rlAttempted.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlAttemptedAndMarked.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlNotAttemptedAndMarked.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlNotSeen.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                new TestManager().addUserEvent(TestConstants.UserEvents.QUE_FILTER, "NOT_ATTEMPTED");
                if (callBackListener != null) {
                    callBackListener.setFilteredQuestionsParts(2);
                }
                break;
            case R.id.rlNotAttemptedAndMarked:
                rlNotAttemptedAndMarked.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_red_border);
                rlNotAttempted.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlAttemptedAndMarked.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlAttempted.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlNotSeen.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                new TestManager().addUserEvent(TestConstants.UserEvents.QUE_FILTER, "NOT_ATTEMPTED_AND_MARKED");
                if (callBackListener != null) {
                    callBackListener.setFilteredQuestionsParts(4);
                }
                break;
            case R.id.rlNotSeen:
                // Not seen gets the same white border as the others, so choosing it clears any
                // highlight.
                rlNotSeen.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlNotAttempted.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlAttemptedAndMarked.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlAttempted.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                rlNotAttemptedAndMarked.setBackgroundResource(R.drawable.shape_rounded_rectangle_hollow_with_white_border);
                new TestManager().addUserEvent(TestConstants.UserEvents.QUE_FILTER, "NOT_SEEN");
                if (callBackListener != null) {
                    callBackListener.setFilteredQuestionsParts(0);
                }
                break;
        }
    }

    /**
     * Stores the bundle as the arguments, reads the preselected part, the question list and the
     * test name, then builds tabs and grid, and finally applies the pause and filter box
     * visibility.
     */
    public void setBundleData(Bundle bundle) {
        setArguments(bundle);
        // getInt with a default of -1, so a missing key means no part is preselected.
        testPart = bundle.getInt("questionPart", -1);

        testQuestionDataList = (ArrayList<QuestionPartData>) bundle.getSerializable("QuestionPartDataList");
        String passedTestName = bundle.getString("passedTestName", "");
        tvTestTypeAndQuestionNo.setText(passedTestName);
        // Registered before setupDataList adds tabs; adding the first tab to an empty TabLayout
        // selects it, so this listener also runs during setup.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // tab.getPosition() indexes partQuestionList directly; this works because tabs and
                // lists are both built in ascending part-id order.
                if (partQuestionList.get(tab.getPosition()) != null) {
                    if (partQuestionList.get(tab.getPosition()).size() > 0) {

                        // Rebuilds the flattened list, which also resets sectionNumber, before the
                        // layout manager and adapter are created from it.
                        adapterQuestionList = getAdapterQuestionList(partQuestionList.get(tab.getPosition()));

                        if (adapterQuestionList != null && !adapterQuestionList.isEmpty()) {
                            // Logs the part id of the first row, which is a section header
                            // carrying its part's id.
                            new TestManager().addUserEvent(TestConstants.UserEvents.PART_CLICKED, adapterQuestionList.get(0).getPartId() + "");
                        }

                        setLayoutManager(adapterQuestionList);
                        QuestionPartAdapter adapter = new QuestionPartAdapter(adapterQuestionList, getActivity(), bundle, callBackListener, sectionNumber);
                        rvQuestions.setAdapter(adapter);
                        setTopHeaderViewData();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Clears earlier grouping state and groups the current testQuestionDataList into parts and
        // tabs.
        setupDataList();

        // Visibility is set after the data, so these choices depend only on the bundle, not on the
        // part count.
        setPauseBtnVisibility(bundle);
        setViewVisibility(bundle);
    }

    private void setPauseBtnVisibility(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // A missing key reads as 0, which hides the pause button.
        int isPause = bundle.getInt("IS_PAUSE");

        if (isPause > 0) {
            ivPause.setVisibility(View.VISIBLE);
        }else{
            ivPause.setVisibility(View.GONE);
        }
    }

    /**
     * When isShowMetaTopHeaderPart is true, all five status filter boxes are hidden; otherwise
     * their visibility is left as inflated.
     */
    private void setViewVisibility(Bundle bundle) {
        if (isShowMetaTopHeaderPart(bundle)) {
            // A view's findViewById matches its own id, so each call returns the box itself.
            rlAttempted.findViewById(R.id.rlAttempted).setVisibility(View.GONE);
            rlNotAttempted.findViewById(R.id.rlNotAttempted).setVisibility(View.GONE);
            rlAttemptedAndMarked.findViewById(R.id.rlAttemptedAndMarked).setVisibility(View.GONE);
            rlNotAttemptedAndMarked.findViewById(R.id.rlNotAttemptedAndMarked).setVisibility(View.GONE);
            rlNotSeen.findViewById(R.id.rlNotSeen).setVisibility(View.GONE);
        }
    }

    /**
     * True for the board paper solution category or when testType is "2" (compared ignoring case);
     * false for a null bundle or any other values.
     */
    private boolean isShowMetaTopHeaderPart(Bundle bundle) {
        if (bundle == null) {
            return false;
        }

        int testCategory = bundle.getInt("testCategory", -1);
        String testType = bundle.getString("testType", "");

        if(testCategory == TestConstants.TEST_CATEGORY.CONST_BOARD_PAPER_SOLUTION) {
            return true;
        }
        if(testType.equalsIgnoreCase("2")) {
            return true;
        }
        return false;
    }

    /**
     * Groups questions by part id, sorts parts by id, fills partIds, builds and shows the first
     * list, and returns the number of distinct parts.
     */
    private int getTestParts() {
        Map<Integer, List<QuestionPartData>> partMap = new LinkedHashMap<>();
        partIdNameMap.clear();
        // LinkedHashMap keeps each part's questions in input order; for part ids 3, 1, 3 the map
        // becomes 3 to [q1, q3] and 1 to [q2].
        for (int i = 0; i < testQuestionDataList.size(); i++) {
            if (partMap.containsKey(testQuestionDataList.get(i).getPartId())) {
                partMap.get(testQuestionDataList.get(i).getPartId()).add(testQuestionDataList.get(i));
            } else {
                List<QuestionPartData> questionlist = new ArrayList<>();
                questionlist.add(testQuestionDataList.get(i));
                partMap.put(testQuestionDataList.get(i).getPartId(), questionlist);
                // The name is recorded only when a part is first seen, so later questions with a
                // different part name don't change the tab label.
                partIdNameMap.put(testQuestionDataList.get(i).getPartId(), testQuestionDataList.get(i).getPartName());
            }
        }
        //Sorting the part maps by part id.
        partMap = sortPartMap(partMap);
        // After sorting, the example above becomes 1 to [q2] and 3 to [q1, q3], so partIds is [1,
        // 3] and tab 0 shows part 1.
        partIdNameMap = sortPartIdNameMap(partIdNameMap);

        // Cleared before refilling so ids from an earlier call can't shift the tab positions.
        partIds.clear();
        //Maintaining a list of part Ids
        for (int partId : partMap.keySet()) {
            partIds.add(partId);
        }
        // Setting up list of question lists if test has multiple parts.
        if (partMap.size() > 1) {
            // Built fresh on each multi-part call, holding the part lists in partIds order.
            partQuestionList = new ArrayList<>();
            for (int i = 0; i < partIds.size(); i++) {
                partQuestionList.add(partMap.get(partIds.get(i)));
            }

            // Shows the first part at once; the tab listener replaces it when another tab is
            // selected.
            adapterQuestionList = getAdapterQuestionList(partQuestionList.get(0));
            setLayoutManager(adapterQuestionList);
            QuestionPartAdapter adapter = new QuestionPartAdapter(adapterQuestionList, getActivity(), getArguments(), callBackListener, sectionNumber);
            rvQuestions.setAdapter(adapter);
            setTopHeaderViewData();

        } else {

            // With a single part, the whole question list is shown and partQuestionList is left as
            // it was.
            adapterQuestionList = getAdapterQuestionList(testQuestionDataList);

            setLayoutManager(adapterQuestionList);
            QuestionPartAdapter adapter = new QuestionPartAdapter(adapterQuestionList, getActivity(), getArguments(), callBackListener, sectionNumber);
            rvQuestions.setAdapter(adapter);
            setTopHeaderViewData();
        }

        // Used by setupDataList to decide whether tabs are shown.
        return partMap.size();
    }

    /**
     * Walks the questions once, putting a new "Section n" header row before the first question of
     * each section id; for sections A, A, B, A the result is [Section 1, A, A, Section 2, B, A].
     */
    private List<QuestionPartData> getAdapterQuestionList(List<QuestionPartData> questionPartDataList) {

        List<QuestionPartData> mAdapterQuestionPartDataList = new ArrayList<>();
        // Reset on each call so section numbering restarts at 1 for every part.
        sectionNumber = 0;
        Map<Integer, List<QuestionPartData>> sectionIdMap = new HashMap<>();
        for (int i = 0; i < questionPartDataList.size(); i++) {

            QuestionPartData qpData = questionPartDataList.get(i);
            // Sets the card type on the shared question objects themselves, not on copies.
            qpData.setMnCardType(QuestionPartItem.PART_ITEM);
            // A HashMap is enough here because it only records which section ids were seen; row
            // order comes from mAdapterQuestionPartDataList.
            if (sectionIdMap.containsKey(qpData.getSectionId())) {
                sectionIdMap.get(qpData.getSectionId()).add(qpData);
                qpData.setIsSectionHeader(false);
                mAdapterQuestionPartDataList.add(qpData);
            } else {
                // The header row copies part id and name from its first question, so a header
                // reports the same part as the questions below it.
                QuestionPartData sectionHeaderData = new QuestionPartData();
                sectionHeaderData.setMnCardType(QuestionPartItem.SECTION_HEADER);
                sectionHeaderData.setIsSectionHeader(true);
                sectionHeaderData.setSectionName("Section " + (++sectionNumber));
                List<QuestionPartData> questionlist = new ArrayList<>();
                questionlist.add(qpData);
                sectionIdMap.put(qpData.getSectionId(), questionlist);
                sectionHeaderData.setPartName(qpData.getPartName());
                sectionHeaderData.setPartId(qpData.getPartId());
                mAdapterQuestionPartDataList.add(sectionHeaderData);
                mAdapterQuestionPartDataList.add(qpData);

            }
        }

        // Header rows and question rows are mixed, which is why the span lookup and the counts
        // receive this whole list.
        return mAdapterQuestionPartDataList;
    }

    /**
     * Clears the grouping state, then builds tabs only when the test has more than one part; with
     * one part the tab bar is hidden.
     */
    private void setupDataList() {
        if (partIdNameMap != null) {
            partIdNameMap.clear();
        }
        if (partIds != null) {
            partIds.clear();
        }
        if (partQuestionList != null) {
            partQuestionList.clear();
        }

        // With a null or empty list nothing is built and the tab bar keeps its inflated
        // visibility.
        if (testQuestionDataList != null && testQuestionDataList.size() > 0) {
            int numOfParts = getTestParts();
            if (numOfParts > 1) {
                tabLayout.setVisibility(View.VISIBLE);
                List<String> mParts = new ArrayList<>();

                // partIdNameMap is sorted by id here, so tab names come in the same order as
                // partIds and partQuestionList.
                for (int partId : partIdNameMap.keySet()) {
                    mParts.add(partIdNameMap.get(partId));
                }

                for (int i = 0; i < mParts.size(); i++) {
                    String partName;
                    // Empty names and the literal text "null" are shown as "Part".
                    if (TextUtils.isEmpty((mParts.get(i))) || mParts.get(i).equalsIgnoreCase("null")) {
                        partName = "Part";
                    } else {
                        partName = mParts.get(i);
                    }

                    // The first addTab selects tab 0 through the listener, which rebuilds part 0's
                    // grid.
                    tabLayout.addTab(tabLayout.newTab().setText(partName));
                }

                // Looks for the requested part id in partIds and selects the matching tab; an id
                // that isn't found leaves tab 0 selected.
                if (testPart != -1) {

                    for (int i = 0; i < partIds.size(); i++) {
                        if (testPart == partIds.get(i)) {
                            // Scrolls the indicator to tab i before selecting it, so the selected
                            // tab is in view.
                            tabLayout.setScrollPosition(i, 0f, true);
                            tabLayout.getTabAt(i).select();
                            break;
                        }
                    }
                }

            } else if (numOfParts == 0) {
                // The 0 case can't come from a non-empty list; both this and the single-part
                // branch hide the tabs.
                tabLayout.setVisibility(View.GONE);
            } else {
                tabLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adapters built after this call receive the new listener; an adapter already built keeps the
     * one it was given.
     */
    public void setCallBackListener(TestMetaDataInfoBottomSheet.MetaDataInfoBottomSheetCallbackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    /**
     * An 8-column grid in which header rows take all 8 columns and every other row takes 2, giving
     * 4 question cells per row.
     */
    private GridLayoutManager initializeLayoutManager(final List<QuestionPartData> adapterQuestionList) {
        final int SPAN_COUNT = 8;

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                switch (getCardType(adapterQuestionList, i)) {

                    case QuestionPartItem.META_DATA_INFO_TOP_HEADER_CARD:
                    case QuestionPartItem.SECTION_HEADER:
                        // SPAN_COUNT / 1 is 8, the full width.
                        return SPAN_COUNT / 1;
                }
                // 8 / 4 is 2, so each question cell is a quarter of a row; rows whose type lookup
                // fails also get this size.
                return SPAN_COUNT / 4;
            }
        });
        return gridLayoutManager;
    }

    /**
     * Returns -1 when the position is outside the list or the row can't be read, so the span
     * lookup falls back to the quarter-row size.
     */
    private int getCardType(List<QuestionPartData> mAdapterQuestionPartDataList, int i) {
        try {
            return mAdapterQuestionPartDataList.get(i).getMnCardType();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Disables nested scrolling and fixes the size because the grid sits inside a
     * NestedScrollView, which does the scrolling.
     */
    private void setLayoutManager(List<QuestionPartData> adapterQuestionList) {
        GridLayoutManager gridLayoutManager = initializeLayoutManager(adapterQuestionList);
        rvQuestions.setNestedScrollingEnabled(false);
        rvQuestions.setHasFixedSize(true);
        rvQuestions.setLayoutManager(gridLayoutManager);
    }

    /**
     * Sorting the part id name part map
     */
    private Map<Integer, String> sortPartIdNameMap(Map<Integer, String> partIdNameMap) {
        // Null or empty input is returned as it is; otherwise a TreeMap gives ascending part-id
        // order.
        if (partIdNameMap == null || partIdNameMap.isEmpty()) {
            return partIdNameMap;
        }
        TreeMap<Integer, String> sortedMap = new TreeMap<>();
        sortedMap.putAll(partIdNameMap);
        return sortedMap;
    }

    /**
     * Sorting the part map by part id.
     */
    private Map<Integer, List<QuestionPartData>> sortPartMap(Map<Integer, List<QuestionPartData>> partMap) {
        // Same ascending-id sort as sortPartIdNameMap, so partMap keys and partIdNameMap keys come
        // out in the same order.
        if (partMap == null || partMap.isEmpty()) {
            return partMap;
        }
        // TreeMap orders keys by their natural order, so part ids 3 and 1 come out as 1, 3.
        TreeMap<Integer, List<QuestionPartData>> sortedMap = new TreeMap<>();
        sortedMap.putAll(partMap);
        return sortedMap;
    }


}
