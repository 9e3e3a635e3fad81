/*
 * Shows one live class as a vertical list of cards: the class itself, optional download notes, and
 * placeholders for chapter hotness, tests and concepts. onCreate reads the class id, loads the
 * class and its study material from local storage, builds the list, then starts three independent
 * requests. Each response, or local early exit, finds its placeholder by card type and either
 * swaps its type and data in place or removes it. Picking another class in the chapter bottom
 * sheet resets state and reruns the build-and-fetch sequence, and returning from a test refetches
 * that test's stats.
 */
package com.quavodor.modules.live_classes.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.ServerTimerHelper;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.content.model.data.ChapterData;
import com.quavodor.modules.content.model.data.CourseData;
import com.quavodor.modules.content.model.data.VideoDataStudyMaterial;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;
import com.quavodor.modules.live_classes.controller.adapters.LiveClassDetailAdapter;
import com.quavodor.modules.live_classes.controller.fragments.ChapterLiveClassBottomSheetFragment;
import com.quavodor.modules.live_classes.model.data.LiveClassData;
import com.quavodor.modules.live_classes.model.data.LiveClassSLOData;
import com.quavodor.modules.live_classes.model.manager.LiveClassManager;
import com.quavodor.modules.product.model.manager.ProductManager;
import com.quavodor.modules.test.main_test.controller.activities.TestLauncherActivity;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;
import com.quavodor.modules.test.main_test.utils.TestConstants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

public class LiveClassDetailActivity extends BaseActivity implements
        OnAPIResponseListener, TestConstants.TestActionBtnCallbackListener,
        ChapterLiveClassBottomSheetFragment.SessionChangeListener {

    //ui
    private RecyclerView rvLiveClassDetail;
    private Toolbar mToolbar;
    /**
     * Shown only when the chapter has more than one upcoming class; tapping it opens the chapter's
     * class bottom sheet.
     */
    private FloatingActionButton fabBtnChapterMoreLiveClass;

    //data
    private long classId;
    private int subjectId;
    private int chapterId;
    /**
     * Written as a side effect of isPastClass and not read elsewhere in this class.
     */
    private boolean isLiveClassOver;
    private LiveClassData liveClassData;
    private ArrayList<LiveClassData> moreLiveClassDataList;
    /**
     * First study-material entry for the current class, or null when none is stored; its presence
     * decides whether the concepts request is made.
     */
    private LiveClassSLOData liveClassSLoData;
    private TestListingData clickedTestListingData;
    private ArrayList<TestListingData> testList = new ArrayList<>();
    /**
     * Stays null until a hotness response arrives and is reset on session change; null makes the
     * hotness placeholder be removed.
     */
    private ChapterData chapterDataWithHotness;
    /**
     * The adapter is built on this same list object, so edits here followed by notify calls drive
     * the RecyclerView. The copy-on-write list does not throw ConcurrentModificationException if
     * it changes while being iterated.
     */
    private List<AppData> liveClassDetailList = new CopyOnWriteArrayList<>();
    private LiveClassDetailAdapter liveClassDetailAdapter;
    /**
     * Position last chosen in the bottom sheet, passed back into the sheet each time it is opened.
     */
    private int selectedTextbookIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_class_detail);
        // initUi must come first because getLiveClassData sets up the toolbar and reads the
        // floating button. getIntentData must run before any load because the loads depend on
        // classId.
        initUi();
        getIntentData();

        getLiveClassData();
        // The study material must be loaded before fetchDataFromServer, since fetchStudyHtmlVideos
        // decides from it whether to call the server.
        getStudyMaterialData();
        // The list and adapter must exist before the fetches start, because some handlers run at
        // once without a request and look up placeholder cards and notify the adapter.
        setAdapter();
        fetchDataFromServer();
    }

    private void initUi() {
        rvLiveClassDetail = findViewById(R.id.rvLiveClassDetail);
        mToolbar = findViewById(R.id.tlbSearch);
        // With no item animator, placeholders swapped or removed in place change without
        // animation.
        rvLiveClassDetail.setItemAnimator(null);
        rvLiveClassDetail.setNestedScrollingEnabled(true);
        rvLiveClassDetail.setHasFixedSize(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvLiveClassDetail.setLayoutManager(linearLayoutManager);

        fabBtnChapterMoreLiveClass = findViewById(R.id.fabBtnChapterMoreLiveClass);
        fabBtnChapterMoreLiveClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMoreLiveClasssFromChapter();
            }
        });
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        // A missing extra leaves classId at 0, and that value is then used for the local lookups.
        classId = bundle.getLong("passed_live_class_id", 0);
    }

    // Fetch Hotness, Tests and concepts from server start
    private void fetchDataFromServer() {
        getTestList();
        getChapterHotness();
        fetchStudyHtmlVideos();
    }
    public void setupToolbar(String title) {

        mToolbar = findViewById(R.id.tlbSearch);
        mToolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }
        mToolbar.setTitle(title);
    }

    private void setMoreLiveClasssFromChapter() {
        if (liveClassData == null) {
            return;
        }
        // The current list of chapter classes and the last chosen index go into the sheet. This
        // activity registers itself so that a pick comes back through changeSession.
        ChapterLiveClassBottomSheetFragment chapterSubjecttBottomSheetFragment = ChapterLiveClassBottomSheetFragment.newInstance(selectedTextbookIndex, moreLiveClassDataList);
        chapterSubjecttBottomSheetFragment.show(getSupportFragmentManager(),
                "Dialog");

        chapterSubjecttBottomSheetFragment.setOnTextbookSelectionListener(this);
    }

    private void setAdapter() {
        // Cards are added in a fixed order: hotness placeholder, class card, optional download
        // notes, tests placeholder, concepts placeholder. Handlers later find placeholders by
        // type, not by position.
        AppData appData = new AppData();
        appData.setMnCardType(LiveClassDetailItemType.HOTNESS_METER_SHIMMER_LOADER);
        liveClassDetailList.add(appData);

        appData = new AppData();
        appData.setMnCardType(LiveClassDetailItemType.LIVE_CLASS_CARD);
        appData.setData(liveClassData);
        liveClassDetailList.add(appData);

        // Download notes appear only for a paid subject whose class counts as over by isPastClass.
        if (isUserPaid(liveClassData.getSubjectId()) && isPastClass(liveClassData)){// Download Notes
            appData = new AppData();
            appData.setMnCardType(LiveClassDetailItemType.DOWNLOAD_NOTES);
            appData.setData(liveClassData);
            liveClassDetailList.add(appData);
        }

        appData = new AppData();
        appData.setMnCardType(LiveClassDetailItemType.TESTS_SHIMMER_LOADER);
        liveClassDetailList.add(appData);

        appData = new AppData();
        appData.setMnCardType(LiveClassDetailItemType.CONCEPTS_SHIMMER_LOADER);
        liveClassDetailList.add(appData);

        liveClassDetailAdapter = new LiveClassDetailAdapter(this, liveClassDetailList, rvLiveClassDetail);
        rvLiveClassDetail.setAdapter(liveClassDetailAdapter);
    }

    // Get Live Class Data from DB
    private void getLiveClassData() {
        liveClassData = new LiveClassManager().getLiveClassDetails(classId);
        // The chapter name becomes the toolbar title. subjectId and chapterId are cached here and
        // reused by getMoreLiveClassData.
        setupToolbar(liveClassData.getChapterName());
        subjectId = liveClassData.getSubjectId();
        chapterId = liveClassData.getChapterId();

        getMoreLiveClassData();
    }

    private void getMoreLiveClassData() {
        int courseId = QuavodorApplication.getInstance().getCourseId();
        // Upcoming classes for the current course, subject and chapter make up the list that the
        // bottom sheet shows.
        moreLiveClassDataList = (ArrayList<LiveClassData>) new LiveClassManager().getAllUpComingClasses(courseId, subjectId, chapterId);
        // At least two classes are needed for the button to show; a null, empty or single-entry
        // list hides it.
        if (moreLiveClassDataList != null && moreLiveClassDataList.size() > 1) {
            fabBtnChapterMoreLiveClass.setVisibility(View.VISIBLE);
        } else {
            fabBtnChapterMoreLiveClass.setVisibility(View.GONE);
        }
    }

    // Get Study Material from DB
    private void getStudyMaterialData() {
        // Study material is looked up by the class id wrapped in hashes; for example, class 57
        // gives the key "#57#".
        List<LiveClassSLOData> liveClassSLoDatas = new LiveClassManager().getLiveClassSloDataList("#" + classId + "#");
        if (liveClassSLoDatas != null && liveClassSLoDatas.size() > 0) {
            liveClassSLoData = liveClassSLoDatas.get(0);
        }
    }

    // Get Chapter Hotness from Server
    private void getChapterHotness() {
        // Check hotness support for the course
        if (liveClassData.getChapterId() <= 0) {
            // A chapter id of zero or less skips the request. Calling the handler with
            // chapterDataWithHotness still null removes the hotness placeholder.
            onChapterHotnessApiResponse();
            return;
        }
        CourseData currentCourseData = new ContentManager().getCurrentCourseData();
        // Hotness is requested only when course data exists, its tags lack "#13#", and they
        // contain "#14#" or "#15#". For example, tags "#14#" make the request, while "#13##14#" or
        // "#16#" remove the placeholder instead.
        if (currentCourseData == null
                || currentCourseData.getCourseTags().contains("#13#")
                || !(currentCourseData.getCourseTags().contains("#14#") || currentCourseData.getCourseTags().contains("#15#"))) {
            onChapterHotnessApiResponse();
            return;
        }

        // Call API start
        ContentManager contentManager = new ContentManager(new ContentParser(), this);
        // The response comes back through onAPIResponse under the "GET_CHAPTER_HOTNESS" tag.
        contentManager.getChapterHotness("GET_CHAPTER_HOTNESS", liveClassData.getChapterId() + "");
    }

    // Get Test list from Server
    private void getTestList() {
        String taggedTestIds = getAllTestIdsFromSessionList();
        // With no tagged tests, testList is still empty at this point, so onTestApiResponse
        // removes the tests placeholder.
        if (TextUtils.isEmpty(taggedTestIds)) {
            onTestApiResponse();
        } else {
            new TestManager(new TestParser(), this).getTestList("get_test_list_tag", taggedTestIds);
        }
    }

    private String getAllTestIdsFromSessionList() {
        if (liveClassData == null) {
            return "";
        }
        // Hash delimiters are stripped from the tagged ids; for example, "#12#" becomes "12".
        return liveClassData.getTaggedClassTestIds().replaceAll("#", "");
    }

    // Fetch Study Material from Server
    private void fetchStudyHtmlVideos() {
        if (liveClassSLoData == null) {
            // With no study material, the concepts placeholder is removed at once.
            onStudyMaterialApiResponse();
            return;
        }

        int sloId = liveClassSLoData.getId();
        // The parser is built with the entry's id, and the response arrives under
        // "get_videos_req_tag".
        ContentManager contentManager = new ContentManager(new ContentParser(sloId, 0L), this);
        contentManager.fetchStudyContentVideos(liveClassSLoData.getId() + "", "get_videos_req_tag", "");
    }

    // Helper Methods
    private boolean isUserPaid(int subjectId) {
        return new ProductManager().isPaidForCourseLiveSubjectId(QuavodorApplication.getInstance().getCourseId(), subjectId + "");
    }

    private boolean isPastClass(LiveClassData liveClassData) {
        isLiveClassOver = false;
        // A start time of -1 means the class is not scheduled, so the result stays false.
        if (liveClassData.getStartTime() != -1) {
            // Current date
            long currentTime = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
            long liveClassStartTime = liveClassData.getStartTime();
            long liveClassEndTime = liveClassData.getEndTime();

            Calendar todayStartCal = Calendar.getInstance();
            todayStartCal.setTimeInMillis(currentTime);
            todayStartCal.set(Calendar.HOUR_OF_DAY, 0);
            todayStartCal.set(Calendar.MINUTE, 0);
            todayStartCal.set(Calendar.SECOND, 0);
            todayStartCal.set(Calendar.MILLISECOND, 0);
            Date todayStartDate = todayStartCal.getTime();

            Calendar todayEndCal = Calendar.getInstance();
            todayEndCal.setTimeInMillis(currentTime);
            todayEndCal.set(Calendar.HOUR_OF_DAY, 23);
            todayEndCal.set(Calendar.MINUTE, 59);
            todayEndCal.set(Calendar.SECOND, 59);
            todayEndCal.set(Calendar.MILLISECOND, 59);
            // This gives today's bounds as 00:00:00.000 to 23:59:59.059 around the server time.
            Date todayEndDate = todayEndCal.getTime();

            // Class start time
            Calendar calendarForStartTime = Calendar.getInstance();
            calendarForStartTime.set(Calendar.HOUR_OF_DAY, 0);
            calendarForStartTime.set(Calendar.MINUTE, 0);
            calendarForStartTime.set(Calendar.SECOND, 0);
            calendarForStartTime.set(Calendar.MILLISECOND, 0);
            // setTimeInMillis runs after the field resets, so startDate is the class's exact start
            // instant. The same holds for endDate and nowDate below.
            calendarForStartTime.setTimeInMillis(liveClassStartTime);
            Date startDate = calendarForStartTime.getTime();

            Calendar calendarForEndTime = Calendar.getInstance();
            calendarForEndTime.set(Calendar.HOUR_OF_DAY, 0);
            calendarForEndTime.set(Calendar.MINUTE, 0);
            calendarForEndTime.set(Calendar.SECOND, 0);
            calendarForEndTime.set(Calendar.MILLISECOND, 0);
            calendarForEndTime.setTimeInMillis(liveClassEndTime);
            Date endDate = calendarForEndTime.getTime();

            // Current time
            Calendar nowCal = Calendar.getInstance();
            nowCal.set(Calendar.HOUR_OF_DAY, 0);
            nowCal.set(Calendar.MINUTE, 0);
            nowCal.set(Calendar.SECOND, 0);
            nowCal.set(Calendar.MILLISECOND, 0);
            nowCal.setTimeInMillis(currentTime);
            Date nowDate = nowCal.getTime();

            // Class scheduled for today
            if (startDate.after(todayStartDate) && startDate.before(todayEndDate)) {
                if (nowDate.after(endDate)) {
                    isLiveClassOver = true;
                } else if (nowDate.after(startDate)){
                    isLiveClassOver = false;
                } else {
                    isLiveClassOver = false;
                }
            } else if (nowDate.after(endDate)) {
                isLiveClassOver = true;
            }
        }
        return isLiveClassOver;
    }

    private void setStudyVideosData(AppData appData) {
        VideoDataStudyMaterial videoDataStudyMaterial = (VideoDataStudyMaterial) appData.getData();
        if (videoDataStudyMaterial != null) {
            // The thumbnail is the full video path followed by the thumbnail path.
            liveClassSLoData.setVideoThumbnail(videoDataStudyMaterial.getFullVideoPath() + videoDataStudyMaterial.getThumbnailPath());
        }
    }

    private void handleTestListResponse(AppData appData) {
        // The response list replaces testList. A non-empty list waits for attempt stats before the
        // tests card is shown.
        testList = (ArrayList<TestListingData>) appData.getData();
        if (!testList.isEmpty()) {
            getTestStats();
        } else {
            onTestApiResponse();
        }
    }

    private void getTestStats() {
        //Get Test Stats via WebService
        String taggedTestIds = getAllTestIdsFromSessionList();
        String userId = QuavodorApplication.getInstance().getNewProfileData().getUserId() + "";
        // Stats are requested for the same stripped tagged ids, and the reply arrives under
        // "get_test_stats_tag".
        new TestManager(new TestParser(), this).getTestUserStats(userId, taggedTestIds, "get_test_stats_tag", "");
    }

    // Handle all api response start
    public void onTestStatsApiResponse(AppData appData) {
        // The response maps a test id to its attempts list. Tests with no entry keep the attempts
        // they already had.
        HashMap testAttemptsData = (HashMap) appData.getData();

        for (int i = 0; i < testList.size(); i++) {
            String testId = testList.get(i).getTestId();
            if (testAttemptsData.containsKey(testId)) {
                testList.get(i).setAttemptsList((List) testAttemptsData.get(testId));
            }
        }
        onTestApiResponse();
    }

    private void onTestApiResponse() {
        // The index is looked up fresh each time because earlier removals shift positions. For
        // example, the tests placeholder at 2 moves to 1 once the hotness placeholder is removed.
        int testCardIndex = getIndexOfCard(LiveClassDetailItemType.TESTS_SHIMMER_LOADER);
        // A result of -1 means the placeholder was already replaced or removed, so nothing
        // changes.
        if (testCardIndex != -1) {
            if (testList != null && !testList.isEmpty()) {// Notify Test card
                AppData appData = liveClassDetailList.get(testCardIndex);
                // The same AppData object becomes the tests card, so its position stays and only
                // that row is redrawn.
                appData.setMnCardType(LiveClassDetailItemType.TEST_CARD);
                appData.setData(testList);
                liveClassDetailAdapter.notifyItemChanged(testCardIndex);
            } else {// Remove Test Card
                liveClassDetailList.remove(testCardIndex);
                liveClassDetailAdapter.notifyItemRemoved(testCardIndex);
            }
        }
    }

    private void onChapterHotnessApiResponse() {
        int hotnessIndexCard = getIndexOfCard(LiveClassDetailItemType.HOTNESS_METER_SHIMMER_LOADER);
        if (hotnessIndexCard != -1) {
            // No hotness data means the placeholder is dropped; otherwise it is changed in place
            // into the hotness meter card.
            if (chapterDataWithHotness == null) {// Remove chapter hotness loader card
                liveClassDetailList.remove(hotnessIndexCard);
                liveClassDetailAdapter.notifyItemRemoved(hotnessIndexCard);
            } else {// Notify Hotness Card
                AppData appData = liveClassDetailList.get(hotnessIndexCard);
                appData.setMnCardType(LiveClassDetailItemType.HOTNESS_METER_CARD);
                appData.setData(chapterDataWithHotness);
                liveClassDetailAdapter.notifyItemChanged(hotnessIndexCard);
            }
        }
    }

    private void onStudyMaterialApiResponse() {
        int StudyMaterialCardIndex = getIndexOfCard(LiveClassDetailItemType.CONCEPTS_SHIMMER_LOADER);
        if (StudyMaterialCardIndex != -1) {
            // The concepts card is shown only when study material exists; the video response only
            // adds a thumbnail to it.
            if (liveClassSLoData == null) {// Remove concepts loader card
                liveClassDetailList.remove(StudyMaterialCardIndex);
                liveClassDetailAdapter.notifyItemRemoved(StudyMaterialCardIndex);
            } else {// Notify concepts Card
                AppData appData = liveClassDetailList.get(StudyMaterialCardIndex);
                appData.setMnCardType(LiveClassDetailItemType.CONCEPTS_CARD);
                appData.setData(liveClassSLoData);
                liveClassDetailAdapter.notifyItemChanged(StudyMaterialCardIndex);
            }
        }
    }
    // Handle all api response end

    private int getIndexOfCard(int cardType) {
        if (liveClassDetailList != null) {
            for (int i = 0; i < liveClassDetailList.size(); i++) {
                // Returns the first card whose type matches.
                if (liveClassDetailList.get(i).getMnCardType() == cardType) {
                    return i;
                }
            }
        }
        return -1;
    }

    // Helper Methods end


    // All Api Responses start
    @Override
    public void onAPIResponse(AppData appData, String requestTag) {

        if (appData == null) {
            return;
        }

        if (appData.isSucceeded()) {
            int reqTagId = -1;
            // Request tags are first mapped to small ids. An unknown tag stays -1, matches no case
            // below and is ignored.
            switch (requestTag) {
                case "get_test_list_tag":
                    reqTagId = 0;
                    break;
                case "get_test_stats_tag":
                    reqTagId = 1;
                    break;
                case "GET_CHAPTER_HOTNESS":
                    reqTagId = 2;
                    break;
                case "get_videos_req_tag":
                    reqTagId = 3;
                    break;
                case "request_tag_get_single_o_test_stats":
                    reqTagId = 4;
                    break;
                default:
                    break;
            }

            switch (reqTagId) {
                case 0:
                    handleTestListResponse(appData);
                    break;
                case 1:
                    onTestStatsApiResponse(appData);
                    break;
                case 2: // Get Chapter Hotness API Response
                    // The response object itself is the chapter data, not its payload.
                    chapterDataWithHotness = (ChapterData) appData;
                    onChapterHotnessApiResponse();
                    break;
                case 3: // Get Study Video Response
                    setStudyVideosData(appData);
                    onStudyMaterialApiResponse();
                    break;
                case 4: // Get Single Test Stats API Response (Use in Test flow)
                    handleSingleTestStatsResponse(appData);
                    break;
            }
        } else {
            // Failed responses are passed to the shared error handling, and the affected
            // placeholder card is left as it is.
            handleCommonErrors(appData);
        }
    }

    @Override
    public void onInternalServerError(String message, String jsonResponse) {
        // No card handler runs here, so any pending placeholder stays in the list.
        showShortToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String requestTag) {
        showShortToast(jsonException.getMessage());
    }
    // All Api Responses end

    // Test action start
    @Override
    public void startTest(TestListingData testListingData) {
        // The test is kept so that refreshTestCardUi knows which test's stats to refetch on
        // return.
        clickedTestListingData = testListingData;
        // The test fields are added to this screen's own intent extras, so the bundle still
        // carries passed_live_class_id.
        Bundle bundle = getIntent().getExtras();
        bundle.putString("passedTestName", testListingData.getTestDisplayName());
        bundle.putString("testId", testListingData.getTestId());
        bundle.putString("testType", testListingData.getTestType());
        bundle.putString("testFeature", testListingData.getTestFeature());
        bundle.putInt("testCategory", TestConstants.TEST_CATEGORY.CLASS_TESTS);
        bundle.putInt("IS_PAUSE", testListingData.getIsPause());
        bundle.putString("testScreenNavigation", "TestInstruction");
        bundle.putInt("TestExpirationId", AppUtils.parseInt(testListingData.getTestExpirationId(), 0));

        openActivityForResult(TestLauncherActivity.class, bundle, TestConstants.REQUEST_CODE.OPEN_TEST_LAUNCHER_SCREEN_REQUEST_CODE);
    }

    @Override
    public void openViewSolutionsScreen(TestListingData testListingData) {

    }

    @Override
    public void openTestReportScreen(TestListingData testListingData) {
        Bundle bundle = getIntent().getExtras();
        bundle.putString("testId", testListingData.getTestId());
        bundle.putString("testType", testListingData.getTestType());
        bundle.putString("testFeature", testListingData.getTestFeature());
        bundle.putInt("testCategory", TestConstants.TEST_CATEGORY.CLASS_TESTS);
        bundle.putString("testScreenNavigation", "View Report");
        // The report screen's request code is not handled in onActivityResult, so returning from a
        // report does not refresh the tests card.
        openActivityForResult(TestLauncherActivity.class, bundle, TestConstants.REQUEST_CODE.OPENT_REPORT_SCREEN_REQUEST_CODE);
    }

    // Test action End

    // Screen Return
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the test launcher triggers a stats refresh.
        if (requestCode == TestConstants.REQUEST_CODE.OPEN_TEST_LAUNCHER_SCREEN_REQUEST_CODE) {
            refreshTestCardUi(resultCode);
        }
    }

    private void refreshTestCardUi(int resultCode) {
        // Handle TestInstructionActivity user profile is null
        if (resultCode == RESULT_OK && QuavodorApplication.getInstance().getNewProfileData() != null) {
            if (clickedTestListingData != null) {
                String testId = clickedTestListingData.getTestId();
                String userId = QuavodorApplication.getInstance().getNewProfileData().getUserId() + "";
                // Stats for just the clicked test arrive under
                // "request_tag_get_single_o_test_stats" and go to handleSingleTestStatsResponse.
                new TestManager(new TestParser(), this).getTestUserStats(userId, testId, "request_tag_get_single_o_test_stats", "");
            }
        }
    }

    private void handleSingleTestStatsResponse(AppData appData) {

        if (appData == null || liveClassDetailList.isEmpty()) {
            return;
        }
        HashMap testAttemptsData = (HashMap) appData.getData();
        // Attempts are merged into the tests in testList, the same list the tests card holds from
        // onTestApiResponse.
        for (int i = 0; i < testList.size(); i++) {
            String testId = testList.get(i).getTestId();
            if (testAttemptsData.containsKey(testId)) {
                testList.get(i).setAttemptsList((List) testAttemptsData.get(testId));
            }
        }

        for (int i = 0; i < liveClassDetailList.size(); i++) {
            AppData card = liveClassDetailList.get(i);
            // Only the first real tests card is redrawn. If the card was never shown, nothing is
            // notified.
            if (card != null && card.getMnCardType() == LiveClassDetailItemType.TEST_CARD) {
                appData.setData(testList);
                liveClassDetailAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void changeSession(LiveClassData liveClassData, int selectedTextbookIndex) {
        this.selectedTextbookIndex = selectedTextbookIndex;
        this.liveClassData = liveClassData;
        // The new class id drives getStudyMaterialData and the tagged test ids. subjectId,
        // chapterId and the bottom-sheet list stay as loaded in onCreate.
        classId = this.liveClassData.getClassId();
        chapterDataWithHotness = null;
        // All per-session cards and results are cleared so the rebuilt list starts with fresh
        // placeholders.
        liveClassDetailList.clear();
        testList.clear();
        testList.clear();
        liveClassSLoData = null;
        clickedTestListingData = null;
        // The old adapter is detached before setAdapter creates a new one over the same list.
        rvLiveClassDetail.setAdapter(null);

        getStudyMaterialData();
        setAdapter();
        fetchDataFromServer();
    }


    /* All Cards Item Type*/
    public interface LiveClassDetailItemType {
        /**
         * Each placeholder type turns into the card type one above it: 0 becomes 1, 3 becomes 4
         * and 5 becomes 6.
         */
        int HOTNESS_METER_SHIMMER_LOADER = 0;
        int HOTNESS_METER_CARD = 1;
        int LIVE_CLASS_CARD = 2;
        int TESTS_SHIMMER_LOADER = 3;
        int TEST_CARD = 4;
        int CONCEPTS_SHIMMER_LOADER = 5;
        int CONCEPTS_CARD = 6;
        int DOWNLOAD_NOTES = 7;
    }
}
